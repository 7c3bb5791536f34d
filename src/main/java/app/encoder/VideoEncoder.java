package app.encoder;

import android.util.Size;

import app.message.FrameAckMessages;
import app.oem.OemException;

/**
 * A frame source of the screen streamer: it turns the captured screen into frames and sends them
 * over the tool's bearer.
 */
public interface VideoEncoder {
    /** The encoding (5 or 7) it was built for. */
    byte getColorFormat();

    /** The size of the frames it sends; null until it knows. */
    Size getSize();

    /** The pause between two frame pulls, in milliseconds. */
    long getFrameRate();

    /** Sends a frame when one is due and returns the number of frames not yet acknowledged. */
    int getPendingCount() throws OemException;

    void ackFrame(FrameAckMessages.ImageFramePostAck ack);

    void captureFrame(ReadyCallback callback);

    /** Starts over with a full frame. */
    void stop();

    void flush();

    void pause();

    void prepare();

    void onStreamingStateChanged();

    void dispose();

    interface ReadyCallback {
        void onFrameReady(byte[] frame);
    }
}
