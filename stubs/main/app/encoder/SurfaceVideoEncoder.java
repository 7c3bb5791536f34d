package app.encoder;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Display;
import android.view.Surface;

import app.display.Screen;
import app.message.FrameAckMessages;
import app.remotecontrol2.RemoteControlHost;

/**
 * Stand-in for the device's hardware surface encoder (MediaCodec fed through EGL, the work of
 * SurfaceVideoEncoder2), which needs a GPU and a codec. Its surface is an ImageReader's, which the
 * media projection's virtual display draws into; each frame that reaches it while the stream is
 * on goes to the console as a JPEG image frame instead of a video frame.
 */
public final class SurfaceVideoEncoder implements VideoEncoder, SurfaceSource {
    private final RemoteControlHost rcContext;
    private final byte encoding;
    private final ImageReader reader;
    private SurfaceCallback callback;
    private volatile ReadyCallback readyCallback;

    public SurfaceVideoEncoder(RemoteControlHost rcContext, byte encoding) {
        this.rcContext = rcContext;
        this.encoding = encoding;
        Point size = Screen.Companion.findByDisplayId(Display.DEFAULT_DISPLAY).getScreenSize();
        reader = ImageReader.newInstance(size.x, size.y, PixelFormat.RGBA_8888, 2);
        reader.setOnImageAvailableListener(r -> onFrame(), new Handler(Looper.getMainLooper()));
    }

    private void onFrame() {
        Image image = reader.acquireNextImage();
        if (image == null) {
            return;
        }
        try {
            // The stream's state as StreamControl stores it, read at each frame.
            if (SurfaceImageStreamAlgo.isStreaming(rcContext.getContext())) {
                Image.Plane plane = image.getPlanes()[0];
                Bitmap bitmap = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), image.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(plane.getBuffer());
                SurfaceImageStreamAlgo.sendFrame(rcContext, Bitmap.createBitmap(bitmap, 0, 0, image.getWidth(), image.getHeight()), readyCallback);
                readyCallback = null;
            }
        } finally {
            image.close();
        }
    }

    @Override
    public Surface getSurface() {
        return reader.getSurface();
    }

    @Override
    public void setCallback(SurfaceCallback callback) {
        this.callback = callback;
        callback.onSurfaceCreated();
    }

    @Override
    public byte getColorFormat() {
        return encoding;
    }

    @Override
    public Size getSize() {
        return new Size(reader.getWidth(), reader.getHeight());
    }

    @Override
    public long getFrameRate() {
        return 100;
    }

    @Override
    public int getPendingCount() {
        return 0;
    }

    @Override
    public void ackFrame(FrameAckMessages.ImageFramePostAck ack) {
    }

    @Override
    public void captureFrame(ReadyCallback callback) {
        readyCallback = callback;
    }

    @Override
    public void stop() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void prepare() {
    }

    @Override
    public void onStreamingStateChanged() {
    }

    @Override
    public void dispose() {
        if (callback != null) {
            callback.onSurfaceReleasing();
        }
        reader.close();
    }
}
