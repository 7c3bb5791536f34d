package app.tools.hub

import app.bearer.BearerLink
import app.toolstate.ToolState

/** The state machine of one tool session (ToolHubStateTransition). */
interface SessionController {
    val dataChannel: BearerLink?
    val toolState: ToolState

    suspend fun transitionSetup()

    suspend fun transitionOpen()

    suspend fun transitionSuspend()

    suspend fun transitionResumed()

    suspend fun transitionCleanup()

    /** Tries the bearer link again; false once the retries are spent. */
    fun initiateBearerLink(): Boolean

    fun isBusy(): Boolean

    fun dispose()
}
