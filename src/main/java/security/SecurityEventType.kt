package security

/**
 * What the remote-control tool tells the console of the screen in front: nothing listed (NONE), a
 * white-listed screen (WHITE), a blocked one (BLOCK) or one held back by access control (ACL).
 */
enum class SecurityEventType(val code: Byte) {
    NONE(0),
    WHITE(1),
    BLOCK(2),
    ACL(3)
}
