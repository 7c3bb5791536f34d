package app.tools.hub

import android.content.Context
import android.content.Intent
import app.protocol.Packet
import app.protocol.SignalCode
import app.toolstate.ToolState

/** The ToolHub of one tool, as its handlers reach it. */
interface SessionContext {
    val context: Context
    val callback: SessionEventSink
    val moduleId: Short
    val sessionState: SessionController
    val toolState: ToolState
    val pendingMessage: Packet?
    val requesterId: Short

    suspend fun sendBosData(bs: ByteArray)

    fun sendBoS(signalMessage: Packet)

    /** Answers pkt with a NAK that carries the text as DESCRIPTION. */
    suspend fun sendDescription(pkt: Packet, description: String)

    fun notifyUxRequest(intent: Intent, message: String)

    fun setAckStatus(responseCode: SignalCode)

    fun onToolStateChanged(sessionState: ToolState)

    fun dispose()
}
