package com.lannotia.views

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import app.auth.PrivacySettings
import app.net.SettingsCache
import app.session2.SessionStore
import app.session3.SessionBinder
import app.toolstate.ToolState
import com.lannotia.services.ApService
import com.lannotia.views.v2.SessionActivity
import com.lanrilor.rm.agent.R
import console.ConsoleStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/** The older home: it waits with a spinner for a pending session and hands over to the session screen once the session is open. */
@RunWith(RobolectricTestRunner::class)
class AssistHomeTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val console = ConsoleStandIn()

    @Before
    fun setUp() {
        SessionStore::class.java.getDeclaredField("prefs").apply { isAccessible = true }
            .set(null, app.getSharedPreferences("SESSION_DATA", Context.MODE_PRIVATE))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val telephony = app.getSystemService(TelephonyManager::class.java)
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultSubscriptionId(), telephony)
        PrivacySettings.setPrivacyPolicyShown(app, true)
    }

    @After
    fun close() = console.close()

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun waitsWithSpinnerForAPendingSession() {
        SettingsCache.removeInt("ToolState:")
        SessionStore.INSTANCE.setSessionHandle(app, "pending")
        val home = Robolectric.buildActivity(AssistHome::class.java).setup().get()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.progress_enroll)!!.visibility)
        assertEquals("Version: 1.0", home.findViewById<TextView>(R.id.version_label)!!.text.toString())
        home.findViewById<View>(R.id.settings_menu)!!.performClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.launcher_menu_layout)!!.visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.debug_window)!!.visibility)
    }

    @Test
    fun opensTheSessionScreenWhenTheSessionIsOpen() {
        val handle = console.handle("home1")
        ApService.startSession(app, handle, null)
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        val service = Robolectric.buildService(ApService::class.java, intent).create().startCommand(0, 1)
        val binder = service.get().onBind(intent) as SessionBinder
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        waitFor("network request") { connectivity.networkCallbacks.isNotEmpty() }
        connectivity.networkCallbacks.toList().forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        waitFor("OPEN") { binder.sessionLiveData.value?.sessionState == ToolState.OPEN }

        val home = Robolectric.buildActivity(AssistHome::class.java).setup().get()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(SessionActivity::class.java.name, started.component?.className)
        assertTrue(home.isFinishing)
        console.sendDisconnect()
        waitFor("session end") { !ApService.isRunning() }
    }
}
