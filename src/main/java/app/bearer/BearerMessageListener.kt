package app.bearer

/**
 * Receives the bearer messages of the types it is registered for, and the response to a request
 * it is waiting on.
 */
interface BearerMessageListener {
    suspend fun onMessageReceived(type: Byte, message: BearerMessage)

    fun onRequestDone(message: BearerMessage?) {}
}
