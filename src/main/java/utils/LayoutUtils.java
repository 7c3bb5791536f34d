package utils;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

/**
 * Window parameters for an overlay drawn by a service over other apps.
 */
public class LayoutUtils {
    /** Gives the parameters the overlay window type (an application overlay from Android O on). */
    @SuppressWarnings("deprecation")
    public static WindowManager.LayoutParams apply(WindowManager.LayoutParams params, Context context) {
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        return params;
    }
}
