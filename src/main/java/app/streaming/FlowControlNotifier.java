/*
 * Listens to a BitrateController's metrics and, when its reduced state changes, sends an alert
 * through the RemoteControlHost. Entering the reduced state sends a start message and keeps its
 * NetworkBandwidthSubOptimal payload; leaving it sends a stop message with that payload and clears
 * it. lastToggleTime limits how often toggles happen.
 */
package app.streaming;

import kotlin.jvm.internal.Intrinsics;

import app.alert.AlertData;
import app.alert.NetworkBandwidthSubOptimal;
import app.message.AlertPostCodec;
import app.remotecontrol2.RemoteControlHost;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class FlowControlNotifier implements StreamMetrics.Listener {
    private final BitrateController flowControl;
    private final RemoteControlHost rcContext;
    private NetworkBandwidthSubOptimal pendingPayload;
    private long lastToggleTime;
    private boolean active;

    public FlowControlNotifier(BitrateController streamFlowControl, RemoteControlHost rcContext) {
        Intrinsics.checkNotNullParameter(streamFlowControl, "streamFlowControl");
        Intrinsics.checkNotNullParameter(rcContext, "rcContext");
        flowControl = streamFlowControl;
        this.rcContext = rcContext;
        // Registers itself here, so constructing the notifier is enough to start receiving
        // callbacks.
        streamFlowControl.addListener(this);
    }

    private final void sendStopMessage() {
        // With no stored payload, no stop message is sent.
        if (pendingPayload != null) {
            AlertPostCodec.AlertPost msg = new AlertPostCodec.AlertPost();
            msg.setAlertCode((byte) 6);
            msg.setAlertType((byte) 42);
            msg.setMetaData((byte) 2);
            AlertData alertData = pendingPayload;
            Intrinsics.checkNotNull(alertData);
            String payload = alertData.toJson();
            Charset charset = StandardCharsets.UTF_8;
            Intrinsics.checkNotNullExpressionValue(charset, "UTF_8");
            byte[] bytes = payload.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            msg.setPayload(bytes);
            rcContext.sendBearerMessage(msg);
            pendingPayload = null;
        }
    }

    private final void sendStartMessage() {
        AlertPostCodec.AlertPost msg = new AlertPostCodec.AlertPost();
        msg.setAlertCode((byte) 5);
        msg.setAlertType((byte) 42);
        msg.setMetaData((byte) 2);
        // The second argument records whether the current average latency exceeds 400.
        NetworkBandwidthSubOptimal nbso = new NetworkBandwidthSubOptimal(true, flowControl.getLatency() > 400.0d);
        pendingPayload = nbso;
        Intrinsics.checkNotNull(nbso);
        String payload = nbso.toJson();
        Charset charset = StandardCharsets.UTF_8;
        Intrinsics.checkNotNullExpressionValue(charset, "UTF_8");
        byte[] bytes = payload.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        msg.setPayload(bytes);
        rcContext.sendBearerMessage(msg);
    }

    @Override
    public void onMessageSent() {
        // Only the first send sets this, to ten seconds ahead; with the one-second gap below, no
        // toggle can happen until eleven seconds after that send.
        if (lastToggleTime == 0) {
            lastToggleTime = System.currentTimeMillis() + 10000;
        }
    }

    @Override
    public void onMessageAcknowledged() {
        boolean toggleState = flowControl.isReduced();
        // Acts only when the state differs from the last one sent; if isReduced turns true and
        // over a second has passed since lastToggleTime, a start message goes out.
        if (toggleState != active && System.currentTimeMillis() > lastToggleTime + 1000) {
            active = toggleState;
            lastToggleTime = System.currentTimeMillis();
            if (toggleState) {
                sendStartMessage();
            } else {
                sendStopMessage();
            }
        }
    }
}
