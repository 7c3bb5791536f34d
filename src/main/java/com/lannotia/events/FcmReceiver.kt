package com.lannotia.events

import android.content.Context
import android.content.SharedPreferences
import app.agent3.AnchorChannel
import app.agent4.CoroutineContexts
import app.logging.Logger
import app.net.AppUtil
import com.google.android.gms.common.GoogleApiAvailability
import com.lanrilor.rm.agent.R
import app.session2.SessionStore
import com.lannotia.services.ApService
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Receives FCM pushes. A body that mentions this app's sender ID triggers a session start through
 * ApService. Tokens are stored together with the app version code so that an upgrade forces a
 * refresh.
 */
class FcmReceiver : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val messageContent = remoteMessage.data["body"]

        // A null body and a blank body are handled the same way. They are told apart only in the
        // log.
        if (messageContent.isNullOrBlank()) {
            if (messageContent == null) {
                Logger.logInfo("Message doesn't have any body")
            } else {
                Logger.logInfo("Message is blank")
            }
            return
        }

        Logger.logDebug("FCM Message Received: $messageContent")

        // check if the message contains the project number
        if (messageContent.contains(getSenderId(applicationContext), ignoreCase = true)) {
            // The sender ID can appear anywhere in the body, in any letter case. The connect work
            // runs on Dispatchers.IO, and this method returns before that work finishes.
            CoroutineScope(Dispatchers.IO).launch(CoroutineContexts.named("FCM Message checkAndConnect")) {
                checkAndConnect()
            }
        } else {
            Logger.logInfo("Message is not for session $messageContent")
        }
    }

    /**
     * The current version code is stored with the token, so getFcmToken accepts it without
     * fetching again.
     */
    override fun onNewToken(token: String) {
        saveRegistrationId(applicationContext, token)
    }

    /**
     * Check whether there is a session handle present in the [AnchorChannel].
     * If there exist one and it's not already connected, connect to the service [ApService].
     */
    private suspend fun checkAndConnect() {
        // A null handle means there is no session to start.
        val sessionHandle: String? = AnchorChannel.getSessionHandle(applicationContext)

        if (sessionHandle != null) {
            // Checks if the session is already connected
            val currentSessionHandle = SessionStore.INSTANCE.getSessionHandle(applicationContext)
            Logger.logDebug("Current handle: $currentSessionHandle")
            Logger.logDebug("Received handle: $sessionHandle")
            // An equal handle means this session is already running, so it is not started again.
            if (currentSessionHandle == sessionHandle) {
                Logger.logDebug("Session is already started. $sessionHandle")
                Logger.logDebug("Session is not started.")
                return
            }

            Logger.logDebug("Starting the session with $sessionHandle")
            ApService.startFcmSession(applicationContext, sessionHandle)
        } else {
            Logger.logDebug("Session is not started.")
        }
    }

    companion object {
        private const val FCM_SHARED_PREF = "com.lannotia.core.fcm"
        private const val FCM_REG_ID = "registration_id"
        private const val FCM_REG_APP_VER = "appVersion"

        /**
         * Validate the Google Play Services (GPS) is available for use on the device.
         */
        private fun isPlayServicesAvailable(applicationContext: Context): Boolean {
            val statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext)
            val isAvailable = statusCode == ConnectionResult.SUCCESS
            return isAvailable
        }

        /**
         * Get the preferences that this FCM Receiver uses.
         */
        private fun getPreferences(applicationContext: Context): SharedPreferences {
            return applicationContext.getSharedPreferences(
                FCM_SHARED_PREF, Context.MODE_PRIVATE
            )
        }

        /**
         * This is the on-complete callback for the [Task] when retrieving the token from [FirebaseMessaging].
         *
         * It will retrieve the token from the [task] and saves it using [saveRegistrationId].
         *
         * @param applicationContext a context to leverage the [FirebaseMessaging] and Preferences.
         * @param task the task that retrieved the token from [FirebaseMessaging].
         */
        private fun onTokenTask(applicationContext: Context, task: Task<String>) {
            // A null token leaves any previously stored token in place.
            val token = task.result
            if (token != null) {
                saveRegistrationId(applicationContext, token)
            }
        }

        /**
         * @param token the new FCM Token.
         */
        private fun saveRegistrationId(applicationContext: Context, token: String?) {
            val prefs = getPreferences(applicationContext)
            // A token saved under another version code is treated as stale by getFcmToken.
            val appVersion = AppUtil.getInstance(applicationContext).versionCode
            val editor = prefs.edit()
            editor.putString(FCM_REG_ID, token)
            editor.putInt(FCM_REG_APP_VER, appVersion)
            editor.apply()
        }

        /**
         * Get the sender ID from the string resources.
         *
         * See [R.string.fcm_project_number].
         */
        fun getSenderId(context: Context): String {
            return context.getString(R.string.fcm_project_number)
        }

        /**
         * @return the [saved FCM token][getSavedToken] or an empty string if it cannot be acquired
         */
        fun getFcmToken(applicationContext: Context): String {
            // Without Play Services no token is requested, and callers get an empty string.
            if (!isPlayServicesAvailable(applicationContext)) {
                return ""
            }

            val prefs = getPreferences(applicationContext)
            var registrationId = prefs.getString(FCM_REG_ID, "")
            // If no version was stored, Int.MIN_VALUE is returned, and no normal version code has
            // that value. The check below then counts it as a version mismatch.
            val registeredVersion = prefs.getInt(FCM_REG_APP_VER, Int.MIN_VALUE)
            val appVersion = AppUtil.getInstance(applicationContext).versionCode

            // A refresh happens when the token is missing or blank, or was saved under another
            // version. For example, a token saved under 41 is refetched once the app reports 42.
            if (registrationId.isNullOrBlank() || registeredVersion != appVersion) {
                FirebaseMessaging.getInstance().token.addOnCompleteListener { token ->
                    onTokenTask(applicationContext = applicationContext, task = token)
                }

                // Clearing this means a failed or slow refresh returns "" instead of the stale
                // token.
                registrationId = ""
                // Wait up to three seconds for the token callback to store a token
                runBlocking {
                    // Preferences are read after 1, 2 and 3 seconds, and the loop exits on the
                    // first non-blank value. This blocks the caller for up to about three seconds.
                    // A token that arrives later is still saved by the listener and is returned on
                    // the next call.
                    repeat(3) {
                        delay(1000)
                        val tokenFromPrefs =
                            prefs.getString(FCM_REG_ID, "")
                        registrationId = tokenFromPrefs
                        if (!tokenFromPrefs.isNullOrBlank()) {
                            return@runBlocking
                        }
                    }
                }
            }

            // SharedPreferences.getString is nullable in Kotlin, so null becomes "".
            return registrationId ?: ""
        }

        /**
         * @return the saved FCM token, defaults to empty string if no token is yet to be saved
         */
        fun getSavedToken(applicationContext: Context): String {
            // Unlike getFcmToken, this skips the Play Services and version checks and never
            // requests a token.
            return getPreferences(applicationContext).getString(FCM_REG_ID, "") ?: ""
        }
    }
}
