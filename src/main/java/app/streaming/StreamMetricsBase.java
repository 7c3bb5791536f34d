/*
 * recordSent stores each message by timestamp and updates frame rate, throughput and size averages
 * from the gap since the previous send. recordAcknowledged matches an acknowledgement to that
 * timestamp and feeds the latency averages. Listeners such as FlowControlNotifier and
 * MetricsLogger are notified inside these synchronized methods.
 */
package app.streaming;

import app.logging.Logger;
import app.net.ExponentialMovingAverage;
import app.net.MovingAverage;
import app.net.SimpleMovingAverage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class tracks performance metrics for outgoing messages, such as latency.
 */
public class StreamMetricsBase implements StreamMetrics {
    /**
     * Messages awaiting acknowledgement, keyed by send timestamp, with their sizes; two sends with
     * the same timestamp share one entry.
     */
    private final HashMap<Long, Long> pendingMessages = new HashMap<>();

    private final MovingAverage frameRateAverage;
    private final MovingAverage throughputAverage;
    private final MovingAverage ackDelayAverage;
    private final MovingAverage latencyAverage;
    private final MovingAverage sentSizeAverage;

    private long lastSentTime = 0;
    private final List<Listener> listeners;

    public StreamMetricsBase() {
        frameRateAverage  = new SimpleMovingAverage(5);
        throughputAverage = new SimpleMovingAverage(5);
        ackDelayAverage   = new SimpleMovingAverage(5);
        latencyAverage    = new ExponentialMovingAverage(5, 0.3d);
        sentSizeAverage   = new SimpleMovingAverage(5);
        listeners = new ArrayList<>();
    }

    private void notifyAcknowledged() {
        for (Listener next : listeners) {
            next.onMessageAcknowledged();
        }
    }

    private void notifySent() {
        for (Listener next : listeners) {
            next.onMessageSent();
        }
    }

    @Override
    public double getThroughput() {
        return throughputAverage.getAverage();
    }

    @Override
    public void addListener(Listener listener) {
        // A listener already present, by equals, is not added again, so it is notified once per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized double getLatency() {
        return latencyAverage.getAverage();
    }

    @Override
    public synchronized void recordSent(long timestamp, long size) {
        // The first send after construction or reset only sets lastSentTime. For example, 1000
        // bytes sent 100 ms after the last send add 10 to frame rate and 8000 / 0.1 * 0.001 = 80
        // to throughput.
        if (lastSentTime != 0) {
            double timeDiff = (double) (timestamp - lastSentTime);
            frameRateAverage.add((double) 1000 / timeDiff);
            throughputAverage.add(((double) (8L * size) / (timeDiff * 0.001)) * 0.001);
        }

        pendingMessages.put(timestamp, size);
        sentSizeAverage.add(size);
        lastSentTime = timestamp;
        notifySent();
    }

    @Override
    public synchronized int getInFlightCount() {
        return pendingMessages.size();
    }

    @Override
    public synchronized void recordAcknowledged(long timestamp, long ackTime) {
        Logger.logDebug("StreamMetrics messageAcknowledged contains refId", pendingMessages.containsKey(timestamp));
        if (pendingMessages.containsKey(timestamp)) {
            pendingMessages.remove(timestamp);
            // Latency is ackTime minus the send timestamp; sent at 5000 and acknowledged at 5120
            // gives 120.
            double latency = (double) ackTime - (double) timestamp;
            ackDelayAverage.add(latency);
            latencyAverage.add(latency);
            notifyAcknowledged();
        } else {
            // Unknown or already acknowledged keys change no averages and notify no listeners.
            Logger.logError("Received stream message acknowledgement for unknown message key.");
        }
    }

    @Override
    public synchronized void reset() {
        // Listeners stay registered; clearing lastSentTime makes the next send start fresh.
        lastSentTime = 0;
        pendingMessages.clear();
        frameRateAverage.reset();
        throughputAverage.reset();
        ackDelayAverage.reset();
        latencyAverage.reset();
        sentSizeAverage.reset();
    }

    @Override
    public double getFrameRate() {
        return frameRateAverage.getAverage();
    }

    public synchronized int getAverageAckDelay() {
        // Returns ackDelayAverage.size() rather than getAverage(); canAdjustBitrate only tests
        // that it is positive.
        return ackDelayAverage.size();
    }
}
