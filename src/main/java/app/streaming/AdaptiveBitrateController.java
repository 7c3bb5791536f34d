/*
 * Recommends a stream bitrate from the latency and in-flight count that StreamMetricsBase tracks.
 * recommendBitrate first asks canAdjustBitrate; adjustBitrate then halves or raises the rate and
 * clamps it to the range. Each actual change starts a five-second pause, and isReduced tells
 * whether the last recommendation was at or below initialBitrate.
 */
package app.streaming;

import app.logging.Logger;

public class AdaptiveBitrateController extends StreamMetricsBase implements BitrateController {
    private long lastAdjustTime = 0;

    protected int minBitrate = 414720;
    protected int maxBitrate = 1244160;
    /**
     * Needs minBitrate and maxBitrate declared above it; with the defaults it is 414720 + (int)
     * (829440 * 0.2) = 580608.
     */
    protected int initialBitrate = computeInitialBitrate(minBitrate, maxBitrate);
    protected boolean reduced = false;

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void setBitrateRange(int minimum, int maximum) {
        if (maximum < minimum) {
            throw new IllegalArgumentException("Maximum cannot be greater than Minimum.");
        }
        this.minBitrate = minimum;
        this.maxBitrate = maximum;
        int newInitialBitrate = computeInitialBitrate(minimum, maximum);
        if (newInitialBitrate != initialBitrate) {
            this.initialBitrate = newInitialBitrate;
        }
    }

    @Override
    public boolean isReduced() {
        return reduced;
    }

    @Override
    public int recommendBitrate(int currentBitrate) {
        if (!canAdjustBitrate()) {
            return currentBitrate;
        }
        int newBitrate = adjustBitrate(currentBitrate, Math.round(getLatency()), getInFlightCount());
        // Updated on every call that passes canAdjustBitrate, even when the rate stays the same.
        reduced = newBitrate <= initialBitrate;
        if (newBitrate != currentBitrate) {
            Logger.logDebug("Recommending new bitrate: ", newBitrate);
            lastAdjustTime = System.currentTimeMillis();
        }
        return newBitrate;
    }

    public int adjustBitrate(int currentBitrate, long latency, int inFlight) {
        int newBitrate = currentBitrate;
        // For example, 600000 with latency 100 and one message in flight becomes 750000, and
        // 1000000 becomes 1250000, clamped to maxBitrate. Halving 414720 gives 207360, which is
        // clamped back up to minBitrate.
        if (latency > 500 || inFlight > 5) {
            newBitrate = (int) ((double) currentBitrate * 0.5d + 0.5d);
        } else if (latency < 200 && inFlight <= 2) {
            newBitrate = (int) ((double) currentBitrate * 1.25d + 0.5d);
        }
        return Math.max(minBitrate, Math.min(maxBitrate, newBitrate));
    }

    public int computeInitialBitrate(int min, int max) {
        double offset = (double) (max - min) * 0.2d;
        return min + (int) offset;
    }

    public boolean canAdjustBitrate() {
        long now = System.currentTimeMillis();
        long sinceLastChange = now - lastAdjustTime;
        // lastAdjustTime starts at 0, so the first call passes; it also needs getAverageAckDelay,
        // which returns ackDelayAverage.size(), to be above zero.
        if (sinceLastChange < 5000) {
            return false;
        }
        return getAverageAckDelay() > 0;
    }
}
