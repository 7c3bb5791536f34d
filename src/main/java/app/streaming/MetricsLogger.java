/*
 * Listens to a StreamMetrics source. On acknowledgements it packs latency, frame rate and
 * throughput into a TimedCounterCodec, logs them and sends the message through the
 * RemoteControlHost.
 */
package app.streaming;

import app.logging.Logger;
import app.message.TimedCounterCodec;
import app.remotecontrol2.RemoteControlHost;

/**
 * Sends stream metrics to the console, at most once every {@code logIntervalMs} milliseconds.
 */
public class MetricsLogger implements StreamMetrics.Listener {
    private final StreamMetrics metrics;
    private final RemoteControlHost sender;

    private long logIntervalMs = 10000;
    private long lastLogTime = 0;

    public MetricsLogger(StreamMetrics metrics, RemoteControlHost sender) {
        this.metrics = metrics;
        // Registers at construction, so a new logger receives callbacks at once.
        metrics.addListener(this);
        this.sender = sender;
    }

    private void logMetrics() {
        TimedCounterCodec metricsMessage = new TimedCounterCodec();
        // Values are rounded: latency and throughput fill the two timestamp slots, and the frame
        // rate, cast to int, fills the counter.
        metricsMessage.setFirstTimestamp(Math.round(metrics.getLatency()));
        metricsMessage.setCounter((int) Math.round(metrics.getFrameRate()));
        metricsMessage.setSecondTimestamp(Math.round(metrics.getThroughput()));

        Logger.logDebug(
            "Sending StreamingMetrics to Console.",
            "Latency:",
            metricsMessage.getFirstTimestamp(), "ms,",
            "FPS:",
            metricsMessage.getCounter(), ",",
            "Throughput:",
            metricsMessage.getSecondTimestamp(), "kbps"
        );

        sender.sendBearerMessage(metricsMessage);
    }

    @Override
    public void onMessageSent() {
        return;
    }

    @Override
    public void onMessageAcknowledged() {
        long now = System.currentTimeMillis();
        // lastLogTime starts at 0, so the first acknowledgement always logs; after that more than
        // logIntervalMs must pass.
        if ((now - lastLogTime) > logIntervalMs || lastLogTime <= 0) {
            logMetrics();
            lastLogTime = now;
        }
    }
}
