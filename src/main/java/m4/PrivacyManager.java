package m4;

import android.content.Context;
import android.content.Intent;

/**
 * The authentication screen (PIN or privacy) that the session last asked the user for, kept so
 * that the older home can bring it back; null when the session asked for none.
 */
public class PrivacyManager {
    private static final PrivacyManager instance = new PrivacyManager();
    private volatile Intent pending;

    public static PrivacyManager o(Context context) {
        return instance;
    }

    public Intent n() {
        return pending;
    }

    public void setPending(Intent intent) {
        pending = intent;
    }
}
