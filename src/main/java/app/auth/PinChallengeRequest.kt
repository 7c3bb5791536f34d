package app.auth

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * The PIN challenge the agent sends the console with AuthNeeded: who makes the PIN, and a nonce
 * that the console's answer carries back.
 */
class PinChallengeRequest {
    @SerializedName("PinOriginator")
    var pinOriginator: PinOriginator = PinOriginator.Console

    @SerializedName("Nonce")
    val nonce: String = UUID.randomUUID().toString()

    /** The AUTHENTICATE value: the scheme the console answers in. */
    fun authenticate(): String = SCHEME

    fun toJson(): String = Gson().toJson(this)

    companion object {
        const val SCHEME = "PIN"
    }
}
