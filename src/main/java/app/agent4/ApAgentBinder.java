package app.agent4;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;

import androidx.core.content.pm.PackageInfoCompat;

import app.logging.Logger;

/**
 * Binder that {@link com.lannotia.apagent.ApAgent} hands to its clients. Only sendRequest has a
 * client (ApAgentServiceManager.registerUsingConfigs); the other calls have none and answer null.
 */
public class ApAgentBinder extends ApAgentInterface.ApAgentStub {
	private final Context context;

	public ApAgentBinder(Context context) {
		this.context = context;
	}

	@Override
	public int getVersion() {
		try {
			return (int) PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	@Override
	public String getAgentName() {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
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
