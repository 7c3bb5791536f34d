package app.auth

import com.google.gson.Gson
import com.google.gson.JsonParseException

/** The console's AUTHENTICATE packet: scheme, payload encoding and payload. */
class PinChallengeEnvelope(val authenticate: String, val encoding: String, val payload: ByteArray) {

    /** The PIN answer it carries; null when it is no PIN answer in JSON. */
    val pinChallenge: PinChallengeResponse?
        get() {
            if (authenticate != PinChallengeRequest.SCHEME || encoding != PayloadEncoding.Json.code) {
                return null
            }
            return try {
                Gson().fromJson(String(payload, Charsets.UTF_8), PinChallengeResponse::class.java)
            } catch (e: JsonParseException) {
                null
            }
        }
}
