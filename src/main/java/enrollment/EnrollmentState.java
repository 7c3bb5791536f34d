package enrollment;

import android.content.Context;

/**
 * Keeps the outcome of the last enrollment health check.
 */
public class EnrollmentState {

    public static void setHealthStatus(Context context, boolean healthy) {
        context.getSharedPreferences("enrollment.state", Context.MODE_PRIVATE).edit()
                .putBoolean("health.status", healthy).apply();
    }
}
