/*
 * Routes incoming session packets by the tool state read from the shared SessionContext at call
 * time, and drives the session controller through setup, suspend and cleanup transitions. The same
 * kind of packet can be acted on, answered with a description, or only logged, depending on that
 * state. A request accepted in IDLE or SUSPEND is kept as the pending message, which getMessage
 * exposes until setStatus clears it. The origin module id is set only on the version-1 path of
 * dispatchMessage and is read back through getToolId.
 */
package app.tools.hub

import android.content.Context
import app.auth.Authenticator
import app.logging.Logger
import app.protocol.Packet
import app.protocol.SignalCode
import app.protocol.ParamsKt
import app.toolstate.ToolState
import app.message.MessageParamList
import app.message.UInt8Value
import app.message.DataType

class SessionSignalProcessor(private val toolHub: SessionContext) : ToolMessenger {
    /**
     * Holds the last request accepted in IDLE or SUSPEND; a later accepted request replaces it,
     * and only setStatus resets it to null.
     */
    private var pendingMessage: Packet? = null
    /**
     * Stays 0 until a version-1 request carries a readable ORIGINMODID; setStatus does not reset
     * it.
     */
    private var originModuleId: Short = 0

    /**
     * These getters read through to toolHub on every access, so each use sees the current state
     * rather than a copy.
     */
    private val context: Context  get() = toolHub.context
    private val sessionLayer: SessionEventSink  get() = toolHub.callback
    private val moduleId: Short  get() = toolHub.moduleId
    private val state: ToolState  get() = toolHub.toolState
    private val toolService: SessionController get() = toolHub.sessionState

    override suspend fun sendMessage(pkt: Packet) {
        when (state) {
            ToolState.OPEN, ToolState.SETUP -> {
                Logger.logDebug("ProcessMessage. ALERT")
                // A packet without a LINKSTATE parameter ends the call with no transition.
                val findLinkState = pkt.getParam("LINKSTATE") ?: return

                val value = ParamsKt.findValue(findLinkState, DataType.UINT_16)
                if (value != null) {
                    val ls = (value as MessageParamList).value.toShort()
                    Logger.logDebug("SessionLayerInstance.ProcessMessage. ALERT ${ls.toInt()} 5")
                    // Only a link state of exactly 5 suspends; any other value, such as 3, is
                    // logged and ignored.
                    if (ls.toInt() == 5) {
                        (toolService).transitionSuspend()
                    }
                }
            }
            else -> Logger.logDebug("ignoring received Alert at state: ${state.name}")
        }
    }

    override suspend fun receiveMessage(pkt: Packet) {
        Logger.logDebug("Doing Reconnect")
        when (state) {
            ToolState.IDLE, ToolState.SUSPEND -> {
                Logger.logDebug("ProcessMessage. TOOL_SVC_REQ")
                // Stored before transitionSetup so the packet is already available through
                // getMessage during setup.
                pendingMessage = pkt
                (toolService).transitionSetup()
            }
            else -> Logger.logDebug("ignoring received Reconnect at state: ${state.name}")
        }
    }

    override fun getMessage(): Packet? {
        return pendingMessage
    }

    override fun getToolId(): Short {
        return originModuleId
    }

    override suspend fun dispatchMessage(pkt: Packet, tracker: SessionRequests) {
        when (state) {
            ToolState.IDLE, ToolState.SUSPEND -> {
                Logger.logDebug("ProcessMessage. TOOL_SVC_REQ")
                pendingMessage = pkt
                // now we check the protocol version
                val findVer = pkt.getParam("VERSION")
                val value = findVer?.let { ParamsKt.findValue(it, DataType.UINT_8) }

                if (value != null) {
                    val version = (value as UInt8Value).value.toByte()
                    // Example: version 0 goes straight to setup, while version 1 or higher needs
                    // an origin module id and goes to authentication instead.
                    if (version < 1) {
                        (toolService).transitionSetup()
                    } else {
                        // proceed down the V1 path
                        val value2 = pkt.getParam("ORIGINMODID")?.let { ParamsKt.findValue(it, DataType.UINT_16) }
                        if (value2 != null) {
                            // Stored before authenticateAsync so getToolId returns this id while
                            // authentication runs.
                            originModuleId = (value2 as MessageParamList).value.toShort()
                            tracker.authenticateAsync(pkt)
                        } else {
                            // This branch sends a description but sets no ack status.
                            toolHub.sendDescription(pkt, "Invalid OriginModuleID")
                        }
                    }
                } else {
                    // version param missing or unreadable; assume V0
                    (toolService).transitionSetup()
                }
            }
            else -> {
                Logger.logInfo("Cannot process request in State " + state.name)
                Logger.logDebug("Message: $pkt")
                toolHub.sendDescription(pkt, "Cannot Process Request in State " + state.name)
                // The NAK status is set after the description has been sent.
                toolHub.setAckStatus(SignalCode.NAK)
            }
        }
    }

    override suspend fun processMessage(pkt: Packet) {
        when (state) {
            ToolState.OPEN, ToolState.SUSPEND -> {
                Logger.logDebug("Sending ACK Message for Tool Svc Disconnect")
                // The reply is built from the request with this module's id, marked ACK and sent
                // before the cleanup transition.
                val msg = Packet.createReply(pkt, moduleId)
                msg.signal = SignalCode.ACK
                sessionLayer.sendSignalMessage(msg)
                (toolService).transitionCleanup()
                Authenticator.cancelChallenge(context, sessionLayer.sessionHandle, moduleId)
            }
            ToolState.IDLE -> {
                Logger.logInfo("Cannot process disconnect in State " + state.name)
                toolHub.sendDescription(pkt, "Cannot Process Disconnect in State " + state.name)
                // The challenge is cancelled in both the OPEN/SUSPEND and IDLE branches; any other
                // state skips it.
                Authenticator.cancelChallenge(context, sessionLayer.sessionHandle, moduleId)
            }
            else -> Logger.logWarning("Ignoring TSD at State: ${state.name}")
        }
    }

    override fun setStatus(status: SignalCode) {
        Logger.logDebug("ToolSvcReqResponse: $status")
        // The pending request is cleared whatever the status is, ACK and NAK alike.
        pendingMessage = null
    }
}
