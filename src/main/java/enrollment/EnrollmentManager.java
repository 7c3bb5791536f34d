package enrollment;

import android.content.Context;

import app.audit.store.EnrollmentData;
import app.logging.Logger;
import com.lannotia.core.dao.AssistDatabase;
import model.EnrollmentInfo;

/**
 * The home enrollment for the older screens and services: read from the stored home enrollment,
 * and refreshed as the health check does (checked with the anchor, enrolled again when refused).
 */
public class EnrollmentManager {
    private static EnrollmentManager instance;
    private final Context context;

    private EnrollmentManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized EnrollmentManager getInstance(Context context) {
        if (instance == null) {
            instance = new EnrollmentManager(context);
        }
        return instance;
    }

    public EnrollmentInfo getEnrollment() {
        EnrollmentInfo info = new EnrollmentInfo();
        try {
            EnrollmentData data = AssistDatabase.Companion.getInstance(context).getHomeEnrollmentAsync().get();
            if (data != null) {
                info.status = EnrollmentInfo.Status.Enrolled;
                info.enrollmentId = data.getEnrollId();
                info.serverUrl = data.getAnchorUrl();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return info;
    }

    public void refresh() {
        if (EnrollmentValidator.isEnrollmentValid(context)) {
            EnrollmentState.setHealthStatus(context, true);
        } else if (EnrollmentInitiator.initiate(context)) {
            EnrollmentState.setHealthStatus(context, false);
        }
    }
}
