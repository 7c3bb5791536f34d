/*
 * A WorkManager job that, on each run, first checks debug-log expiry and purges old recorded logs,
 * then reapplies the managed app restrictions to AppConfigManager, and only then checks
 * enrollment. When enrollment is valid, it records a healthy status, registers displays if none
 * exist, pushes device info synchronously and reports success. Otherwise it tries to start
 * enrollment and always asks WorkManager to retry. It records an unhealthy status only when
 * initiation returned true.
 */
package com.lannotia.enrollment.health;

import app.agent3.AnchorChannel;
import app.config.AppConfigManager;
import app.display.Screen;
import app.logging.Logger;
import app.logging.LogcatRecorder;
import app.session2.SessionPreferences;

import enrollment.EnrollmentInitiator;
import enrollment.EnrollmentState;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class EnrollmentHealthCheckWorker extends Worker {

    /**
     * Runs checkDebugExpiry only while debug logging is enabled and logs its result as a warning.
     */
    private void logDebugLogStatus(Context mContext) {
        if (SessionPreferences.getInstance(mContext).isDebugEnabled()) {
            Logger.logWarning("Resetting debug logs enabled: ", SessionPreferences.getInstance(mContext).checkDebugExpiry());
        }
    }

    /**
     * Runs on WorkManager's background thread, so the synchronous enrollment and device-info calls
     * below block only this job.
     */
    @Override
    public Result doWork() {
        Logger.logDebug("EnrollmentHealthCheckWorker.doWork() - Enter");

        logDebugLogStatus(getApplicationContext());
        LogcatRecorder.INSTANCE.purgeOldLogs(getApplicationContext());

        // The managed configuration is stored on every pass too; its SSL values only when it holds them.
        AppConfigManager config = AppConfigManager.getInstance(getApplicationContext());
        // Android returns an empty Bundle when no restrictions are set, so KlmKey may be null when
        // passed on.
        Bundle restrictions = getApplicationContext().getSystemService(RestrictionsManager.class).getApplicationRestrictions();
        config.applyDeviceConfig(restrictions);
        config.applyKlmKey(restrictions.getString("KlmKey"));
        config.applySslConfig(restrictions.containsKey("PinSelfSignedCerts") ? restrictions : null);

        // The configuration is applied before this check so that the enrollment call sees the
        // latest restrictions.
        if (AnchorChannel.INSTANCE.isEnrollmentValidSync(getApplicationContext())) {
            Logger.logDebug("EnrollmentHealthCheckWorker - Enrollment is valid.");
            EnrollmentState.setHealthStatus(getApplicationContext(), true);
            // The report carries the screen's size: the screens are registered here when no session service has done it.
            if (Screen.Companion.getAllDisplayDevices().isEmpty()) Screen.Companion.initDisplays(getApplicationContext());
            AnchorChannel.INSTANCE.updateDeviceInfoSync(getApplicationContext());
            return Result.success();
        }

        // Both failure paths return retry, so WorkManager runs this job again with its backoff;
        // the two paths differ only in the health flag and the log line.
        if (EnrollmentInitiator.initiate(getApplicationContext())) {
            EnrollmentState.setHealthStatus(getApplicationContext(), false);
            return Result.retry();
        }

        Logger.logDebug("EnrollmentHealthCheckWorker - Failed to initiate enrollment - Retrying Existing Health Worker.");
        return Result.retry();
    }

    public EnrollmentHealthCheckWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }
}
