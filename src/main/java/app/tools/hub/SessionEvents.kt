package app.tools.hub

import android.app.ActivityOptions
import android.content.Intent
import app.protocol.Packet
import app.toolstate.ToolState

/** What the tools of a session tell the hub that owns them (WelviVia). */
interface SessionEvents {
    /** A tool's packet, to be sent to the console. */
    fun onMessageReceived(signalMessage: Packet)

    fun dispatchUxRequest(messageId: Short, intent: Intent, message: String, options: ActivityOptions?, mute: Boolean)

    fun onModuleStateChanged(moduleId: Short, toolState: ToolState)

    fun onToolActivated(msgId: Short)
}
