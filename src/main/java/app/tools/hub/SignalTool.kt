/*
 * Runs one module's side of a signal exchange. A process-wide registry maps module ids to tool
 * classes and live instances, and each instance owns a ToolHub that does the protocol work. start
 * and reInitToolService buffer a Packet by its sequence number and pass a Packet addressed to this
 * module to the hub. The hub's outgoing messages come back through sendSignalMessage: ACK and NAK
 * replies are matched to buffered requests by refSequence, and everything else goes to the
 * SessionEvents callback. Shutdown through terminate, terminateLinkUserRejected, or a NAK to a
 * service request ends with removeTool and then dispose, which drop the registry entry, cancel any
 * authentication challenge and clear the buffer and hub.
 */
package app.tools.hub

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import app.agent4.CoroutineContexts
import app.auth.Authenticator
import app.auth.ConsentChoice
import app.bearer.BearerMessage
import app.bearer.BearerMessageListener
import app.bearer.BearerMessageProcessor
import app.config.AppConfigManager
import app.logging.Logger
import app.net.SettingsCache
import permission.PermissionState
import permission.PermissionType
import app.message.DataType
import app.message.FieldValue
import app.message.MessageParamList
import app.protocol.Packet
import app.protocol.Param
import app.protocol.SignalCode
import app.remotecontrol.RemoteControlTool
import messages.ToolStoppedReason
import app.toolstate.ToolState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.future.future
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import util.unsigned.UnsignedShort
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap

/**
 * Base class of the tools that handle the signal messages of one module
 * and perform the required actions. Need to implement abstract methods to complete tool connection handling.
 *
 */
abstract class SignalTool(private val appContext: Context, val moduleId: Short, override val sessionHandle: String, override val bearerMessageProcessor: BearerMessageProcessor, protected val callback: SessionEvents) : ToolSession, SessionEventSink {

    companion object {
        /**
         * Registered tool classes keyed by module id; registering the same id again overwrites the
         * earlier class.
         */
        private val toolClasses = ConcurrentHashMap<Short, Class<out SignalTool>>()

        /**
         * Live instances, at most one per module id and shared by all sessions, so a later session
         * asking for the same id gets the existing tool.
         */
        private val tools = ConcurrentHashMap<Short, SignalTool>()

        fun getRegisteredToolIds(): Set<Short> {
            return toolClasses.keys.toSet()
        }

        /**
         * Returns the held tool when there is one, ignoring sessionHandle and callback in that
         * case; otherwise builds one by reflection, or logs and returns null when no class is
         * registered.
         */
        fun createTool(context: Context,
                       moduleId: Short,
                       sessionHandle: String,
                       callback: SessionEvents): SignalTool? {
            if (!tools.containsKey(moduleId)) {
                Logger.logDebug("Creating Tool : " + moduleId)
                toolClasses[moduleId]?.let {
                    // The registered class must declare a public constructor taking exactly
                    // Context, String and SessionEvents; otherwise getConstructor throws
                    // NoSuchMethodException.
                    tools[moduleId] = it.getConstructor(
                        Context::class.java,
                        String::class.java,
                        SessionEvents::class.java
                    ).newInstance(context, sessionHandle, callback)
                } ?: run {
                    Logger.logInfo("Tool not available: $moduleId")
                }
            }
            return tools[moduleId]
        }

        fun getActiveTools(): List<SignalTool> {
            return tools.values.toList()
        }

        fun registerTool(moduleId: Short, toolClass: Class<out SignalTool>) {
            Logger.logDebug("register tool: " + toolClass.name + ", id: " + moduleId)
            toolClasses[moduleId] = toolClass
        }

        /**
         * Drops the instance and cancels the pending authentication challenge for this handle and
         * module; it does not dispose the tool, which callers in this class do right after.
         */
        fun removeTool(context: Context, moduleId: Short, handle: String) {
            Logger.logDebug("removeTool: " + moduleId)
            tools.remove(moduleId)
            Authenticator.cancelChallenge(context, handle, moduleId)
        }
    }

    abstract fun onAccessibilityEnabled()

    /** The tool as the session's tool list shows it. */
    abstract val toolDataModel: RemoteControlTool

    final override val context: Context
        get() = appContext

    /**
     * Signal messages buffered by their sequence number
     */
    private val bufferedSignalMessages: ConcurrentHashMap<Short, Packet> = ConcurrentHashMap()
    /**
     * Count read from the concurrent map at call time.
     */
    val bufferedSignalMessageSize: Int
        get() = bufferedSignalMessages.size

    /**
     * Set from the sequence of the message passed to start and reset to 0 by dispose.
     */
    private var activeSignalSeq: Int = 0

    /**
     * The hub gets this tool as its event sink; the secondary constructor replaces it after the
     * primary one has already built a hub.
     */
    private var toolHub = ToolHub(appContext, this, moduleId);
    constructor(context: Context, moduleId: Short, sessionHandle: String, bearerMessageProcessor: BearerMessageProcessor, callback: SessionEvents, toolHub: ToolHub) : this(
        context, moduleId, sessionHandle, bearerMessageProcessor, callback){
        this.toolHub = toolHub
    }


    /**
     * Read from the hub on every access, so it follows hub state changes.
     */
    override val state: ToolState
        get() {
            return toolHub.toolState
        }

    abstract fun onToolFeatureRequestAcceptance(
        featureId: Int,
        response: ConsentChoice,
        moduleId: Short
    )

    abstract fun onToolFeatureRevokeAcceptance(
        featureId: Int,
        response: ConsentChoice,
        moduleId: Short
    )

    abstract fun revokeFeature(featureId: Int)

    /**
     * Launches on Dispatchers.Default and returns at once; the callback runs later on a worker
     * thread.
     */
    private fun sendSignalMessageSync(message: Packet) {
        CoroutineScope(Dispatchers.Default).launch(CoroutineContexts.named("sending SignalMessage ${message.signal}")) {
            callback.onMessageReceived(message)
        }
    }

    private fun showToast(tool: SignalTool, text : String?){
        val toast = Toast.makeText(tool.appContext, text, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.BOTTOM, 0, 0)
        toast.show()
    }

    /**
     * The final message is buffered and processed while the hub is still alive; only then is the
     * tool removed and disposed, since dispose clears the buffer and the hub.
     */
    private suspend fun terminateLink(disconnectMessage: Packet) {
        Logger.logDebug("terminateLink $disconnectMessage")
        val linkMessage = Packet(disconnectMessage)
        linkMessage.destination = moduleId
        bufferedSignalMessages[linkMessage.sequence] = linkMessage
        processSignalMessage(linkMessage)
        toastDisconnect()
        removeTool(appContext, moduleId, sessionHandle)
        dispose()
    }

    private fun toastDisconnect() {
        Logger.logDebug("toastDisconnect")
        // Disconnect state is recorded for every module id, whether or not a toast follows.
        SettingsCache.putInt("ToolDisconnect:" + moduleId, moduleId.toInt())
        SettingsCache.putBoolean("Disconnect", true)
        // Only these module ids show a toast when they stop
        val toastText: String? = when (moduleId.toInt()) {
            -32761 -> ToolStoppedReason.CLI_STOPPED.getMessage(appContext)
            -32758 -> ToolStoppedReason.CLI_STOPPED.getMessage(appContext)
            -32767 -> ToolStoppedReason.RC_STOPPED.getMessage(appContext)
            -32762 -> ToolStoppedReason.FM_STOPPED.getMessage(appContext)
            else -> null
        }
        // Posted to the main looper because this runs on whatever thread called terminateLink; ids
        // not listed above give null and no toast.
        toastText?.apply {
            Handler(Looper.getMainLooper()).post {
                showToastText(this@SignalTool,this)
            }
        }
    }

    private fun showToastText(tool : SignalTool,text : String){
        Toast.makeText(tool.appContext, text, Toast.LENGTH_LONG).show()
    }

    private suspend fun processToolSignalMessage(message: Packet) {
        Logger.logDebug("processToolSignalMessage: $message")
        // Messages with destination Short.MIN_VALUE are treated as replies to buffered requests;
        // any other destination is tagged with this module's id and handed to the callback.
        if (message.destination == Short.MIN_VALUE) {
            when (message.signal) {
                SignalCode.ACK, SignalCode.NAK -> {
                    // The buffer key is the request's sequence, so a reply finds its request
                    // through refSequence; a reply with no match is only logged.
                    bufferedSignalMessages[message.refSequence]?.let { request ->
                        message.apply {
                            // Example: a TOOL_SVC_REQ buffered with sequence 5 from source 3 gets
                            // an ACK with refSequence 5. The ACK is rewritten to source
                            // Short.MIN_VALUE and destination 3, and a MODULEID parameter is
                            // added. processToolSvcReqResponse then sends it through
                            // sendSignalMessage, where destination 3 takes the callback branch.
                            refSequence = request.sequence
                            source = Short.MIN_VALUE
                            destination = request.source
                            val pt = Param<FieldValue>(DataType.UINT_16)
                            pt.name = "MODULEID"
                            (pt.value as MessageParamList).setValue(UnsignedShort(moduleId))
                            addParam(pt)
                            // Only replies to these two signals go further; replies to other
                            // buffered signals leave their request in the buffer.
                            when (request.signal) {
                                SignalCode.TOOL_SVC_REQ, SignalCode.TOOL_SVC_DISCONNECT -> processToolSvcReqResponse(request, message)
                                else -> Logger.logDebug("Unknown Message: $message")
                            }
                        }
                    } ?: Logger.logDebug("Unknown ACK/NAK Ref: ${message.refSequence}, Seq: ${message.sequence}")
                }
                else -> {
                    Logger.logDebug("Unexpected Message: $message")
                }
            }
        } else {
            val param = Param<FieldValue>(DataType.UINT_16)
            param.apply {
                name = "MODULEID"
                (value as MessageParamList).setValue(UnsignedShort(moduleId))
            }
            message.addParam(param)
            sendSignalMessageSync(message)
        }
    }

    /**
     * Handles the ACK or NAK response to a buffered request. The response is sent on unless the request came from
     * Short.MIN_VALUE; the request is then removed from the buffer, and a NAK to TOOL_SVC_REQ or TOOL_SVC_DISCONNECT
     * removes and disposes the tool.
     *
     * @param request Buffered request the response refers to
     * @param response ACK or NAK response
     */
    private suspend fun processToolSvcReqResponse(request: Packet, response: Packet) {
        Logger.logDebug("processToolSvcReqResponse: $response")
        if (request.source != Short.MIN_VALUE) {
            sendSignalMessage(response)
        } else {
            Logger.logDebug("Ignoring Message: $response")
        }
        // refSequence was set to the request's sequence above, so this removes exactly the matched
        // request, whether the reply was sent on or ignored.
        bufferedSignalMessages.remove(response.refSequence)
        if ((request.signal == SignalCode.TOOL_SVC_REQ ||
                    request.signal == SignalCode.TOOL_SVC_DISCONNECT) && response.signal == SignalCode.NAK) {
            removeTool(appContext, moduleId, sessionHandle)
            dispose()
        } else {
            Logger.logDebug("Nothing to do for ACK")
        }
    }

    /**
     * Replaces any packet already held under the same sequence and returns it, or null if the
     * sequence was new.
     */
    fun bufferSignalMessage(message: Packet): Packet? {
        return bufferedSignalMessages.put(message.sequence, message)
    }

    /**
     * Release tool resources and clear the content
     */
    override fun dispose() {
        // Leaves the companion registry alone; callers pair this with removeTool so createTool
        // does not return a disposed tool.
        bufferedSignalMessages.clear()
        activeSignalSeq = 0
        toolHub.dispose()
    }

    /**
     * Notify UX request screen in tool
     */
    override fun notifyUxRequest(intent: Intent, message: String, options: ActivityOptions?, isBlocking: Boolean) {
        // The logged id comes from the intent extra with 0 as default, but the callback receives
        // this tool's own moduleId.
        Logger.logDebug("notifyUxRequest message: " + message + ", intent: "
                + intent.component + ", moduleId: "+ intent.getShortExtra("module_id", 0.toShort()))
        callback.dispatchUxRequest(moduleId, intent, message, options, isBlocking)
    }

    open fun onPinAuthAcceptance(
        moduleId: Short,
        handle: String,
        response: ConsentChoice,
        pin: String
    ) {
        toolHub.onPinAuthAcceptance(moduleId, handle, response, pin)
    }

    open fun onPrivacyAcceptance(handle: String, response: ConsentChoice) {
        toolHub.onPrivacyAcceptance(handle, response)
    }

    abstract fun sendPermissionConsent(consent: Byte)
    abstract fun sendPermissionConsentStatus(type: PermissionType, permissionState: PermissionState)
    abstract fun sendPermissionStatus(type: PermissionType, permissionState: PermissionState)

    // Service Request processing
    open fun onSvcRequestAcceptance(moduleId: Short, handle: String, response: ConsentChoice) {
        toolHub.onSvcRequestAcceptance(moduleId, handle, response)
    }

    /**
     * Forwards the tool state change to the callback
     */

    override fun onToolStateChanged(state: ToolState) {
        Logger.logDebug("onToolStateChanged: $state")
        callback.onModuleStateChanged(moduleId, state)
    }

    /**
     * Passes the signal message to the tool hub and waits until it is processed
     */
    open fun processSignalMessage(message: Packet) {

        // runBlocking blocks the calling thread until the hub finishes, so a main-thread call
        // stalls the UI; inside coroutines such as terminateLink, it blocks the worker thread
        // instead.
        runBlocking {
            toolHub.processSignalMessage(message)
        }
    }

    /**
     * Adds a copy of the message addressed to this module to the buffer and processes it
     * @param message Received signal message
     */
    fun reInitToolService(message: Packet) {
        // The buffered packet is the same one given to the hub, so a reply can be matched against
        // it by sequence.
        val copy = Packet(message)
        copy.destination = moduleId
        bufferedSignalMessages[copy.sequence] = copy
        runBlocking {
            processSignalMessage(copy)
        }
    }

    /**
     * Registers a bearer message listener with the tool hub
     * @param listener Listener to obtain the bearer messages
     */
    override fun registerMessageListener(messageType: Byte, listener: BearerMessageListener) {
        toolHub.registerBearerListener(messageType, listener)
    }

    /**
     * Sends the bearer message through the tool hub on a background coroutine
     */
    override fun sendBearerMessage(bearerMessage: BearerMessage) {
        // Each call starts its own coroutine and returns before the hub sends, so separate calls
        // are not ordered relative to one another, and send failures don't reach the caller.
        CoroutineScope(Dispatchers.Default).launch(CoroutineContexts.named("Sending Bearer Message ${bearerMessage.id}")) {
            toolHub.sendBearerMessage(bearerMessage)
        }
    }

    /**
     * Process the signal message
     */
    override suspend fun sendSignalMessage(message: Packet) {
        processToolSignalMessage(message)
    }

    open fun showBottomLongToast(message: String?) {
        // Shown only when the app is restricted and not also unrestricted; otherwise the message
        // is dropped.
        if (AppConfigManager.isRestricted(appContext) && !AppConfigManager.isUnrestricted(appContext)) {
            Handler(Looper.getMainLooper()).post { showToast(this,message)}
        }
    }

    abstract fun sendDisconnectRequest()

    /**
     * Start processing the signal message by adding it to the buffer
     * @param signalMessage Received signal message
     */
    fun start(signalMessage: Packet) {
        // The original message is buffered so replies to it can be matched. The hub receives a
        // separate Packet built from it, with source Short.MIN_VALUE and destination set to this
        // module.
        activeSignalSeq = signalMessage.sequence.toInt()
        runBlocking {
            bufferedSignalMessages[signalMessage.sequence] = signalMessage
            val toolMessage = Packet(signalMessage)
            toolMessage.source = Short.MIN_VALUE
            toolMessage.destination = moduleId
            toolHub.processSignalMessage(toolMessage)
        }
    }

    open fun stop(reason: Int) {
        Logger.logDebug("Tool Stop $reason")
    }

    /**
     * Stopping the tool if the transport channel is open or else closes the link
     */
    fun stopTool() {
        // An open channel is closed through the subclass's disconnect request; otherwise the link
        // is torn down at once as a user rejection.
        if (state.isOpen()) {
            sendDisconnectRequest()
        } else {
            terminateLinkUserRejected()
        }
    }

    /**
     * Terminates the link asynchronously with the given disconnect message
     */
    fun terminate(disconnectMessage: Packet): CompletableFuture<Any?> {
        // The future completes when terminateLink finishes and completes exceptionally if it
        // throws; GlobalScope ties it to no caller's lifetime.
        return GlobalScope.future {
            terminateLink(disconnectMessage)
        }
    }

    fun terminateLinkUserRejected() {
        Logger.logDebug("terminateLinkUserRejected")
        // When the hub still holds a signal message, a NAK for it is sent first, and the calling
        // thread blocks for 1000 ms before the rejection is processed.
        if (toolHub.hasSignalMessage()) {
            toolHub.sendTsrNakMessage()
            runBlocking {
                delay(1000)
            }
        }
        // Like the other final messages, the rejection is buffered under its own sequence before
        // processing, with removeTool then dispose in the same order as in terminateLink.
        val rejection = Packet(Short.MIN_VALUE)
        rejection.signal = SignalCode.TOOL_SVC_DISCONNECT_USER_REJECTION
        rejection.destination = moduleId
        bufferedSignalMessages[rejection.sequence] = rejection
        processSignalMessage(rejection)
        removeTool(appContext, moduleId, sessionHandle)
        dispose()
    }

    /**
     * Unregisters a bearer message listener from the tool hub
     * @param listener Listener to obtain the bearer messages
     */
    override fun unregisterMessageListener(messageType: Byte, listener: BearerMessageListener) {
        // Counterpart of registerMessageListener; both go straight to the hub with no bookkeeping
        // here.
        toolHub.unregisterBearerListener(messageType, listener)
    }
}
