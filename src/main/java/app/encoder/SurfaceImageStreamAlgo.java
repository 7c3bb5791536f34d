package app.encoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Size;
import android.view.Display;

import app.alert.DisplayCaptureAlert.DisplayCaptureAlertCode;
import app.display.Screen;
import app.message.FrameAckMessages;
import app.net.AppUtil;
import app.oem.OemException;
import app.remotecontrol2.RemoteControlHost;
import app.session2.SessionStore;
import capture.ScreenCapture;
import com.lannotia.core.remotecontrol.knox.KnoxRemoteControl;
import streaming.CaptureMode;
import streaming.StreamingState;

import java.io.ByteArrayOutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The image-frame source of the capture modes without a media projection (stub, Knox, signed):
 * each pull captures the screen through ScreenCapture and sends it as a JPEG image frame, while
 * fewer than MAX_PENDING frames wait for the console's acknowledgement.
 */
public final class SurfaceImageStreamAlgo implements VideoEncoder {
    private static final int MAX_PENDING = 2;
    private static final int JPEG_QUALITY = 50;

    private final RemoteControlHost rcContext;
    private final byte encoding;
    private final Set<Short> pending = ConcurrentHashMap.newKeySet();
    private volatile Size size;
    private volatile ReadyCallback readyCallback;

    public SurfaceImageStreamAlgo(RemoteControlHost rcContext, byte encoding) {
        this.rcContext = rcContext;
        this.encoding = encoding;
        prepare();
    }

    /** Sends the bitmap as a JPEG image frame and returns the frame's id. */
    static short sendFrame(RemoteControlHost rcContext, Bitmap bitmap, ReadyCallback callback) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
        FrameAckMessages.ImageFramePost frame = new FrameAckMessages.ImageFramePost(jpeg.toByteArray());
        rcContext.sendBearerMessage(frame);
        if (callback != null) {
            callback.onFrameReady(jpeg.toByteArray());
        }
        return frame.getId();
    }

    static boolean isStreaming(Context context) {
        return SessionStore.INSTANCE.getRcStreamingState(context) == StreamingState.STREAMING;
    }

    @Override
    public byte getColorFormat() {
        return encoding;
    }

    @Override
    public Size getSize() {
        return size;
    }

    @Override
    public long getFrameRate() {
        return 100;
    }

    @Override
    public int getPendingCount() throws OemException {
        Context context = rcContext.getContext();
        if (!isStreaming(context) || pending.size() >= MAX_PENDING) {
            return pending.size();
        }
        if (AppUtil.isScreenCaptureDisabled(context)) {
            throw new OemException(DisplayCaptureAlertCode.UEM_CAPTURE_DISABLED);
        }
        if (CaptureMode.Companion.getDefaultModeOrNull() == CaptureMode.CAPTURE_MODE_KNOX_API) {
            if (!KnoxRemoteControl.getDefault(context).isLicenseActivated()) {
                throw new OemException(DisplayCaptureAlertCode.SAMSUNG_KNOX_LICENSE_NOT_ACTIVATED);
            }
            if (!AppUtil.hasRemoteControlPermission(context)) {
                throw new OemException(DisplayCaptureAlertCode.SAMSUNG_KNOX_PERMISSION_NOT_GRANTED);
            }
        }
        Bitmap bitmap = ScreenCapture.captureBitmap(context, size.getWidth(), size.getHeight());
        if (bitmap != null) {
            pending.add(sendFrame(rcContext, bitmap, readyCallback));
            readyCallback = null;
        }
        return pending.size();
    }

    @Override
    public void ackFrame(FrameAckMessages.ImageFramePostAck ack) {
        pending.remove(ack.getRefId());
    }

    @Override
    public void captureFrame(ReadyCallback callback) {
        readyCallback = callback;
    }

    @Override
    public void stop() {
        pending.clear();
    }

    @Override
    public void flush() {
        pending.clear();
    }

    @Override
    public void pause() {
        prepare();
    }

    @Override
    public void prepare() {
        Point screen = Screen.Companion.findByDisplayId(Display.DEFAULT_DISPLAY).getScreenSize();
        size = new Size(screen.x, screen.y);
    }

    @Override
    public void onStreamingStateChanged() {
    }

    @Override
    public void dispose() {
        pending.clear();
        readyCallback = null;
    }
}
