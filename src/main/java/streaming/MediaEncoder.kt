package streaming

/** What the screen streamer asks of the tool that runs it: the display to stream, and whether a pause may end. */
interface MediaEncoder {
    val displayId: Int

    fun canResume(): Boolean
}
