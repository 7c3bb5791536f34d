package p1;

import android.app.ActivityManager;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import app.config.AppConfigManager;

/**
 * What decides whether an in-app toast may show.
 */
public final class ToastPolicy {

    private ToastPolicy() {
    }

    public static boolean isForeground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * The app's mode: AppConfigManager.restrictedMode (1) or unrestrictedMode (2).
     */
    public static int getDisplayMode(Context context) {
        return AppConfigManager.getRestrictionMode(context);
    }

    /**
     * The user has turned off this app's notifications.
     */
    public static boolean isSuppressed(Context context) {
        return !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
