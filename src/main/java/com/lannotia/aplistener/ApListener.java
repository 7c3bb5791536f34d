package com.lannotia.aplistener;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.lannotia.aplistener.overlay.RecordOverlayView;

import com.google.gson.Gson;

import app.logging.Logger;

import g2.SessionKeys;

import enrollment.EnrollmentManager;

import app.connectivity.NetworkConfig;
import model.EnrollmentInfo;

import app.session2.SessionPreferences;
import app.session2.SessionStore;
import app.zebra.ZebraReceiver;

import app.state.StringState;

import com.lannotia.core.dao.AuditSessionEvent;
import com.lannotia.core.listeners.PackageWatcher;
import com.lannotia.services.ApService;

import task.pool.Task;
import task.pool.TaskManager;

import app.net.AppUtil;
import app.net.SettingsCache;
import app.net.StringUtils;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Background Service to start/stop the foreground session.
 */
public class ApListener extends Service {

    /**
     * Non-null only while a session runs. Set in handleModeExtras and cleared in stopSession. Its
     * notification backs the foreground state.
     */
    ForegroundSession session = null;

    /**
     * Stops the ForegroundSession
     */
    private void stopSession() {
        // The notification is removed only when a session was running. Otherwise
        // stopForeground(false) leaves it in place.
        boolean stopForeground = false;
        if (session != null) {
            stopForeground = true;
            session.stop();
            session = null;
        }
        stopForeground(stopForeground);
    }

    /**
     * Analyzes intent extras and starts the ForegroundSession
     *
     * @param mode - APLISTENER_MODE extra value
     * @param arg  - bundle
     */
    private void handleModeExtras(StartMode mode, Bundle arg) {

        // Atomic holders let the anonymous Runnable read values that are assigned later in this
        // method.
        final AtomicReference<String> sessionHandle = new AtomicReference<>(null);
        final AtomicReference<Bundle> config = new AtomicReference<>(null);

        String connectConfigJson = "";

        // A non-DISASTER start clears the pending flag and persists the connect config as JSON, so
        // a later DISASTER start can restore it.
        if(mode != StartMode.DISASTER){

            SettingsCache.putBooleanPersisted(getApplicationContext(), SessionKeys.DISASTER_PENDING_KEY, false);
            sessionHandle.set(arg.getString("SESSION_HANDLE"));
            if(arg.containsKey("APLISTENER_CONNECT_CONFIG")){
                config.set(arg.getBundle("APLISTENER_CONNECT_CONFIG"));
                // Bundle.getInt returns 0 when "timeout" is absent.
                NetworkConfig connectConfig = NetworkConfig.from(config.get(), config.get().getInt("timeout"));
                connectConfigJson = new Gson().toJson(connectConfig);
                SessionPreferences.getInstance(getApplicationContext()).setConnectConfig(connectConfigJson);
            }

            AuditSessionEvent.ENROLLMENT.createEvent(EnrollmentManager.getInstance(getApplicationContext()).getEnrollment().enrollmentId, sessionHandle.get()).post(getApplicationContext());
            // Only the path part of the session handle URI is dispatched.
            AuditSessionEvent.SESSION_HANDLE.createEvent(Uri.parse(sessionHandle.get()).getPath(), sessionHandle.get()).post(getApplicationContext());
        }

        //on disaster restore the stored session
        if (mode == StartMode.DISASTER) {
            Logger.logDebug("Starting to recover the disaster after boot");
            sessionHandle.set(SessionStore.INSTANCE.getSessionHandle(getApplicationContext()));
            connectConfigJson = SessionPreferences.getInstance(getApplicationContext()).getConnectConfig();
            if(StringUtils.isNotEmpty(connectConfigJson)){
                //its stored as json...de-serialise it here
                NetworkConfig connectConfig = new Gson().fromJson(connectConfigJson, NetworkConfig.class) ;
                if(connectConfig != null) {
                    config.set(connectConfig.toBundle());
                }
            }

            // Marks the restored session as pending. The next non-DISASTER start clears the flag.
            SettingsCache.putBooleanPersisted(getApplicationContext(), SessionKeys.DISASTER_PENDING_KEY, true);
            // The receiver for the MX framework ready broadcast is registered only on MX devices.
            if (AppUtil.isZebra()) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.symbol.mxmf.intent.MX_FRAMEWORK_SERVICE_IS_READY");
                BroadcastReceiver receiver = ZebraReceiver.INSTANCE;
                registerReceiver(receiver, intentFilter, RECEIVER_NOT_EXPORTED);
            }

        } else if (mode == StartMode.TECHiNICIAN_INIT) {
            Logger.logInfo("Techinician Initiated connection");

        }

        // The session must exist before startForeground, because its notification is passed in.
        session = new ForegroundSession(getApplicationContext());

        startForeground(ForegroundSession.NOTIFICATION_ID, session.notification);

        Intent overlay = new Intent(getApplicationContext(), RecordOverlayView.class);
        startService(overlay);

        // From O onward the start is handed to WorkManager, with the config as a JSON string
        // because Data holds only simple types. Older versions start a thread and pass the Bundle
        // directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final Data.Builder builder = new Data.Builder().putString("SESSION_HANDLE", sessionHandle.get());

            // The config key is added only when non-empty. SessionWorker treats a missing key as
            // no config.
            if(StringUtils.isNotEmpty(connectConfigJson)){
                builder.putString("APLISTENER_CONNECT_CONFIG", connectConfigJson);
            }

            final WorkRequest control =
                    new OneTimeWorkRequest.Builder(SessionWorker.class)
                            .setInputData(builder.build())
                            .build();
            WorkManager.getInstance(getApplicationContext()).enqueue(control);
            Logger.logDebug("SCHEDULED WORK");
        }
        else {
            // SessionStarter runs off the main thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ApService.Companion.startSession(getApplicationContext(), sessionHandle.get(), config.get());
                }
            });
            thread.start();
        }
    }

    /**
     * Refreshes the enrollment information when the device is enrolled.
     * Submits a task to TaskRunner with empty label.
     * @param startId - int value
     */
    private void runUpdateInfo(final int startId) {
        // onComplete stops only this startId, so a newer start command keeps the service alive.
        TaskManager.getInstance("").submit(new Task() {
            @Override
            public void run() {
                try {
                    if (EnrollmentManager.getInstance(getApplicationContext()).getEnrollment().status == EnrollmentInfo.Status.Enrolled) {
                        EnrollmentManager.getInstance(getApplicationContext()).refresh();
                    }
                } finally {
                    onComplete();
                }
            }

            public void onComplete() {
                stopForeground(true);
                stopSelf(startId);
            }
        });
    }

    /**
     * Ordinals travel as intent extras, so reordering constants changes what sent values mean.
     */
    public enum StartMode {
        /**
         * Default value
         */
        NONE,
        /**
         * Technician initiated
         */
        TECHiNICIAN_INIT,
        /**
         * Usually system reboot or other large malfunction
         */
        DISASTER,
        /**
         * Refreshes the enrollment info
         */
        UPDATE_INFO;

        /**
         * Helper method
         *
         * @param ordinal - int value, index in StartMode
         * @return enum value - StartMode
         */
        public static StartMode fromOrdinal(int ordinal) {
            // An ordinal outside 0..3 throws ArrayIndexOutOfBoundsException.
            return StartMode.values()[ordinal];
        }
    }

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. The service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.logInfo("ApListener Service Created");

        // Permissions, config and logger are set up before StartupHelper.init.
        StringState.setText(getApplicationContext().getPackageName() + ".permissions");
        AppUtil.getInstance(getApplicationContext());
        Logger.configure(getApplicationContext(), false);

        PackageWatcher.INSTANCE.loadInstalledPackagesAsync(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo("onDestroy Called");
        stopSession();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        Logger.logDebug("TASK"+"APlisternstart "+startId);
        Logger.logInfo("Starting ApListener");

        if (intent != null) {
            if (intent.hasExtra("APLISTENER_MODE")) {
                // The NONE default applies only if the extra exists but is not an int.
                final int ordinal = intent.getIntExtra("APLISTENER_MODE", StartMode.NONE.ordinal());
                final StartMode mode = StartMode.fromOrdinal(ordinal);
                switch (mode) {
                    case NONE: {

                        // stopSelf() without a startId stops the service even if newer start
                        // commands are pending.
                        if (session != null) {
                            session.stop();
                            stopForeground(true);
                        }

                        stopSelf();

                        // Every path returns START_REDELIVER_INTENT, so after a kill the system
                        // redelivers the last intent.
                        return Service.START_REDELIVER_INTENT;
                    }
                    case DISASTER:
                    case TECHiNICIAN_INIT: {
                        handleModeExtras(mode, intent.getExtras());

                        return Service.START_REDELIVER_INTENT;
                    }
                    case UPDATE_INFO: {
                        runUpdateInfo(startId);
                        return Service.START_REDELIVER_INTENT;
                    }
                    default:
                        {
                            return Service.START_REDELIVER_INTENT;
                        }
                }
            }
            else if(intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.vmware.action.cleanup")) {
                // The cleanup action always removes the stored token.
                SettingsCache.removeBooleanPersisted(getApplicationContext(), "SESSION_TOKEN");
                // The service stops only when the stored handle equals EXPECTED_HANDLE, ignoring
                // case.
                String handle = SessionStore.INSTANCE.getSessionHandle(this.getApplicationContext());
                if((handle == null ? "" : handle).compareToIgnoreCase(SessionKeys.EXPECTED_HANDLE) == 0) {
                    stopSelf(startId);
                }
                return Service.START_REDELIVER_INTENT;
            }

            // An intent with neither a mode nor the cleanup action keeps the service running.
            return Service.START_REDELIVER_INTENT;

        } else {
            // no intent: stop the service
            stopForeground(true);
        }

        // Reached only when the intent is null.
        stopSelf(startId);

        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
