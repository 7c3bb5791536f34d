package streaming

/** What StreamControl tells the streamer: the user paused or resumed, or the state changed. */
interface StreamCallback {
    suspend fun sendPauseStreamingMessage()

    suspend fun sendResumeStreamingMessage()

    suspend fun onStreamControlChange()
}
