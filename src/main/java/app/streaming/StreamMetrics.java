/*
 * Contract for recording sent and acknowledged stream messages, reading averaged rates and
 * latency, and notifying listeners of each event.
 */
package app.streaming;

public interface StreamMetrics {
    interface Listener {
        void onMessageSent();
        void onMessageAcknowledged();
    }

    void addListener(Listener listener);
    void reset();
    void recordSent(long timestamp, long size);
    void recordAcknowledged(long timestamp, long ackTime);
    double getFrameRate();
    double getThroughput();
    double getLatency();
    int getInFlightCount();
}
