/*
 * Runs the remote session as a foreground service. A start request carrying a session handle
 * passes from the companion's start functions through onStartCommand, which enters the foreground
 * and queues it on a background handler thread. processSessionHandle ignores a handle equal to the
 * stored one, records audit events and starts the connection. startConnection builds the overlay
 * windows on the main thread and connects through the SessionManager on a background coroutine.
 * The process-wide serviceRunning flag is set by startConnection and cleared by onRemoteEvent, and
 * stopServiceIfIdle tears down and stops the service only while the flag is clear.
 */
package com.lannotia.services

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Process
import android.telephony.PhoneStateListener
import android.telephony.SubscriptionManager
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import app.agent4.CoroutineContexts
import app.audit.store.ChatMessageData
import app.device.RadioInformation
import app.display.Screen
import app.inject.InjectMode
import app.logging.Logger
import app.net.AppUtil
import app.remotecontrol.RemoteControlSession
import app.session2.SessionPreferences
import app.session2.SessionStore
import app.session3.ApServiceStartArgs
import app.session3.NotificationHelper
import app.session3.SessionBinder
import app.session3.SessionEvents
import app.session3.SessionManager
import app.state.StringState
import app.ux.UxPhase
import app.ux.UxState
import app.zebra.ZebraReceiver
import com.lannotia.core.dao.AssistDatabase
import com.lannotia.core.dao.AuditSessionEvent
import com.lannotia.core.dao.AuditSessionEventData
import com.lannotia.core.listeners.PackageWatcher
import com.google.gson.Gson
import configuration.ConfigManager
import app.connectivity.NetworkConfig
import enrollment.EnrollmentValidator
import healthcheck.HealthCheckScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import overlay.FloatellaWindow
import overlay.HaloWindow
import streaming.CaptureMode
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Foreground service managing the remote assistance session lifecycle.
 *
 * Orchestrates sessions including connection management,
 * overlay UI (Floatella, Halo), and audit event logging.
 */
class ApService : LifecycleService(), SessionEvents {

    /**
     * The ordinal is sent as Message.what from onStartCommand and mapped back in ApServiceHandler,
     * so the entry order fixes the numbers: NO_EVENT 0, FCM_SESSION_EVENT 1, SESSION_EVENT 2.
     */
    enum class ApServiceEventType {
        NO_EVENT, FCM_SESSION_EVENT, SESSION_EVENT;

        companion object {
            /**
             * Anything past the last entry falls back to NO_EVENT: with three entries, 2 gives
             * SESSION_EVENT and 5 gives NO_EVENT.
             */
            fun fromOrdinal(ordinal: Int): ApServiceEventType {
                return if (ordinal >= entries.size) NO_EVENT else entries[ordinal]
            }
        }
    }

    /**
     * Handles queued start requests one message at a time on the HandlerThread made in onCreate,
     * so two requests never run processSessionHandle at the same time.
     */
    private inner class ApServiceHandler(looper: Looper) : Handler(looper) {
        init {
            Logger.logDebug("ApServiceHandler Created")
        }

        override fun handleMessage(msg: Message) {
            val event = ApServiceEventType.fromOrdinal(msg.what)
            val args = msg.obj as? ApServiceStartArgs
            Logger.logWarning("Service Handler $event")

            when (event) {
                // Both session event kinds take the same path, and a message without
                // ApServiceStartArgs or without a handle is dropped without stopping the service.
                ApServiceEventType.SESSION_EVENT, ApServiceEventType.FCM_SESSION_EVENT -> {
                    if (args != null) {
                        val handle = args.handle
                        if (handle != null) {
                            // runBlocking holds the handler thread until processSessionHandle
                            // returns, which keeps the compare-and-store of the handle serialized;
                            // the connection work itself is launched on Dispatchers.Default inside
                            // startConnection.
                            runBlocking { processSessionHandle(msg.arg1, handle, args.config) }
                        }
                    }
                }
                else -> super.handleMessage(msg)
            }
            super.handleMessage(msg)
        }
    }

    private var serviceHandler: ApServiceHandler? = null
    /**
     * Looper of the background HandlerThread, kept so onDestroy can quit it and end the thread.
     */
    private var looper: Looper? = null

    private val stackProxy = SessionManager(this)
    /**
     * Returned from onBind and handed to both overlay windows together with its sessionLiveData;
     * onSessionInfo pushes new session data into it.
     */
    private val binder = SessionBinder(stackProxy)

    /**
     * Created by initializeStack on the main thread, then disposed and set to null by
     * stopServiceIfIdle or onDestroy; both are null until a connection starts.
     */
    private var sessionController: FloatellaWindow? = null
    private var secondaryController: HaloWindow? = null
    private var sessionData = UxState(UxPhase.NONE, 0, 0L, Intent())

    private suspend fun processSessionHandle(startId: Int, handle: String, config: Bundle?) {
        Logger.logDebug("Session Handle $handle")
        // A handle equal to the stored one counts as a repeat and is ignored; it stops this start
        // id only when no connection is running, so a live session keeps going.
        if (SessionStore.INSTANCE.getSessionHandle(context) == handle) {
            Logger.logWarning("Session is already started. $handle")
            if (!serviceRunning.get()) stopSelf(startId)
            return
        }
        // The handle is stored before connecting, so later repeats are caught above and
        // resumePendingConnection can find it after a reboot.
        SessionStore.INSTANCE.setSessionHandle(context, handle)

        // Record audit event with anchor URL if available
        val enrollment = AssistDatabase.getInstance(applicationContext).getHomeEnrollment()
        // With no home enrollment the ENROLLMENT event is still posted, with an empty anchor URL.
        val anchorUrl = enrollment?.anchorUrl ?: ""
        AuditSessionEvent.ENROLLMENT.createEvent(anchorUrl, handle).post(context)
        AuditSessionEvent.SESSION_HANDLE.createEvent(handle, handle).post(context)
        startConnection(startId, handle, config)
    }

    /**
     * Runs on the handler thread. The overlay setup is posted to the main thread because
     * LiveData.observe must be called there. Configuration, inject mode and capture mode are
     * initialized in that order before connect is called last.
     */
    @SuppressLint("ForegroundServiceType")
    private suspend fun startConnection(startId: Int, handle: String, config: Bundle?) {
        Logger.logDebug("ApService startConnection")
        // Set first so that stopServiceIfIdle, reached from other start requests, leaves the
        // service alive while this connection is being made.
        serviceRunning.set(true)

        Handler(Looper.getMainLooper()).post { initializeStack() }

        CoroutineScope(Dispatchers.Default).launch(CoroutineContexts.named("ConnectionManager:Connect")) {
            try {
                ConfigManager.getInstance.init(applicationContext)
                InjectMode.detectAndSetMode(applicationContext)
                CaptureMode.initCaptureMode(applicationContext)
                val stubResult = ConfigManager.getInstance.stubResult
                val stub = stubResult.first as PackageInfo?
                Logger.logDebug("StubConnector: StubResult $stubResult, Stub: ${stub?.packageName}")
                Logger.logDebug("CaptureMode: ${CaptureMode.getDefaultModeOrNull()}")
                Logger.logDebug("InjectMode: ${InjectMode.getCurrentMode()}")
                stackProxy.connect(startId, handle, config)
            } catch (e: Exception) {
                Logger.logInfo("Service Connection Exception: ${e.message}")
                Logger.logException(e)
            } finally {
                Logger.logDebug("Service Connection Finished")
            }
        }
    }

    /**
     * Both windows share one LiveData and binder, so they show the same session state; the
     * database observer is bound to this service's lifecycle and ends when the service is
     * destroyed.
     */
    private fun initializeStack() {
        sessionController = FloatellaWindow(applicationContext, this, binder.sessionLiveData, binder)
        secondaryController = HaloWindow(applicationContext, this, binder.sessionLiveData, binder)

        AssistDatabase.getInstance(applicationContext).getCurrentSession().observe(this) {
            dispatchSessionData(it)
        }
    }

    /**
     * Each value the current-session observer delivers is passed to the session manager's audit
     * log.
     */
    private fun dispatchSessionData(event: AuditSessionEventData) {
        stackProxy.logAuditEvent(event)
    }

    override fun onUxRequest(uxType: Short, intent: Intent, message: String, animOptions: ActivityOptions?, showDialog: Boolean) {
        binder.launchUx(uxType, intent, message, animOptions, showDialog)
    }

    /**
     * Before initializeStack has run, both windows are null and this does nothing.
     */
    override fun onReset() {
        sessionController?.onOverlayPermissionGranted()
        secondaryController?.onOverlayPermissionGranted()
    }

    override fun onChatMessage(chatMessage: ChatMessageData) {
        NotificationHelper.showChatNotification(context, chatMessage)
    }

    override fun onSessionEnded() {
        Logger.logDebug("Stack Created")
    }

    /**
     * The running flag is cleared first because stopServiceIfIdle only disposes the overlays and
     * stops the service while it is false; the session manager is disposed after that.
     */
    override fun onRemoteEvent(startId: Int) {
        serviceRunning.set(false)
        stopForeground(STOP_FOREGROUND_REMOVE)
        NotificationHelper.cancelChatNotifications(context)
        stopServiceIfIdle(startId, "Stack Destroyed")
        stackProxy.dispose()
    }

    override fun onSessionInfo(sessionDataModel: RemoteControlSession) {
        binder.onSessionDataChanged(sessionDataModel)
    }

    /**
     * Does nothing but log while a connection is running. stopSelf(startId) stops the service only
     * if startId is the latest start id it received, so an older request cannot end a newer one.
     */
    fun stopServiceIfIdle(startId: Int, message: String) {
        Logger.logWarning("Service Stopped $message, ${serviceRunning.get()}")
        if (!serviceRunning.get()) {
            sessionController?.dispose()
            sessionController = null
            secondaryController?.dispose()
            secondaryController = null
            stopForeground(STOP_FOREGROUND_REMOVE)
            NotificationHelper.clearNotifications(applicationContext)
            stopSelf(startId)
        }
    }

    override fun getContext(): Context = applicationContext

    /**
     * LifecycleService.onBind is still called for its lifecycle dispatch, but its result is
     * replaced by the shared SessionBinder.
     */
    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // The service is what runs the sessions: it turns logging on (debug output as the stored
        // preference says), registers the screens that the session streams and controls, and
        // creates the notification channels before its first notification is built.
        Logger.configure(applicationContext, false)
        Screen.initDisplays(applicationContext)
        NotificationHelper.createNotificationChannels(applicationContext)
        Logger.logDebug("Service Created")

        // Start requests are handled on this background-priority thread instead of the main
        // thread.
        HandlerThread("ApServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND).apply {
            start()
            this@ApService.looper = looper
            serviceHandler = ApServiceHandler(looper)
        }

        StringState.setText(
            "${applicationContext.packageName}.permissions"
        )
        AppUtil.getInstance(applicationContext)
        PackageWatcher.loadInstalledPackagesAsync(applicationContext)

        // Register cellular state listener
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Below API 31, one deprecated listen call covers signal strength and service state. From
        // API 31, each non-null callback is registered on the default subscription with its own
        // single-thread executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            telephonyManager.listen(RadioInformation.phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS or PhoneStateListener.LISTEN_SERVICE_STATE)
        } else {
            val subMgr = telephonyManager.createForSubscriptionId(SubscriptionManager.getDefaultSubscriptionId())
            RadioInformation.serviceStateCallback?.let {
                subMgr.registerTelephonyCallback(Executors.newSingleThreadExecutor(), it as TelephonyCallback)
            }
            RadioInformation.signalStrengthCallback?.let {
                subMgr.registerTelephonyCallback(Executors.newSingleThreadExecutor(), it as TelephonyCallback)
            }
        }
    }

    /**
     * Releases what onCreate and startConnection set up: the handler thread, the package cache,
     * the configuration, the overlays and the notifications.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.logDebug("Service Destroyed")
        looper?.quit()
        PackageWatcher.clearPackageInfos()
        ConfigManager.getInstance.release(applicationContext)
        sessionController?.dispose()
        sessionController = null
        secondaryController?.dispose()
        secondaryController = null
        NotificationHelper.clearNotifications(applicationContext)
    }

    /**
     * Every path without an intent or an event ends in stopServiceIfIdle. A valid request is
     * promoted to the foreground before it is queued, since ContextCompat.startForegroundService
     * starts the service with a pending startForeground obligation.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val tag = "apservice.event.type"
        if (intent != null) {
            val event = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(tag, ApServiceEventType::class.java)
            } else {
                @Suppress("DEPRECATION") intent.getSerializableExtra(tag) as ApServiceEventType
            }
            if (event != null) {
                Logger.logWarning("Service Started $event")
                val handle = intent.getStringExtra("handle")
                val config = intent.getBundleExtra("apservice.connect.config")
                // The configuration is saved as JSON, with its timeout read from the bundle, so
                // resumePendingConnection can rebuild it as a bundle later.
                if (config != null) {
                    val connectConfig = NetworkConfig.from(config, config.getInt("timeout"))
                    val configJson = Gson().toJson(connectConfig)
                    Logger.logDebug("ConnectConfig", configJson)
                    SessionPreferences.getInstance(applicationContext).setConnectConfig(configJson)
                }
                // This must run soon after startForegroundService and before the work is queued.
                // The id -32768 is non-zero, which startForeground requires.
                // androidx.core 1.9 has no ServiceCompat.startForeground; the typed call exists from API 29.
                val notification = NotificationHelper.buildSessionNotification(applicationContext)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(Short.MIN_VALUE.toInt(), notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
                } else {
                    startForeground(Short.MIN_VALUE.toInt(), notification)
                }
                // The message carries the event ordinal in what, the start id in arg1, and the
                // handle and bundle in obj; without a handler the request falls through to
                // stopServiceIfIdle.
                serviceHandler?.obtainMessage()?.also { msg ->
                    msg.what = event.ordinal
                    msg.arg1 = startId
                    msg.obj = ApServiceStartArgs(handle, config)
                    serviceHandler?.sendMessage(msg)
                } ?: stopServiceIfIdle(startId, "event is not set")
            } else {
                stopServiceIfIdle(startId, "event is not set")
            }
        } else {
            stopServiceIfIdle(startId, "intent arg is not set")
        }
        return super.onStartCommand(intent, flags, startId)
    }

    companion object {
        /**
         * Process-wide and shared by every instance: true from startConnection until
         * onRemoteEvent, and read by isRunning and stopServiceIfIdle.
         */
        private val serviceRunning = AtomicBoolean(false)

        /**
         * The stored handle is cleared before startSession; otherwise processSessionHandle would
         * see it as equal to the stored one and ignore it. The saved JSON, if any, becomes the
         * connect bundle again.
         */
        fun resumePendingConnection(context: Context) {
            Logger.logDebug("Checking Pending Connection")
            SessionStore.INSTANCE.getSessionHandle(context)?.let { handle ->
                val configJson = SessionPreferences.getInstance(context).getConnectConfig()
                val config = configJson?.let {
                    Gson().fromJson(it, NetworkConfig::class.java)
                }?.toBundle()
                SessionStore.INSTANCE.clearSessionHandle(context)
                startSession(context, handle, config)
            } ?: Logger.logDebug("No pending connection")
        }

        fun handleBootEvent(context: Context) {
            Logger.logWarning("Boot Event")
            // The receiver is registered as not exported, so it gets only system broadcasts and
            // those from this app.
            if (AppUtil.isZebra() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Logger.logDebug("Registering MX Service Event Receiver")
                val filter = IntentFilter().apply {
                    addAction("com.symbol.mxmf.intent.MX_FRAMEWORK_SERVICE_IS_READY")
                }
                context.applicationContext.registerReceiver(ZebraReceiver.INSTANCE, filter, Context.RECEIVER_NOT_EXPORTED)
            }
            // Health check scheduling runs in the background, and resumePendingConnection does not
            // wait for it.
            CoroutineScope(Dispatchers.Default).launch(CoroutineContexts.named("Scheduling Health Check")) {
                val enrolled = EnrollmentValidator.isEnrollmentValid(context)
                HealthCheckScheduler.schedule(context, enrolled)
            }
            resumePendingConnection(context)
        }

        fun startFcmSession(context: Context, handle: String) {
            Logger.logDebug("FCM Session Handle $handle")
            startServiceWithEvent(context, ApServiceEventType.FCM_SESSION_EVENT, handle)
        }

        fun startSession(context: Context, handle: String, connectBundle: Bundle?) {
            Logger.logDebug("handle Session Handle $handle")
            startServiceWithEvent(context, ApServiceEventType.SESSION_EVENT, handle, connectBundle)
        }

        fun isRunning(): Boolean = serviceRunning.get()

        /**
         * The extra keys must match the ones onStartCommand reads; a null handle or bundle is
         * simply left out of the intent.
         */
        private fun startServiceWithEvent(context: Context, event: ApServiceEventType, handle: String? = null, connectBundle: Bundle? = null) {
            Logger.logDebug("Service Started $event")
            Intent(context, ApService::class.java).apply {
                putExtra("apservice.event.type", event)
                handle?.let { putExtra("handle", it) }
                connectBundle?.let { putExtra("apservice.connect.config", it) }
            }.let {
                ContextCompat.startForegroundService(context, it)
            }
        }
    }
}
