package com.lannotia.core.remotecontrol.knox;

import android.content.Context;
import android.graphics.Bitmap;

import com.samsung.android.knox.KnoxSdk;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Screen capture and input through Samsung Knox, usable once the Knox licence is active.
 */
public class KnoxRemoteControl {

    private static KnoxRemoteControl instance = null;
    private final Context context;

    private KnoxRemoteControl(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized KnoxRemoteControl getDefault(Context context) {
        if (instance == null) {
            instance = new KnoxRemoteControl(context);
        }
        return instance;
    }

    public boolean isKnoxCaptureAvailable() {
        return KnoxApiUtil.isKnoxSupported();
    }

    public boolean isKnoxInjectAvailable() {
        return KnoxApiUtil.isKnoxSupported();
    }

    public boolean isLicenseActivated() {
        return KnoxManager.getInstance(context).isActivated();
    }

    /**
     * Activates the licence if needed and waits up to timeoutMs for the answer; false when it is
     * refused or does not come in time.
     */
    public boolean authenticate(long timeoutMs) throws InterruptedException {
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicBoolean result = new AtomicBoolean(false);
        KnoxManager.getInstance(context).requestAuthentication(activated -> {
            result.set(activated);
            answered.countDown();
        });
        return answered.await(timeoutMs, TimeUnit.MILLISECONDS) && result.get();
    }

    /**
     * Null without an active licence.
     */
    public Bitmap capture(int width, int height, float rotationDegrees) {
        if (!isLicenseActivated()) {
            return null;
        }
        return KnoxSdk.captureScreen(width, height, rotationDegrees);
    }

    public void dispose() {
        synchronized (KnoxRemoteControl.class) {
            instance = null;
        }
    }
}
