/*
 * Builds, posts and cancels the app's notifications on three channels: an ongoing session
 * notification, one notification per incoming chat message under a group summary, and a
 * high-priority full-screen notification for a pending UX request. The session notification uses
 * ID -32768, the chat summary -32769 and the UX request -32770, while chat messages take
 * increasing positive IDs from a counter that the cancel methods sweep as 1..counter. Every post
 * goes through postNotification, which checks the API 33+ notification permission. The builders
 * refer to channel ids that must exist on API 26+, so createNotificationChannels has to run before
 * anything is posted. The ID counter and the unread chat count live in this singleton and are
 * shared by every caller.
 */
package app.session3

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.os.bundleOf
import androidx.navigation.NavDeepLinkBuilder
import app.audit.store.ChatMessageData
import app.auth.PrivacySettings
import app.control.ControlFlags
import app.logging.Logger
import app.remotecontrol.RemoteControlSession
import app.remotecontrol.RemoteControlToolDataModel
import app.toolstate.ToolState
import com.lanrilor.rm.agent.R
import com.lannotia.views.v2.ApDialogActivity
import com.lannotia.views.v2.SessionActivity
import message.MessageType2

/**
 * A helper object for managing notifications in the application.
 *
 * This object provides methods to create, update, and manage various types of notifications,
 * including session notifications, chat notifications, and UX request notifications. It also
 * ensures proper notification channels are created for Android Oreo (API level 26) and above.
 */
object NotificationHelper {
    /**
     * Holds the last ID returned by nextNotificationId. It starts at 0, so the first chat
     * notification gets ID 1, and the cancel loops cover 1..notificationIdCounter. Nothing here
     * ever lowers it.
     */
    private var notificationIdCounter = 0
    /**
     * Counts chat messages shown since the last cancelAllNotifications, which is the only place it
     * is reset. The summary text shows this number.
     */
    private var chatCount = 0

    private val localeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_LOCALE_CHANGED) {
            }
        }
    }

    /**
     * Creates all required notification channels.
     */
    fun createNotificationChannels(context: Context) {
        // Each of the three blocks registers one channel, using the same string for its id and its
        // name. On API 26+ the platform channel also sets lockscreen visibility. The compat call
        // below API 26 does nothing, because channels do not exist there. Re-registering an
        // existing id does not change its importance.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The service channel uses default importance and is fully visible on the
                // lockscreen, which suits the always-present session notification.
                val channel = NotificationChannel("assist.service.channel", "assist.service.channel", NotificationManager.IMPORTANCE_DEFAULT).apply {
                    name = "assist.service.channel"
                    lightColor = Color.GREEN
                    lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                }
                manager.createNotificationChannel(channel)
            }
            else -> NotificationManagerCompat.from(context).createNotificationChannel(
                NotificationChannelCompat.Builder("assist.service.channel", NotificationManager.IMPORTANCE_DEFAULT)
                    .setName("assist.service.channel")
                    .setLightColor(Color.GREEN)
                    .build()
            )
        }

        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The chat channel has high importance, so new messages can appear as heads-up
                // notifications, and private lockscreen visibility hides their content while the
                // screen is locked.
                val channel = NotificationChannel("assist.chat.channel", "assist.chat.channel", NotificationManager.IMPORTANCE_HIGH).apply {
                    name = "assist.chat.channel"
                    lightColor = Color.GREEN
                    lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                }
                manager.createNotificationChannel(channel)
            }
            else -> NotificationManagerCompat.from(context).createNotificationChannel(
                NotificationChannelCompat.Builder("assist.chat.channel", NotificationManager.IMPORTANCE_HIGH)
                    .setName("assist.chat.channel")
                    .setLightColor(Color.GREEN)
                    .setShowBadge(true)
                    .build()
            )
        }

        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The UX launch channel is high importance, matching the PRIORITY_HIGH full-screen
                // notification that updateSessionNotification posts on it.
                val channel = NotificationChannel("assist.ux.launch.channel", "assist.ux.launch.channel", NotificationManager.IMPORTANCE_HIGH).apply {
                    name = "assist.ux.launch.channel"
                    lightColor = Color.GREEN
                    lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                }
                manager.createNotificationChannel(channel)
            }
            else -> NotificationManagerCompat.from(context).createNotificationChannel(
                NotificationChannelCompat.Builder("assist.ux.launch.channel", NotificationManager.IMPORTANCE_HIGH)
                    .setName("assist.ux.launch.channel")
                    .setLightColor(Color.GREEN)
                    .setShowBadge(true)
                    .build()
            )
        }
    }


    /**
     * Generates a unique notification ID.
     */
    fun nextNotificationId() = ++notificationIdCounter

    /**
     * Builds a service notification.
     */
    fun buildSessionNotification(context: Context): Notification = buildServiceNotification(
        context = context,
        contentText = context.getString(R.string.session_notification_text),
        intent = createSessionIntent(context)
    )

    /**
     * Shows a chat notification for the new message and updates the unread messages summary.
     */
    fun showChatNotification(context: Context, newMessage: ChatMessageData) {
        // The count goes up before the summary is built, so the summary includes this message. For
        // example, the third message since the last reset yields "3 New Messages".
        chatCount++
        buildChatNotification(context, newMessage).let {
            // Each message gets a fresh ID, so earlier chat notifications stay visible instead of
            // being replaced.
            postNotification(context, nextNotificationId(), it)
            // The summary always reuses -32769, so each post replaces the previous summary in
            // place.
            postNotification(context, -32769,
                buildUnreadNotification(context, chatCount))
        }
    }


    /**
     * Builds a service notification.
     */
    private fun buildServiceNotification(
        context: Context,
        contentText: String,
        intent: Intent,
        options: Bundle? = null,
        priority: Int = NotificationCompat.PRIORITY_DEFAULT
    ) = NotificationCompat.Builder(context, "assist.service.channel").apply {
        setSmallIcon(R.drawable.ic_status_notification)
        // With ongoing set and auto-cancel off, the user cannot swipe the notification away and
        // tapping it does not dismiss it. Only the cancel methods remove it.
        setOngoing(true)
        setAutoCancel(false)
        setContentTitle(context.getString(R.string.app_name_))
        setContentText(contentText)
        setPriority(priority)
        // In privacy mode the action button that opens the end-session dialog is left out.
        if (!PrivacySettings.isPrivacyModeActive(context)) {
            addAction(
                R.drawable.ic_control, context.getString(R.string.btn_session_update),
                createLaunchPendingIntent(context)
            )
        }
        // The request code is the current time cut to an Int, so successive notifications get
        // separate PendingIntents. Two builds in the same millisecond share a code, and
        // FLAG_UPDATE_CURRENT makes the later intent's extras win. The options bundle is passed on
        // as activity launch options.
        setContentIntent(
            PendingIntent.getActivity(
                context, System.currentTimeMillis().toInt(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE, options
            )
        )
    }.build()

    /**
     * Builds a chat notification.
     */
    private fun buildChatNotification(context: Context, message: ChatMessageData) = NotificationCompat.Builder(
        context, "assist.chat.channel").apply {
        setSmallIcon(R.drawable.ic_status_notification)
        setContentIntent(createChatPendingIntent(context, message.messageId))
        setContentTitle(message.from)
        // This is the default text: the message bytes decoded as UTF-8. It stays in place for any
        // message type not matched below.
        setContentText(String(message.messageData))
        // The message type is an Int compared with enum ordinals, so the ordinal order of
        // MessageType2 has to match the values senders use.
        when (message.messageType) {
            MessageType2.NONE.ordinal -> setContentText("Empty Message!!!")
            MessageType2.CHAT.ordinal -> setContentText(String(message.messageData))
            // A buzz replaces the body with a fixed string and adds an alert bitmap and a
            // raw-resource sound. On API 26+ the channel's sound takes precedence over setSound.
            MessageType2.BUZZ.ordinal -> {
                val bitmap = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_circle_alert, null)?.toBitmap()
                setContentText(context.getString(R.string.buzz_notification_text))
                setLargeIcon(bitmap)
                setSound(Uri.parse("android.resource://${context.packageName}/${R.raw.buzz}"))
            }
        }
        // This shares the group key with the summary, so the system bundles the messages under it.
        setGroup("CHAT_NOTIFICATION")
        setAutoCancel(true)
    }.build()

    /**
     * Builds the unread messages summary notification.
     */
    private fun buildUnreadNotification(context: Context, count: Int) = NotificationCompat.Builder(
        context, "assist.chat.channel").apply {
        setSmallIcon(R.drawable.ic_status_notification)
        setGroup("CHAT_NOTIFICATION")
        // Marking this notification as the summary makes it the collapsed header for the
        // CHAT_NOTIFICATION group.
        setGroupSummary(true)
        setContentTitle(context.getString(R.string.app_name_))
        setContentText("$count New Messages")
        setStyle(
             NotificationCompat.InboxStyle()
                .setBigContentTitle("$count New Messages")
                .setSummaryText(context.getString(R.string.app_name_) + " - Chat"))
    }.build()

    /**
     * Creates a pending intent for chat notifications.
     */
    private fun createChatPendingIntent(context: Context, chatId: String) = createPendingIntentBuilder(
        context = context).setArguments(bundleOf("inputData" to "chat://${context.packageName}/chat/$chatId")
        ).createPendingIntent()

    /**
     * Creates a pending intent for launching session notification.
     */
    private fun createLaunchPendingIntent(context: Context) = ApDialogActivity.Companion.createEndSessionIntent(context, 0).apply {
        // Restricting the intent to the app's own package keeps it from resolving to another app's
        // component.
        setPackage(context.packageName)
        // NEW_TASK is needed to start an activity from outside an activity context. CLEAR_TASK
        // removes whatever the task already held, so the dialog opens alone. The fixed request
        // code 3 together with FLAG_CANCEL_CURRENT replaces any earlier copy of this
        // PendingIntent.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    }.run { PendingIntent.getActivity(context, 3, this,
        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE) }

    /**
     * Creates a session intent.
     */
    private fun createSessionIntent(context: Context) = Intent(context, SessionActivity::class.java).apply {
        setPackage(context.packageName)
        // These flags bring an existing SessionActivity forward instead of stacking a new
        // instance.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
    }

    /**
     * Creates a deep link builder that opens the session activity.
     */
    private fun createPendingIntentBuilder(context: Context): NavDeepLinkBuilder {
        return NavDeepLinkBuilder(context).setGraph(2131820546)
            .setDestination(2131362137).setComponentName(SessionActivity::class.java)
    }

    /**
     * Posts a notification with the given ID.
     */
    private fun postNotification(context: Context, id: Int, notification: Notification) = NotificationManagerCompat.from(context).run {
        Logger.logDebug("Notification ID: $id")
        // On API 33+ posting needs the runtime POST_NOTIFICATIONS grant. Without it the
        // notification is logged and dropped, and the caller is not told.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context.checkSelfPermission(
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Logger.logInfo("Notification permission not granted.")
            // This returns only from the run lambda, so notify below is skipped and nothing is
            // thrown.
            return@run
        }
        notify(id, notification)
    }

    /**
     * Cancels all notifications.
     */
    fun cancelAllNotifications(context: Context) = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).run {
        // When the counter is 0 the range is empty. The counter itself is not reset, so later
        // sweeps still cover old IDs.
        for (notificationId in 1..notificationIdCounter) cancel(notificationId)
        cancel(-32769)
        // Resetting the count makes the next summary start again from 1.
        chatCount = 0
    }

    /**
     * Cancels the service notification.
     */
    fun cancelServiceNotification(context: Context) = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).run {
        // -32768 is the ID updateSessionNotification posts the session notification under.
        cancel(-32768)
    }

    /**
     * Cancels the notification ux request notification.
     */
    fun cancelUxNotification(context: Context) = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).run {
        // -32770 is the ID of the full-screen UX request notification.
        cancel(-32770)
    }

    /**
     * clear the notification
     */
    fun clearNotifications(context: Context) {
        // SessionBinder calls this when a session reaches IDLE. It removes the session
        // notification, the chat notifications and summary, and the UX request notification.
        Logger.logDebug("clearing Notification")
        cancelServiceNotification(context)
        cancelAllNotifications(context)
        cancelUxNotification(context)
    }

    /**
     * Cancels the chat notification.
     */
    fun cancelChatNotifications(context: Context) = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).run {
        // This sweep removes the session notification, the chat messages and the UX request. It
        // leaves the summary -32769 in place and does not reset chatCount.
        cancel(-32768)
        for (notificationId in 1..notificationIdCounter) cancel(notificationId)
        cancel(-32770)
    }

    /**
     * Updates the session notification text for the current session state.
     *
     * @param context Application context.
     * @param data The current session model.
     */
    fun updateSessionNotificationForState(context: Context, data: RemoteControlSession?) {
        // This is the fallback text when the data is null, when no branch yields a string, or when
        // there is a single tool with no tool code.
        var contentText = context.getString(R.string.session_notification_text)

        // Build session notification content based on state
        data?.let {
            // The when yields a String?, and a null result falls through to the elvis default at
            // the end.
            contentText = when (data.sessionState) {
                // IDLE cancels the session notification and yields null. The elvis then supplies
                // the default text, and the call at the end still posts -32768.
                ToolState.IDLE -> NotificationManagerCompat.from(context).cancel(-32768)
                    .run { null }
                ToolState.SUSPEND -> context.getString(R.string.session_notification_inactive_text)
                ToolState.SETUP -> context.getString(R.string.session_notification_text)
                ToolState.CLEANUP -> context.getString(R.string.session_notification_cleanup_text)
                else -> if (data.tools.size > 1) {
                    context.getString(R.string.session_notification_text)
                } else {
                    // An empty tool list gives null here, so let is skipped and the default text
                    // is used.
                    val remoteControlTool = data.tools.firstOrNull()

                    remoteControlTool?.toolCode?.let { toolCode ->
                        when (toolCode.toInt()) {
                            -32767 -> {
                                (remoteControlTool as RemoteControlToolDataModel)
                                // The cast just above is unchecked. A tool of another type that
                                // carries this code throws ClassCastException. After the cast,
                                // priority decides between the remote-control text and the
                                // sensitive-app text.
                                if (ControlFlags.RC.isForPriority(remoteControlTool.priority)) {
                                    context.getString(R.string.session_notification_remote_control_text)
                                } else {
                                    context.getString(R.string.session_notification_sensitive_app_text)
                                }
                            }
                            -32758, -32761 ->
                                context.getString(R.string.session_notification_sensitive_app_arinfo)
                            -32762 ->
                                context.getString(R.string.assist_svc_desc_rc_features_inspector)
                            else -> context.getString(R.string.session_notification_text)
                        }
                    }
                }
            } ?: context.getString(R.string.session_notification_text)
        } ?: context.getString(R.string.session_notification_text)

        //update the notification with new content
        updateSessionNotification(
            context,
            contentText,
            createSessionIntent(context),
            null,
            false,
            false
        )
    }


    /**
     * This builds the session notification with the caller's intent. If isUxRequest is set, it
     * replaces the single UX request notification. It then posts the session notification unless
     * skipSessionNotification is set. SessionBinder.launchUx passes isUxRequest as true only when
     * the UX launch is not allowed, and updateSessionNotificationForState passes false for both
     * flags.
     */
    fun updateSessionNotification(context: Context, text: String, intent: Intent,
                                  options: Bundle?,
                                  isUxRequest: Boolean,
                                  skipSessionNotification: Boolean) {
        val notification = buildServiceNotification(context, text, intent,
            options, NotificationCompat.PRIORITY_DEFAULT)
        Logger.logDebug("updateSessionNotification uxRequest: $isUxRequest")
        if (isUxRequest) {
            // Cancelling first means at most one UX request notification is ever showing.
            NotificationManagerCompat.from(context).cancel(-32770)
            PendingIntent.getActivity(context, System.currentTimeMillis().toInt(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE, options).let { pendingIntent ->
                NotificationCompat.Builder(
                    context, "assist.ux.launch.channel"
                ).apply {
                    setSmallIcon(R.drawable.ic_status_notification)
                    setAutoCancel(true)
                    setContentText(text)
                    setContentTitle(context.getString(R.string.app_name_))
                    setPriority(NotificationCompat.PRIORITY_HIGH)
                    // The full-screen intent, together with high priority, can launch the request
                    // UI directly or show it as a heads-up notification. The same PendingIntent
                    // handles a normal tap.
                    setFullScreenIntent(pendingIntent, true)
                    setContentIntent(pendingIntent)
                    val uxNotification = build()
                    // This posts under the fixed ID that cancelUxNotification and the
                    // SessionBinder start methods clear.
                    postNotification(context, -32770, uxNotification)
                }
            }
        }
        if (!skipSessionNotification) {
            // This ID is shared with buildSessionNotification's usual slot, so each update
            // replaces the ongoing session notification.
            postNotification(context, -32768, notification)
        }
        Logger.logDebug("updateSessionNotification Returns")
    }

}
