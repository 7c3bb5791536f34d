/*
 * Implements a SignalTool whose session is tied to a FileMgrListener. Either constructor passes
 * the same short tool id and the FileMgr singleton to the superclass, then stores a listener and
 * starts it at once. Most callbacks only log their arguments. dispose releases the listener, and
 * sessionReleased calls dispose, so releasing a session ends listening. sendDisconnectRequest
 * sends a new ServiceRecord over the bearer, and getToolDataModel reports the current state under
 * the same tool id.
 */
package tool.session;

import android.content.Context;
import android.content.Intent;

import app.auth.ConsentChoice;
import app.logging.Logger;
import app.remotecontrol.RemoteControlTool;
import app.tools.hub.SessionEvents;
import app.tools.hub.SignalTool;
import app.tools.hub.ToolHub;
import app.wire.ServiceFactory;

import kotlin.coroutines.Continuation;

import filemgr.FileMgr;
import filemgr.FileMgrListener;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import permission.PermissionState;
import permission.PermissionType;

/**
 * Handles creation and termination of a tool session
 */
public final class ToolSession extends SignalTool {
	/**
	 * Started in each constructor and released in dispose; no other method in this class touches
	 * it.
	 */
	private FileMgrListener listener;

	public ToolSession(Context context, String sessionHandle, SessionEvents callback) {
		// -32762 is also the id passed in getToolDataModel, so the two values must stay in step.
		super(context, (short) -32762, sessionHandle, FileMgr.getInstance(), callback);
		// These checks throw, naming the parameter, when an argument is null; they run after
		// super, so the superclass has already received the values.
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(sessionHandle, "sessionHandle");
		Intrinsics.checkNotNullParameter(callback, "callback");
		// The listener is given this session and started before the constructor returns, so it can
		// call back into an object whose constructor has not yet completed.
		this.listener = new FileMgrListener(this);
		this.listener.start();
	}

	/**
	 * Accepts an existing listener and ToolHub from the caller, whereas the other constructor
	 * builds the listener itself.
	 */
	public ToolSession(Context context, String sessionHandle, SessionEvents callback, FileMgrListener messageListener, ToolHub toolHub) {
		super(context, (short) -32762, sessionHandle, FileMgr.getInstance(), callback, toolHub);
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(sessionHandle, "sessionHandle");
		Intrinsics.checkNotNullParameter(callback, "callback");
		Intrinsics.checkNotNullParameter(messageListener, "messageListener");
		Intrinsics.checkNotNullParameter(toolHub, "toolHub");
		this.listener = messageListener;
		this.listener.start();
	}

	@Override
	public void dispose() {
		Logger.logDebug("dispose");
		this.listener.dispose();
	}

	@Override
	public void revokeFeature(int featureId) {
		Logger.logWarning("Tool Feature Revoke for feature " + featureId);
	}

	@Override
	public void sendPermissionConsentStatus(PermissionType permissionType, PermissionState permissionState) {
		Intrinsics.checkNotNullParameter(permissionType, "permission");
		Intrinsics.checkNotNullParameter(permissionState, "status");
		Logger.logDebug("sendPermissionConsentStatus PERMISSION: " + permissionType + " STATUS: " + permissionState);
	}

	@Override
	public void sendPermissionStatus(PermissionType permissionType, PermissionState permissionState) {
		Intrinsics.checkNotNullParameter(permissionType, "permission");
		Intrinsics.checkNotNullParameter(permissionState, "status");
		Logger.logDebug("sendPermissionStatus PERMISSION: " + permissionType + " STATUS: " + permissionState);
	}

	@Override
	public void onToolFeatureRequestAcceptance(int featureId, ConsentChoice consentChoice, short s) {
		Intrinsics.checkNotNullParameter(consentChoice, "response");
		Logger.logWarning("Tool Feature Request Acceptance for feature " + featureId + " and Response: " + consentChoice);
	}

	@Override
	public void onToolFeatureRevokeAcceptance(int featureId, ConsentChoice consentChoice, short s) {
		Intrinsics.checkNotNullParameter(consentChoice, "response");
		Logger.logWarning("Tool Feature Revoke Acceptance for feature " + featureId + " and Response: " + consentChoice);
	}

	@Override
	public void sendPermissionConsent(byte b) {
		Logger.logDebug("sendPermissionConsent ALERT: " + ((int) b));
	}

	public void startActivity(Intent intent) {
		Intrinsics.checkNotNullParameter(intent, "intent");
		Logger.logDebug("startActivity");
	}

	@Override
	public void onAccessibilityEnabled() {
		Logger.logDebug("onAccessibilityEnabled");
	}

	@Override
	public void onBearerLinkConnected() {
		Logger.logDebug("onBearerLinkConnected");
	}

	@Override
	public void sendDisconnectRequest() {
		// Disconnect is expressed as a new ServiceRecord sent through the superclass's bearer
		// channel.
		sendBearerMessage(new ServiceFactory.ServiceRecord());
	}

	@Override
	public Object sessionSuspended(Continuation<? super Unit> continuation) {
		Logger.logDebug("sessionSuspended");
		return Unit.INSTANCE;
	}

	@Override
	public Object sessionReleased(Continuation<? super Unit> continuation) {
		Logger.logDebug("sessionReleased");
		// dispose is the only cleanup step, so releasing the session ends the listener started in
		// the constructor.
		dispose();
		return Unit.INSTANCE;
	}

	@Override
	public Object sessionResumed(Continuation<? super Unit> continuation) {
		Logger.logDebug("sessionResumed");
		return Unit.INSTANCE;
	}

	@Override
	public RemoteControlTool getToolDataModel() {
		// Builds a new model on each call from the superclass state and the same -32762 id passed
		// to super.
		return new RemoteControlTool(getState(), (short) -32762);
	}
}
