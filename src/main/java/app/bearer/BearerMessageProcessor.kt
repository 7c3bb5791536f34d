package app.bearer

/** A tool's decoder of the bearer messages it knows; null for data it cannot decode. */
interface BearerMessageProcessor {
    fun parse(data: ByteArray): BearerMessage?
}
