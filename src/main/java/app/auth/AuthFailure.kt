package app.auth

import util.unsigned.UnsignedShort

/**
 * Outcome of an authentication step. The status code travels to the console in the AUTHENTICATE
 * param of a NAK.
 */
class AuthFailure(val statusCode: StatusCode) {

    enum class StatusCode(val code: UnsignedShort) {
        Success(UnsignedShort(200)),
        AuthNeeded(UnsignedShort(401)),
        Forbidden(UnsignedShort(403))
    }

    /** How the console is to encode the PIN in its PAYLOAD; the code is the PAYLOADENCODING value. */
    enum class PayloadEncoding(val code: String) {
        Utf8("UTF-8")
    }

    /** The challenge an AuthNeeded result puts to the console (its AUTHENTICATE value). */
    var message: PinChallengeRequest = PinChallengeRequest()
    val payloadEncoding: PayloadEncoding = PayloadEncoding.Utf8
    val payload: ByteArray = ByteArray(0)

    override fun toString(): String = "AuthFailure(statusCode=$statusCode)"
}
