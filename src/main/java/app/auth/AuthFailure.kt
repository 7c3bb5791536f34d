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

    override fun toString(): String = "AuthFailure(statusCode=$statusCode)"
}
