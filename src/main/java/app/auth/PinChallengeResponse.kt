package app.auth

import com.google.gson.annotations.SerializedName

/** The console's answer to a PIN challenge: the challenge's nonce and the session PIN. */
class PinChallengeResponse {
    @SerializedName("Nonce")
    var nonce: String? = null

    @SerializedName("Pin")
    var pin: String? = null

    /** True when this answers the request and its PIN is the one the device holds. */
    fun verify(request: PinChallengeRequest, pin: String): Boolean =
        nonce == request.nonce && !this.pin.isNullOrEmpty() && this.pin == pin
}
