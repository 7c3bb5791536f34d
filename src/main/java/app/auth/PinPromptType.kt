package app.auth

/**
 * The prompt the user is shown, reported to the console as its value (USERNOTIFICATIONTYPE) and
 * passed to the prompt screens as the same number.
 */
enum class PinPromptType {
    PinPrompt,
    PrivacyScreenWithUserConsent,
    ServiceRequestUserConsentScreen,
    FeatureRequestWithUserContent;

    val value: Int
        get() = ordinal

    fun isServiceRequest(): Boolean = this == ServiceRequestUserConsentScreen

    /** A feature request raised on the device itself (e.g. from the session overlay). */
    fun isLauncher(): Boolean = this == FeatureRequestWithUserContent

    companion object {
        @JvmStatic
        fun fromOrdinal(ordinal: Int): PinPromptType = entries[ordinal]
    }
}
