/*
 * Carries an alert describing poor network conditions as two independent flags, low bitrate and
 * high latency. Each flag is written to JSON under its own key.
 */
package app.alert;

import com.google.gson.annotations.SerializedName;

public final class NetworkBandwidthSubOptimal extends AlertData {
    @SerializedName("lowBitrate")
    private final boolean lowBitrate;
    @SerializedName("highLatency")
    private final boolean highLatency;

    /**
     * The fields are primitives, so no null checks are needed.
     */
    public NetworkBandwidthSubOptimal(final boolean lowBitrate, final boolean highLatency) {
        super();

        this.lowBitrate = lowBitrate;
        this.highLatency = highLatency;
    }

    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof NetworkBandwidthSubOptimal)) return false;

        final NetworkBandwidthSubOptimal that = (NetworkBandwidthSubOptimal) o;
        if (lowBitrate != that.lowBitrate) return false;
        if (highLatency != that.highLatency) return false;
        return true;
    }

    public int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false. With both flags true, the
        // result is 31 * 1231 + 1231 = 39392.
        int result = Boolean.hashCode(lowBitrate);
        result = 31 * result + Boolean.hashCode(highLatency);
        return result;
    }

    public String toString() {
        return "AlertDataNetworkBandwidthSubOptimal(lowBitrate=" + this.lowBitrate + ", highLatency=" + this.highLatency + ")";
    }
}
