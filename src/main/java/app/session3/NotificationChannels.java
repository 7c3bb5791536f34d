package app.session3;

import android.app.NotificationChannel;

public final class NotificationChannels {
    /**
     * NotificationChannel exists only from API 26.
     */
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
