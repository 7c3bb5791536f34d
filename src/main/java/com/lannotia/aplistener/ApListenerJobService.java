package com.lannotia.aplistener;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Bundle;
import android.os.PersistableBundle;

import app.logging.Logger;
import com.lannotia.services.ApService;

import enrollment.EnrollmentManager;

import model.EnrollmentInfo;

import task.pool.Task;
import task.pool.TaskManager;

/**
 * With a SESSION_HANDLE extra the job starts a session. Otherwise it only refreshes the
 * enrollment.
 */
public class ApListenerJobService extends JobService {

    /**
     * converts PersistableBundle to Bundle {@link PersistableBundle}
     * @param arg for PersistableBundle
     * @return Bundle instance
     */
    private Bundle toBundle(PersistableBundle arg){
        // A null input yields a null config for SessionStarter.
        if (arg == null)
            return null;

        Bundle res = new Bundle();
        Bundle networkConfig = new Bundle();

        // Only NetworkConfig and timeout are copied. Any other keys are dropped.
        if (arg.containsKey("NetworkConfig")) {
            PersistableBundle sub = arg.getPersistableBundle("NetworkConfig");

            int[] caps = sub.getIntArray("NetworkCapability");
            int[] transports = sub.getIntArray("TransportType");
            String specifier = sub.getString("NetworkSpecifier");

            networkConfig.putIntArray("NetworkCapability", caps);
            networkConfig.putIntArray("TransportType", transports);
            networkConfig.putString("NetworkSpecifier", specifier);

            res.putBundle("NetworkConfig", networkConfig);
        }

        // getInt gives 0 when "timeout" is absent.
        res.putInt("timeout", arg.getInt("timeout"));

        return res;
    }

    /* (non-Javadoc)
     * @see android.app.job.JobService#onStartJob(android.app.job.JobParameters)
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        Logger.logDebug("ON JOB STARTE");

        // Null extras or no handle mean an enrollment refresh only, and only when the device is
        // enrolled.
        if (params.getExtras() == null || !params.getExtras().containsKey("SESSION_HANDLE")) {
            TaskManager.getInstance("").submit(new Task() {
                @Override
                public void run() {
                    if (EnrollmentManager.getInstance(getApplicationContext()).getEnrollment().status == EnrollmentInfo.Status.Enrolled) {
                        EnrollmentManager.getInstance(getApplicationContext()).refresh();
                    }
                }
            });

            // true tells the scheduler the work continues in the background.
            return true;
        }

        // The connect config is optional and stays null when absent.
        PersistableBundle connectConfig = params.getExtras().containsKey("APLISTENER_CONNECT_CONFIG")
                ? params.getExtras().getPersistableBundle("APLISTENER_CONNECT_CONFIG") : null;

        final String sessionHandle = params.getExtras().getString("SESSION_HANDLE");
        final Bundle config = toBundle(connectConfig);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ApService.Companion.startSession(getApplicationContext(), sessionHandle, config);
            }
        });

        thread.start();

        return true;
    }

    /* (non-Javadoc)
     * @see android.app.job.JobService#onStopJob(android.app.job.JobParameters)
     */
    @Override
    public boolean onStopJob(JobParameters arg) {
        // false: the job is not rescheduled when stopped.
        return false;
    }

}
