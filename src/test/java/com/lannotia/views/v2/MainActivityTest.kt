package com.lannotia.views.v2

import android.content.ComponentName
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.auth.PrivacySettings
import com.lannotia.services.ApService
import com.lanrilor.rm.agent.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowPopupMenu
import android.view.View
import org.junit.Assert.assertTrue
import android.Manifest
import android.content.Context
import android.content.RestrictionsManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import androidx.work.Data
import androidx.work.WorkerParameters
import anchor.AnchorServer
import app.session2.AnchorTokenStore
import app.session2.SessionStore
import app.session3.SessionBinder
import app.toolstate.ToolState
import com.lannotia.core.dao.AssistDatabase
import com.lannotia.enrollment.health.EnrollmentHealthCheckWorker
import console.ConsoleStandIn
import java.util.UUID
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun MainActivity.destination() =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .navController.currentDestination!!.id

    @Test
    fun startShowsTheHomeScreenWithTheVersionAndNoSessionButtonWithoutEnrollment() {
        val activity = start()

        assertEquals(R.id.connectingToLannoTia, activity.destination())
        assertEquals(context.getString(R.string.knoxAssist_version) + " : 1.0",
            activity.findViewById<TextView>(R.id.subtitle)!!.text.toString())
        assertFalse(activity.findViewById<Button>(R.id.secondary_action)!!.isEnabled)
    }

    @Test
    fun eachSettingsMenuItemOpensItsScreen() {
        val items = mapOf(R.id.settings to R.id.aboutFragment, R.id.manage_apps to R.id.oslFragment,
            R.id.audit to R.id.logsFragment, R.id.debug to R.id.troubleshootFragment)
        for ((item, screen) in items) {
            val activity = start()
            activity.findViewById<View>(R.id.close_button)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(item, 0)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(screen, activity.destination())
        }
    }

    @Test
    fun aFailedBindLeadsToThePrivacyAgreementUnlessThePolicyWasShown() {
        shadowOf(context).declareComponentUnbindable(ComponentName(context, ApService::class.java))
        // SettingsCache keeps what other tests in this process stored.
        PrivacySettings.setPrivacyPolicyShown(context, false)

        assertEquals(R.id.privacyAgreement, start().destination())

        PrivacySettings.setPrivacyPolicyShown(context, true)
        assertEquals(R.id.connectingToLannoTia, start().destination())
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Answers the pending network requests with a network, as the device does. */
    private fun networkUp() {
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        waitFor("network request") { connectivity.networkCallbacks.isNotEmpty() }
        connectivity.networkCallbacks.toList().forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
    }

    @Test
    fun theSessionButtonStartsASessionAtTheConsoleAndHandsOverToTheSessionScreen() {
        val console = ConsoleStandIn()
        val anchor = AnchorServer("stcp://127.0.0.1:${console.port()}")
        try {
            shadowOf(context.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(Bundle().apply {
                putString("EnrollmentUrl", anchor.url())
                putBoolean("EnrollmentEnabled", true)
                putString("DeviceUdid", "udid-1")
                putString("DeviceIdentityJson", """{"tenant":"t-1"}""")
            })
            // The Android keystore behind the encrypted stores is not there under Robolectric.
            AnchorTokenStore::class.java.getDeclaredField("prefs").apply { isAccessible = true }
                .set(null, context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE))
            SessionStore::class.java.getDeclaredField("prefs").apply { isAccessible = true }
                .set(null, context.getSharedPreferences("SESSION_DATA", Context.MODE_PRIVATE))
            shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            val telephony = context.getSystemService(TelephonyManager::class.java)
            shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultSubscriptionId(), telephony)
            val params = WorkerParameters::class.java.constructors.single().newInstance(UUID.randomUUID(), Data.EMPTY,
                emptyList<String>(), WorkerParameters.RuntimeExtras(), 0, 0, Executors.newSingleThreadExecutor(), null, null, null, null) as WorkerParameters
            EnrollmentHealthCheckWorker(context, params).doWork()
            waitFor("enrollment") { AssistDatabase.getInstance(context).getHomeEnrollmentAsync().get() != null }
            EnrollmentHealthCheckWorker(context, params).doWork()

            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val button = controller.get().findViewById<Button>(R.id.secondary_action)!!
            waitFor("session button enabled") { button.isEnabled }
            button.performClick()
            networkUp()

            var started: android.content.Intent? = null
            waitFor("session start") { started = shadowOf(context).nextStartedService?.takeIf { it.hasExtra("handle") }; started != null }
            val service = Robolectric.buildService(ApService::class.java, started!!).create().startCommand(0, 1)
            val binder = service.get().onBind(started!!) as SessionBinder
            shadowOf(context).setComponentNameAndServiceForBindService(ComponentName(context, ApService::class.java), binder)
            controller.pause().resume()
            networkUp()

            waitFor("OPEN") { binder.sessionLiveData.value?.sessionState == ToolState.OPEN }
            waitFor("hand-over") { controller.get().isFinishing }
            assertEquals(SessionActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
            service.get().stopSelf()
        } finally {
            anchor.close()
            console.close()
            AssistDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }
}
