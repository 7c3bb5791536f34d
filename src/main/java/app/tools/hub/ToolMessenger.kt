package app.tools.hub

import app.protocol.Packet
import app.protocol.SignalCode

/** Handles the session signals of one tool and holds its pending request (SessionSignalProcessor). */
interface ToolMessenger {
    /** ALERT */
    suspend fun sendMessage(pkt: Packet)

    /** RECONNECT */
    suspend fun receiveMessage(pkt: Packet)

    /** TOOL_SVC_REQ */
    suspend fun dispatchMessage(pkt: Packet, tracker: SessionRequests)

    /** TOOL_SVC_DISCONNECT */
    suspend fun processMessage(pkt: Packet)

    fun getMessage(): Packet?

    fun getToolId(): Short

    fun setStatus(status: SignalCode)
}
