package app.remotecontrol2;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

import app.auth.ConsentChoice;
import app.control.ControlFlags;
import app.device.DeviceExtensionProcessor;
import app.logging.Logger;
import app.remotecontrol.RemoteControlTool;
import app.remotecontrol.RemoteControlToolDataModel;
import app.tools.hub.SessionEvents;
import app.tools.hub.SignalTool;
import app.toolstate.ToolState;

import capability.CapabilityHandler;
import capture.ScreenCapture;

import com.lannotia.services.MediaProjectionService;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import permission.PermissionState;
import permission.PermissionType;

import streaming.StreamingState;

/**
 * The remote-control tool of a session (module -32767): it answers the console's capability
 * messages and device-extension requests, and asks the user for screen-share consent once its
 * data link is up.
 */
public final class RemoteControlToolSession extends SignalTool implements RemoteControlHost {
	/** The video encoding the console accepted; 5 until a capability with H264 (7) arrives. */
	private volatile byte encoding = 5;
	/** The features enabled in this session (ControlFlags masks); remote control itself from the start. */
	private volatile int features = ControlFlags.RC.getMask();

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
		ScreenCapture.instance.startCaptureConsent(this);
	}

	@Override
	public void onAccessibilityEnabled() {
		Logger.logDebug("onAccessibilityEnabled");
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
		MediaProjectionService.Companion.stopService2(getContext());
		return Unit.INSTANCE;
	}

	@Override
	public Object sessionResumed(Continuation<? super Unit> continuation) {
		Logger.logDebug("sessionResumed");
		return Unit.INSTANCE;
	}

	@Override
	public RemoteControlTool getToolDataModel() {
		return new RemoteControlToolDataModel(getState(), 0, StreamingState.IDLE, features, getState().isActive(), false);
	}
}
