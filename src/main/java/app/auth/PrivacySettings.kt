package app.auth

import android.content.Context
import app.config.AppConfigManager
import app.net.SettingsCache
import app.session2.SessionStore

/**
 * Privacy and consent state of the agent: whether it runs unattended (privacy mode), whether the
 * privacy policy was accepted, which sessions and modules the user has authorized (kept per
 * session handle in SessionStore), and the current session PIN.
 */
object PrivacySettings {

    private const val PRIVACY_POLICY_SHOWN = "PRIVACY_POLICY_SHOWN"

    // The PIN of the pending challenge; it lives only as long as the process.
    @Volatile
    private var currentPin: String = ""

    /** Unattended (unrestricted) mode: the agent makes the PIN itself and skips the policy. */
    fun isPrivacyModeActive(context: Context): Boolean = AppConfigManager.isUnrestricted(context)

    fun isPrivacyPolicyShown(context: Context): Boolean =
        SettingsCache.getBoolean(context, PRIVACY_POLICY_SHOWN, false) == true

    fun setPrivacyPolicyShown(context: Context, shown: Boolean) {
        SettingsCache.putBooleanPersisted(context, PRIVACY_POLICY_SHOWN, shown)
    }

    /** The session has passed PIN authentication. */
    fun isEnabled(context: Context, handle: String): Boolean =
        SessionStore.INSTANCE.isConsentAuthCompleted(context, handle)

    fun setEnabled(context: Context, handle: String, moduleId: Short) {
        SessionStore.INSTANCE.setAuthCompleted(context, handle, moduleId)
    }

    /** The user has allowed this module in the session. */
    fun isEnabledFor(context: Context, handle: String, moduleId: Short): Boolean =
        SessionStore.INSTANCE.hasUserConsent(context, handle, moduleId)

    fun setEnabledFor(context: Context, handle: String, moduleId: Short, enabled: Boolean) {
        SessionStore.INSTANCE.updateUserConsent(context, handle, moduleId, enabled)
    }

    fun getCurrentHandle(): String = currentPin

    fun setCurrentHandle(pin: String) {
        currentPin = pin
    }
}
