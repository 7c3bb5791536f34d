package app.auth

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import app.session2.SessionStore
import com.lanrilor.rm.agent.R
import com.lannotia.views.v2.ApDialogActivity
import com.lannotia.views.v2.PrivacyActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Consent routing: attended, the privacy policy comes first, then a PIN challenge, and an
 * authorized session still asks the user's consent per module; unattended, the agent makes a four-digit PIN, only the console's answer carrying it authorizes the
 * session, and no per-module consent is asked.
 */
@RunWith(RobolectricTestRunner::class)
class AuthenticatorTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val module: Short = -32762
    private val handle = "stcp://127.0.0.1:4000/s1"

    private class Recorder : AuthEventHandler {
        val events = mutableListOf<Any>()
        override fun onIntent(intent: Intent, message: String) { events += intent.component!!.className }
        override suspend fun onFailure(response: AuthFailure) { events += response }
        override suspend fun sendAlert(type: PinPromptType) { events += type }
        override suspend fun onAcknowledge() { events += "ack" }
    }

    /** The app built for the given hub mode (1 attended, 2 unattended). */
    private fun builtFor(hubMode: Int) = object : ContextWrapper(app) {
        private val res = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getInteger(id: Int) = if (id == R.integer.config_hub_mode) hubMode else super.getInteger(id)
        }
        override fun getResources() = res
    }

    @Before
    fun plainPreferences() {
        // The Android keystore behind the encrypted session store is not there under Robolectric.
        SessionStore::class.java.getDeclaredField("prefs").apply { isAccessible = true }
            .set(null, app.getSharedPreferences("SESSION_DATA", Context.MODE_PRIVATE))
    }

    @After
    fun reset() {
        Authenticator.reset()
    }

    private fun answer(challenge: AuthFailure, pin: String) =
        PinChallengeEnvelope(challenge.message.authenticate(), challenge.payloadEncoding.code, pin.toByteArray())

    @Test
    fun attendedRoutesToThePrivacyPolicyThenAPinChallengeThenTheModulesConsent() = runBlocking {
        val ctx = builtFor(1)
        // SettingsCache keeps what other tests in this process stored.
        PrivacySettings.setPrivacyPolicyShown(ctx, false)
        val handler = Recorder()
        Authenticator.routeAuthentication(ctx, handle, module, handler)
        assertEquals(listOf(PinPromptType.PrivacyScreenWithUserConsent, PrivacyActivity::class.java.name), handler.events)

        PrivacySettings.setPrivacyPolicyShown(ctx, true)
        handler.events.clear()
        Authenticator.routeAuthentication(ctx, handle, module, handler)
        val challenge = handler.events.single() as AuthFailure
        assertEquals(AuthFailure.StatusCode.AuthNeeded, challenge.statusCode)
        assertEquals(PinOriginator.Console, challenge.message.pinOriginator)

        // An authorized session still asks the user's consent to the module.
        PrivacySettings.setEnabled(ctx, handle, (-32767).toShort())
        handler.events.clear()
        Authenticator.routeAuthentication(ctx, handle, module, handler)
        assertEquals(listOf(PinPromptType.ServiceRequestUserConsentScreen, ApDialogActivity::class.java.name), handler.events)
    }

    @Test
    fun unattendedAgentMakesAFourDigitPinAndTheAnswerCarryingItIsAccepted() = runBlocking {
        val ctx = builtFor(2)
        val handler = Recorder()
        Authenticator.routeAuthentication(ctx, handle, module, handler)
        val challenge = handler.events.single() as AuthFailure
        assertEquals(PinOriginator.Agent, challenge.message.pinOriginator)
        val pin = PrivacySettings.getCurrentHandle()
        assertTrue(pin, pin.matches(Regex("\\d{4}")))

        handler.events.clear()
        Authenticator.onAuthRequest(ctx, handle, module, answer(challenge, "x$pin"), handler)
        val refused = handler.events.single() as AuthFailure
        assertEquals(AuthFailure.StatusCode.AuthNeeded, refused.statusCode)

        handler.events.clear()
        Authenticator.onAuthRequest(ctx, handle, module, answer(refused, PrivacySettings.getCurrentHandle()), handler)
        assertEquals(listOf<Any>("ack"), handler.events)
        // Unattended, an authorized session goes on without the module's consent.
        handler.events.clear()
        Authenticator.routeAuthentication(ctx, handle, module, handler)
        assertEquals(listOf<Any>("ack"), handler.events)
    }
}
