package app.auth

import java.nio.charset.Charset

/** The console's AUTHENTICATE packet (AUTHENTICATE, PAYLOADENCODING, PAYLOAD) as a challenge answer. */
class PinChallengeEnvelope(authenticate: String, encoding: String, payload: ByteArray) {
    // A payload in an encoding the agent does not know carries no PIN.
    val pinChallenge = PinChallengeResponse(
        authenticate,
        if (Charset.isSupported(encoding)) String(payload, Charset.forName(encoding)) else null
    )
}
