package com.lannotia.aplistener;

import android.app.Notification;
import android.content.Context;

import app.session3.NotificationHelper;

/**
 * The foreground state of ApListener while a session runs: the session's service notification.
 */
class ForegroundSession {
    static final int NOTIFICATION_ID = Short.MIN_VALUE;

    final Notification notification;
    private final Context context;

    ForegroundSession(Context context) {
        this.context = context;
        notification = NotificationHelper.INSTANCE.buildSessionNotification(context);
    }

    void stop() {
        NotificationHelper.INSTANCE.cancelServiceNotification(context);
    }
}
