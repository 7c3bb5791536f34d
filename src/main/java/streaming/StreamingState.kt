package streaming

/**
 * Screen-streaming state of the remote-control tool. SessionStore keeps it as its ordinal and reads
 * 0 when nothing is stored, so IDLE stays first and the order stays fixed.
 */
enum class StreamingState {
    IDLE,
    STREAMING,
    PAUSED_BY_USER,
    PAUSED_BY_ACL,
    PAUSED_BY_BEARER;

    val isPaused: Boolean
        get() = this == PAUSED_BY_USER || this == PAUSED_BY_ACL || this == PAUSED_BY_BEARER

    /** Streaming has started and not been stopped (streaming or paused). */
    fun isActive(): Boolean = this != IDLE

    /** Streaming stands still until it is resumed. */
    fun isTerminal(): Boolean = isPaused
}
