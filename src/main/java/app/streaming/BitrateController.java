/*
 * Stream metrics plus controls for enabling, bounding and recommending a bitrate.
 */
package app.streaming;

public interface BitrateController extends StreamMetrics {
    boolean isEnabled();
    void setBitrateRange(int minimum, int maximum);
    boolean isReduced();
    int recommendBitrate(int currentBitrate);
}
