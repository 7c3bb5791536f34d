package com.lannotia.views.v2.fragments

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.audit.store.EnrollmentData
import app.logging.Logger
import app.session2.SessionPreferences
import com.lannotia.core.dao.AssistDatabase
import com.lannotia.core.dao.AuditEnrollEventRecord
import com.lannotia.core.dao.AuditSessionEvent
import com.lannotia.core.dao.EventPhase
import com.lannotia.core.dao.ModuleType
import com.lanrilor.rm.agent.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import kotlin.concurrent.thread
import com.lannotia.services.forgetInstances

@RunWith(RobolectricTestRunner::class)
class HomeMenuScreensTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun forgetSingletons() {
        forgetInstances(AssistDatabase::class.java, SessionPreferences::class.java)
    }

    private fun show(fragment: Fragment): View {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment.requireView()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aboutShowsVersionAndServerOnceEnrolled() {
        val before = texts(show(AboutFragment()))
        assertTrue(before.containsAll(listOf("App version", "1.0", "Enrollment server", "Not enrolled")))

        runBlocking { AssistDatabase.getInstance(context).saveEnrollment(EnrollmentData("https://anchor.example")) }
        assertTrue(texts(show(AboutFragment())).contains("https://anchor.example"))
    }

    @Test
    fun logsShowSessionsGroupedAndEnrollmentEvents() {
        val empty = show(LogsFragment())
        val emptySessions = empty.requireViewById<ExpandableListView>(R.id.session_expandable_list)
        empty.requireViewById<ViewPager2>(R.id.view_pager).currentItem = 1
        waitUntil { empty.findViewById<RecyclerView>(R.id.oList)?.adapter != null }
        assertEquals(0, empty.requireViewById<RecyclerView>(R.id.oList).adapter!!.itemCount)
        assertEquals(0, emptySessions.expandableListAdapter?.groupCount ?: 0)

        AuditSessionEvent.FILE_COPY.begin("[a.txt] copy", "handle-1").post(context)
        AuditSessionEvent.FILE_DELETE.begin("[b.txt] delete", "handle-2").post(context)
        AuditSessionEvent.FILE_COPY.end("[a.txt] copied", "handle-1").post(context)
        // Enrollment saves its audit events off the main thread.
        thread { AuditEnrollEventRecord(1_000L, ModuleType.ENROLLMENT, EventPhase.BEGIN, "enrolled at anchor").persist(context) }.join()

        val logs = show(LogsFragment())
        val sessions = logs.requireViewById<ExpandableListView>(R.id.session_expandable_list)
        val grouped = { a: ExpandableListAdapter? -> (0 until (a?.groupCount ?: 0)).associate { a!!.getGroup(it) to a.getChildrenCount(it) } }
        waitUntil { grouped(sessions.expandableListAdapter) == mapOf("handle-1" to 2, "handle-2" to 1) }
        assertEquals(mapOf("handle-1" to 2, "handle-2" to 1), grouped(sessions.expandableListAdapter))
        sessions.expandGroup(0)
        idle()
        assertTrue(texts(sessions).any { it.startsWith("FILE_") })

        logs.requireViewById<ViewPager2>(R.id.view_pager).currentItem = 1
        waitUntil { texts(logs).contains("enrolled at anchor") }
        assertTrue(texts(logs).contains("enrolled at anchor"))
    }

    @Test
    fun logsShowNoSessionGroupsOnceTheEventsAreGone() {
        AuditSessionEvent.FILE_COPY.begin("[a.txt] copy", "handle-1").post(context)
        val sessions = show(LogsFragment()).requireViewById<ExpandableListView>(R.id.session_expandable_list)
        waitUntil { sessions.expandableListAdapter?.groupCount == 1 }
        assertEquals(1, sessions.expandableListAdapter.groupCount)

        thread { AssistDatabase.getInstance(context).clearAllTables() }.join()
        waitUntil { sessions.expandableListAdapter.groupCount == 0 }
        assertEquals(0, sessions.expandableListAdapter.groupCount)
    }

    @Test
    fun openSourceLicencesShowTheText() {
        val subtitle = show(OslFragment()).requireViewById<TextView>(R.id.subtitle)
        assertTrue(subtitle.text.startsWith("Open-source software used in this app"))
        assertTrue(subtitle.text.contains("Gson 2.10.1"))
    }

    @Test
    fun troubleshootSwitchTurnsDebugLoggingOnAndOff() {
        Logger.configure(context, false)
        val switch = show(TroubleshootFragment()).requireViewById<SwitchCompat>(R.id.troubleshoot_switch)
        assertFalse(switch.isChecked)

        switch.performClick()
        idle()
        assertTrue(SessionPreferences.getInstance(context).isDebugEnabled)
        ShadowLog.clear()
        Logger.logDebug("now on")
        assertTrue(ShadowLog.getLogsForTag("RemoteSupport").any { it.msg.endsWith("now on ") })

        switch.performClick()
        idle()
        assertFalse(SessionPreferences.getInstance(context).isDebugEnabled)
        ShadowLog.clear()
        Logger.logDebug("now off")
        assertTrue(ShadowLog.getLogsForTag("RemoteSupport").isEmpty())
    }
}
