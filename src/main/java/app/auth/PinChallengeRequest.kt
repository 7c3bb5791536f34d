package app.auth

/** The PIN challenge the agent puts to the console when a session needs authentication. */
class PinChallengeRequest {
    var pinOriginator: PinOriginator = PinOriginator.Console

    /** The AUTHENTICATE value: the PIN scheme and who makes the PIN. */
    fun authenticate(): String = "PIN;${pinOriginator.name}"
}
