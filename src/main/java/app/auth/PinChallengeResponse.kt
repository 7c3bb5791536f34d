package app.auth

/** The console's answer to a challenge: its AUTHENTICATE value and the PIN it carries. */
class PinChallengeResponse(private val authenticate: String, private val pin: String?) {

    /** The answer is to this request and carries the given PIN. */
    fun verify(request: PinChallengeRequest, pin: String): Boolean =
        authenticate == request.authenticate() && this.pin != null && this.pin == pin
}
