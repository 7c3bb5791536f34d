/*
 * Tracks whether a stream is running or paused, and which cause (ACL, bearer or user) paused it.
 * Pause methods record a cause only when nothing is paused yet. Resume methods return to STREAMING
 * only when their own cause holds the pause, so a bearer resume cannot lift a user pause. Every
 * transition goes through setState, which updates the atomic reference, saves non-IDLE states to
 * SessionStore and notifies the callback on background coroutines.
 */
package streaming

import android.content.Context
import app.agent4.CoroutineContexts
import app.logging.Logger
import app.session2.SessionStore
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StreamControl(private val context: Context, private val callback: StreamCallback) {
	/**
	 * Starts from whatever state SessionStore last saved for this context.
	 */
	private val state = AtomicReference(SessionStore.INSTANCE.getRcStreamingState(context))
	val enabled = AtomicBoolean(true)

	val currentState: StreamingState
		get() = state.get()

	fun isPaused(): Boolean {
		return state.get().isPaused
	}

	fun pauseByAcl() {
		Logger.logDebug("StreamControl pauseByAcl - Entry")
		// The first cause wins: an existing pause keeps its cause, yet enabled is cleared either
		// way.
		if (!isPaused()) setState(StreamingState.PAUSED_BY_ACL)
		enabled.set(false)
		Logger.logDebug("StreamControl pauseByAcl - Exit")
	}

	fun pauseByBearer() {
		Logger.logDebug("StreamControl pauseByBearer - Entry")
		// Unlike pauseByAcl, enabled is cleared only when this call actually pauses.
		if (!state.get().isPaused) {
			setState(StreamingState.PAUSED_BY_BEARER)
			enabled.set(false)
		}

		Logger.logDebug("StreamControl pauseByBearer - Exit")
	}

	fun pauseByUser() {
		Logger.logDebug("StreamControl pauseByUser - Entry")
		if (!isPaused()) setState(StreamingState.PAUSED_BY_USER)
		Logger.logDebug("StreamControl pauseByUser - Exit")
	}

	fun resumeByAcl(): Boolean {
		Logger.logDebug("StreamControl resumeByAcl - Entry")
		// Returns true only when ACL holds the pause; with PAUSED_BY_USER the state stays
		// unchanged, enabled is set and false is returned.
		val res = if (state.get() == StreamingState.PAUSED_BY_ACL) {
			setState(StreamingState.STREAMING)
			true
		} else {
			enabled.set(true)
			false}
		Logger.logDebug("StreamControl resumeByAcl - Exit")
		return res
	}

	fun resumeByBearer(): Boolean {
		Logger.logDebug("StreamControl resumeByBearer - Entry")
		val res = if (state.get() == StreamingState.PAUSED_BY_BEARER) {
			setState(StreamingState.STREAMING)
			enabled.set(true)
			true
		} else false
		Logger.logDebug("StreamControl resumeByBearer - Exit")
		return res
	}

	fun resumeByUser(): Boolean {
		Logger.logDebug("StreamControl resumeByUser - Entry")
		val res = if (state.get() == StreamingState.PAUSED_BY_USER) {
			setState(StreamingState.STREAMING)
			true
		} else false
		Logger.logDebug("StreamControl resumeByUser - Exit")
		return res
	}

	fun setState(value: StreamingState) {
		// Read before state changes, so only a PAUSED_BY_USER to STREAMING move sends the resume
		// message.
		val wasPausedByUser = state.get() == StreamingState.PAUSED_BY_USER
		// The message is sent asynchronously, so it may run after state.set below.
		CoroutineScope(Dispatchers.Default).launch(CoroutineContexts.named("setting State $value")) {
			if (value == StreamingState.PAUSED_BY_USER)
				callback.sendPauseStreamingMessage()
			else if (wasPausedByUser && value == StreamingState.STREAMING)
				callback.sendResumeStreamingMessage()
		}
		state.set(value)
		// IDLE is never saved, so after stopStreaming the store keeps the last non-IDLE state.
		if (value != StreamingState.IDLE) SessionStore.INSTANCE.setRcStreamingState(context, state.get())
		// A separate coroutine from the one above, so onStateChanged has no set order relative to
		// sendPauseStreamingMessage or sendResumeStreamingMessage.
		CoroutineScope(Dispatchers.Default).launch(CoroutineContexts.named("setting State $value to callback")) {
			callback.onStreamControlChange()
		}
	}

	fun startStreaming() {
		Logger.logDebug("StreamControl startStreaming - State: ", state.get())
		val streamingState = SessionStore.INSTANCE.getRcStreamingState(context)
		// The saved state wins; STREAMING is chosen only when both the in-memory and saved states
		// are IDLE, and a saved PAUSED_BY_USER restarts as PAUSED_BY_USER.
		setState(if (state.get() == StreamingState.IDLE && streamingState == StreamingState.IDLE)
			StreamingState.STREAMING else streamingState)
		enabled.set(false)
		Logger.logDebug("StreamControl startStreaming - Exit")
	}

	fun stopStreaming() {
		Logger.logDebug("StreamControl stopStreaming - Entry")
		// Leaves the saved state and the enabled flag unchanged.
		setState(StreamingState.IDLE)
		Logger.logDebug("StreamControl stopStreaming - Exit")
	}
}
