package app.auth

/** Who makes a session's PIN: the agent (unattended, sent to the anchor) or the console. */
enum class PinOriginator {
    Agent,
    Console
}
