package app.tools.hub

import android.content.Context
import app.bearer.BearerMessage
import app.bearer.BearerMessageListener
import app.toolstate.ToolState

/** A tool of the session as its bearer-message handlers use it. */
interface ToolSession {
    val context: Context
    val sessionHandle: String
    val state: ToolState

    fun registerMessageListener(messageType: Byte, listener: BearerMessageListener)

    fun unregisterMessageListener(messageType: Byte, listener: BearerMessageListener)

    fun sendBearerMessage(bearerMessage: BearerMessage)

    fun dispose()
}
