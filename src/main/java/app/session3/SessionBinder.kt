package app.session3

import android.app.ActivityManager
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.audit.store.ChatMessageData
import app.auth.ConsentChoice
import app.control.ControlFlags
import app.logging.Logger
import app.net.UxPolicy
import app.remotecontrol.RemoteControlSession
import app.toolstate.ToolState
import com.lanrilor.rm.agent.R
import app.ux.UxPhase
import app.ux.UxState
import com.lannotia.remotecontrol.views.PermissionConsentActivity
import com.lannotia.views.v2.ApDialogActivity
import com.lannotia.views.v2.PinAuthActivity
import com.lannotia.views.v2.PrivacyActivity
import com.lannotia.views.v2.SessionActivity
import overlay.FlagController
import overlay.ProviderSource
import permission.PermissionState
import permission.PermissionType

/**
 * Handles binding and interaction between the SDK and the tool agent.
 *
 * This class is responsible for managing chat message communication,
 * control signal transmission, and permission state updates using a callback-based system.
 *
 * @property connectionManager Interface for managing the connection with the SDK.
 */
class SessionBinder(private val connectionManager: ConnectionManager) : Binder(), FlagController, ProviderSource {

    /**
     * Sends a chat message via the [connectionManager].
     *
     * @param message The chat message to be sent.
     */
    fun sendMessage(message: ChatMessageData) {
        connectionManager.sendChatMessage(message)
    }

    /**
     * Sends a control signal to the associated handle and action ID.
     *
     * @param handle The associated handle for the control signal.
     * @param actionId The action ID for the control signal.
     */
    fun sendControl(handle: Short, actionId: Byte) {
        // actionId is forwarded as the status byte of sendStatus.
        connectionManager.sendStatus(handle, actionId)
    }

    /**
     * Notifies the SDK that a permission has been granted.
     *
     * @param handle The associated handle for the permission.
     * @param permission The type of permission granted.
     * @param status The status of the permission.
     */
    fun notifyPermissionGranted(handle: Short, permission: PermissionType, status: PermissionState) {
        connectionManager.updatePermission(handle, permission, status)
    }

    /**
     * Notifies the SDK that a permission has been revoked.
     *
     * @param handle The associated handle for the permission.
     * @param permission The type of permission revoked.
     * @param status The status of the permission.
     */
    fun notifyPermissionRevoked(handle: Short, permission: PermissionType, status: PermissionState) {
        connectionManager.updatePermissionStatus(handle, permission, status)
    }

    private val sessionData = MutableLiveData<RemoteControlSession>()
    /**
     * This is a read-only view of sessionData. Every write to it is posted to the main thread, so
     * observers are notified there.
     */
    val sessionLiveData: LiveData<RemoteControlSession>
        get() = sessionData

    /**
     * Sets the active state of the remote control session.
     *
     * This method updates the remote control session state via the provided
     * [connectionManager], which acts as the callback to the tool agent.
     *
     * @param active `true` to activate the remote control session, `false` to deactivate it.
     */
    override fun setActive(active: Boolean) {
        connectionManager.setRemoteControl(active)
    }

    /**
     * Retrieves the current state of the session.
     *
     * If the session state is `null`, the [ToolState.IDLE] is returned as the default.
     *
     * @return The current state of the session as a [ToolState] value.
     */
    override fun getHandle(): ToolState {
        // Before the first session update arrives, sessionData holds no value and IDLE is
        // reported.
        return sessionData.value?.sessionState ?: ToolState.IDLE
    }

    /**
     * Asks the user to confirm revoking the remote control consent.
     */
    override fun onStart() {
        // The handle comes from sessionData.value, which is written asynchronously on the main
        // thread. Before the first update it is not available.
        val intent = ApDialogActivity.Companion.createToolRevokeFeatureIntent(
            connectionManager.context,
            -32767,
            sessionData.value?.sessionHandle ?: "",
            ControlFlags.XRC.featureId
        )
        // If no intent is returned, no dialog is shown and the request is only logged.
        intent?.let {
            // NEW_TASK is needed because the context is not necessarily an Activity.
            // EXCLUDE_FROM_RECENTS keeps the dialog out of the recents list.
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            // This goes through launchUx, so the request falls back to a notification and toast
            // when a direct launch is not allowed.
            launchUx(-32767, it, "Revoke Consent", null, false)
        } ?: Logger.logInfo("Requesting tool feature consent failed.")
    }

    /**
     * Disconnects the session.
     */
    override fun onStop() {
        connectionManager.disconnect(0)
    }

    fun setSessionCancelled(isCancelled: Boolean) {
        connectionManager.setRemoteControl(!isCancelled)
    }

    fun closeSession() {
        connectionManager.onReset()
    }

    fun onSessionDataChanged(sessionDataModel: RemoteControlSession) {
        // Handle model data changes
        Handler(Looper.getMainLooper()).post {
            // LiveData.value may only be set on the main thread, hence the post. The value is
            // assigned first, so getHandle() below already sees the new session's state.
            sessionData.value = sessionDataModel
            // Notification text is refreshed only in phase SESSION_STATE while the session is not
            // IDLE. An IDLE session instead clears every notification on the next lines.
            if (sessionInfo.state == UxPhase.SESSION_STATE && getHandle() != ToolState.IDLE)
                NotificationHelper.updateSessionNotificationForState(connectionManager.context, sessionDataModel)
            if (sessionDataModel.sessionState == ToolState.IDLE)
                NotificationHelper.clearNotifications(connectionManager.context)
        }
    }

    // update the UI with the SDK data
    fun refreshUi() {
        Handler(Looper.getMainLooper()).post {
            // getState() runs later on the main thread. resume() below runs at once on the
            // caller's thread, so it can happen before the UI value changes.
            sessionData.value = connectionManager.getState()
        }
        connectionManager.resume()
    }

    // user rejects the request
    fun cancelRequest(tool: Short) {
        connectionManager.disconnect(tool)
    }

    // user accepts the start session request
    fun startSession(tool: Short) {
        // Each user answer follows the same order in the start* methods below. The phase returns
        // to SESSION_STATE with code 0, the service notification is refreshed from the last known
        // session (default text when there is none), and the pending request notification is
        // removed. Only then is the answer forwarded.
        sessionInfo = UxState(UxPhase.SESSION_STATE, 0, 0L, Intent())
        NotificationHelper.updateSessionNotificationForState(connectionManager.context, sessionData.value)
        NotificationHelper.cancelUxNotification(connectionManager.context)
        connectionManager.onPermissionAccepted(tool)
    }

    fun startPinAuth(code: Short, handle: String, response: ConsentChoice, pin: String) {
        sessionInfo = UxState(UxPhase.SESSION_STATE, 0, 0L, Intent())
        NotificationHelper.updateSessionNotificationForState(connectionManager.context, sessionData.value)
        NotificationHelper.cancelUxNotification(connectionManager.context)
        connectionManager.verifyPin(code, handle, response, pin)
    }

    fun startPrivacy(message: Short, handle: String, response: ConsentChoice) {
        sessionInfo = UxState(UxPhase.SESSION_STATE, 0, 0L, Intent())
        NotificationHelper.updateSessionNotificationForState(connectionManager.context, sessionData.value)
        NotificationHelper.cancelUxNotification(connectionManager.context)
        connectionManager.acknowledgeRequest(message, handle, response)
    }

    fun startPermission(code: Short, handle: String, response: ConsentChoice) {
        sessionInfo = UxState(UxPhase.SESSION_STATE, 0, 0L, Intent())
        NotificationHelper.updateSessionNotificationForState(connectionManager.context, sessionData.value)
        NotificationHelper.cancelUxNotification(connectionManager.context)
        connectionManager.handleUpdate(code, handle, response)
    }

    fun startDialog(id: Short, handle: Int, response: ConsentChoice, tool: Short) {
        sessionInfo = UxState(UxPhase.SESSION_STATE, 0, 0L, Intent())
        NotificationHelper.updateSessionNotificationForState(connectionManager.context, sessionData.value)
        NotificationHelper.cancelUxNotification(connectionManager.context)
        connectionManager.handleResponse(id, handle, response, tool)
    }

    fun startSessionDialog(id: Short, handle: Int, response: ConsentChoice, tool: Short) {
        sessionInfo = UxState(UxPhase.SESSION_STATE, 0, 0L, Intent())
        NotificationHelper.updateSessionNotificationForState(connectionManager.context, sessionData.value)
        NotificationHelper.cancelUxNotification(connectionManager.context)
        connectionManager.sendResponse(id, handle, response, tool)
    }

    /**
     * user requested for disconnection
     */
    fun disconnect() {
        connectionManager.stopSession()
    }

    /**
     * This starts as NONE until launchUx records a request. The start* methods reset it to
     * SESSION_STATE.
     */
    private var sessionInfo: UxState = UxState(UxPhase.NONE, 0, 0L, Intent())
    fun getSessionInfo(): UxState = sessionInfo

    /**
     * Records the requested UI phase. It then either starts the activity or, when launching is not
     * allowed, posts a request notification plus a toast. skipSessionNotification suppresses only
     * the -32768 service notification.
     */
    fun launchUx(code: Short, intent: Intent, message: String, options: ActivityOptions?, skipSessionNotification: Boolean) {
        Logger.logDebug("notifyUxRequest moduleId: $code, message: $message, intent: ${intent.component}, moduleId: ${
            intent.getShortExtra(
                "module_id", 0
            )
        }")

        // The phase is chosen by the explicit component's class name. An intent without a
        // component, or one for any other activity, maps to SESSION_STATE.
        val className = intent.component?.className
        val appContext = connectionManager.context
        val sessionPhase = when (className) {
            PinAuthActivity::class.java.name -> {
                // Initialize state for PIN authentication
                UxPhase.PIN_AUTH_STATE
            }

            PrivacyActivity::class.java.name -> {
                // Prepare state for privacy settings
                UxPhase.PRIVACY_STATE
            }

            ApDialogActivity::class.java.name -> {
                // Assign state for the dialog
                UxPhase.DIALOG_STATE
            }

            PermissionConsentActivity::class.java.name -> {
                // Configure state for permission request
                UxPhase.PERMISSION_STATE
            }

            else -> UxPhase.SESSION_STATE
        }
        var sessionIntent = intent
        // Only the intent kept in sessionInfo becomes a SessionActivity intent. The notification
        // and startActivity below still receive the caller's intent.
        if (sessionPhase == UxPhase.SESSION_STATE) {
            // Generate intent for the session activity
            sessionIntent = Intent(appContext, SessionActivity::class.java).apply {
                setPackage(appContext.packageName)
                flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }
        }
        // This is recorded before the launch attempt, so getSessionInfo() reports the request even
        // when only a notification is shown.
        sessionInfo = UxState(sessionPhase, code, 0L, sessionIntent)
        m4.PrivacyManager.o(appContext).setPending(if (sessionPhase == UxPhase.PIN_AUTH_STATE || sessionPhase == UxPhase.PRIVACY_STATE) intent else null)

        // Launch the requested UI if allowed
        if (UxPolicy.isLaunchAllowed(appContext)) {
            // When launching is allowed, the service notification is refreshed without the
            // heads-up request notification, and then the activity is started directly.
            NotificationHelper.updateSessionNotification(
                appContext, message, intent, options?.toBundle(), false, skipSessionNotification)
            Logger.logDebug("launchUxPossible.. launching")
            // ActivityOptions.launchDisplayId exists from API 26. Without options, the default
            // display 0 is checked.
            val displayId =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && options != null) options.launchDisplayId else 0
            // Avoid launching on displays where starting the activity is not allowed
            val am = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // isActivityStartAllowedOnDisplay exists from API 29. Older releases start without
            // this check. A refused display only logs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                am.isActivityStartAllowedOnDisplay(appContext, displayId, intent)
            ) {
                appContext.startActivity(intent, options?.toBundle())
            } else {
                Logger.logInfo("Not allowed on display $displayId")
            }
        } else {
            Logger.logDebug("launchUxNotPossible.. update notifciation")
            // When launching is blocked, isUxRequest true posts the high-priority full-screen
            // request notification, so the user can open the screen from there.
            NotificationHelper.updateSessionNotification(
                appContext, message, intent, options?.toBundle(), true, skipSessionNotification)
            // Notify the user about the request for interaction
            Handler(Looper.getMainLooper()).post {
                // A Toast needs a thread with a Looper, so it is posted to the main thread.
                Toast.makeText(appContext, connectionManager.context.getString(R.string.session_notify_launch_ux), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Callback interface defining operations for session management and communication.
     *
     * This interface serves as a contract between the background SDK service and the tool
     * agent (UI layer). It encapsulates sending messages, updating permissions, processing user
     * responses, and managing session state.
     */
    interface SessionCallbacks {

        /**
         * Provides the current state of the session.
         *
         * @return The [RemoteControlSession] object representing the session state.
         */
        fun getState(): RemoteControlSession

        /**
         * Sends a chat message to the service.
         *
         * @param chatMessageData The chat message data to send.
         */
        fun sendChatMessage(chatMessageData: ChatMessageData)

        /**
         * Sends a generic message to the background service (e.g., tool operations, user responses).
         *
         * @param address The target module or tool identifier.
         * @param code The message code specifying the action or response.
         * @param messageData Additional data required for the operation.
         */
        fun sendData(address: Short, code: Byte, messageData: ByteArray? = null)

        /**
         * Sends the status of a remote session or tool-related action to the service.
         *
         * @param handle The tool handle.
         * @param status The status code to send.
         */
        fun sendStatus(handle: Short, status: Byte)

        /**
         * Notifies the background SDK of a permission grant.
         *
         * @param handle The tool handle.
         * @param permissionType The permission type.
         * @param newStatus The new permission status.
         */
        fun updatePermission(handle: Short, permissionType: PermissionType, newStatus: PermissionState)

        /**
         * Notifies the background SDK of a permission revocation.
         *
         * @param handle The tool handle.
         * @param permissionType The permission requiring revocation.
         * @param newStatus The new permission status.
         */
        fun updatePermissionStatus(handle: Short, permissionType: PermissionType, newStatus: PermissionState)

        /**
         * Signals that the tool agent has accepted the session request.
         *
         * @param code The session request code.
         */
        fun onPermissionAccepted(code: Short)

        /**
         * Acknowledges a query request from the service.
         *
         * @param message The query message identifier.
         * @param handle The request handle.
         * @param response The query result.
         */
        fun acknowledgeRequest(message: Short, handle: String, response: ConsentChoice)

        /**
         * Handles an update request received from the service.
         *
         * @param code The update request code.
         * @param handle The request handle.
         * @param response The update result.
         */
        fun handleUpdate(code: Short, handle: String, response: ConsentChoice)

        /**
         * Resumes a remote session or activity.
         */
        fun resume()

        /**
         * Disconnects the tool from the service.
         */
        fun disconnect(tool: Short = 0)

        /**
         * Requests the base system permissions for the tool.
         */
        fun requestPermission()

        /**
         * Activates or deactivates the remote control session.
         *
         * @param active Whether the remote control session should be active.
         */
        fun setRemoteControl(active: Boolean)

        /**
         * Terminates the session
         */
        fun stopSession()

        /**
         * Resets the session state during an error.
         */
        fun onReset()

        /**
         * Provides the tool agent's current application context.
         */
        val context: Context

        /**
         * startPinAuth calls this with its code, handle, response and pin in that order.
         */
        fun verifyPin(handle: Short, id: String, queryResult: ConsentChoice, msg: String)

        /**
         * startSessionDialog forwards the user's answer here.
         */
        fun sendResponse(id: Short, code: Int, choice: ConsentChoice, userId: Short)

        /**
         * startDialog forwards the user's answer here.
         */
        fun handleResponse(id: Short, code: Int, choice: ConsentChoice, userId: Short)
    }
}
