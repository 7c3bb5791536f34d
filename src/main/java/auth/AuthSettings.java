package auth;

import android.content.Context;

import app.config.AppConfigManager;

/**
 * The session authentication mode that the device reports to the server: the app's restriction
 * mode (AppConfigManager.restrictedMode, user consent, or unrestrictedMode, unattended).
 */
public class AuthSettings {

    private final Context context;

    private AuthSettings(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AuthSettings getInstance(Context context) {
        return new AuthSettings(context);
    }

    public static int getAuthModeId(Context context) {
        return AppConfigManager.getRestrictionMode(context);
    }

    public String getAuthMode() {
        return String.valueOf(getAuthModeId(context));
    }
}
