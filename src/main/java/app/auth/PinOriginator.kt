package app.auth

/** Who makes the session PIN: the agent itself (unattended) or the console (the user types it). */
enum class PinOriginator {
    Agent,
    Console
}
