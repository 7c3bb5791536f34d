package app.auth

/**
 * The user's answer to a consent, PIN or privacy prompt. Screens pass it on as its ordinal.
 * Discard is sent when a pending prompt is replaced or dropped without an answer.
 */
enum class ConsentChoice {
    Accept,
    Deny,
    None,
    Discard
}
