package app.session3;

import android.telephony.TelephonyCallback;

public final class TelephonyCallbacks {
    /**
     * Unchecked cast: throws ClassCastException if thisRef is not a TelephonyCallback.
     */
    public static TelephonyCallback asTelephonyCallback(Object thisRef) {
        return (TelephonyCallback) thisRef;
    }
}
