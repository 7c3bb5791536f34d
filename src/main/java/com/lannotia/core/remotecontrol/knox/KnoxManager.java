package com.lannotia.core.remotecontrol.knox;

import android.content.Context;

import app.logging.Logger;
import app.session2.SessionPreferences;

import com.samsung.android.knox.KnoxSdk;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Activates the Knox licence with the KLM key that the managed configuration stored
 * (SessionPreferences' registration id) and keeps whether it is active.
 */
public class KnoxManager {

    public interface ResultCallback {
        void onResult(boolean result);
    }

    private static KnoxManager instance = null;
    private final Context context;
    private final AtomicBoolean activated = new AtomicBoolean(false);

    private KnoxManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized KnoxManager getInstance(Context context) {
        if (instance == null) {
            instance = new KnoxManager(context);
        }
        return instance;
    }

    public boolean isActivated() {
        return activated.get();
    }

    /**
     * Knox can be used without asking the user: it is on the device and its licence is active.
     */
    public boolean isAvailable() {
        return KnoxApiUtil.isKnoxSupported() && isActivated();
    }

    /**
     * Answers true at once when the licence is active; otherwise asks the licence server and
     * answers with its result.
     */
    public void requestAuthentication(ResultCallback callback) {
        if (isActivated()) {
            callback.onResult(true);
            return;
        }
        String key = SessionPreferences.getInstance(context).getRegistrationId();
        KnoxSdk.activateLicense(context, key, (result, reason) -> {
            activated.set(result);
            Logger.logDebug("Knox licence activation:", result, reason);
            callback.onResult(result);
        });
    }
}
