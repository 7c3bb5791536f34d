package app.remote.ui

/**
 * Tool codes of the session-home cards, as the low 16 bits of each tool's code.
 */
object Tools {
    const val RC_CARD: UShort = 0x8001u
    const val SCREEN_SHARE: UShort = 0x8006u
    const val APP_INSTALL: UShort = 0x8007u
    const val DIAGNOSTICS: UShort = 0x800Au
}
