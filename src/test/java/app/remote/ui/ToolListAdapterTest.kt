package app.remote.ui

import android.widget.FrameLayout
import app.control.ControlFlags
import app.remotecontrol.RemoteControlTool
import app.remotecontrol.RemoteControlToolDataModel
import app.toolstate.ToolState
import com.lanrilor.rm.agent.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import streaming.StreamingState

/** Each tool code gets its card, and the card's stop reaches the home screen's listener for that tool. */
@RunWith(RobolectricTestRunner::class)
class ToolListAdapterTest {
    @Test
    fun cardPerToolCodeAndItsStopAction() {
        val told = ArrayList<String>()
        val codes = listOf<Short>(-32762, -32761, -32758, 5)
        val adapter = ToolListAdapter(RuntimeEnvironment.getApplication(), codes.map { RemoteControlTool(ToolState.OPEN, it) })
        adapter.setStreamListener(object : ToolStreamListener { override fun onStreamStop() { told.add("fm") } })
        adapter.setSideListener(object : ToolActionListener { override fun onToolAction() { told.add("cli") } })
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val holders = codes.indices.map { i ->
            adapter.onCreateViewHolder(parent, adapter.getItemViewType(i)).also { adapter.onBindViewHolder(it, i) }
        }
        assertEquals(listOf(ToolRowViewHolder::class, ToolActionViewHolder::class, ToolActionViewHolder::class, ToolViewHolder2::class),
            holders.map { it::class })
        holders[0].itemView.findViewById<android.view.View>(R.id.fm_card_stop_button)!!.performClick()
        holders[2].itemView.findViewById<android.view.View>(R.id.tool_card_button)!!.performClick()
        assertEquals(listOf("fm", "cli"), told)
    }

    @Test
    fun aRecycledRcCardShowsTheStopButtonForTheOverrideItem() {
        val app = RuntimeEnvironment.getApplication()
        val view = android.view.LayoutInflater.from(app).inflate(R.layout.in_session_home_rc_card, FrameLayout(app), false)
        val holder = RcCardViewHolder(view, null, false)
        holder.bind(app, RemoteControlToolDataModel(ToolState.OPEN, 0, StreamingState.STREAMING, 0, true, false))
        holder.bind(app, RemoteControlToolDataModel(ToolState.OPEN, 0, StreamingState.STREAMING, ControlFlags.RC.mask, true, false))
        assertEquals(android.view.View.VISIBLE, view.findViewById<android.view.View>(R.id.stop_btn)!!.visibility)
    }
}
