package app.auth

import util.unsigned.UnsignedShort

/**
 * Outcome of an authentication step. The status code travels to the console in the AUTHENTICATE
 * param of a NAK.
 */
class AuthFailure(val statusCode: StatusCode) {

    /** The challenge an AuthNeeded result carries to the console. */
    lateinit var message: PinChallengeRequest

    val payloadEncoding: PayloadEncoding
        get() = PayloadEncoding.Json

    val payload: ByteArray
        get() = message.toJson().toByteArray(Charsets.UTF_8)

    enum class StatusCode(val code: UnsignedShort) {
        Success(UnsignedShort(200)),
        AuthNeeded(UnsignedShort(401)),
        Forbidden(UnsignedShort(403))
    }

    override fun toString(): String = "AuthFailure(statusCode=$statusCode)"
}
