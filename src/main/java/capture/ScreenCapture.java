/*
 * Singleton that produces screen bitmaps for remote control and keeps the rotation setting they
 * need. captureBitmap picks a backend from the default capture mode: the config-manager frame
 * grab, with a rotated path for one device model, or the remote-control class, which receives the
 * static rotationDegrees. updateRotation must run before that second path for any compensation to
 * apply, since rotationDegrees stays 0 until then. isCaptureReady reports backend readiness, and
 * startCaptureConsent asks the host to launch the consent screen when no projection is running
 * yet.
 */
package capture;

import app.logging.Logger;

import app.remotecontrol2.RemoteControlHost;

import streaming.CaptureMode;

import kotlin.jvm.internal.Intrinsics;

import cast.ConfigManager;

import state.SharedState;

import com.lannotia.core.remotecontrol.knox.KnoxRemoteControl;
import com.lannotia.services.MediaProjectionService;
import com.lannotia.views.v2.ScreenShareConsent;

import kotlin.text.StringsKt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.SystemProperties;

public final class ScreenCapture {

    public static final ScreenCapture instance;

    public static final SharedState sharedState;

    /**
     * Last mode passed to updateRotation; starts as 5, a mode that keeps compensation off.
     */
    private static byte rotationMode;

    /**
     * Degrees handed to the remote-control capture; updateRotation only ever sets 0 or 180.
     */
    private static float rotationDegrees;

    private ScreenCapture() {
        super();
    }

    public static final Bitmap captureBitmap(Context mContext, int width, int height) {
        CaptureMode captureMode = CaptureMode.Companion.getDefaultModeOrNull();

        switch (captureMode) {
            case CAPTURE_MODE_STUB_API:
                // The Zebra WT6000 delivers the frame with swapped dimensions; rotate it back.
                if(StringsKt.equals(Build.MANUFACTURER, "zebra technologies", true)
                    && StringsKt.equals(Build.MODEL, "wt6000", true)) {
                    // Width and height are swapped in the request; the -90 degree turn below swaps
                    // the bitmap's sides again.
                    Bitmap capturedFrame = ConfigManager.shared.captureFrame(height, width).bitmap;
                    Bitmap rotatedFrame = null;
                    if(capturedFrame != null) {
                        Matrix matrix = new Matrix();
                        matrix.preRotate(-90.0f);
                        rotatedFrame = Bitmap.createBitmap(
                            capturedFrame,
                                0,
                                0,
                            capturedFrame.getWidth(),
                            capturedFrame.getHeight(),
                                matrix,
                                true);
                        // The unrotated source is recycled once the rotated copy exists; a null
                        // frame makes this path return null.
                        capturedFrame.recycle();
                    }
                    return rotatedFrame;
                }
                return ConfigManager.shared.captureFrame(width, height).bitmap;
            case CAPTURE_MODE_KNOX_API:
                // Uses the stored rotationDegrees, so the value from the latest updateRotation
                // call applies.
                return KnoxRemoteControl.getDefault(mContext).capture(width, height, rotationDegrees);
            // Any mode other than the two handled cases yields null instead of a bitmap.
            default:
                return null;
        }
    }

    private final boolean needsRotation(byte mode) {
        return mode == 5 || mode == 7;
    }

    public final boolean isCaptureReady(Context mContext) {
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        try {
            ConfigManager manager = ConfigManager.shared;
            // True only for a status code of 200 and a ready manager; any exception is logged and
            // read as not ready.
            return manager.status().code == 200 && manager.isReady();
        } catch (Exception ex) {
            Logger.logException(ex);
            return false;
        }
    }

    public final boolean startCaptureConsent(RemoteControlHost rcContext) {
        boolean value = false;

        Intrinsics.checkNotNullParameter(rcContext, "rcContext");

        Logger.logDebug("invokeCastInitCaptureifNeeded() - CaptureMode: " + CaptureMode.Companion.getDefaultModeOrNull());


        // Consent is requested only when the mode is allowed and no projection is active;
        // otherwise this returns false without launching anything.
        if(CaptureMode.Companion.isAllowedMode()
                && !MediaProjectionService.isProjectionActive()) {
            Intent intent = new Intent(rcContext.getContext(), ScreenShareConsent.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("module_id", (short)-32767);
            String appLabel = rcContext.getContext().getString(2132017506);
            Intrinsics.checkNotNullExpressionValue(appLabel, "getString(...)");
            // The host launches the consent activity in a new task with the string resource as
            // label; true then means a request was made, not that consent was given.
            rcContext.notifyUxRequestAppLaunch(intent, appLabel, null);

            value = true;
        }

        return value;
    }

    public final void updateRotation(byte mode) {
        rotationMode = mode;

        // A hardware rotation of 180 degrees is compensated unless the mode is 5 or 7.
        int hwRotation = SystemProperties.getInt("ro.sf.hwrotation", 0);
        boolean activeRotation = needsRotation(rotationMode);
        // Example: mode 3 with hwrotation 180 gives 180 degrees; mode 5 or 7, or any other
        // hwrotation such as 0 or 90, gives 0.
        rotationDegrees = activeRotation || hwRotation != 180 ? 0f : 180f;

        Logger.logDebug("System Property - ro.sf.hwrotation:", hwRotation);
        Logger.logDebug("Active Image Rotation Degrees:", rotationDegrees);
    }

    static {
        ScreenCapture sc = new ScreenCapture();
        instance = sc;

        sharedState = new SharedState();

        rotationMode = (byte)5;
    }

}
