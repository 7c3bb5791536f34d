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
import com.lannotia.services.answerNetwork
import com.lannotia.services.enrollWith
import com.lannotia.services.prepareSessionDevice
import com.lannotia.services.waitFor
import org.robolectric.shadows.ShadowPopupMenu
import android.view.View
import anchor.AnchorServer
import app.session3.SessionBinder
import app.toolstate.ToolState
import com.lannotia.core.dao.AssistDatabase
import console.ConsoleStandIn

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

    @Test
    fun theSessionButtonStartsASessionAtTheConsoleAndHandsOverToTheSessionScreen() {
        val console = ConsoleStandIn()
        val anchor = AnchorServer("stcp://127.0.0.1:${console.port()}")
        try {
            enrollWith(context, anchor)
            prepareSessionDevice(context)

            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val button = controller.get().findViewById<Button>(R.id.secondary_action)!!
            waitFor("session button enabled") { button.isEnabled }
            button.performClick()
            answerNetwork(context)

            var started: android.content.Intent? = null
            waitFor("session start") { started = shadowOf(context).nextStartedService?.takeIf { it.hasExtra("handle") }; started != null }
            val service = Robolectric.buildService(ApService::class.java, started!!).create().startCommand(0, 1)
            val binder = service.get().onBind(started!!) as SessionBinder
            shadowOf(context).setComponentNameAndServiceForBindService(ComponentName(context, ApService::class.java), binder)
            controller.pause().resume()
            answerNetwork(context)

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
