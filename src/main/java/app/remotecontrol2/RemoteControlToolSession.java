package app.remotecontrol2;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.view.Display;

import app.auth.ConsentChoice;
import app.bearer.BearerMessage;
import app.bearer.BearerMessageListener;
import app.control.ControlFlags;
import app.device.DeviceExtensionProcessor;
import app.device.TextRequest;
import app.logging.Logger;
import app.message.FrameAckMessages;
import app.message.MultiPartCodec;
import app.message.TwoPartCodec;
import app.message.VersionPacket;
import app.remotecontrol.RemoteControlTool;
import app.remotecontrol.RemoteControlToolDataModel;
import app.tools.hub.SessionEvents;
import app.tools.hub.SignalTool;
import app.toolstate.ToolState;

import accesscontrol.Listener;
import accesscontrol.StreamingApplicationController;

import capability.CapabilityHandler;
import capture.ScreenCapture;

import com.lannotia.services.MediaProjectionService;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import permission.PermissionState;
import permission.PermissionType;

import streaming.MediaEncoder;
import streaming.ScreenStreamer;
import streaming.StreamingState;

/**
 * The remote-control tool of a session (module -32767): it answers the console's capability
 * messages and device-extension requests, asks the user for screen-share consent once its data
 * link is up, and streams the screen once the capture is ready.
 */
public final class RemoteControlToolSession extends SignalTool implements RemoteControlHost, RemoteControlSession, MediaEncoder, Listener {
	/** The video encoding the console accepted; 5 until a capability with H264 (7) arrives. */
	private volatile byte encoding = 5;
	/** The features enabled in this session (ControlFlags masks); remote control itself from the start. */
	private volatile int features = ControlFlags.RC.getMask();
	private volatile ScreenStreamer streamer;
	/** The streaming block policy: pauses the stream while a blocked app or screen is in front. */
	private final StreamingApplicationController accessControl = new StreamingApplicationController(this, this);

	public RemoteControlToolSession(Context context, String sessionHandle, SessionEvents callback) {
		super(context, (short) -32767, sessionHandle, RemoteControlMessages.INSTANCE, callback);
		CapabilityHandler capability = new CapabilityHandler(this);
		for (Byte type : CapabilityHandler.Companion.getMessageCodes()) {
			registerMessageListener(type, capability);
		}
		DeviceExtensionProcessor deviceExtension = new DeviceExtensionProcessor(this);
		for (Byte type : DeviceExtensionProcessor.Companion.getMessageTypes()) {
			registerMessageListener(type, deviceExtension);
		}
		BearerMessageListener streaming = new BearerMessageListener() {
			@Override
			public Object onMessageReceived(byte type, BearerMessage message, Continuation<? super Unit> continuation) {
				if (type == RemoteControlMessages.SECURITY_POLICY) {
					accessControl.applyPolicyXml(((TextRequest) message).getText());
					return Unit.INSTANCE;
				}
				ScreenStreamer streamer = RemoteControlToolSession.this.streamer;
				if (streamer == null) {
					return Unit.INSTANCE;
				}
				switch (type) {
					case RemoteControlMessages.PAUSE_STREAMING:
						streamer.pauseStreamingByBearer((VersionPacket.VersionRequest) message);
						break;
					case RemoteControlMessages.RESUME_STREAMING:
						sendBearerMessage(streamer.resumeStreamingByBearer((TwoPartCodec.TwoPartMessage) message));
						break;
					case RemoteControlMessages.IMAGE_FRAME_ACK:
						streamer.processImageFrameAck((FrameAckMessages.ImageFramePostAck) message);
						break;
					case RemoteControlMessages.RESET_STREAMING_POST:
						streamer.resetStreamingByBearerPost((MultiPartCodec.BodyRequest) message);
						break;
					default:
						streamer.resetStreamingByBearerRequest((MultiPartCodec.MultiPartMessage) message);
				}
				return Unit.INSTANCE;
			}
		};
		for (byte type : new byte[]{RemoteControlMessages.PAUSE_STREAMING, RemoteControlMessages.RESUME_STREAMING,
				RemoteControlMessages.IMAGE_FRAME_ACK, RemoteControlMessages.RESET_STREAMING_POST, RemoteControlMessages.RESET_STREAMING_REQUEST, RemoteControlMessages.SECURITY_POLICY}) {
			registerMessageListener(type, streaming);
		}
	}

	/** Streams the screen once the capture is ready: after consent, or at once where no consent is asked. */
	private synchronized void startStreaming() {
		if (streamer == null) {
			streamer = new ScreenStreamer(this, this);
		}
		streamer.applyEncoding(encoding);
		streamer.start();
	}

	@Override
	public int getDisplayId() {
		return Display.DEFAULT_DISPLAY;
	}

	/** A pause holds while the block policy blocks the screen in front. */
	@Override
	public boolean canResume() {
		return accessControl.canResume();
	}

	/** The block policy's pause (its names are the reverse of what they do). */
	@Override
	public void onAccessGranted() {
		ScreenStreamer streamer = this.streamer;
		if (streamer != null) {
			streamer.pauseByAcl();
		}
	}

	/** The block policy's resume. */
	@Override
	public void onAccessRevoked() {
		ScreenStreamer streamer = this.streamer;
		if (streamer != null) {
			streamer.resumeByAcl();
		}
	}

	/** The user pauses (false) or resumes (true) the stream. */
	@Override
	public void controlStreaming(boolean enabled) {
		ScreenStreamer streamer = this.streamer;
		if (streamer == null) {
			return;
		}
		if (enabled) {
			streamer.resumeStreamingByUser();
		} else {
			streamer.pauseStreamingByUser();
		}
	}

	@Override
	public void applyEncoding(byte encoding) {
		Logger.logDebug("applyEncoding " + encoding);
		this.encoding = encoding;
	}

	@Override
	public ToolState getToolState() {
		return getState();
	}

	@Override
	public void notifyUxRequestAppLaunch(Intent intent, String message, ActivityOptions options) {
		notifyUxRequest(intent, message, options, false);
	}

	@Override
	public void onRemoteControlStateChanged() {
		onToolStateChanged(getState());
	}

	@Override
	public void onBearerLinkConnected() {
		Logger.logDebug("onBearerLinkConnected");
		if (!ScreenCapture.instance.startCaptureConsent(this)) {
			startStreaming();
		}
	}

	@Override
	public void onAccessibilityEnabled() {
		Logger.logDebug("onAccessibilityEnabled");
		accessControl.onAccessibilityEnabled();
	}

	@Override
	public void onToolFeatureRequestAcceptance(int featureId, ConsentChoice response, short moduleId) {
		Logger.logDebug("Tool Feature Request Acceptance for feature " + featureId + " and Response: " + response);
		if (response == ConsentChoice.Accept) {
			features |= featureId;
			onRemoteControlStateChanged();
		}
	}

	@Override
	public void onToolFeatureRevokeAcceptance(int featureId, ConsentChoice response, short moduleId) {
		Logger.logDebug("Tool Feature Revoke Acceptance for feature " + featureId + " and Response: " + response);
		if (response == ConsentChoice.Accept) {
			revokeFeature(featureId);
		}
	}

	@Override
	public void revokeFeature(int featureId) {
		features &= ~featureId;
		onRemoteControlStateChanged();
	}

	@Override
	public void sendPermissionConsent(byte consent) {
		Logger.logDebug("sendPermissionConsent ALERT: " + consent);
	}

	@Override
	public void sendPermissionConsentStatus(PermissionType permission, PermissionState status) {
		Logger.logDebug("sendPermissionConsentStatus PERMISSION: " + permission + " STATUS: " + status);
	}

	@Override
	public void sendPermissionStatus(PermissionType permission, PermissionState status) {
		Logger.logDebug("sendPermissionStatus PERMISSION: " + permission + " STATUS: " + status);
		if (permission == PermissionType.SCREEN_CAST && status == PermissionState.Granted) {
			startStreaming();
		}
	}

	/** The remote-control bearer has no disconnect message of its own: the link is ended here. */
	@Override
	public void sendDisconnectRequest() {
		terminateLinkUserRejected();
	}

	@Override
	public Object sessionSuspended(Continuation<? super Unit> continuation) {
		Logger.logDebug("sessionSuspended");
		return Unit.INSTANCE;
	}

	@Override
	public Object sessionReleased(Continuation<? super Unit> continuation) {
		Logger.logDebug("sessionReleased");
		// The screen is no longer shared once the tool is released.
		ScreenStreamer streamer = this.streamer;
		if (streamer != null) {
			streamer.stop();
		}
		MediaProjectionService.Companion.stopService(getContext());
		accessControl.unregister();
		return Unit.INSTANCE;
	}

	@Override
	public Object sessionResumed(Continuation<? super Unit> continuation) {
		Logger.logDebug("sessionResumed");
		return Unit.INSTANCE;
	}

	@Override
	public RemoteControlTool getToolDataModel() {
		return new RemoteControlToolDataModel(getState(), 0, streamer != null ? streamer.getStreamState() : StreamingState.IDLE, features, getState().isActive(), false);
	}
}
