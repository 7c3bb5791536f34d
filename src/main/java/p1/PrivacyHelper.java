package p1;

import android.content.Context;

import app.config.AppConfigManager;

/**
 * Whether the privacy policy applies: it does unless the app runs unattended (unrestricted), where
 * the policy is skipped.
 */
public final class PrivacyHelper {

    private PrivacyHelper() {
    }

    public static boolean isPrivacyEnabled(Context context) {
        return !AppConfigManager.isUnrestricted(context);
    }
}
