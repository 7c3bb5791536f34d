package app.tools.hub

import android.content.Context
import android.content.Intent
import app.agent4.CoroutineContexts
import app.auth.ConsentChoice
import app.bearer.BearerMessage
import app.bearer.BearerResponseMessage
import app.bearer.PendingRequest
import app.bearer.BearerLink
import app.logging.Logger
import app.protocol.Packet
import app.protocol.Param
import app.protocol.SignalCode
import app.message.ByteArrayValue
import app.message.MessageParamList
import app.message.StringParameterValue
import app.message.UInt8Value
import app.toolstate.ToolState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.bearer.BearerMessageListener
import app.message.DataType
import app.message.FieldValue
import util.unsigned.UnsignedShort
import java.util.concurrent.ConcurrentHashMap

/**
 * Coordinates a tool session: routes incoming signal messages to the session handlers,
 * dispatches bearer messages to pending requests and registered listeners, and reacts
 * to bearer link events.
 */
class ToolHub(
    override val context: Context,
    override val callback: SessionEventSink,
    override val moduleId: Short
) : SessionContext, BearerLink.BearerLinkListener {
    // Handles the state transitions and bearer link related actions
    private val bearerLink: SessionController = ToolHubStateTransition(this, this)

    // Handles processing of tool service messages from Host
    private val toolService: SessionRequests = ToolHubProcessAuth(this)

    // Holds the toolSvcReqMessage and its acknowledgement status
    private val signalHandler: ToolMessenger = SessionSignalProcessor(this)

    // Pending bearerLink messages that are waiting for matching responses
    // Key = requestId, Value = PendingRequest
    private val pendingRequests = ConcurrentHashMap<Short, PendingRequest>()

    // Registered listeners for bearer messages that are not responses,
    // keyed by message type
    private val bearerListeners = ConcurrentHashMap<Byte, ArrayList<BearerMessageListener>>()

    /**
     * The timeoutMs reported by the bearer link is compared against this threshold.
     */
    private val inactivityTimeoutMs: Long = 30000L

    /** Returns the session state controller. */
    override val sessionState: SessionController
        get() = bearerLink

    /** Returns the current state of the tool process state machine. */
    override val toolState: ToolState
        get() = sessionState.toolState

    /** Returns the current pending signal message being processed, if any. */
    override val pendingMessage: Packet?
        get() = signalHandler.getMessage()

    /** Returns the requester id tracked by the signal handler. */
    override val requesterId: Short
        get() = signalHandler.getToolId()

    /**
     * Handles a new BearerMessage received from a connected tool service.
     * - Matches incoming message to pending request using requestId and listener
     * - Or notifies registered listeners based on message type
     */
    private suspend fun processBearerMessage(message: BearerMessage) {
        Logger.logDebug("Processing Bearer Message: $message")

        if (message.isResponse) {
            val responseMsg = message as BearerResponseMessage
            // Removing the entry means a response is delivered at most once. A second response
            // with the same requestId finds no entry and is dropped, as is a response with no
            // pending request.
            val pendingMessage = pendingRequests.remove(responseMsg.requestId.toShort())

            if (pendingMessage != null) {
                val listener = pendingMessage.listener
                if (listener != null) {
                    listener.onRequestDone(message)
                }
            }
        } else {
            // Non-response messages go to every listener registered for their type. With no
            // listener for the type the message is dropped silently.
            bearerListeners[message.type]?.forEach { listener ->
                listener.onMessageReceived(message.type, message)
            }
        }
    }

    /** Handles the BOS bytes of a BoS signal as bearer data. */
    private suspend fun processBosMessage(message: Packet) {
        val bos = message.getParam("BOS")?.value as? ByteArrayValue ?: return
        sendBosData(bos.value)
    }

    /** Returns true while the tool is suspended, so that a reconnected bearer link resumes it. */
    private fun isSuspended(): Boolean {
        return sessionState.isBusy()
    }

    /** Handles a BoS payload received over the signal link as bearer link data. */
    override suspend fun sendBosData(bs: ByteArray) {
        Logger.logDebug("BoS Message Received: ${bs.size}")
        // BoS payloads from the signal link take the same parse-and-dispatch path as data from the
        // bearer link.
        bearerLinkBearerMessageReceived(bs)
    }

    /**
     * Checks if the Tool Handler has an active signal message.
     *
     * @return True if a tool service message is pending.
     */
    fun hasSignalMessage(): Boolean {
        return pendingMessage != null
    }

    /** Forwards the user's PIN authentication response to the tool service. */
    fun onPinAuthAcceptance(
        toolId: Short,
        handle: String,
        response: ConsentChoice,
        pin: String) {
        // Runs on a new Default-dispatcher scope, so this method returns before the request is
        // sent.
        val coroutineScope = CoroutineScope(Dispatchers.Default)
        coroutineScope.launch(CoroutineContexts.named("onPinAuthAcceptance $toolId")) {
            toolService.onPinAuthAcceptance(toolId, handle, response, pin)
        }
    }

    /** Handles user response to Privacy Notice. */
    fun onPrivacyAcceptance(handle: String, response: ConsentChoice) {
        // Runs on a new Default-dispatcher scope, so this method returns before the notification
        // is sent.
        val coroutineScope = CoroutineScope(Dispatchers.Default)
        coroutineScope.launch(CoroutineContexts.named("onPrivacyAcceptance $moduleId")) {
            toolService.sendNotification(handle, response)
        }
    }

    /** Handles user response to Service Request. */
    fun onSvcRequestAcceptance(toolId: Short, handle: String, response: ConsentChoice) {
        // Runs on a new Default-dispatcher scope, so this method returns before the tool is
        // started.
        val coroutineScope = CoroutineScope(Dispatchers.Default)
        coroutineScope.launch(CoroutineContexts.named("onSvcRequestAcceptance ${toolId}")) {
            toolService.startTool(toolId, handle, response)
        }
    }

    /**
     * Processes an incoming signal message. Messages addressed to another module and
     * unsupported signal codes are answered with an ERROR reply.
     */
    suspend fun processSignalMessage(message: Packet) {
        Logger.logDebug("Processing Signal Message: $message")
        // A message for another module is not processed. It gets an ERROR reply that carries this
        // hub's moduleId so the sender can see the mismatch.
        if (message.destination != moduleId) {
            Logger.logDebug("Invalid Message Destination: ${message.destination} != $moduleId")
            val errorPacket = Packet.createReply(message, moduleId)
            errorPacket.signal = SignalCode.ERROR
            val destinationParam = Param<FieldValue>(DataType.STRING_ASCII)
            destinationParam.name = "DESTINATIONINVALID"
            val destinationValue = destinationParam.value as StringParameterValue
            destinationValue.setValue("Invalid Destination")
            val moduleIdParam = Param<FieldValue>(DataType.UINT_16)
            moduleIdParam.name = "MODULEID"
            val moduleIdValue = moduleIdParam.value as MessageParamList
            moduleIdValue.setValue(UnsignedShort(moduleId))
            errorPacket.addParam(destinationParam)
            errorPacket.addParam(moduleIdParam)
            callback.sendSignalMessage(errorPacket)
            return
        }
        when (message.signal) {
            SignalCode.TOOL_SVC_REQ -> signalHandler.dispatchMessage(message, toolService)
            SignalCode.TOOL_SVC_DISCONNECT -> signalHandler.processMessage(message)
            // A disconnect caused by user rejection only resumes the session state; no reply is
            // sent here.
            SignalCode.TOOL_SVC_DISCONNECT_USER_REJECTION -> sessionState.transitionCleanup()
            SignalCode.BoS -> processBosMessage(message)
            SignalCode.ALERT -> signalHandler.sendMessage(message)
            SignalCode.RECONNECT -> signalHandler.receiveMessage(message)
            SignalCode.AUTH -> toolService.processAuthenticateMessage(message)
            else -> {
                Logger.logDebug("Unsupported Signal Code: ${message.signal}, Sending Error")
                val errorPacket = Packet.createReply(message, moduleId)
                errorPacket.signal = SignalCode.ERROR
                val param = Param<FieldValue>(DataType.UINT_8)
                param.name = "SIGNALUNSUPPORTED"
                val signalValue = param.value as UInt8Value
                // The rejected signal code is echoed back so the sender can tell which code was
                // unsupported.
                signalValue.setValue(message.signal.code)
                errorPacket.addParam(param)
                callback.sendSignalMessage(errorPacket)
            }
        }
    }

    /** Registers a callback to be invoked when a BearerMessage of a specific type is received. */
    fun registerBearerListener(
        messageType: Byte,
        msgListener: BearerMessageListener,
    ) {
        Logger.logDebug("Registering Bearer Message Listener: $messageType")
        // Registering the same listener twice for a type keeps one entry, so it is called once per
        // message.
        if (bearerListeners[messageType] != null) {
            val listeners = bearerListeners[messageType]
            if (!listeners!!.contains(msgListener)) {
                listeners.add(msgListener)
            }
        } else {
            bearerListeners[messageType] = arrayListOf(msgListener)
        }
    }

    /** Unregisters a previously registered Bearer Message listener. */
    fun unregisterBearerListener(messageType: Byte, msgListener: BearerMessageListener) {
        Logger.logDebug("Unregistering Bearer Message Listener: $messageType")
        bearerListeners[messageType]?.remove(msgListener)
        // An emptied list is removed from the map, so the next registration for that type starts a
        // fresh list.
        if (bearerListeners[messageType]?.isEmpty() == true) {
            bearerListeners.remove(messageType)
        }
    }

    /** Sends a BoS signal message through the callback, blocking until it is sent. */
    override fun sendBoS(signalMessage: Packet) {
        Logger.logDebug("Sending BoS: $signalMessage")
        // runBlocking lets non-suspending callers send, but the calling thread is blocked until
        // the send returns.
        runBlocking {
            callback.sendSignalMessage(signalMessage)
        }
    }

    /** Cleans up resources held by this tool Hub. */
    override fun dispose() {
        Logger.logDebug("Disposing ToolHub")
        // Pending requests and listeners are cleared before the state is disposed. Responses
        // arriving afterwards find no entry and are dropped.
        pendingRequests.clear()
        bearerListeners.clear()
        sessionState.dispose()
    }

    /** Replies to the pending tool service request with a NAK signal. */
    fun sendTsrNakMessage() {
        val resForTsr = pendingMessage
        // pendingMessage must be non-null here, or the !! throws.
        val packet = Packet.createReply(resForTsr!!, moduleId)
        packet.signal = SignalCode.NAK
        // The NAK is sent asynchronously, so the status below is set before the send has
        // necessarily completed.
        CoroutineScope(Dispatchers.Default).launch(CoroutineContexts.named("Sending NAK for TSR Message $moduleId")) {
            callback.sendSignalMessage(packet)
        }
        signalHandler.setStatus(SignalCode.NAK)
    }

    override suspend fun sendDescription(pkt: Packet, description: String) {
        val packet = Packet.createReply(pkt, moduleId)
        packet.signal = SignalCode.NAK
        val param = Param<FieldValue>(DataType.STRING_ASCII)
        param.name = "DESCRIPTION"
        (param.value as StringParameterValue).setValue(description)
        packet.addParam(param)
        callback.sendSignalMessage(packet)
    }

    /** Forwards a UX request intent to the session callback. */
    override fun notifyUxRequest(intent: Intent, message: String) {
        Logger.logDebug("notifyUxRequest message: $message, " +
                "intent: ${intent.component}, moduleId: ${intent.getShortExtra("module_id", 0)}"
        )

        callback.notifyUxRequest(intent, message, null, false)
    }

    /**
     * Called on bearer link inactivity. Unless the tool is OPEN, moves to SUSPENDED and
     * sends a link-down alert once the inactivity timeout is reached.
     */
    override fun bearerLinkInactivityTimeoutCallback(timeoutMs: Long) {
        Logger.logDebug("Bearer Link Inactivity Timeout: $timeoutMs")

        // An OPEN tool is left alone on inactivity. Loss of an OPEN link is handled in
        // bearerLinkConnectionTerminatedCallback instead.
        if (toolState == ToolState.OPEN) {
            return
        }

        // Send Linkdown message
        if (timeoutMs >= inactivityTimeoutMs) {
            Logger.logDebug("Sending Alert Message: LINK_DOWN_DB, " +
                    "Moving to SUSPENDED state")
            // The state is suspended before the alert is sent, so the state change has completed
            // by the time the alert goes out.
            runBlocking {
                sessionState.transitionSuspend()
            }

            val alertPacket = Packet(moduleId)
            alertPacket.signal = SignalCode.ALERT
            alertPacket.destination = 0
            val linkStateParam = Param<FieldValue>(DataType.UINT_16)
            linkStateParam.name = "LINKSTATE"
            val linkState = linkStateParam.value as MessageParamList
            linkState.setValue(UnsignedShort(7)) // LINK_DOWN_DB
            alertPacket.addParam(linkStateParam)
            runBlocking {
                callback.sendSignalMessage(alertPacket)
            }

        }
    }

    /**
     * Signal acknowledgement callback for the handled message.
     *
     * @param responseCode Response code to record for the pending signal message.
     */
    override fun setAckStatus(responseCode: SignalCode) {
        signalHandler.setStatus(responseCode)
    }

    /** Callback invoked when data is received on the bearer link. */
    override fun bearerLinkBearerMessageReceived(data: ByteArray) {
        Logger.logDebug("Bearer Link Message Received: ${data.size}")
        // parse returns null for data it cannot decode. Such data is logged and discarded rather
        // than dispatched.
        val bearerMessage = callback.bearerMessageProcessor.parse(data)
        if (bearerMessage != null) {
            Logger.logDebug("Bearer Message: $bearerMessage")
            runBlocking {
                processBearerMessage(bearerMessage)
            }
        } else {
            Logger.logInfo("Failed to parse bearer message: ${data.size}")
        }
    }

    /**
     * Called when the link connection has been successfully established.
     * Updates state and notifies the upper layers.
     */
    override fun bearerLinkConnectedCallback() {
        Logger.logDebug("Bearer Link Connected")
        runBlocking {
            // The tool is always opened. It is resumed only when it was suspended, and upper layers
            // are notified after both have finished.
            sessionState.transitionOpen()
            if (isSuspended()) {
                sessionState.transitionResumed()
            }
        }
        callback.onBearerLinkConnected()
    }

    /**
     * Notifies upper layers when the tool process state changes.
     *
     * @param sessionState New tool state.
     */
    override fun onToolStateChanged(sessionState: ToolState) {
        Logger.logDebug("ToolHub - Tool State Changed, state: $sessionState")
        callback.onToolStateChanged(sessionState)
    }

    /** Called when the bearer link connection fails. */
    override fun bearerLinkConnectionFailedCallback(errMessage: String) {
        Logger.logDebug("Bearer Link Connection Failed: $errMessage")
        // A connection failure while the session is ready is ignored, and no NAK is sent.
        if (sessionState.initiateBearerLink()) {
            return
        }
        Logger.logDebug("Sending NAK Message after 3 attempts: $errMessage")
        val incomingMsg = pendingMessage
        if (incomingMsg != null) {
            val packet = Packet.createReply(incomingMsg, moduleId)
            packet.signal = SignalCode.NAK
            val param = Param<FieldValue>(DataType.STRING_ASCII)
            param.name = "BERLINKCONNFAIL"
            val stringValue = param.value as StringParameterValue
            stringValue.setValue(errMessage)
            packet.addParam(param)
            // The NAK reply goes out before the session is resumed, and the NAK ack status is
            // recorded only after both have finished.
            runBlocking {
                callback.sendSignalMessage(packet)
                sessionState.transitionCleanup()
            }
            setAckStatus(SignalCode.NAK)
        } else {
            // With no pending signal message there is nothing to reply to, so the failure is only
            // logged.
            Logger.logDebug("toolSvcReqMessage is null!!!")
        }
    }

    /**
     * Sends a [BearerMessage] over the data link, or as a BoS signal message when
     * no data link is available.
     */
    fun sendBearerMessage(bearerMessage: BearerMessage) {
        Logger.logDebug("Sending BearerMessage: $bearerMessage")
        // A request waits here for the response that carries its id; the listener registered for
        // its type is told when it comes.
        bearerMessage.toRequest()?.let { pendingRequests[it.id] = PendingRequest(it, bearerListeners[it.type]?.firstOrNull()) }
        // The data channel is preferred. Without it, the serialized message travels inside a BoS
        // signal packet, and sendBosData on the receiving side feeds those bytes back through the
        // same parse path.
        val link = sessionState.dataChannel
        if (link != null) {
            link.sendMessage(bearerMessage)
        } else {
            Logger.logDebug("Sending BearerMessage: $bearerMessage over Signal Link")
            val bosPacket = Packet(moduleId)
            bosPacket.signal = SignalCode.BoS
            val param = Param<FieldValue>(DataType.ARRAY_BYTE)
            param.name = "BOS"
            val arrayValue = param.value as ByteArrayValue
            arrayValue.value = bearerMessage.toBytes()
            bosPacket.addParam(param)

            runBlocking {
                callback.sendSignalMessage(bosPacket)
            }
        }
    }

    /** Callback invoked when the link connection is terminated. */
    override fun bearerLinkConnectionTerminatedCallback() {
        Logger.logDebug("Bearer Link Connection Terminated")
        // Only an OPEN tool is suspended and alerted on termination. This is the mirror of the
        // inactivity callback, which skips OPEN.
        if (toolState == ToolState.OPEN) {
            Logger.logDebug("Sending LINK_DOWN_DB Alert Message: Link Down, " +
                    "Moving to SUSPENDED state")

            runBlocking {
                sessionState.transitionSuspend()
            }

            val alertcodeMsg = Packet(moduleId)
            alertcodeMsg.signal = SignalCode.ALERT
            alertcodeMsg.destination = 0
            val param = Param<FieldValue>(DataType.UINT_16)
            param.name = "LINKSTATE"
            val arrayValue = param.value as MessageParamList
            arrayValue.setValue(UnsignedShort(7))
            alertcodeMsg.addParam(param)

            runBlocking {
                callback.sendSignalMessage(alertcodeMsg)
            }
        } else {
            Logger.logDebug("Ignoring bearerLinkConnectionTerminatedCallback at state: " +
                    toolState
            )
        }
    }
}
