package app.auth

import android.content.Intent

/** Where Authenticator sends its outcomes for one tool session. */
interface AuthEventHandler {
    /** A screen to open (as a UX request with this notification text). */
    fun onIntent(intent: Intent, message: String)

    suspend fun onFailure(response: AuthFailure)

    /** Tells the console which prompt the user is shown. */
    suspend fun sendAlert(type: PinPromptType)

    /** Authentication passed: the request goes on. */
    suspend fun onAcknowledge()
}
