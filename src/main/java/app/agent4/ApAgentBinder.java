package app.agent4;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import app.connectivity.NetworkConfig;
import app.logging.Logger;
import app.session2.SessionPreferences;

import com.google.gson.Gson;
import com.lannotia.services.ApService;

import configuration.ConfigManager;

import streaming.CaptureMode;

/**
 * Binder that {@link com.lannotia.apagent.ApAgent} hands to its clients: ApAgentServiceManager
 * registers through sendRequest, and the agent screen (ApAgentActivity) registers, reads the
 * registration status and name, asks the device's capability (connectMessenger) and sets the
 * network configuration of its sessions (updateSession); startSession starts a session.
 */
public class ApAgentBinder extends ApAgentInterface.ApAgentStub {
	private final Context context;
	private volatile String registeredName = null;
	private volatile Messenger messenger = null;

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

	/**
	 * Starts the session of the handle (first) as ApService.startSession starts it, on the network
	 * configuration that updateSession stored.
	 */
	@Override
	public Bundle startSession(String first, String second, String third, Messenger messenger) {
		Logger.logDebug("ApAgentBinder startSession:", first);
		String configJson = SessionPreferences.getInstance(context).getConnectConfig();
		NetworkConfig config = configJson == null ? null : new Gson().fromJson(configJson, NetworkConfig.class);
		ApService.Companion.startSession(context.getApplicationContext(), first, config == null ? null : config.toBundle());
		return received();
	}

	/**
	 * Keeps the messenger and answers the device's capability under "Capability": the code of the
	 * capture mode that ApService works out at a session start (CaptureMode).
	 */
	@Override
	public Bundle connectMessenger(Messenger messenger, int code) {
		this.messenger = messenger;
		ConfigManager.Companion.getGetInstance().init(context);
		CaptureMode.Companion.initCaptureMode(context);
		Bundle result = new Bundle();
		result.putInt("Capability", CaptureMode.Companion.getDefaultModeOrNull().getCode());
		return result;
	}

	/** Lets go of the messenger that connectMessenger kept. */
	@Override
	public Bundle disconnectMessenger(Messenger messenger) {
		this.messenger = null;
		return received();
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

	/**
	 * Stores the network configuration that sessions ask for, read as ApService reads its connect
	 * config; null clears it, so a session takes any network.
	 */
	@Override
	public Bundle updateSession(Bundle extras, Messenger replyTo) {
		NetworkConfig config = NetworkConfig.from(extras, extras == null ? 0 : extras.getInt("timeout"));
		SessionPreferences.getInstance(context).setConnectConfig(config == null ? null : new Gson().toJson(config));
		return received();
	}

	private static Bundle received() {
		Bundle result = new Bundle();
		result.putBoolean("Received", true);
		return result;
	}
}
