package app.agent4;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import app.logging.Logger;

/**
 * Binder that {@link com.lannotia.apagent.ApAgent} hands to its clients: ApAgentServiceManager
 * registers through sendRequest, and the agent screen (ApAgentActivity) registers and reads the
 * registration status and name; the other calls answer null.
 */
public class ApAgentBinder extends ApAgentInterface.ApAgentStub {
	private final Context context;
	private volatile String registeredName = null;

	public ApAgentBinder(Context context) {
		this.context = context;
	}

	/** Registration status, as the agent screen (ApAgentActivity) reads it: -1 not registered, 2 registered. */
	@Override
	public int getVersion() {
		return registeredName == null ? -1 : 2;
	}

	/** The server named by the registration request. */
	@Override
	public String getAgentName() {
		return registeredName;
	}

	@Override
	public Bundle startSession(String first, String second, String third, Messenger messenger) {
		return null;
	}

	@Override
	public Bundle connectMessenger(Messenger messenger, int code) {
		return null;
	}

	@Override
	public Bundle disconnectMessenger(Messenger messenger) {
		return null;
	}

	/**
	 * Acknowledges the registration request with Received=true and activates the Knox licence
	 * when the device supports Knox and it is not active yet.
	 */
	@Override
	public Bundle sendRequest(String first, String second, String third, Bundle extras, Messenger replyTo) {
		Logger.logDebug("ApAgentBinder sendRequest:", first, second);
		registeredName = second;
		KnoxLicenseActivator.activateIfNeeded(context.getApplicationContext());
		Bundle result = new Bundle();
		result.putBoolean("Received", true);
		return result;
	}

	@Override
	public Bundle updateSession(Bundle extras, Messenger replyTo) {
		return null;
	}
}
