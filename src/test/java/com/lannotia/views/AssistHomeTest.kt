package com.lannotia.views

import com.lannotia.services.answerNetwork
import com.lannotia.services.startSession
import com.lannotia.services.prepareSessionDevice
import com.lannotia.services.waitFor
import android.content.Context
import android.view.View
import android.widget.TextView
import app.auth.PrivacySettings
import app.net.SettingsCache
import app.session2.SessionStore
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

/** The older home: it waits with a spinner for a pending session and hands over to the session screen once the session is open. */
@RunWith(RobolectricTestRunner::class)
class AssistHomeTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val console = ConsoleStandIn()

    @Before
    fun setUp() {
        prepareSessionDevice(app)
        PrivacySettings.setPrivacyPolicyShown(app, true)
    }

    @After
    fun close() = console.close()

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
        val binder = startSession(app, handle).second
        answerNetwork(app)
        waitFor("OPEN") { binder.sessionLiveData.value?.sessionState == ToolState.OPEN }

        val home = Robolectric.buildActivity(AssistHome::class.java).setup().get()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(SessionActivity::class.java.name, started.component?.className)
        assertTrue(home.isFinishing)
        console.sendDisconnect()
        waitFor("session end") { !ApService.isRunning() }
    }
}
