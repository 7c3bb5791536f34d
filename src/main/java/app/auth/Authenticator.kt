package app.auth

import android.content.Context
import android.content.Intent
import app.agent3.AnchorChannel
import app.config.AppConfigManager
import app.errors.ModuleNames
import app.logging.Logger
import com.lannotia.core.dao.AuditSessionEvent
import com.lannotia.views.v2.ApDialogActivity
import com.lannotia.views.v2.PinAuthActivity
import com.lannotia.views.v2.PrivacyActivity
import com.lanrilor.rm.agent.R
import java.security.SecureRandom
import java.util.Formatter
import java.util.Locale

/**
 * Orchestrates session authentication: PIN challenges, the privacy policy prompt
 * and module consent notifications.
 */
object Authenticator {

    // Pending challenge state for the current session handshake
    private var session: PinChallengeRequest? = null
    private var challenge: PinChallengeResponse? = null

    private fun generatePin(): Int {
        val pin = SecureRandom().nextInt(10000)
        // Values 0 to 9 are redrawn, so a PIN is always in 10..9999. The retry rarely repeats,
        // since only 10 of 10000 draws are rejected.
        return if (pin < 10) generatePin() else pin // Retry for values below 10
    }

    /**
     * Low-level UI trigger for PIN entry.
     */
    private suspend fun notifyUserPinAsync(ctx: Context, moduleId: Short, sessionHandle: String, authEventHandler: AuthEventHandler) {
        authEventHandler.sendAlert(PinPromptType.PinPrompt)

        // Build the intent to launch the PIN activity in a new task
        val pinIntent = Intent(ctx, PinAuthActivity::class.java).apply {
            // Pinning the package keeps the intent inside this app.
            setPackage(ctx.packageName)
            // NEW_TASK is required when starting from a non-Activity context. EXCLUDE_FROM_RECENTS
            // keeps the prompt out of the recents list.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            putExtra("module_id", moduleId)
            putExtra("session_handle", sessionHandle)
        }

        val modName = ModuleNames.getModuleName(ctx, moduleId)
        val subtitle = ctx.getString(R.string.auth_needed) + " " + ctx.getString(R.string.re_authenticate)
        // The audit event is recorded before the prompt is handed off.
        AuditSessionEvent.PIN_AUTH.createEvent("[$modName] $subtitle", sessionHandle).post(ctx)

        Logger.logDebug(
            "Launching PIN Activity for Module ID: $moduleId, Intent(ModuleId): ${pinIntent.getShortExtra("module_id", 0)}, handle: $sessionHandle"
        )

        val notificationTitle = ctx.getString(R.string.pin_auth_notification_title)
        authEventHandler.onIntent(pinIntent, notificationTitle)
    }

    /**
     * Low-level UI trigger for the Privacy Policy.
     */
    private suspend fun notifyUserPrivacyAsync(context: Context, moduleId: Short, sessionHandle: String, authEventHandler: AuthEventHandler) {
        authEventHandler.sendAlert(PinPromptType.PrivacyScreenWithUserConsent)
        val poppingIntent = Intent(context, PrivacyActivity::class.java).apply {
            setPackage(context.packageName)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            putExtra("module_id", moduleId)
            putExtra("session_handle", sessionHandle)
        }

        val notificationTitle = context.getString(R.string.first_time_notification_title)
        authEventHandler.onIntent(poppingIntent, notificationTitle)
    }

    /**
     * Low-level UI trigger for Service/Consent requests.
     */
    private suspend fun notifyUserSVCRequestAsync(ctx: Context, moduleId: Short, sessionHandle: String, authEventHandler: AuthEventHandler) {
        authEventHandler.sendAlert(PinPromptType.ServiceRequestUserConsentScreen)
        val consentIntent = ApDialogActivity.createSvcConsentIntent(ctx, moduleId, sessionHandle)

        val modName = ModuleNames.getModuleName(ctx, moduleId)
        val subtitle = ctx.getString(R.string.auth_needed) + " " + ctx.getString(R.string.re_authenticate)
        AuditSessionEvent.TOOL_AUTH.createEvent("[$modName] $subtitle", sessionHandle).post(ctx)

        val notificationTitle = ctx.getString(R.string.animate_notification_request_permission)
        authEventHandler.onIntent(consentIntent, notificationTitle)
    }

    /**
     * This only drops the pending pair. Enablement held in PrivacySettings is left as it is.
     */
    fun reset() {
        session = null
        challenge = null
    }

    /**
     * Generates a new PIN challenge.
     */
    fun createPinChallengeRequest(ctx: Context, moduleId: Short, sessionHandle: String): AuthFailure {
        // The status is always AuthNeeded, even when a PIN was generated and sent.
        val failure = AuthFailure(AuthFailure.StatusCode.AuthNeeded)

        // Prepare the challenge request based on current privacy settings
        val challengeReq = PinChallengeRequest().apply {
            pinOriginator = if (PrivacySettings.isPrivacyModeActive(ctx)) {
                PinOriginator.Agent
            } else {
                PinOriginator.Console
            }
        }

        // The request travels inside the failure so the caller receives the challenge to answer.
        failure.message = challengeReq
        // This is stored so that authenticate() can verify the incoming challenge against it.
        session = challengeReq

        // When the agent originates the PIN, generate a new one and pass it on
        if (challengeReq.pinOriginator == PinOriginator.Agent) {
            try {
                var currentPin: String
                Formatter(StringBuilder(), Locale.US).use { formatter ->
                    val generated = generatePin()
                    // Locale.US keeps the digits ASCII, and %04d pads to four places. For example,
                    // 123 is stored as "0123".
                    PrivacySettings.setCurrentHandle(formatter.format("%04d", generated).toString())
                    // The PIN is read back from PrivacySettings, so the value sent below is the
                    // value authenticate() later checks against.
                    currentPin = PrivacySettings.getCurrentHandle()
                }
                // Only an agent-originated PIN is sent over the channel. Any exception here is
                // only logged, and the AuthNeeded result is still returned.
                AnchorChannel.authenticateSessionSync(ctx, moduleId, currentPin, sessionHandle)
            } catch (e: Exception) {
                Logger.logInfo("Authentication createPinChallengeRequest:", "formatter failed: ${e.message}")
            }
        }

        return failure
    }

    /**
     * Verifies an incoming PIN.
     */
    suspend fun authenticate(ctx: Context, moduleId: Short, sessionHandle: String): AuthFailure {
        // The PIN to check is the one last stored by createPinChallengeRequest.
        val lastPin = PrivacySettings.getCurrentHandle()
        val currentChallenge = challenge
        val currentSession = session

        // Check if we have everything needed to verify the PIN
        if (currentChallenge != null && currentSession != null) {
            // Verification needs both halves: the session from createPinChallengeRequest and the
            // challenge from onAuthRequest.
            if (currentChallenge.verify(currentSession, lastPin)) {
                PrivacySettings.setEnabled(ctx, sessionHandle, moduleId)
                // Both are cleared on success so the same challenge cannot be verified twice.
                session = null
                challenge = null
                return AuthFailure(AuthFailure.StatusCode.Success)
            }
        }

        // If it fails, clean up and restart
        session = null
        // Any failure, including missing state, discards the pair and issues a fresh challenge. In
        // privacy mode that also means a new PIN.
        challenge = null
        return createPinChallengeRequest(ctx, moduleId, sessionHandle)
    }

    /**
     * Handles an incoming authentication request.
     */
    suspend fun onAuthRequest(context: Context, sessionHandle: String, moduleId: Short, pinChallenge: PinChallengeEnvelope, authEventHandler: AuthEventHandler) {
        // This is stored before branching, so a later authenticate() call sees it even when the
        // user is prompted first.
        challenge = pinChallenge.pinChallenge

        // An attended device asks the user for the PIN. In privacy mode the stored PIN is checked
        // at once.
        if (!PrivacySettings.isPrivacyModeActive(context)) {
            notifyUserPinAsync(context, moduleId, sessionHandle, authEventHandler)
        } else {
            // Device is unattended, try to auto-authenticate
            val authResult = authenticate(context, moduleId, sessionHandle)
            if (authResult.statusCode == AuthFailure.StatusCode.Success) {
                authEventHandler.onAcknowledge()
            } else {
                authEventHandler.onFailure(authResult)
            }
        }
    }

    fun cancelChallenge(context: Context, sessionHandle: String, moduleId: Short) {
        // This revokes only this module's enablement for the session. Any pending challenge is
        // kept.
        PrivacySettings.setEnabledFor(context, sessionHandle, moduleId, false)
    }

    /**
     * The decision engine that routes where a user goes next in the Auth sequence.
     */
    suspend fun routeAuthentication(ctx: Context, sessionHandle: String, moduleId: Short, authEventHandler: AuthEventHandler) {
        Logger.logDebug(
            "isUnAttend:", PrivacySettings.isPrivacyModeActive(ctx),
            "hasPrivacyPolicyShown:", PrivacySettings.isPrivacyPolicyShown(ctx),
            "displayPrivacyOptions:", AppConfigManager.isConfigFlagSet(ctx)
        )

        // Determine flow based on privacy policy state and session authorization
        if (!PrivacySettings.isPrivacyModeActive(ctx) && !PrivacySettings.isPrivacyPolicyShown(ctx) && AppConfigManager.isConfigFlagSet(ctx)) {
            // Privacy policy not shown yet - show the policy
            notifyUserPrivacyAsync(ctx, moduleId, sessionHandle, authEventHandler)
            // The policy prompt takes precedence over everything else. The PIN and consent checks
            // run on a later call, once it has been shown.
            return
        } else if (!PrivacySettings.isEnabled(ctx, sessionHandle)) {
            // This session is NOT authorized - request PIN
            authEventHandler.onFailure(createPinChallengeRequest(ctx, moduleId, sessionHandle))
            // The per-module check below is reached only after the session itself is enabled.
            return
        } else if (PrivacySettings.isPrivacyModeActive(ctx) || PrivacySettings.isEnabledFor(ctx, sessionHandle, moduleId)) {
            // Authorized flow - proceed to the requested service
            Logger.logDebug("Authentication Success for ModuleId", moduleId, ModuleNames.getClassName(moduleId))
            // In privacy mode, an enabled session proceeds without per-module consent.
            authEventHandler.onAcknowledge()
        } else {
            // Module-specific permission is missing - request it
            notifyUserSVCRequestAsync(ctx, moduleId, sessionHandle, authEventHandler)
        }
    }
}
