/*
 * Drives one tool session through the ToolState lifecycle for a SessionContext and reports every
 * state change back to it. Setup reads a URI from the pending request and starts a BearerLink
 * connection, or opens at once when there is no URI. Open acknowledges the request and enables
 * keep-alive. Suspend closes the link and starts a three-minute timer into cleanup; cleanup
 * releases the session and starts a five-second timer into idle. Setup, open, suspend, cleanup and
 * idle each return early when already in their target state.
 */
package app.tools.hub

import app.agent4.CoroutineContexts
import app.bearer.BearerLink
import app.bearer.BearerLink.BearerLinkListener
import app.logging.Logger.logDebug
import app.logging.Logger.logInfo
import app.protocol.Packet
import app.protocol.SignalCode
import app.protocol.ParamsKt
import app.message.DataType
import app.message.StringParameterValue
import app.toolstate.ToolState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ToolHubStateTransition(
    private val toolHub: SessionContext,
    private val bearerLinkCallback: BearerLinkListener
) : SessionController {

    companion object;

    private var uri: String? = null
    private var bearerLink: BearerLink? = null
    private var attemptCount = 0
    private var suspended = false
    private var cleanupJob: Job? = null
    private var exitIdleJob: Job? = null
    private var state = ToolState.IDLE

    /**
     * The state is stored before notifying, so the context reads the new value through toolState.
     */
    private fun setState(toolState: ToolState) {
        state = toolState
        toolHub.onToolStateChanged(this.toolState)
    }

    private val requestMessage: Packet?
        get() = toolHub.pendingMessage

    private val moduleId: Short
        get() = toolHub.moduleId

    private val session: SessionEventSink
        get() = toolHub.callback

    override val dataChannel: BearerLink?
        get() = bearerLink

    override suspend fun transitionSetup() {
        logDebug("transitionSetup")

        // Guards re-entry, so a second setup call does not create another link.
        if (state == ToolState.SETUP) return

        setState(ToolState.SETUP)

        val uriParameter = requestMessage?.getParam("URI")?.let { ParamsKt.findValue(it, DataType.STRING_ASCII) }

        // Without a URI parameter in the request the tool is opened directly
        if (uriParameter == null) {
            transitionOpen()
            return
        }

        // The cast throws if findValue yields a value of another type.
        uri = (uriParameter as StringParameterValue).value

        if (uri != null) {
            bearerLink = BearerLink(moduleId, bearerLinkCallback, true)
            // The first connect counts as an attempt, so initiateBearerLink allows three more.
            attemptCount++
            bearerLink?.connect(toolHub.context, uri)
        } else {
            transitionOpen()
        }
    }

    override suspend fun transitionResumed() {
        logDebug("transitionResumed")
        suspended = false
        // Stops a pending three-minute cleanup; the state itself stays SUSPEND here.
        cleanupJob?.cancelAndJoin()
        session.sessionResumed()
    }

    override val toolState: ToolState
        get() = state

    override fun dispose() {
        // Cleanup runs on a fresh scope, and dispose returns without waiting for it.
        val scope = CoroutineScope(Dispatchers.Default)
        scope.launch(CoroutineContexts.named("Disposing, calling transitionCleanUp ${moduleId}")) {
            transitionCleanup()
        }
    }

    suspend fun transitionIdle() {
        logDebug("transitionIdle")

        if (state == ToolState.IDLE) {
            logDebug("Already Idle")
            return
        }

        setState(ToolState.IDLE)
        cleanupJob?.cancelAndJoin()
        exitIdleJob?.cancelAndJoin()
    }

    override fun initiateBearerLink(): Boolean {
        logDebug("initiateBearerLink: attemptCount: $attemptCount")

        // Worked example: after setup attemptCount is 1, so calls at 1, 2 and 3 connect and raise
        // it to 4, and the next call returns false. A link is created here if setup never made
        // one.
        if (attemptCount <= 3) {
            attemptCount++

            if (bearerLink == null) {
                bearerLink = BearerLink(moduleId, bearerLinkCallback, true)
            }

            bearerLink?.connect(toolHub.context, uri)
            return true
        }

        return false
    }


    override suspend fun transitionSuspend() {
        logDebug("transitionSuspend")
        // The busy flag is set even when already suspended and is cleared only by
        // transitionResumed.
        suspended = true
        if (state == ToolState.SUSPEND) return

        setState(ToolState.SUSPEND)
        bearerLink?.close()
        session.sessionSuspended()

        // The timer lives on its own scope, so it stops only through cleanupJob.
        val scope = CoroutineScope(Dispatchers.IO)

        // Clean up if the session is not resumed within three minutes
        cleanupJob = scope.launch(CoroutineContexts.named("Clean Up Job ${moduleId}")) {
            delay(180_000L)
            transitionCleanup()
        }
    }

    override suspend fun transitionCleanup() {
        logDebug("transitionCleanup")

        if (state == ToolState.CLEANUP) return

        setState(ToolState.CLEANUP)

        val scope = CoroutineScope(Dispatchers.IO)
        // After five seconds in CLEANUP the tool drops to IDLE, and transitionIdle then cancels
        // the remaining jobs.
        exitIdleJob = scope.launch(CoroutineContexts.named("Exit/Idle Job ${moduleId}")) {
            delay(5_000L)
            transitionIdle()
        }

        bearerLink?.updateKeepAlive(false)
        bearerLink?.close()
        session.sessionReleased()
        // When the suspend timer triggered this cleanup, this cancels the coroutine running it,
        // but only after all release steps have run.
        cleanupJob?.cancel()
        cleanupJob = null
    }

    override fun isBusy(): Boolean = suspended

    override suspend fun transitionOpen() {
        logDebug("transitionOpen")

        if (state == ToolState.OPEN) return

        if (requestMessage != null) {
            // The reply is built from the pending request and this module's id.
            val replyMessage = Packet.createReply(requestMessage!!, moduleId)

            replyMessage.signal = SignalCode.ACK
            session.sendSignalMessage(replyMessage)
        } else {
            logInfo("No toolSvcReqMessage!!!")
        }

        setState(ToolState.OPEN)
        toolHub.setAckStatus(SignalCode.ACK)

        // Cancels a pending suspend timer so a reopened session is not cleaned up later;
        // keep-alive is then enabled on any existing link.
        cleanupJob?.cancelAndJoin()
        bearerLink?.updateKeepAlive(true)
    }
}
