package enrollment;

import android.content.Context;

import app.audit.store.EnrollmentData;
import app.auth2.EnrollmentManager;
import app.auth2.PreEnrollment;
import app.config.AppConfigManager;
import app.logging.Logger;
import app.net.StringUtils;

import com.lannotia.core.dao.ModuleType;

/**
 * Enrolls the device with the anchor named in its managed configuration: pre-enrollment gives the
 * anchor, the PIN and the enrollment id, enrollment proves the PIN and stores the home enrollment.
 */
public class EnrollmentInitiator {

    private static final int TIME_OUT_MILLIS = 120 * 1000;

    /**
     * True when the device ends enrolled; false when enrollment is off, no anchor is configured,
     * or the anchor refuses or cannot be reached.
     */
    public static boolean initiate(Context context) {
        AppConfigManager config = AppConfigManager.getInstance(context);
        String anchorUrl = config.getEnrollmentUrl();
        if (!config.isEnrollmentEnabled() || !StringUtils.hasText(anchorUrl)) {
            Logger.logInfo("Enrollment is not enabled or has no anchor url");
            return false;
        }
        ModuleType.ENROLLMENT.begin("Enrolling with " + anchorUrl).persist(context);
        EnrollmentData enrollmentData = new EnrollmentData(anchorUrl, "", "");
        // The device identity JSON holds the alternative identifiers, kept as the extras.
        String identities = config.getEnrollmentDeviceIdentityJson();
        if (StringUtils.hasText(identities)) {
            enrollmentData.setExtrasJson(identities);
        }
        try {
            enrollmentData = PreEnrollment.preEnroll(context, enrollmentData, config.getEnrollmentDeviceUdid());
        } catch (Exception e) {
            Logger.logInfo("Pre-enrollment failed", e.getMessage());
            ModuleType.ENROLLMENT.end("Pre-enrollment failed: " + e.getMessage()).persist(context);
            return false;
        }
        boolean enrolled = enrollmentData != null && EnrollmentManager.enroll(context, TIME_OUT_MILLIS, enrollmentData) != null;
        ModuleType.ENROLLMENT.end(enrolled ? "Enrolled with " + anchorUrl : "Enrollment failed").persist(context);
        return enrolled;
    }
}
