package m4;

import app.net.SettingsCache;

/**
 * The user's acceptance of the privacy policy and the PIN entered on the older PIN screen. The
 * acceptance is also put in SettingsCache under the key that app.auth.PrivacySettings reads.
 */
public class ConsentManager {
    private static volatile boolean consentGiven = false;
    private static volatile String pin = "";

    public static void setConsentGiven(boolean given) {
        consentGiven = given;
        SettingsCache.putBoolean("PRIVACY_POLICY_SHOWN", given);
    }

    public static boolean isConsentGiven() {
        return consentGiven;
    }

    public static void setPin(String value) {
        pin = value;
    }
}
