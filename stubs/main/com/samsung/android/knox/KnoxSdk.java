package com.samsung.android.knox;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Stand-in for the Samsung Knox SDK and its licence server, neither of which can be had here.
 * It answers as a Samsung device that cannot get a licence: the SDK is there on Samsung devices,
 * every licence activation is refused, and the screen is never handed out.
 */
public final class KnoxSdk {

    public interface ActivationCallback {
        void onResult(boolean activated, String reason);
    }

    private KnoxSdk() {
    }

    public static boolean isPresent() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The licence server always refuses. */
    public static void activateLicense(Context context, String licenseKey, ActivationCallback callback) {
        callback.onResult(false, "Knox licence activation refused");
    }

    /** Only a licensed caller may capture, and no licence is ever granted. */
    public static Bitmap captureScreen(int width, int height, float rotationDegrees) {
        return null;
    }
}
