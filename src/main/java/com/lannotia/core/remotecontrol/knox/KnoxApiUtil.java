package com.lannotia.core.remotecontrol.knox;

import com.samsung.android.knox.KnoxSdk;

/**
 * Tells whether the Samsung Knox SDK is on this device.
 */
public final class KnoxApiUtil {

    private KnoxApiUtil() {
    }

    public static boolean isKnoxSupported() {
        return KnoxSdk.isPresent();
    }
}
