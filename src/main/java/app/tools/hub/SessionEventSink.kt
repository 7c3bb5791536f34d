package app.tools.hub

import android.app.ActivityOptions
import android.content.Intent
import app.bearer.BearerMessageProcessor
import app.protocol.Packet
import app.toolstate.ToolState

/** The tool behind a ToolHub, as the hub and its handlers reach it. */
interface SessionEventSink {
    val sessionHandle: String
    val bearerMessageProcessor: BearerMessageProcessor

    suspend fun sendSignalMessage(message: Packet)

    fun notifyUxRequest(intent: Intent, message: String, options: ActivityOptions?, isBlocking: Boolean)

    fun onBearerLinkConnected()

    fun onToolStateChanged(state: ToolState)

    suspend fun sessionSuspended()

    suspend fun sessionReleased()

    suspend fun sessionResumed()
}
