/*
 * Runs one remote session over a SignalLink: it moves through IDLE, SETUP, OPEN, SUSPEND and
 * CLEANUP, answers protocol signals and relays chat and audit messages. openSession saves a
 * session row, enters SETUP with a timeout, asks for a network and connects the link to the URI
 * held in the session identifier. When the link activates, an AUTH packet goes out, and a peer
 * connect request from the far side moves the session to OPEN. Incoming bytes go through
 * onDataReceived, which either forwards a packet to the callback or dispatches it by signal code.
 * Outgoing AUTH, GET and chat packets are kept in pendingSignals by sequence until an ACK or NAK
 * with a matching reference arrives. The state field is read and written from java.util.Timer
 * threads as well as from link and network callbacks.
 */
package app.session

import android.content.Context
import android.net.Network
import android.net.Uri
import android.os.Bundle
import app.audit.AuditRouter
import message.MessageStatus
import message.MessageType2
import com.lannotia.aplistener.messages.Participants
import app.message.QueryNode
import app.agent4.CoroutineContexts
import app.message.StringParameterValue
import app.message.MessageParamList
import app.agent3.DeviceInfoBuilder
import app.errors.OverlayController
import eventlog.EventRecord
import app.link.SignalLink
import app.logging.Logger
import app.media.MediaEncoder
import app.net.NetUtils
import app.net.NetworkListener
import util.unsigned.UnsignedShort
import app.session2.SessionPreferences
import app.session2.SessionStore
import app.protocol.Packet
import app.protocol.Param
import app.protocol.SignalCode
import app.connectivity.NetworkConfig
import app.audit.store.ChatMessageData
import app.audit.store.SessionData
import app.toolstate.ToolCommands
import app.toolstate.ToolState
import app.toolstate.ToolStateListener
import transport.ConnectionState
import transport.TransportType
import app.message.DataType
import com.lannotia.aplistener.messages.`GetQueryMessage$Query` as Query
import com.lannotia.aplistener.messages.`GetQueryMessage$QueryResult` as QueryResult
import com.lannotia.aplistener.messages.Message
import com.lannotia.aplistener.messages.MessageType
import com.lannotia.aplistener.messages.Node
import com.lannotia.aplistener.messages.QueryNodeResult
import com.lannotia.core.dao.AssistDatabase
import com.lannotia.core.dao.AuditSessionEventData
import com.google.gson.Gson
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Session layer on top of the signal link. Moves the session through its states
 * (idle, setup, open, suspend, cleanup), answers protocol signals and relays
 * chat and audit messages.
 *
 * @param context Application context.
 * @param callback Receives session state changes and signals meant for other modules.
 * @param chatMessageReceived Notified of received chat messages.
 */
class SessionLayerInstance(
        private val context: Context,
        private val callback: ToolCommands,
        private val chatMessageReceived: ToolStateListener
) : OverlayController,
        MediaEncoder,
        AuditRouter.AuditCallback {

    /**
     * Owned for the whole life of the instance: cleanup halts and disconnects it,
     * attemptCpConnection reconnects it, and it is released only in disposeInternal or before a
     * reconnect.
     */
    private val signalLink: SignalLink = SignalLink(this)
    /**
     * Changed only by the transition methods, except in onLinkDeactivated, which sets SUSPEND
     * directly; every handler branches on it.
     */
    private var state: ToolState = ToolState.IDLE  // State of the tool
    /**
     * Holds sent packets keyed by their sequence number. handleAck and the NAK branch look entries
     * up by the reply's refSequence and remove them, and disposeInternal clears the map.
     */
    private val pendingSignals = ConcurrentHashMap<Short, Packet>()
    /**
     * Set from the LINKKEEPALIVE parameter of the AUTH acknowledgement, where 0 turns keep-alive
     * off and any other value becomes the interval. Read only when transitionToOpen starts
     * keep-alive, so the AUTH ACK must arrive before the session opens for the server value to
     * apply; otherwise the default of 10 is used.
     */
    private var keepAliveEnabled: Boolean = true
    private var keepAliveInterval: Int = 10

    /**
     * Guards disposeInternal so that its teardown runs at most once.
     */
    private var disposed: Boolean = false
    /**
     * A URI string whose host, port and scheme attemptCpConnection connects to. It also keys the
     * session and chat rows in the database and is sent as CONNECTIONIDENTIFIER in AUTH.
     */
    private var sessionIdentifier: String =""

    /**
     * Built with Short.MIN_VALUE (-32768), the address this layer uses as packet source, and with
     * this instance as its AuditCallback, whose onAudit override turns events into AUDIT packets.
     */
    private val signalProcessor = AuditRouter(-32768, this)

    /**
     * Each timer is one-shot: a new java.util.Timer is created for every schedule, and the field
     * is nulled when the timer is cancelled.
     */
    private var setupTimer: Timer? = null
    private var cleanupTimer: Timer? = null
    private var setupTimeoutMs:Long = 180000  // 3 minute timeout for Setup State
    private var cleanupTimeoutMs:Long = 5000  // 5 second timeout for Cleanup State
    private var linkRetryDelayMs:Long = 15000  // 15 second wait before next attempt after link failure

    /**
     * Set by openSession and copied into every SessionData row written for the session.
     */
    private var sessionStartTime: Long = 0L



    /**
     * Moves the session into the cleanup state.
     */
    fun cleanup() {
        // Does nothing when the session is already in CLEANUP or IDLE.
        transitionToCleanup()
    }


    /**
     * Responsible for transitioning to idle state
     */
    private fun transitionToIdle() {
        // Acts only on a real change into IDLE. It clears the saved session handle and the connect
        // config that reopenSession reads back, cancels both timers and then notifies the callback
        // through open(). An exception anywhere is logged, and the state may already be IDLE by
        // then.
        try{
            if (state != ToolState.IDLE) {
                state = ToolState.IDLE
                Logger.logWarning("Updating database as normal disconnection - 0")
                SessionStore.INSTANCE.clearSessionHandle(context)
                SessionPreferences.getInstance(context).clearConnectConfig()

                try {
                    // This usually runs on the cleanup timer's own thread, through
                    // transitionToIdleIfCleanup; cancelling a Timer from inside its own task is
                    // allowed.
                    cleanupTimer?.cancel()
                    cleanupTimer = null

                    val timer = setupTimer
                    if (timer != null) {
                        timer.cancel()
                        setupTimer = null
                    }
                } catch (ex: Exception) {
                    Logger.logException(ex)
                }

                callback.open()
            }
        }
        catch (ex:Exception){
            Logger.logInfo("SessionLayerInstance.transitionStateIdle $ex")
            Logger.logException(ex)
        }
        finally {
            Logger.logDebug("SessionLayerInstance.transitionStateIdle Returns")
        }
    }

    /**
     * Responsible for transitioning to open state
     */
    private fun transitionToOpen() {
        try{
            Logger.logDebug("SessionLayerInstance.transitionStateOpen Called")
            // A repeated call in OPEN does nothing, so keep-alive is not restarted twice.
            if (state != ToolState.OPEN) {
                state = ToolState.OPEN
                Logger.logDebug("APL.SLI Transited to Open state")
                // Cancelling the setup timer stops its expiry; handleSetupTimeout also checks the
                // state again, so a timer that has already fired does nothing in OPEN.
                val timer = setupTimer

                if (timer != null) {
                    timer.cancel()
                    setupTimer =null
                }

                callback.suspend()
                // Uses keepAliveEnabled and keepAliveInterval as handleAck last set them from the
                // AUTH acknowledgement.
                if(keepAliveEnabled) {
                    Logger.logWarning("APL.SLI.transitionStateOpen: KA on Signal Link Enabled $keepAliveInterval")
                    signalLink.startKeepAlive(keepAliveInterval)
                }
                else{
                    Logger.logWarning("APL.SLI.transitionStateOpen: KA on Signal Link Disabled ")
                }
                Logger.logDebug("End")

            }
        }
        catch (ex:Exception){
            Logger.logInfo("SessionLayerInstance.transitionStateOpen $ex")
        }
        finally {
            Logger.logDebug("SessionLayerInstance.transitionStateOpen Returns")
        }
    }

    /**
     * Responsible for transitioning to setup state
     */
    private fun transitionToSetup() {
        try{
            Logger.logDebug("SessionLayerInstance.transitionStateSetup Called")
            // A call while already in SETUP does nothing, so repeated reconnect attempts from
            // reopenSession keep the first timeout and do not extend it.
            if (state != ToolState.SETUP) {

                state = ToolState.SETUP
                Logger.logDebug("APL.SLI Transisted to Setup state")

                try {
                    val timer = setupTimer
                    timer?.cancel()

                } catch (ex: Exception) {
                    Logger.logException(ex)
                }

                // Create timer for 3 minute timeout
                if (setupTimer == null) {
                    // The timer runs its task once, on its own background thread, after
                    // setupTimeoutMs (180000 ms, which is 3 minutes).
                    val timer = Timer()
                    setupTimer = timer
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            // handleSetupTimeout checks the state again, because the session may
                            // have opened or ended before the timer fired.
                            handleSetupTimeout()
                        }
                    }, setupTimeoutMs)
                }

            }
        }
        catch (ex:Exception){
            Logger.logInfo("SessionLayerInstance.transitionStateSetup $ex")
            Logger.logException(ex)
        }
        finally {
            Logger.logDebug("SessionLayerInstance.transitionStateSetup Returns")
        }
    }
    
    /**
     * Responsible for transitioning to cleanup state
     */
    private fun transitionToCleanup() {
        try{

            Logger.logDebug("SessionLayerInstance.transitionStateCleanup Called")
            // Repeated calls are no-ops once in CLEANUP, so the timer is scheduled and the link is
            // halted at most once per cleanup. A session that has ended (IDLE) is not cleaned up
            // again, which would end it a second time.
            if (state == ToolState.CLEANUP || state == ToolState.IDLE) {
                return
            }


            // Create timer for cleanup state
            if (cleanupTimer == null) {
                // When the timer fires after cleanupTimeoutMs (5000 ms), transitionToIdleIfCleanup
                // ends the session unless it has already left CLEANUP.
                val timer = Timer()
                cleanupTimer = timer
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        transitionToIdleIfCleanup()
                    }
                }, cleanupTimeoutMs)
            }

            // Now update state after creating timer
            state = ToolState.CLEANUP

            // After the disconnect, a deactivation reported by the link finds CLEANUP, and
            // onLinkDeactivated goes straight to IDLE without waiting for the timer.
            signalLink.halt()
            signalLink.disconnect() // Now disconnect

        }
        catch (ex:Exception){
            Logger.logInfo("SessionLayerInstance.transitionStateCleanup $ex")
            Logger.logException(ex)
        }
        finally {
            Logger.logDebug("SessionLayerInstance.transitionStateCleanup Returns")
        }
    }

    /**
     * Called when the setup timer expires; a session still in setup is cleaned up.
     */
    private fun handleSetupTimeout() {
        // Only a session still stuck in SETUP is cleaned up. OPEN, CLEANUP and IDLE are left alone
        // when the timer fires late.
        if (state == ToolState.SETUP) {
            Logger.logDebug("APL.SLI.setUpTimer_Callback: Session Setup has expired. Transitioning to CleanUp")
            transitionToCleanup()
        }
    }

    /**
     * Called when the cleanup timer expires.
     */
    private fun transitionToIdleIfCleanup() {
        // The check makes the timer harmless if the session left CLEANUP, for example through
        // onLinkDeactivated, before the 5 seconds ran out.
        if (state == ToolState.CLEANUP) {
            transitionToIdle()
        }
    }

    /**
     * Passes packets addressed to another module, and codes that processMessage does not handle,
     * to callback.handleMessage. Callback exceptions are logged and swallowed.
     */
    private fun forwardSignalUpwards(signal: Packet) {
        try{
            Logger.logWarning("Relay Signal Source : ", signal.toString())
            callback.handleMessage(signal)
        }
        catch (ex:Exception){
            Logger.logInfo("SessionLayerInstance.forwardSignalUpwards $ex")
            Logger.logException(ex)
        }
        finally {
            Logger.logDebug("SessionLayerInstance.forwardSignalUpwards Returns")
        }
    }

    /**
     * Looks the database singleton up on every call instead of caching it.
     */
    private fun getDatabase(): AssistDatabase {
        return AssistDatabase.getInstance(context)
    }

    /**
     * Runs only when disposing is true and it has not run before. disposed is set in finally, so a
     * teardown that throws part-way is still not repeated. The link is released and both timers
     * are cancelled after the state branch, which also cancels a cleanup timer that
     * transitionToCleanup has just scheduled. The deferred move to IDLE then never happens.
     */
    protected fun disposeInternal(disposing: Boolean) {
        if (!disposed) {
            Logger.logDebug("SessionLayerInstance.dispose start")
            if (disposing) {
                try {
                    // Clean up any signal and IO link resources
                    if (this.getState().isOpen()) {
                        // What isOpen and isSuspended accept is decided by ToolState. Every state
                        // for which neither is true goes through transitionToIdle.
                        signalLink.disconnect()
                    } else if (this.getState().isSuspended()) {
                        transitionToCleanup()
                    } else {
                        transitionToIdle()
                    }

                    signalLink.release()

                    setupTimer?.cancel()
                    setupTimer = null

                    cleanupTimer?.cancel()
                    cleanupTimer = null

                    // Outstanding AUTH, GET and message packets are forgotten, so any late ACK for
                    // them is logged as unexpected.
                    pendingSignals.clear()
                }
                catch(ex: Exception){
                    Logger.logInfo("APL.SLI.dispose: ${ex.message}")
                }
                finally {
                    disposed = true
                }
            }
        }
    }

    /**
     * Getter for currentState
     */
    fun getState(): ToolState {
        // Returns the same field as getCurrentState.
        return state
    }

    override fun dispose() {
        disposeInternal(true)
    }

    /**
     * Parses raw link bytes into a Packet. A destination other than Short.MIN_VALUE (-32768) means
     * the packet belongs to another module and is forwarded; only packets for this address are
     * handled here. A parse exception is logged and the bytes are dropped.
     */
    override fun onDataReceived(data: ByteArray) {
        try{
            Logger.logDebug("SessionLayerInstance.signalLink_OnDataReceived Called")
            val signal = Packet(Short.MIN_VALUE)
            signal.parse(data)

            if (signal.destination != Short.MIN_VALUE) {
                    forwardSignalUpwards(signal)
            } else {
                    processMessage(signal)
            }
        }
        catch (ex:Exception){
            Logger.logInfo("SessionLayerInstance.signalLink_OnDataReceived: $ex")
        }
        finally {
            Logger.logDebug("SessionLayerInstance.signalLink_OnDataReceived Returns")
        }

    }

    /**
     * Handles a signal addressed to the session layer; signals it does not handle are forwarded.
     */
    private fun processMessage(signal: Packet) {
        try{

            Logger.logDebug("SessionLayerInstance.processMessage  Called ",signal.toString())
            // PEER_CONNECT_REQ and PEER_DISCONNECT check the state themselves. GET, ALERT and ACK
            // return early, and unknown codes are relayed upward.
            when (signal.signal) {
                SignalCode.PEER_CONNECT_REQ -> handlePeerConnectRequest(signal)
                SignalCode.PEER_DISCONNECT -> handlePeerDisconnect(signal)
                SignalCode.NAK-> {
                    // Any NAK that matches a pending packet ends the session, whether that packet
                    // was AUTH, GET or a chat message. For example, a NAK with refSequence 7 while
                    // GET sequence 7 is pending removes entry 7 and enters CLEANUP. A NAK with no
                    // match is only logged.
                    if (pendingSignals.containsKey(signal.refSequence)) {
                        val pendingSignal = pendingSignals[signal.refSequence]!!

                        if (pendingSignal.signal == SignalCode.AUTH) {
                            Logger.logDebug("Authorization has been Rejected")
                        }
                        // Remove the sequence that sent the signal
                        pendingSignals.remove(signal.refSequence)
                        transitionToCleanup()

                    }
                    else{
                        Logger.logDebug( "Unexpected NAK")
                    }
                }
                SignalCode.ACK -> {
                    // handleAck returns true only when no pending packet matches; nothing follows
                    // the when either way.
                    val shouldReturn = handleAck(signal)
                    if (shouldReturn) return
                }
                SignalCode.GET -> {
                    handleGetSignal(signal)
                    return
                }
                SignalCode.ALERT -> {

                    // Other ALERT parameters are ignored. Since sendQuery goes through sendSignal,
                    // the query is sent only in OPEN.
                    if (signal.hasParam("PARTICIPANT_LIST_CHANGED")) {
                        // Query Participants from CP
                        sendQuery(arrayOf(Node.Name.Assist_Session_Collaboration_Participants))
                    }
                    return
                }
                SignalCode.MESSAGE ->{
                    handleMessageSignal(signal)
                }
                else ->{
                    forwardSignalUpwards(signal)
                }
            }

        }
        catch (ex:Exception){
            Logger.logInfo(" SessionLayerInstance.processMessage $ex")
        }
        finally {
            Logger.logDebug("SessionLayerInstance.processMessage Returns")
        }


    }

    /**
     *  Gets the current state.
     */
    fun getCurrentState(): ToolState {
        // Returns the same field as getState.
        return state
    }

    /**
     * Opens a session when idle; otherwise records the failure.
     */
    fun openSession(sessionIdentifier: String, options: Bundle?) {
        // Works only from IDLE. runBlocking makes the caller wait until the initial session row is
        // saved, with end time 0 and code 0. The session then enters SETUP, so the 3-minute
        // timeout covers both the network request and the connection.
        if(getCurrentState() == ToolState.IDLE) {
            this.sessionIdentifier = sessionIdentifier
            sessionStartTime = System.currentTimeMillis()
            runBlocking {
                val serviceManager =  getDatabase()
                serviceManager.saveSessionData(SessionData(sessionIdentifier,sessionStartTime,0L,0,"",""))
            }

            transitionToSetup()

            val request = NetworkConfig.from(options, 180)

            NetUtils.requestNetwork(context,request,object : NetworkListener {
                override fun onAvailable(network: Network) {
                    try {
                        Logger.logDebug("SessionLayerInstance.openSession start")
                        // Connects once a network is available, using the URI in
                        // sessionIdentifier.
                        attemptCpConnection()
                    }
                    catch (ex:Exception){
                        Logger.logInfo("SessionLayerInstance.openSession$ex")
                    }
                    finally {
                        Logger.logDebug("SessionLayerInstance.openSession end")
                    }

                }

                override fun onLost() {
                    Logger.logWarning("SessionLayerInstance.openSession Network unAvailable")
                    // With no network the session is cleaned up, and the row is overwritten with
                    // code 504 and the current end time.
                    transitionToCleanup()
                    runBlocking {
                        insertSessionEvent(504,"Connection Failure - No Connectivity")
                    }
                }

            })


        }else{
            // The failure row is written with the fields of the session already in progress, and
            // the new identifier passed in is not stored.
            Logger.logInfo("APExceptopn e = Cannot Open Session in state:",getCurrentState())
            runBlocking {
                val serviceManager =  getDatabase()
                val errorMsg ="Cannot Open Session in state:" + getCurrentState()
                serviceManager.saveSessionData(SessionData(sessionIdentifier,sessionStartTime,System.currentTimeMillis(),400, errorMsg, ""))
            }
        }

    }

    /**
     * Ignored unless the session is OPEN. The callback is told to clean up, the calling thread
     * sleeps 500 ms and the session is reopened. The state stays OPEN until reopenSession's
     * network callback calls transitionToSetup.
     */
    override fun onLinkInactivityTimeout(period: Long) {
        try {
            Logger.logDebug("APL.SLI.signalLink_OnLinkInactivityTimeout Called")
            if (state != ToolState.OPEN) {
                return
            }
            Logger.logDebug("APL.SLI.signalLink_OnLinkInactivityTimeout period: $period")
            callback.cleanup()
            Logger.logDebug("inactivitytimeout calling reopensession")
            Thread.sleep(500)
            reopenSession()
        }
        catch (ex:Exception){
            Logger.logInfo("APL.SLI.signalLink_OnLinkInactivityTimeout: $ex")
            Logger.logException(ex)
        }
        finally {
            Logger.logDebug("APL.SLI.signalLink_OnLinkInactivityTimeout Returns")
        }
    }

    /**
     * Sends AUTH with VERSION 512, the session identifier, MODULEID Short.MIN_VALUE and LINKTYPE
     * "Signal". The packet is stored in pendingSignals before sending, so the ACK finds it and
     * handleAck can apply the keep-alive settings, while a NAK ends the session.
     */
    override fun onLinkActivated(callObject: String) {
        try {
            Logger.logDebug("SessionLayerInstance.signalLink_OnLinkActivated Called")
            val signal = Packet(Short.MIN_VALUE)
            signal.signal = SignalCode.AUTH
            signal.destination = 0
            signal.source = -32768

            val version = Param<MessageParamList>(DataType.UINT_16)
            version.name = "VERSION"
            version.value.setValue(UnsignedShort(512))

            val connectionIdentifier = Param<StringParameterValue>(DataType.STRING_ASCII)
            connectionIdentifier.name = "CONNECTIONIDENTIFIER"
            connectionIdentifier.value.setValue(sessionIdentifier)
            var test = sessionIdentifier
            Logger.logDebug("Test" + test)

            val moduleId = Param<MessageParamList>(DataType.UINT_16)
            moduleId.name = "MODULEID"
            moduleId.value.setValue(UnsignedShort(Short.MIN_VALUE))


            val linkType = Param<StringParameterValue>(DataType.STRING_ASCII)
            linkType.name = "LINKTYPE"
            linkType.value.setValue("Signal")

            signal.addParam(version)
            signal.addParam(connectionIdentifier)
            signal.addParam(moduleId)
            signal.addParam(linkType)

            // Keyed by the sequence number the packet holds before sending, which the peer's reply
            // must carry back as refSequence.
            pendingSignals[signal.sequence] = signal
            Logger.logDebug("sending auth for link activation:", signal.toString())

            signalLink.send(signal)

        }
        catch (ex:Exception){
            Logger.logInfo("SessionLayerInstance.signalLink_OnLinkActivated: $ex")
            Logger.logException(ex)
        }
        finally {
            Logger.logDebug("SessionLayerInstance.signalLink_OnLinkActivated Returns")
        }

    }

    /**
     * IDLE needs nothing. OPEN is suspended and reopened. SETUP is left as is, so the setup timer
     * or onSignalLinkFailed decides what follows. Every other state, such as SUSPEND or CLEANUP,
     * ends in IDLE.
     */
    override fun onLinkDeactivated() {
        try{
            Logger.logDebug("SessionLayerInstance signalLink_OnLinkDeactivated Called state = $state")
            if(state == ToolState.IDLE){
                Logger.logDebug("SessionState.IDLE")
            }
            else if(state == ToolState.OPEN){

                Logger.logDebug("APL.SLI. Signal Link Deactivated calling reopensession")

                signalLink.halt()     // Halting the signal link

                // Set directly rather than through a transition, so no timer is started.
                // reopenSession enters SETUP at once only from IDLE, so the session stays in
                // SUSPEND until a network is available.
                state = ToolState.SUSPEND

                Logger.logDebug("moving to sessionSuspended")

                callback.cleanup()
                reopenSession()

            }
            else if (state != ToolState.SETUP) {
                Logger.logDebug("moving to SessionState.IDLE")
                transitionToIdle()
            }

        }
        catch (ex:Exception){
            Logger.logInfo("SessionLayerInstance.signalLink_OnLinkDeactivated: $ex")
        }
        finally {
            Logger.logDebug("SessionLayerInstance.signalLink_OnLinkDeactivated Returns")
        }

    }

    /**
     * Builds a GET packet whose QUERY parameter is a serialized Query with a random referenceId
     * and one node per name, each with format 0. sendSignal sends it only in OPEN.
     */
    private fun sendQuery(nodeNames: Array<String>) {
        val signal = Packet(Short.MIN_VALUE)
        signal.signal = SignalCode.GET
        signal.destination = 0
        signal.source = -32768

        val queryParam = Param<StringParameterValue>(DataType.STRING_UNICODE)
        queryParam.name =  "QUERY"

        val query = Query()

        query.referenceId = UUID.randomUUID().toString()
        query.nodes = arrayOfNulls(nodeNames.size)

        for (i in nodeNames.indices) {
            val node = QueryNode()
            node.name = nodeNames[i]
            node.format = 0
            query.nodes[i] = node
        }

        // A null serialization is sent as an empty string.
        queryParam.value.setValue(query.serialize()?:"")
        signal.addParam(queryParam)

        // Registered before sending, so an ACK that arrives at once still finds its query.
        pendingSignals[signal.sequence] = signal
        sendSignal(signal)  // Sending query as a signal
    }

    /**
     * Returns true only for an ACK with no pending match. Otherwise it applies the ACK to the
     * pending AUTH or GET packet, removes the entry and returns false.
     */
    private fun handleAck(signal: Packet): Boolean {
        if (!pendingSignals.containsKey(signal.refSequence)) {
            Logger.logInfo("Unexpected ACK")
            return true
        }

        val pendingSignal = pendingSignals[signal.refSequence]!!

        // Authorization Signal
        if (pendingSignal.signal == SignalCode.AUTH) {
            Logger.logDebug("AUTH Signal")

            if(signal.hasParam("LINKKEEPALIVE")) {
                Logger.logDebug("AUTH Signal contains LinkKeepAlive")
                val keepAlive = signal.getParam("LINKKEEPALIVE") as Param<MessageParamList>
                Logger.logWarning("APL.SLI.processMessage Keep Alive Timer proposed from Server ${keepAlive.value.getValue().toInt()}")
                // For example, LINKKEEPALIVE 30 turns keep-alive on with interval 30, while 0
                // turns it off and keeps the last interval.
                if (keepAlive.value.getValue().toInt() == 0) {
                    keepAliveEnabled = false
                } else {
                    keepAliveEnabled = true
                    keepAliveInterval = keepAlive.value.getValue().toInt()
                }

            }
            Logger.logDebug("Authorization ACK Accepted")
        }

        // A GET ACK without QUERY_RESULT, or with one that fails to deserialize, only clears the
        // pending entry.
        if (pendingSignal.signal == SignalCode.GET && signal.hasParam("QUERY_RESULT")) {
            // Handling Get Response

            val queryResultParam = signal.getParam("QUERY_RESULT") as Param<StringParameterValue>
            val queryResult = QueryResult.deserialize(queryResultParam.getValue().value)

            if (queryResult != null) {
                handleQueryResult(queryResult)
            } else {
                Logger.logInfo("Incorrect Get Response Received")
            }
        }
        // Removed for every matched ACK, including ACKs to chat message packets.
        pendingSignals.remove(signal.refSequence)
        return false
    }

    /**
     * Only the participants node is used, matched without regard to case, and only with status 200
     * and data format 1. The parsed list goes to ParticipantStateHolder with the session
     * identifier. Other nodes are logged and ignored.
     */
    private fun handleQueryResult(queryResult: QueryResult) {
        val nodes = queryResult.nodes
        for (node in nodes) {
            Logger.logDebug("onGetQueryResultReceived, Name: " +node.name + ", Status: " + node.statusCode + " Format: " + node.dataFormat)

            // Only Participants are being set currently.
            if (node.name.equals(Node.Name.Assist_Session_Collaboration_Participants, ignoreCase = true)) {
                if (node.statusCode == 200 && node.dataFormat == 1) {
                    val participantList = Participants.fromJson(node.data)
                    ParticipantStateHolder.updateParticipants(context, sessionIdentifier,participantList)
                }
            }
        }
    }
    /**
     * Answers a peer's GET only in OPEN, with an ACK reply carrying QUERY_RESULT; in OPEN, a GET
     * without QUERY gets no reply. In any other state it replies with a NAK that carries
     * CurrentState and DESCRIPTION. In every case it then sends its own participants query, which
     * sendSignal passes on only in OPEN.
     */
    private fun handleGetSignal(signal: Packet) {
        // Handling GET signal
        if (state == ToolState.OPEN) {
            if (signal.hasParam("QUERY")) {
                try {
                    val queryParam = signal.getParam("QUERY") as Param<StringParameterValue>
                    val query = Query.deserialize(queryParam.getValue().value)

                    if (query != null) {
                        // Build result
                        val result = buildQueryResult(query)
                        // The reply is made from the request, and its code is changed to ACK
                        // below.
                        val response = Packet.createReply(signal, Short.MIN_VALUE)

                        val queryResult = Param<StringParameterValue>(DataType.STRING_UNICODE)
                        queryResult.name = "QUERY_RESULT"

                        val resultString = result.serialize()
                        queryResult.value.setValue(resultString?:"")
                        response.addParam(queryResult)

                        response.signal = SignalCode.ACK
                        signalLink.send(response)
                    } else {
                        Logger.logInfo("Incorrect Query request param")
                    }
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            }
        } else {
            // Need to reject instead (Send a NAK)
            val response = Packet.createReply(signal, Short.MIN_VALUE)
            response.signal = SignalCode.NAK

            val currentState = Param<StringParameterValue>(DataType.STRING_ASCII)
            currentState.name = "CurrentState"
            currentState.value.setValue(state.toString())
            response.addParam(currentState)

            val description = Param<StringParameterValue>(DataType.STRING_ASCII)
            description.name = "DESCRIPTION"
            description.value.setValue("Cannot Process GET in state  $state")
            response.addParam(description)

            signalLink.send(response)
        }
        // Send query
        sendQuery(arrayOf(
                Node.Name.Assist_Session_Collaboration_Participants
        ))
    }

    /**
     * The result array has the same length as the query, and only positions naming device
     * capabilities or device information, compared without regard to case, are filled. For
     * example, a query for capabilities, some other node and information gives a capabilities
     * result, null and an information result. Both results have status 200 and data format 1.
     */
    private fun buildQueryResult(query: Query): QueryResult {
        // We are checking for only two queries from query list.
        val nodes = query.nodes
        val result = QueryResult()
        result.referenceId = query.referenceId
        result.nodes = arrayOfNulls(query.nodes.size)

        for (i in nodes.indices) {
            if (nodes[i].name.equals(Node.Name.Assist_Device_Capabilities,ignoreCase = true)) {
                val deviceCapabilities = QueryNodeResult()
                deviceCapabilities.name =  Node.Name.Assist_Device_Capabilities
                deviceCapabilities.dataType = Node.DataType.Assist_Device_Capabilities
                deviceCapabilities.dataFormat = 1
                deviceCapabilities.statusCode = 200

                val capabilities = DeviceInfoBuilder.getCapabilities( context)
                deviceCapabilities.data = capabilities.serialize()

                result.nodes[i] = deviceCapabilities
            }

            if (nodes[i].name.equals(Node.Name.Assist_Device_Information,ignoreCase = true)) {
                val deviceInformation = QueryNodeResult()
                deviceInformation.name = Node.Name.Assist_Device_Information
                deviceInformation.dataType = Node.DataType.Assist_Device_Information
                deviceInformation.dataFormat = 1
                deviceInformation.statusCode = 200

                val information = DeviceInfoBuilder.getInformation(context)
                deviceInformation.data = information.serialize()

                result.nodes[i] = deviceInformation
            }
        }
        return result
    }

    /**
     * Only messages that parse and are type-flagged are handled; anything else is logged. A chat
     * or buzz message is first answered with a MESSAGE packet sent to destination 16384, carrying
     * MESSAGE_TYPE 3, the message id and FROM 0. Every flagged message then goes to
     * handleChatMessage.
     */
    private fun handleMessageSignal(signal: Packet) {
        val message = Message.createFromSignalMessage(signal)
        if (message != null && message.isTypeFlagged) {
            val messageType = message.messageType
            // Acknowledge chat and buzz messages to the sender
            if (messageType == MessageType.CHAT_MESSAGE || messageType == MessageType.BUZZ_MESSAGE) {
                val encryptedResponse = Packet.createReply(signal, Short.MIN_VALUE)
                encryptedResponse.destination = 16384
                encryptedResponse.signal = SignalCode.MESSAGE

                val messageTypeParam = Param<MessageParamList>(DataType.UINT_16)
                messageTypeParam.name = "MESSAGE_TYPE"
                messageTypeParam.value.setValue(UnsignedShort(3))
                encryptedResponse.addParam(messageTypeParam)

                val messageIdParam = Param<StringParameterValue>(DataType.STRING_UNICODE)
                messageIdParam.name = "MESSAGE_ID"
                messageIdParam.value.setValue(message.id)
                encryptedResponse.addParam(messageIdParam)

                val fromParam = Param<MessageParamList>(DataType.UINT_16)
                fromParam.name = "FROM"
                fromParam.value.setValue(UnsignedShort(0))
                encryptedResponse.addParam(fromParam)

                signalLink.send(encryptedResponse)
            }

            handleChatMessage(message)

        } else {
            Logger.logInfo("Unknown message type: $signal")
        }
    }

    private fun handleChatMessage(message: Message) {
        // Save new messages and status updates in DB,
        // confirm new messages to the sender and pass them to the listener

        var chatMessageData: ChatMessageData? = null
        // typeCode is compared with MessageType ordinals, so reordering that enum changes which
        // incoming codes match.
        if (message.typeCode == MessageType.CHAT_MESSAGE.ordinal || message.typeCode == MessageType.BUZZ_MESSAGE.ordinal) {
            // The sender's display name comes from ParticipantStateHolder, which is filled by the
            // participants query result.
            val fromName = ParticipantStateHolder.getParticipantName(message.from)

            // A string resource looked up by its numeric id and passed to
            // ChatMessageData.fromMessage.
            val username = context.getString(2132017320)


            chatMessageData = ChatMessageData.fromMessage(message,sessionIdentifier,fromName,username)

        } else if (message.typeCode == MessageType.CHAT_RECEIVED.ordinal || message.typeCode == MessageType.CHAT_SEEN.ordinal) {
            // Fetch Chat Message data and update status
            val existing = getDatabase().getChatMessage(sessionIdentifier,message.id)
            // A receipt for an id that has no row for this session saves nothing and sends
            // nothing.
            if (existing != null) {
                existing.state = (if (message.typeCode == MessageType.CHAT_RECEIVED.ordinal) MessageStatus.RECEIVED else MessageStatus.SEEN).ordinal

                chatMessageData = existing
            }
        } else {
            Logger.logInfo("Unknown Chat Message Type: " + message.typeCode)
        }

        if (chatMessageData != null) {
            getDatabase().saveChatMessage(chatMessageData)

            if (message.typeCode == MessageType.CHAT_MESSAGE.ordinal || message.typeCode == MessageType.BUZZ_MESSAGE.ordinal) {
                Logger.logDebug("Chat Message received: $chatMessageData")

                // New chat and buzz messages are answered again here with a CHAT_RECEIVED message
                // addressed to the sender's id, in addition to the MESSAGE reply in
                // handleMessageSignal.
                val replyMessage = Message()
                replyMessage.id = chatMessageData.messageId
                replyMessage.typeCode = MessageType.CHAT_RECEIVED.ordinal
                replyMessage.from = 0
                replyMessage.to = chatMessageData.fromId.toShort()

                signalLink.send(replyMessage.toSignalMessage(Short.MIN_VALUE))

                // The listener hears only about new chat and buzz messages, not about receipt or
                // seen updates.
                chatMessageReceived.onEvent(chatMessageData)
            }
        }
    }

    /**
     * Runs on a new IO coroutine, so the caller does not wait and send errors do not reach it. A
     * toId of -1 sends one signal per known participant except id 0, changing message.to before
     * each send.
     */
    fun sendChatMessage(chatMessage: ChatMessageData) {
        CoroutineScope(Dispatchers.IO).launch(CoroutineContexts.named("Sending Chat Message")) {
            Logger.logDebug("APL.SLI.sendChatMessage: $chatMessage")
            val messageType = toMessageType(chatMessage)

            val message = chatMessage.toMessage(messageType)

            if (chatMessage.toId == -1) {
                // Send Message to all participants

                val participants =  ParticipantStateHolder.getParticipantArray()
                for (participant in participants) {
                    message.to = participant.id.toShort()
                    // Participant id 0 is skipped
                    if (participant.id != 0) {
                        sendMessageSignal(message)
                    }
                }

            } else {
                // Send to specific participant
                sendMessageSignal(message)
            }
        }
    }

    /**
     * CHAT maps to CHAT_MESSAGE and BUZZ to BUZZ_MESSAGE, both compared by MessageType2 ordinal.
     * Any other value gives NONE.
     */
    private fun toMessageType(chatMessageData: ChatMessageData): MessageType {
        val messageTypeInt = chatMessageData.messageType

        return if (messageTypeInt == MessageType2.CHAT.ordinal) {
            MessageType.CHAT_MESSAGE
        } else if (messageTypeInt == MessageType2.BUZZ.ordinal) {
            MessageType.BUZZ_MESSAGE
        } else {
            MessageType.NONE
        }
    }

    /**
     * Sends directly on the link rather than through sendSignal, so the packet is sent in any
     * state. Its pending entry is removed by a matching ACK or NAK.
     */
    private fun sendMessageSignal(message: Message) {
        val messageSignal = message.toSignalMessage(Short.MIN_VALUE)

        pendingSignals[messageSignal.sequence] = messageSignal

        signalLink.send(messageSignal)
    }

    /**
     * Halts the link, enters SETUP from IDLE, reads the saved NetworkConfig JSON back with Gson
     * (null when none is stored) and requests a network. Once one is available, it waits 3
     * seconds, enters SETUP and connects. If no network comes, it records 504 and goes to IDLE.
     */
    private fun reopenSession() {
        try {
            signalLink.halt()
        } catch (ex: Exception) {
           Logger.logException(ex)
        }

        if(state == ToolState.IDLE){
            transitionToSetup()
        }


        val storeConf = SessionPreferences.getInstance(context).getConnectConfig()

        val request: NetworkConfig? = if (storeConf != null) {
            Gson().fromJson(storeConf, NetworkConfig::class.java)
        } else {
            null
        }

        NetUtils.requestNetwork(context, request, object : NetworkListener {
            override fun onAvailable(network: Network) {
                try {
                    // Blocks the network callback's thread for 3000 ms before reconnecting.
                    Thread.sleep(3000)
                } catch (e: InterruptedException) {
                    Logger.logException(e)
                }

                // Needed when coming from OPEN or SUSPEND; it does nothing if already in SETUP, so
                // the original timeout stays in force.
                transitionToSetup()
                attemptCpConnection()
            }

            override fun onLost() {
                Logger.logDebug("Going to IDLE No network")
                runBlocking {
                    insertSessionEvent(504,"Connection Failure - DR Timeout")
                }
                transitionToIdle()
            }
        })
    }

    /**
     * Inserts session information into the database.
     *
     * @param responseCode The response code indicating the result of the session.
     * @param errorMsg A message describing the result.
     */
    private suspend fun insertSessionEvent(responseCode: Int, errorMsg: String) {
        // Writes a row with the session's start time, the current time as end time and the given
        // result code and message.
        val sessionData = SessionData(sessionIdentifier, sessionStartTime, System.currentTimeMillis(), responseCode, errorMsg, "")
        val serviceManager = getDatabase()
        serviceManager.saveSessionData(sessionData)
    }

    fun getSessionIdentifier(): String {
        return this.sessionIdentifier
    }



    /**
     * Connects the signal link to the host, port and transport given by the
     * session identifier URI, dropping an existing connection first.
     */
    private fun attemptCpConnection() {
        try {
            Logger.logDebug("SessionLayerInstance.attemptCpConnection start")

            Logger.logDebug("sessionIdentifier",sessionIdentifier)
            val cPCParameter = Uri.parse(sessionIdentifier)

            // Extract host, port and scheme from the URI
            val host = cPCParameter.host;
            val port = cPCParameter.port;
            val schema = cPCParameter.scheme!!.trim { it <= ' ' };

            Logger.logDebug("scheme:", schema)

            // Check if the client is already connected then disconnect and clean up resources
            if (signalLink.isConnected()) {
                signalLink.disconnect()
                signalLink.release()
            }


            val enumValue = TransportType.valueOf(schema.uppercase(Locale.ROOT));
            Logger.logDebug("after EnumTransportChannel")

            // Attempt to connect to the server
            signalLink.connect(context,cPCParameter.host,cPCParameter.port,sessionIdentifier,enumValue)

            Logger.logDebug("SessionLayerInstance :host:${host}port:${port}")
        }
        catch (ex: Exception) {
            Logger.logInfo("CP Connection Exception $ex")
            Logger.logException(ex)
        }
        finally {
            Logger.logDebug("SessionLayerInstance.attemptCpConnection end")
        }
    }

    /**
     * Accepted only in IDLE or SETUP. The ACK carries VERSION 512 and the audit-enabled tool list
     * from AuditRouter. It is sent before transitionToOpen, so the reply goes out before
     * keep-alive starts. In any other state the request gets a NAK.
     */
    private fun handlePeerConnectRequest(signal : Packet) {
        val currentState = getCurrentState()
        if (currentState == ToolState.IDLE || currentState == ToolState.SETUP) {
            // Sending response(PCA) to PeerConnectRequest
            // Moving to open once the response is sent


            val pca = Packet.createReply(signal, Short.MIN_VALUE)

            pca.signal = SignalCode.ACK
            val version = Param<MessageParamList>(DataType.UINT_16)
            version.name = "VERSION"
            version.value.setValue(UnsignedShort(512))
            pca.addParam(version)

            val security = AuditRouter.getEnabledTools()

            val enabledTools = Param<StringParameterValue>(DataType.STRING_UNICODE)
            enabledTools.name = "DEV_AUDIT_ENABLED_TOOLS"
            enabledTools.value.setValue(security)
            pca.addParam(enabledTools)



            signalLink.send(pca)
            Logger.logDebug("PCR Signal Message Sent: $pca")


            transitionToOpen()


        } else {
            rejectInCurrentState(signal)
        }
    }

    /**
     * Accepted in OPEN or SETUP. It acknowledges first, then records code 200 and enters CLEANUP.
     * runBlocking holds the link thread until the row is saved. Other states get a NAK.
     */
    private fun handlePeerDisconnect(signal : Packet) {
        val currentState = getCurrentState()
        if (currentState == ToolState.OPEN || currentState == ToolState.SETUP) {

            // First acknowledge
            val response = Packet.createReply(signal, Short.MIN_VALUE)
            response.signal = SignalCode.ACK
            signalLink.send(response)

            // Then handle session logic
            runBlocking {
                insertSessionEvent(200,"Session Ended Normally")
            }

            transitionToCleanup()


        } else {
            rejectInCurrentState(signal)
        }
    }

    private fun rejectInCurrentState(signal: Packet) {
        // The NAK reports the state the request arrived in through CurrentState and DESCRIPTION.
        val response = Packet.createReply(signal, Short.MIN_VALUE)
        response.signal = SignalCode.NAK

        val currentState = Param<StringParameterValue>(DataType.STRING_ASCII)
        currentState.name = "CurrentState"
        currentState.value.setValue(getCurrentState().toString())
        response.addParam(currentState)

        val description = Param<StringParameterValue>(DataType.STRING_ASCII)
        description.name = "DESCRIPTION"
        description.value.setValue("Cannot Process PeerConnectRequest in state " + getCurrentState())
        response.addParam(description)

        signalLink.send(response)
    }

    /**
     * Returns true only when the session is OPEN and the send did not throw. In any other state
     * the packet is logged and dropped.
     */
    fun sendSignal(signalMsg: Packet):Boolean {
        var success = false
        try{
            Logger.logWarning("Relay Signal: ",signalMsg.toString())
            Logger.logDebug("SessionLayerInstance.SendSignal Called")
            if(state == ToolState.OPEN)
            {
                signalLink.send(signalMsg)
                success = true
            }

        }
        catch (ex:Exception){
            Logger.logInfo("SessionLayerInstance.SendSignal $ex")
        }
        finally {
            Logger.logDebug("SessionLayerInstance.SendSignal Returns")
        }
        return success
    }

    /**
     * Ignored in IDLE. A SecurityException ends the session at once. Any other failure blocks the
     * calling thread for linkRetryDelayMs (15000 ms) and then reopens only if the session is still
     * in SETUP, so a setup timeout or disconnect during that wait stops the retry.
     */
    override fun onSignalLinkFailed(errMessageResult: ConnectionState) {
        try{
            Logger.logDebug("APL.SLI.SignalLinkFailed called  state = $state")
            if(state == ToolState.IDLE)
            {
                return
            }

            Logger.logDebug("errmsg = ",errMessageResult)
            if(errMessageResult == ConnectionState.SecurityException){
                Logger.logDebug("Transisiton to Idle bcz of SECURITY_EXCEPTION")
                transitionToIdle()

            }
            else {
                Thread.sleep(linkRetryDelayMs)
                if (state == ToolState.SETUP) {
                    Logger.logDebug("APL.SLI.SignalLinkFailed calling reopensession")
                    reopenSession()
                }
            }

            }
        catch (ex:Exception){
            Logger.logInfo("APL.SLI.SignalLinkFailed: $ex")
        }
        finally {
            Logger.logDebug("APL.SLI.SignalLinkFailed ends")
        }
    }

    /**
     * Runs on a new IO coroutine. As with every sendQuery, the packet is sent only in OPEN.
     */
    fun queryParticipants() {
        CoroutineScope(Dispatchers.IO).launch(CoroutineContexts.named("Querying Participants")) {
            sendQuery(arrayOf(Node.Name.Assist_Session_Collaboration_Participants))
        }
    }

    /**
     * A null record or a null audit action routes nothing.
     */
    fun onAuditSessionEvent(auditSessionEventData: AuditSessionEventData) {
        val entity = auditSessionEventData.toRecord()
        entity?.let { auditRecord ->
            auditRecord.getAuditAction()?.let { event ->
                signalProcessor.route(event)
            }
        }
    }

    /**
     * Builds an AUDIT packet whose source is the tool id, sent to destination 16384, with the Gson
     * JSON of the record as AUDIT_JSON. runBlocking only wraps a plain call, and sendSignal sends
     * it only when the session is OPEN.
     */
    override fun onAudit(toolId: Short, eventRecord: EventRecord) {
        Logger.logDebug("onAuditEvent: " + toolId + " - " + eventRecord)

        val auditSignal = Packet(toolId)
        auditSignal.signal = SignalCode.AUDIT
        auditSignal.destination = 16384

        val param = Param<StringParameterValue>(DataType.STRING_UNICODE)
        param.name = "AUDIT_JSON"

        val value = Gson().toJson(eventRecord)

        param.value.setValue(value)
        auditSignal.addParam(param)

        runBlocking {
            Logger.logDebug("Sending Audit Event: $auditSignal")
            sendSignal(auditSignal)
        }
    }


}
