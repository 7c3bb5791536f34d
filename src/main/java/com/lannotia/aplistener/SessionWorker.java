package com.lannotia.aplistener;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.logging.Logger;

import com.google.gson.Gson;

import app.connectivity.NetworkConfig;
import com.lannotia.services.ApService;

import java.util.concurrent.atomic.AtomicReference;

import app.net.StringUtils;

/**
 * Work Manager task that starts the session
 */
public class SessionWorker extends Worker {
	
	public SessionWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}
	
	@NonNull
	@Override
	public Result doWork() {
		final String sessionHandle = getInputData().getString("SESSION_HANDLE");
		final AtomicReference<Bundle> config = new AtomicReference<>(null);
		// Only a String value under this key is read. ApListener stores the config as JSON.
		final String connectConfigJson = getInputData().hasKeyWithValueOfType("APLISTENER_CONNECT_CONFIG", String.class) ?
				getInputData().getString("APLISTENER_CONNECT_CONFIG") : null;
		
		// Missing or empty JSON leaves the config null.
		if(StringUtils.isNotEmpty(connectConfigJson)){
			//its stored as json...de-serialise it here
			NetworkConfig connectConfig = new Gson().fromJson(connectConfigJson, NetworkConfig.class) ;
			if(connectConfig != null) {
				config.set(connectConfig.toBundle());
			}
		}
		
		// SessionStarter runs on its own thread. The worker reports success once the thread
		// starts, not when the session starts.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.logDebug("SCHEDULED WORK started");
				ApService.Companion.startSession(getApplicationContext(), sessionHandle, config.get());
			}
		});
		thread.start();
		
		return Result.success();
	}
	
}
