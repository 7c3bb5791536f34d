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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.lannotia.services.answerNetwork
import com.lannotia.services.enrollWith
import com.lannotia.services.prepareSessionDevice
import com.lannotia.services.pressStartSession
import com.lannotia.services.runHealthCheck
import com.lannotia.services.waitFor
import org.robolectric.shadows.ShadowPopupMenu
import android.view.View
import anchor.AnchorServer
import com.lannotia.core.dao.AssistDatabase
import console.ConsoleStandIn
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicBoolean
import com.lannotia.services.forgetInstances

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

            val (service, session) = pressStartSession(Robolectric.buildActivity(MainActivity::class.java).setup())
            assertEquals(SessionActivity::class.java.name, session.component!!.className)
            service.get().stopSelf()
        } finally {
            anchor.close()
            console.close()
            forgetInstances(AssistDatabase::class.java)
        }
    }

    @Test
    @Config(qualifiers = "h2000dp") // tall enough for the ten rows at once
    fun theLogsEnrollmentTabListsTheEnrollmentTheDeviceInfoUpdatesAndEachSessionHandleFetchFromHome() {
        val anchor = AnchorServer("stcp://127.0.0.1:4000")
        try {
            ShadowBuild.setManufacturer("Lanri")
            ShadowBuild.setModel("LR-7")
            enrollWith(context, anchor)
            // The health check's valid pass sent the device's information, and the row keeps what was sent.
            val xml = anchor.byUuid.values.single().deviceInfoXml
            assertTrue(xml, xml.contains("Lanri") && xml.contains("LR-7"))
            waitFor("stored XML") { AssistDatabase.getInstance(context).getHomeEnrollmentAsync().get()!!.label == xml }
            // The anchor forgets the token: the next pass's update is refused (401).
            anchor.byToken.clear()
            runHealthCheck(context)
            prepareSessionDevice(context)
            // A session service started by another test in this process stays marked as running.
            (ApService::class.java.getDeclaredField("serviceRunning").apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
            val tapSession = {
                val activity = start()
                val button = activity.findViewById<Button>(R.id.secondary_action)!!
                waitFor("session button enabled") { button.isEnabled }
                button.performClick()
                answerNetwork(context)
                activity
            }
            tapSession()
            waitFor("session start") { shadowOf(context).nextStartedService?.hasExtra("handle") == true }
            anchor.close()
            val activity = tapSession()
            waitFor("no handle") { ShadowToast.getTextOfLatestToast() == "getSessionHandle: Unable to get handle" }

            activity.findViewById<View>(R.id.close_button)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.audit, 0)
            shadowOf(Looper.getMainLooper()).idle()
            activity.findViewById<ViewPager2>(R.id.view_pager)!!.currentItem = 1
            val rows = {
                val list = activity.findViewById<RecyclerView>(R.id.oList)
                (0 until (list?.childCount ?: 0)).map { list!!.getChildAt(it) }.map {
                    it.requireViewById<TextView>(R.id.log_title).text.trim().toString() + ": " + it.requireViewById<TextView>(R.id.log_description).text
                }
            }
            waitFor("enrollment rows") { rows().size == 10 }
            assertEquals(listOf("ENROLLMENT BEGIN: Enrolling with ${anchor.url()}", "ENROLLMENT END: Enrolled with ${anchor.url()}",
                "DEVICE_INFO_UPDATE BEGIN: Updating the device information at ${anchor.url()}", "DEVICE_INFO_UPDATE END: Device information updated",
                "DEVICE_INFO_UPDATE BEGIN: Updating the device information at ${anchor.url()}",
                "DEVICE_INFO_UPDATE END: Device information update failed: Invalid token while updating device info",
                "GET_HANDLE BEGIN: Getting a session handle from ${anchor.url()}", "GET_HANDLE END: Session handle received",
                "GET_HANDLE BEGIN: Getting a session handle from ${anchor.url()}"), rows().take(9))
            assertTrue(rows()[9], rows()[9].startsWith("GET_HANDLE END: Session handle request failed: "))
        } finally {
            anchor.close()
            forgetInstances(AssistDatabase::class.java)
        }
    }

    @Test
    fun backFromTheSecondScreenReturnsToTheFirstOnly() {
        val activity = start()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        nav.navigate(R.id.aboutFragment)
        nav.navigate(R.id.oslFragment)
        shadowOf(Looper.getMainLooper()).idle()

        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(R.id.aboutFragment, activity.destination())
        assertFalse(activity.isFinishing)
    }
}
