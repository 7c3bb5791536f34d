/*
 * Starts license activation on a background thread, but only when KnoxApiUtil reports support and
 * KnoxManager reports the device is not yet activated. Any failure is logged rather than
 * propagated.
 */
package app.agent4;

import android.content.Context;

import app.logging.Logger;

import com.lannotia.core.remotecontrol.knox.KnoxApiUtil;
import com.lannotia.core.remotecontrol.knox.KnoxManager;
import com.lannotia.core.remotecontrol.knox.KnoxRemoteControl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class KnoxLicenseActivator {

	protected static void activateIfNeeded(final Context context) {
		if (KnoxApiUtil.isKnoxSupported()) {
			if (!KnoxManager.getInstance(context).isActivated()) {
				try {
					// Each call that passes both checks creates its own single-thread executor,
					// and the caller returns without waiting for authenticate to finish.
					ExecutorService executor = Executors.newSingleThreadExecutor();
					executor.submit(() -> activateLicense(context));
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		}
	}

	private static void activateLicense(Context context) {
		try {
			// The activation status read afterwards is only logged and is never returned to the
			// caller.
			KnoxRemoteControl.getDefault(context).authenticate(15000);
			Logger.logDebug("License activation status is ", KnoxManager.getInstance(context).isActivated());
		} catch (Exception e) {
			Logger.logInfo("Error while activating Knox License Activation.", e.getMessage());
			Logger.logException(e);
		}
	}
}
