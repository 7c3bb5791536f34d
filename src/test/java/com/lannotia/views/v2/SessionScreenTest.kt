package com.lannotia.views.v2

import com.lannotia.services.answerNetwork
import com.lannotia.services.startSession
import com.lannotia.services.prepareSessionDevice
import com.lannotia.services.waitFor
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.viewpager2.widget.ViewPager2
import app.binding.DetailBarBinding
import androidx.recyclerview.widget.RecyclerView
import app.protocol.Packet
import app.protocol.SignalCode
import app.remote.ui.MainTab
import app.session3.SessionBinder
import app.toolstate.ToolState
import com.lannotia.aplistener.messages.Message
import com.lannotia.core.dao.AssistDatabase
import com.lannotia.services.ApService
import com.lanrilor.rm.agent.R
import console.ConsoleStandIn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The in-session screen on a session that ApService holds open with the console stand-in. */
@RunWith(RobolectricTestRunner::class)
class SessionScreenTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val console = ConsoleStandIn()
    private lateinit var binder: SessionBinder
    private lateinit var handle: String

    @Before
    fun openSession() {
        prepareSessionDevice(app)
        handle = console.handle("s1")
        binder = startSession(app, handle).second
        shadowOf(RuntimeEnvironment.getApplication())
            .setComponentNameAndServiceForBindService(ComponentName(app, ApService::class.java), binder)
        answerNetwork(app)
        waitFor("OPEN") { binder.sessionLiveData.value?.sessionState == ToolState.OPEN }
    }

    @After
    fun close() {
        // The engine's state is static: each test ends its session before the next opens one.
        console.sendDisconnect()
        waitFor("session end") { !ApService.isRunning() }
        console.close()
    }

    /** The next packet of this signal that the app sends, while the main looper runs. */
    private fun fromApp(signal: SignalCode): Packet {
        var packet: Packet? = null
        waitFor("$signal") { packet = console.next(signal, 20); packet != null }
        return packet!!
    }

    private fun screen() = Robolectric.buildActivity(SessionActivity::class.java).setup().get()

    /** Opens the tab and waits for its page. */
    private fun tab(activity: SessionActivity, tab: MainTab, view: Int) {
        activity.findViewById<ViewPager2>(R.id.pager)!!.setCurrentItem(tab.ordinal, false)
        waitFor("$tab tab") { activity.findViewById<View>(view)?.isShown == true }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Answers the end-tool dialog that the screen opened with Accept. */
    private fun acceptDialog(activity: SessionActivity) {
        val dialog = Robolectric.buildActivity(ApDialogActivity::class.java,
            shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        waitFor("dialog bound") { dialog.sessionData.value != null }
        val content = dialog.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0)
        DataBindingUtil.findBinding<DetailBarBinding>(content)!!.firstButton.performClick()
    }

    @Test
    fun toolCardShowsAndItsStopClosesTheToolAtTheConsole() {
        val activity = screen()
        console.sendToolSessionRequest(-32762, null)
        val list = activity.findViewById<RecyclerView>(R.id.tools_list)!!
        waitFor("file-manager card") { list.findViewById<View>(R.id.fm_card_stop_button) != null }
        assertEquals(1, list.adapter!!.itemCount)

        list.findViewById<View>(R.id.fm_card_stop_button)!!.performClick()
        acceptDialog(activity)
        // The open tool asks the console to close it: its disconnect request, as a bearer-on-signal packet.
        val closed = fromApp(SignalCode.BoS)
        assertEquals(-32762, closed.source.toInt())
    }

    @Test
    fun theToasterShowsConnectedWhileOpenForTwoSecondsAndSuspendedWhenTheLinkDrops() {
        val activity = screen()
        val status = activity.findViewById<TextView>(R.id.toaster_status_text)!!
        val row = status.parent as View
        waitFor("connected") { row.isShown && status.text == app.getString(R.string.toaster_connected) }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertFalse(row.isShown)

        console.dropLink()
        waitFor("suspended") { row.isShown && status.text == app.getString(R.string.toaster_suspended) }
        answerNetwork(app)
        waitFor("OPEN again") { binder.sessionLiveData.value?.sessionState == ToolState.OPEN }
    }

    @Test
    fun stopButtonEndsTheSession() {
        val activity = screen()
        activity.findViewById<View>(R.id.stop_button)!!.performClick()
        acceptDialog(activity)
        waitFor("session end") { !ApService.isRunning() }
        waitFor("screen closed") { activity.isFinishing }
    }

    @Test
    fun chatWithTheConsoleAndItsParticipants() {
        val activity = screen()
        console.sendParticipants(0, "Device", 7, "Console agent")
        tab(activity, MainTab.PARTICIPANTS, R.id.participant_list)
        val participants = activity.findViewById<RecyclerView>(R.id.participant_list)!!
        waitFor("participants tab") { texts(participants).containsAll(listOf("Device", "Console agent")) }
        tab(activity, MainTab.CHAT, R.id.spinner)
        val spinner = activity.findViewById<android.widget.Spinner>(R.id.spinner)!!
        waitFor("participants") { spinner.adapter?.count == 2 }
        assertEquals(listOf("Everyone", "Console agent"),
            (0 until 2).map { texts(spinner.adapter.getView(it, null, spinner)).single() })

        val input = activity.findViewById<TextView>(R.id.input)!!
        val send = activity.findViewById<View>(R.id.action_button)!!
        input.text = "   "
        send.performClick()
        spinner.setSelection(1)
        input.text = "hello"
        send.performClick()
        // The blank text was not sent: the first message the console gets is the typed one.
        val sent = Message.createFromSignalMessage(fromApp(SignalCode.MESSAGE))!!
        assertEquals("hello", String(sent.payload))
        assertEquals(7, sent.to.toInt())
        assertEquals("", input.text.toString())

        console.sendChat(7, "hi there")
        val list = activity.findViewById<RecyclerView>(R.id.list)!!
        waitFor("console message shown") { texts(list).contains("hi there") }
        waitFor("chat notification") {
            shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
                .any { it.channelId == "assist.chat.channel" }
        }
    }

    @Test
    fun sessionLogListsTheSessionsAuditEvents() {
        console.sendParticipants(0, "Device", 7, "Console agent")
        val events = { Executors.newSingleThreadExecutor().submit<Int> {
            runBlocking { AssistDatabase.getInstance(app).observeSessions(handle).first().size } }.get() }
        waitFor("audit events") { events() > 0 }
        val activity = screen()
        tab(activity, MainTab.LOGS, R.id.recycler_view)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        waitFor("log rows") { list.childCount == events() }
        assertTrue(texts(list).contains(handle))
    }

    @Test
    fun sessionLogKeepsItsSessionWhenTheScreenIsRecreated() {
        console.sendParticipants(0, "Device", 7, "Console agent")
        val screen = Robolectric.buildActivity(SessionActivity::class.java).setup()
        tab(screen.get(), MainTab.LOGS, R.id.recycler_view)
        // Rotation: the system re-creates the activity and the log tab's fragment from saved state.
        val activity = screen.recreate().get()
        tab(activity, MainTab.LOGS, R.id.recycler_view)
        waitFor("log rows") { texts(activity.findViewById<RecyclerView>(R.id.recycler_view)!!).contains(handle) }
    }
}
