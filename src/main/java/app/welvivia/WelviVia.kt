/*
 * WelviVia acts as a hub between a session layer and a set of per-module tools held in a map keyed
 * by module id. Packets from the session layer enter through handleMessage. Those addressed to the
 * hub go to processMessage, which creates, re-initialises or terminates tools. All other packets
 * go straight to the tool whose id matches the destination. Packets a tool produces come back
 * through onMessageReceived and are sent out on the session layer. Consent, permission and
 * disconnect calls from the app side are routed to the tool for the given id, and tool and session
 * changes are reported through WelviViaCallback.
 */
package app.welvivia

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.agent4.CoroutineContexts
import app.audit.store.ChatMessageData
import app.auth.ConsentChoice
import app.errors.OverlayController
import app.logging.Logger
import app.net.SettingsCache
import app.protocol.Packet
import app.protocol.Param
import app.protocol.SignalCode
import app.message.DataType
import app.message.FieldValue
import app.message.MessageParamList
import app.message.StringParameterValue
import app.remotecontrol.RemoteControlTool
import app.remotecontrol2.RemoteControlSession
import app.session.SessionLayerInstance
import app.session2.SessionStore
import app.tools.hub.SessionEvents
import app.tools.hub.SignalTool
import tool.session.ToolSession
import app.toolstate.ToolCommands
import app.toolstate.ToolState
import app.toolstate.ToolStateListener
import com.lannotia.core.dao.AuditSessionEventData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import permission.PermissionState
import permission.PermissionType
import util.unsigned.UnsignedShort
import java.util.concurrent.ConcurrentHashMap

@OptIn(ExperimentalStdlibApi::class)
internal class WelviVia(
    private val appContext: Context,
    private val welviViaCallback: WelviViaCallback
) : OverlayController, ToolCommands, ToolStateListener, SessionEvents {

    /**
     * One-shot guard for disposeTools; once true, later dispose calls do nothing.
     */
    private var disposed = false
    /**
     * Written only by transitionClosed (Closed) and transitionOpen (Open).
     */
    private var state = HubState.Closed
    /**
     * Maps module id to the running tool instance. Because it is a ConcurrentHashMap, entries can
     * be removed while its views are iterated (as disposeTools and the disconnect paths do)
     * without a ConcurrentModificationException.
     */
    private val tools = ConcurrentHashMap<Short, SignalTool>()
    /**
     * Assigned in init only after both tool registrations succeed; if init catches an exception
     * first, any later member that reads it throws UninitializedPropertyAccessException.
     */
    private lateinit var sessionLayerInstance: SessionLayerInstance

    init {
        try {
            Logger.logDebug("", "WelviVia.constructor called")
            this.state = HubState.Closed
            // The file manager and remote control are the tools this build has; createTool finds only registered ids.
            SignalTool.registerTool((-32762).toShort(), ToolSession::class.java)
            SignalTool.registerTool((-32767).toShort(), app.remotecontrol2.RemoteControlToolSession::class.java)
            sessionLayerInstance = SessionLayerInstance(appContext, this, this)
        } catch (e: Exception) {
            Logger.logInfo("WelviVia.constructor called", e.toString())
        } finally {
            Logger.logDebug("WelviVia.constructor end")
        }
    }

    /**
     * Delegates to the session layer; the local state field is not consulted.
     */
    fun getSessionState(): ToolState = sessionLayerInstance.getState()

    fun getSessionHandle(): String = sessionLayerInstance.getSessionIdentifier()

    /**
     * Builds a fresh list of each tool's model in the map's iteration order, which
     * ConcurrentHashMap does not define.
     */
    fun getToolDataModels(): List<RemoteControlTool> =
        tools.entries.map { it.value.toolDataModel }

    /**
     * Dispose the tools and the session layer
     */
    @Synchronized
    private fun disposeTools(disposing: Boolean) {
        // @Synchronized together with this flag means two racing dispose calls tear down the tools
        // only once.
        if (!disposed) {
            Logger.logDebug("WelviVia.dispose Called")
            // With disposing false, nothing is released and the object is only marked disposed.
            if (disposing) {
                try {
                    Logger.logDebug("Tools Disposing: ${tools.keys.joinToString(", ") { it.toHexString() }}")
                    // Tools are disposed before the session layer, so a tool can still send its
                    // final packets while shutting down.
                    tools.values.forEach { tool ->
                        Logger.logDebug("Tools Disposing: ${tool.moduleId}")
                        tool.dispose()
                        tools.remove(tool.moduleId)
                    }
                    // Empties any entries the per-tool removal loop left behind.
                    tools.clear()
                    sessionLayerInstance.dispose()
                } catch (e: Exception) {
                    // An exception from one tool skips the remaining tools and the session layer,
                    // yet disposed is still set to true below, so a second dispose call will not
                    // retry.
                    Logger.logInfo("WelviVia.dispose", e.toString())
                } finally {
                    Logger.logDebug("WelviVia.dispose end")
                }
            }
            disposed = true
        }
    }

    private fun processMessage(signalMessage: Packet) {
        try {
            Logger.logDebug("WelviVia.ProcessMessage Called", signalMessage.toString())

            // Used only in the MODULEID branch; the zero default never reaches a lookup.
            var moduleId: Short = 0
            Logger.logDebug("Incoming Message Parameter Count: ", signalMessage.count)

            val isModuleIdExists = signalMessage.hasParam("MODULEID")
            if (!isModuleIdExists) {
                Logger.logDebug("No ModuleID Specified in ", signalMessage.signal)
                // Without MODULEID, a service request or disconnect is answered with a NAK that
                // names the missing parameter. Any other hub signal lacking it is treated as a
                // lost link and reported through onDisconnected.
                if (signalMessage.signal === SignalCode.TOOL_SVC_REQ || signalMessage.signal === SignalCode.TOOL_SVC_DISCONNECT) {
                    // Replies use the hub's own id as their address, the same value handleMessage
                    // checks to route packets here.
                    val reply = Packet.createReply(signalMessage, (-32768).toShort())
                    reply.signal = SignalCode.NAK
                    reply.merge(signalMessage)
                    val param = Param<FieldValue>(DataType.STRING_ASCII)
                    param.name = "INSUFFICIENTPARAMS"
                    (param.value as StringParameterValue).setValue("MODULEID")
                    reply.addParam(param)
                    sessionLayerInstance.sendSignal(reply)
                    return
                } else {
                    welviViaCallback.onDisconnected()
                    return
                }
            } else {
                val param = signalMessage.getParam("MODULEID")
                // Reads the module id as a MessageParamList value. If the parameter has another
                // type, the cast throws and the catch block below swallows it, so no reply is
                // sent.
                val value = (param.value as MessageParamList).getValue().toShort()
                moduleId = value

                when (signalMessage.signal) {
                    SignalCode.TOOL_SVC_REQ -> {
                        // A repeated request for a live tool re-initialises that instance instead
                        // of creating a second one, so each id has at most one tool.
                        val ts = tools[moduleId]
                        if (ts != null) {
                            Logger.logDebug("APL.WelviVia.ProcessMessage TOOL_SVC_REQ Forward the Request to Tool")
                            ts.reInitToolService(signalMessage)
                            welviViaCallback.onToolStateChanged(ts.toolDataModel)
                        } else {
                            // createTool returns null for ids never passed to registerTool, which
                            // leads to the NAK branch below.
                            val st = SignalTool.createTool(
                                appContext,
                                moduleId,
                                sessionLayerInstance.getSessionIdentifier(),
                                this
                            )
                            if (st != null) {
                                Logger.logDebug("Tool Created $moduleId")
                                // The tool is stored before start runs, so packets or state
                                // callbacks triggered by start already find it in the map.
                                tools[moduleId] = st
                                Logger.logDebug(
                                    "Tool Added: ${tools.size}, ${tools.containsKey(
                                        moduleId
                                    )}"
                                )
                                welviViaCallback.onToolStateChanged(st.toolDataModel)
                                st.start(signalMessage)
                            } else {
                                // Unlike the other NAKs in this method, this reply does not merge
                                // the request into the reply.
                                val reply = Packet.createReply(signalMessage, (-32768).toShort())
                                reply.signal = SignalCode.NAK
                                val param = Param<FieldValue>(DataType.STRING_ASCII)
                                param.name = "DESCRIPTION"
                                (param.value as StringParameterValue).setValue("The Requested Tool failed to instantiate or not avaiable $moduleId")
                                reply.addParam(param)
                                sessionLayerInstance.sendSignal(reply)
                            }
                        }
                    }

                    SignalCode.TOOL_SVC_DISCONNECT -> {
                        // Disconnecting an unknown id produces a NAK rather than being silently
                        // ignored.
                        if (tools[moduleId] == null) {
                            val reply = Packet.createReply(signalMessage, (-32768).toShort())
                            reply.signal = SignalCode.NAK
                            reply.merge(signalMessage)
                            val param = Param<FieldValue>(DataType.STRING_ASCII)
                            param.name = "DESCRIPTION"
                            (param.value as StringParameterValue).setValue("The Requested Tool does not exist in the Collection")
                            reply.addParam(param)
                            sessionLayerInstance.sendSignal(reply)
                        } else {
                            Logger.logDebug("APL.WelviVia.ProcessMessage TOOL_SVC_DISCONNECT Forward the Request to TerminateLink")
                            // Terminate is called before the entry is removed, so the tool is
                            // still in the map while it handles the request.
                            tools[moduleId]!!.terminate(signalMessage)
                            tools.remove(moduleId)
                            welviViaCallback.onSessionStateChanged(getSessionState())
                        }
                    }

                    else -> Logger.logWarning("Cannot Process this Request: ", signalMessage.signal)
                }
            }
        } catch (e: Exception) {
            // Failures are logged and swallowed, so handleMessage still returns true.
            Logger.logInfo("WelviVia.ProcessMessage ", e.toString())
            Logger.logException(e)
        } finally {
            Logger.logDebug("WelviVia.ProcessMessage Returns")
        }
    }

    /* ╔─────────────────────────────────────────────────╗
       ║ STATE                                            ║
       ╚─────────────────────────────────────────────────╝ */

    private fun transitionClosed() {
        try {
            Logger.logDebug("WelviVia.transitionClosed Called")
            // The stored session data is cleared before onDisconnected fires, so the callback sees
            // an empty store.
            state = HubState.Closed
            SessionStore.INSTANCE.clearAll(appContext)
            welviViaCallback.onDisconnected()
        } catch (e: Exception) {
            Logger.logInfo("WelviVia.transitionClosed: ", e.toString())
            Logger.logException(e)
        } finally {
            Logger.logDebug("WelviVia.transitionClosed Returns")
        }
    }

    private fun transitionOpen() {
        // Called only from suspend; it marks the hub Open and reports onSessionEnded.
        state = HubState.Open
        welviViaCallback.onSessionEnded()
    }

    /* ╔─────────────────────────────────────────────────╗
       ║ WelviVia COMMANDS                                     ║
       ╚─────────────────────────────────────────────────╝ */

    override fun open() {
        // The calling thread sleeps 5 seconds when any tool exists and is then rejected. The tools
        // stay in the map, because entries are removed only by dispose, TOOL_SVC_DISCONNECT or an
        // IDLE state change.
        try {
            Logger.logDebug(
                "WelviVia.sessionLayerInstance_SessionReleased Called toolsize = ", tools.size
            )
            if (tools.isNotEmpty()) {
                Thread.sleep(5000)
                for (toolInstance in tools.values) {
                    toolInstance.terminateLinkUserRejected()
                }
            } else {
                Logger.logDebug("toolCollection size = 0")
            }
        } catch (e: Exception) {
            Logger.logInfo("WelviVia.sessionLayerInstance_SessionReleased: " + e.message)
            Logger.logException(e)
        } finally {
            // The finally block runs even after an exception, so the state is always published and
            // transitionClosed always runs.
            welviViaCallback.onSessionStateChanged(getSessionState())
            transitionClosed()
            Logger.logDebug("WelviVia.sessionLayerInstance_SessionReleased Returns")
        }
    }

    override fun onToolActivated(msgId: Short) {
        // A tool activation is passed to the callback's disconnectModule with the same id.
        welviViaCallback.disconnectModule(msgId)
    }

    override fun onMessageReceived(signalMessage: Packet) {
        try {
            Logger.logDebug("WelviVia.sendSignalMessage Called", signalMessage.toString())
            // Tool-originated packets go out unchanged; send failures are only logged.
            sessionLayerInstance.sendSignal(signalMessage)
        } catch (ex: Exception) {
            Logger.logInfo("WelviVia.RelaySignalMessage: ", ex)
            Logger.logException(ex)
        } finally {
            Logger.logDebug("WelviVia.RelaySignalMessage Returns")
        }
    }

    fun startSession(sessionIdentifier: String, consentSettings: Bundle?) {
        // A null consentSettings is passed through as is.
        sessionLayerInstance.openSession(sessionIdentifier, consentSettings)
    }

    /**
     * The as? cast turns a missing tool, or one that is not a RemoteControlSession, into a no-op.
     */
    fun setStreamingEnabled(enabled: Boolean) {
        (tools[(-32767).toShort()] as? RemoteControlSession)
            ?.controlStreaming(enabled)
    }

    fun disconnect(moduleId: Short) {
        // Runs on a new Default-dispatcher scope and returns at once; callers get no signal when
        // the work finishes.
        CoroutineScope(Dispatchers.Default).launch(
            CoroutineContexts.named("Disconnecting")
        ) {
            // module id 0 disconnects every tool
            if (moduleId.toInt() == 0) {
                // For every tool, an open session stops it and a closed one rejects its link.
                // After one second the session layer is cleaned up whether or not the tools have
                // finished.
                tools.values.forEach { toolInstance ->
                    if (getSessionState().isOpen()) {
                        toolInstance.stopTool()
                    } else {
                        toolInstance.terminateLinkUserRejected()
                    }
                }
                delay(1000)
                sessionLayerInstance.cleanup()
            } else {
                if (!getSessionState().isOpen()) {
                    // An unknown id makes both calls no-ops. cleanup runs only if the map is
                    // already empty at this point; the terminated tool still counts unless it has
                    // been removed by then.
                    tools[moduleId]?.terminateLinkUserRejected()
                    if (tools.size == 0) {
                        sessionLayerInstance.cleanup()
                    }
                } else {
                    tools[moduleId]?.stopTool()
                }
            }
        }
    }

    override fun dispatchUxRequest(
        messageId: Short, intent: Intent, message: String, options: ActivityOptions?, mute: Boolean
    ) {
        // A missing module_id extra is logged as 0.
        Logger.logDebug(
            "notifyUxRequest message: " + message + ", intent: " + intent.component + ", " + "moduleId: " + intent.getShortExtra(
                "module_id",
                0.toShort()
            ) + ", ARG: " + messageId
        )
        welviViaCallback.notifyUxRequest(messageId, intent, message, options, mute)
    }

    fun notifyAccessibilityEnabled() {
        // Every current tool is told that accessibility was enabled.
        for ((_, value) in tools) {
            value.onAccessibilityEnabled()
        }
    }

    fun relayPinAuthAcceptance(
        moduleId: Short, handle: String, response: ConsentChoice, pin: String
    ) {
        // This and the other relay methods look up the tool by id; an unknown id is only logged,
        // with the known ids shown in hex.
        val tool = tools[moduleId]
        if (tool != null) {
            tool.onPinAuthAcceptance(moduleId, handle, response, pin)
        } else {
            Logger.logInfo(
                "Unknown Module Id: ${moduleId.toHexString()}, availableTools: ${tools.keys.joinToString { it.toHexString() }}"
            )
        }
    }

    override fun dispose() {
        // Always requests a full teardown.
        disposeTools(true)
    }

    fun relayPrivacyAcceptance(moduleId: Short, handle: String, response: ConsentChoice) {
        // Unlike the other relays, the missing-id log here prints the id in decimal and omits the
        // known ids.
        val tool = tools[moduleId]
        if (tool != null) {
            tool.onPrivacyAcceptance(handle, response)
        } else {
            Logger.logInfo("Unknown Module Id: $moduleId")
        }
    }

    override fun onEvent(message: ChatMessageData) {
        // Chat events from the session layer go straight to the callback.
        welviViaCallback.onChatMessage(message)
    }

    fun relaySvcRequestAcceptance(moduleId: Short, handle: String, response: ConsentChoice) {
        // The module id is passed on to the tool along with the handle and response.
        val tool = tools[moduleId]
        if (tool != null) {
            tool.onSvcRequestAcceptance(moduleId, handle, response)
        } else {
            Logger.logInfo(
                "Unknown Module Id: ${moduleId.toHexString()}, availableTools: ${tools.keys.joinToString { it.toHexString() }}"
            )
        }
    }

    fun relayFeatureRequestAcceptance(
        moduleId: Short, pinCode: Int, response: ConsentChoice, requestId: Short
    ) {
        // The tool receives only pinCode, response and requestId; moduleId is used just for the
        // lookup.
        val tool = tools[moduleId]
        if (tool != null) {
            tool.onToolFeatureRequestAcceptance(pinCode, response, requestId)
        } else {
            Logger.logInfo(
                "Unknown Module Id: ${moduleId.toHexString()}, availableTools: ${tools.keys.joinToString { it.toHexString() }}"
            )
        }
    }

    /**
     * Always returns true, even when no tool matches the destination (the packet is dropped) or
     * when processing throws.
     */
    override fun handleMessage(signalMessage: Packet): Boolean {
        try {
            Logger.logDebug(
                "WelviVia.sessionLayerInstance_signalMsgReceived Called", signalMessage.toString()
            )

            val moduleId = signalMessage.destination
            // -32768 addresses the hub itself
            if (moduleId != (-32768).toShort()) {
                val ts = tools[moduleId]

                if (ts != null) {
                    ts.processSignalMessage(signalMessage)
                }
            } else {
                processMessage(signalMessage)
            }
        } catch (e: Exception) {
            Logger.logInfo("WelviVia.sessionLayerInstance_SignalMessageReceived ", e.toString())
            Logger.logException(e)
        } finally {
            Logger.logDebug("WelviVia.sessionLayerInstance_SignalMessageReceived Returns")
        }
        return true
    }

    fun relayFeatureRevokeAcceptance(
        moduleId: Short, pinCode: Int, response: ConsentChoice, requestId: Short
    ) {
        // Same lookup and logging as the feature-request relay, routed to the revoke handler.
        val tool = tools[moduleId]
        if (tool != null) {
            tool.onToolFeatureRevokeAcceptance(pinCode, response, requestId)
        } else {
            Logger.logInfo(
                "Unknown Module Id: ${moduleId.toHexString()}, availableTools: ${tools.keys.joinToString { it.toHexString() }}"
            )
        }
    }

    fun auditSessionEvent(auditSessionEventData: AuditSessionEventData) {
        // Audit events go to the session layer, not to the tools.
        sessionLayerInstance.onAuditSessionEvent(auditSessionEventData)
    }

    fun flushSessionLayer() {
        // Despite the method name, the only effect is a participant query on the session layer.
        sessionLayerInstance.queryParticipants()
    }

    /**
     * An IDLE tool is removed from the map and its model is still pushed, so the UI learns it went idle.
     * Other states push the model only for tools still in the map.
     */
    override fun onModuleStateChanged(moduleId: Short, toolState: ToolState) {
        (if (toolState == ToolState.IDLE) tools.remove(moduleId) else tools[moduleId])?.let {
            welviViaCallback.onToolStateChanged(it.toolDataModel)
        }
    }

    fun sendChatMessage(chatMessage: ChatMessageData) {
        sessionLayerInstance.sendChatMessage(chatMessage)
    }

    fun sendPermissionConsent(moduleId: Short, status: Byte) {
        // Unlike the relay methods, an unknown id is ignored here without logging.
        val tool = tools[moduleId]
        if (tool != null) {
            tool.sendPermissionConsent(status)
        }
    }

    override fun suspend() {
        try {
            Logger.logDebug("WelviVia.sessionCreated Called")
            // Removes the suspended flag that cleanup sets, before the open transition is
            // reported.
            SettingsCache.removeBoolean("SESSION_SUSPENDED")
            transitionOpen()
            welviViaCallback.onSessionStateChanged(sessionLayerInstance.getState())
        } catch (e: Exception) {
            Logger.logInfo("WelviVia.sessionCreated ", e.toString())
        } finally {
            Logger.logDebug("WelviVia.sessionCreated Returns")
        }
    }

    fun sendPermissionConsentStatus(
        moduleId: Short, permission: PermissionType, status: PermissionState
    ) {
        // Unknown ids are ignored silently.
        val tool = tools[moduleId]
        if (tool != null) {
            tool.sendPermissionConsentStatus(permission, status)
        }
    }

    fun sendPermissionStatus(moduleId: Short, permission: PermissionType, status: PermissionState) {
        // Same silent lookup as sendPermissionConsentStatus, forwarding to sendPermissionStatus.
        val tool = tools[moduleId]
        if (tool != null) {
            tool.sendPermissionStatus(permission, status)
        }
    }

    override fun cleanup() {
        try {
            // State is published before the suspended flag is stored, so callback code can still
            // read the flag's earlier value.
            welviViaCallback.onSessionStateChanged(sessionLayerInstance.getState())
            Logger.logDebug("APL.WelviVia.sessionLayerInstance_SessionSuspended Called")
            SettingsCache.putBoolean("SESSION_SUSPENDED", true)

            if (tools.isNotEmpty()) {
                // Blocks the calling thread for 5 seconds before alerting the tools.
                Thread.sleep(5000)
                // One ALERT packet from the hub id carries LINKSTATE 5 to all tools.
                val signalMessage = Packet((-32768).toShort())
                signalMessage.signal = SignalCode.ALERT
                val linkStateParam = Param<FieldValue>(DataType.UINT_16)
                linkStateParam.name = "LINKSTATE"
                (linkStateParam.value as MessageParamList).setValue(UnsignedShort(5))
                signalMessage.addParam(linkStateParam)

                // The same Packet instance is reused; only destination is rewritten before each
                // tool processes it.
                for ((_, value) in tools) {
                    signalMessage.destination = value.moduleId
                    value.processSignalMessage(signalMessage)
                }
            }
        } catch (e: Exception) {
            // An exception from any tool stops the alert loop, and the remaining tools are
            // skipped.
            Logger.logInfo("EXCEPTION " + "APL.WelviVia.sessionLayerInstance_SessionSuspended " + e)
        } finally {
            Logger.logDebug("APL.WelviVia.sessionLayerInstance_SessionSuspended Returns")
        }
    }
}
