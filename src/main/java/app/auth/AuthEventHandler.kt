package app.auth

import android.content.Intent

/** How Authenticator reaches the tool session it authenticates (ToolHubProcessAuth). */
interface AuthEventHandler {
    /** Opens a prompt screen for the user; message is the notification title. */
    fun onIntent(intent: Intent, message: String)

    /** Authentication is needed (with the challenge) or refused. */
    suspend fun onFailure(response: AuthFailure)

    /** Tells the console which prompt the user is shown. */
    suspend fun onPrompt(type: PinPromptType)

    /** The session and module are authorized: the tool session goes on. */
    suspend fun onAcknowledge()
}
