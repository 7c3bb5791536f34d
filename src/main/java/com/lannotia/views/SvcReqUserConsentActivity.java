/*
 * Shows a consent prompt for a service request or a launcher request, reports the user's choice
 * through the inherited sendResult, and then closes. onCreate picks the layout and registers a
 * screen-state receiver and a SettingsCache listener, which onDestroy removes again. onResume
 * fills in the prompt text for the current session and tool, and raises the "UserConsent" flag.
 * onUserLeaveHint lowers that flag and onDestroy removes it. The prompt also closes itself with
 * ConsentChoice.None when the tool or session ends, or when it is left while the device is
 * unlocked and awake.
 */
package com.lannotia.views;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.errors.ModuleNames;

import com.lanrilor.rm.agent.R;

import app.logging.Logger;

import g2.SessionKeys;

import app.state.StringState;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.auth.ConsentChoice;

import o8.UiString;

import app.toolstate.ToolState;

import app.net.SettingsCache;

public class SvcReqUserConsentActivity extends SessionActivity
{

	/**
	 * Set by ScreenStateReceiver and read in onStop, so that a stop caused by the screen turning
	 * off or by shutdown does not dismiss the prompt.
	 */
	AtomicBoolean screenOffOrShutdown = new AtomicBoolean(false);
	ScreenStateReceiver screenStateReceiver;
	/**
	 * Set only by onUserLeaveHint; onPause uses it to tell a user-initiated exit from other
	 * pauses.
	 */
	private boolean userLeftApp = false;
	private SessionMessageHandler sessionMessageHandler;
	String sessionTypeLabel;

	/**
	 * Reacts to the three actions registered in onCreate: screen off and shutdown set the flag,
	 * and screen on clears it.
	 */
	private class ScreenStateReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
	    	if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF))
	    	{
	            screenOffOrShutdown.set(true);
	    	}
	    	if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SHUTDOWN))
	    	{
	            screenOffOrShutdown.set(true);
	    	}
	    	if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON))
	    	{
                screenOffOrShutdown.set(false);
	    	}
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only service requests and launcher consents show this screen
		if(sessionState != null && !sessionState.isServiceRequest() && !sessionState.isLauncher()){
			finish();
		}
		setContentView(R.layout.activity_svc_req_user_consent);
		if (sessionState.isServiceRequest())
		{
			sessionTypeLabel = ModuleNames.getDisplayName(toolState);
			switch (toolState) {
				case -32767: // remote control
				default:
					sessionTypeLabel = "Remote Session"; //$NON-NLS-1$
					break;
				case -32762: // file manager
					sessionTypeLabel = "File Manager"; //$NON-NLS-1$
					break;
				case -32761: // command line
					sessionTypeLabel = "Command Line"; //$NON-NLS-1$
					break;
			}
		}
    	// Registered here and unregistered in onDestroy; the filter holds exactly the actions the
    	// receiver checks.
    	screenStateReceiver = new ScreenStateReceiver();
    	IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    	intentFilter.addAction(Intent.ACTION_SHUTDOWN);
    	intentFilter.addAction(Intent.ACTION_SCREEN_ON);
    	registerReceiver(screenStateReceiver, intentFilter);
		
		sessionMessageHandler = new SessionMessageHandler();
		// Changes to these keys reach SessionMessageHandler.onSet: the suspend flag, the
		// tool-state prefix and the session exit key.
		ArrayList<String> intents = new ArrayList<String>();
		intents.add("SESSION_SUSPENDED"); //$NON-NLS-1$
		intents.add("ToolState:"); //$NON-NLS-1$
		intents.add(SessionKeys.SESSION_EXIT_KEY);			
		SettingsCache.addListener(sessionMessageHandler, intents);
		
		// These captions are set once here; onResume may replace them with No and Yes for a revoke
		// question.
		Button decline = (Button) findViewById(R.id.buttonDecline);
		decline.setText(UiString.DENY.resolve(getApplicationContext()));

		Button accept = (Button) findViewById(R.id.buttonAccept);
		accept.setText(UiString.CLI_ALLOW.resolve(getApplicationContext()));
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		Intent closeTrapsIntent = new Intent("lannotia.activityIntent.END_EXIT"); //$NON-NLS-1$
		closeTrapsIntent.setPackage(getPackageName());
       	// The end-exit broadcast is limited to this package and to receivers holding the
       	// permission named by StringState.getText().
       	sendBroadcast(closeTrapsIntent, StringState.getText());
		Logger.logDebug("STUb onActivity Destroy"); //$NON-NLS-1$
		unregisterReceiver(screenStateReceiver);
		SettingsCache
				.removeListener(sessionMessageHandler, null);
		// Clears the flag that onResume sets and onUserLeaveHint lowers.
		SettingsCache.removeBoolean("UserConsent"); //$NON-NLS-1$
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// For a service request, the receiver held so far is sent Discard first. After that it is
		// either replaced by the one in the new intent, or the screen closes if the tool
		// disconnected.
		if(sessionState.isServiceRequest())
		{	
			Bundle bundle = new Bundle();
			resultReceiver.send(ConsentChoice.Discard.ordinal(), bundle);
			// Close when the tool was disconnected
			if(intent.hasExtra("ToolDisconnect:")) //$NON-NLS-1$
			{
				finish();
				return;
			}
		}
		resultReceiver = (ResultReceiver) intent.getParcelableExtra("RESULT_RECEIVER"); //$NON-NLS-1$
	}
	
	/**
	 * Deny sends an empty bundle and accept sends null; both report before closing the screen.
	 */
	public void denyClicked(View view)
	{
		Bundle bundle = new Bundle();
		sendResult(ConsentChoice.Deny.ordinal(), bundle);
		finish();
	}

	public void acceptClicked(View view)
	{
		sendResult(ConsentChoice.Accept.ordinal(), null);
		finish();
	}


	@Override
	public void onBackPressed()
	{
		// Back navigation is disabled on this screen
		return;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Closes only when the user left on purpose (userLeftApp), the device is unlocked, the
		// request is not a launcher one and carrier support is off; for example, pressing Home on
		// an unlocked phone during a service request ends the prompt.
		if (!sessionState.isLauncher() && !SettingsCache.getBoolean(this,
				"CARRIER_SUPPORT", Boolean.FALSE) && !isDeviceLocked() && userLeftApp) //$NON-NLS-1$
		{
			finish();
		}
	}

	private boolean isDeviceLocked() {
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.isDeviceLocked();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// For a service request the text stays empty when the tool state matches none of the three
		// cases. For a launcher request it stays empty on the default branch, or when SS or SR has
		// no pending consent.
		String message = ""; //$NON-NLS-1$
		if (sessionState.isServiceRequest())
		{
			switch (toolState) {
				case -32767: // remote control
					message = UiString.RC_AUTHENTICATION_TEXT.resolve(getApplicationContext());
					break;
				case -32762: // file manager
					message = UiString.FM_AUTHENTICATION_TEXT.resolve(getApplicationContext());
					break;
				case -32761: // command line
					message = UiString.CLI_AUTHENTICATION_TEXT.resolve(getApplicationContext());
					break;
			}
			((TextView) findViewById(R.id.launcher_svc_req_user_consent_text))
					.setText(message);
		}
		if (sessionState.isLauncher())
		{
			switch(serviceType)
			{
				case SS:
					if(consentPending)
					{
					  message = UiString.SVC_REQ_SS_CONSENT_TEXT.resolve(getApplicationContext());
					}
					break;
				case SR:
					if(consentPending)
					{
					  message = UiString.SVC_REQ_SR_CONSENT_TEXT.resolve(getApplicationContext());
					}
					break;	
				// Without a pending consent the XRC prompt asks whether to revoke the Remote
				// Control feature, so the buttons become No and Yes instead of the deny and allow
				// captions.
				case XRC:
					if (consentPending)
					{
						message = UiString.LAUNCHER_SVC_REQ_USER_CONSENT_TEXT.resolve(getApplicationContext());
					}
					else
					{
						message = String.format(UiString.LAUNCHER_FEATURE_REVOKE_USER_CONSENT_TEXT.resolve(getApplicationContext()), "Remote Control"); //$NON-NLS-1$
						
						Button decline = (Button) findViewById(R.id.buttonDecline);
						decline.setText(UiString.NO.resolve(getApplicationContext()));

						Button accept = (Button) findViewById(R.id.buttonAccept);
						accept.setText(UiString.YES.resolve(getApplicationContext()));
					}
					break;
				default:
					break;
			}
			((TextView) findViewById(R.id.launcher_svc_req_user_consent_text))
					.setText(message);
		}
		// Marks the prompt as shown; onUserLeaveHint sets it false and onDestroy removes it.
		SettingsCache.putBoolean("UserConsent", Boolean.TRUE); //$NON-NLS-1$
	}

	private class SessionMessageHandler implements SettingsCache.ChangeListener
	{
		@Override
		public void onUnset(String eventId) {
		}

		@Override
		public void onSet(String message)
		{
			// Only this activity's own key counts, i.e. "ToolState:" followed by its tool state
			// number. Reaching CLEANUP or IDLE answers with None and closes the prompt. Because
			// the default is the IDLE ordinal, a missing value also closes it.
			if (message.equalsIgnoreCase("ToolState:" //$NON-NLS-1$
					+ (int) toolState))
			{
				if (ToolState.fromOrdinal(SettingsCache.getInt(message, ToolState.IDLE.ordinal())) == 
						 ToolState.CLEANUP
						|| ToolState.fromOrdinal(SettingsCache.getInt(message, ToolState.IDLE.ordinal())) == ToolState.IDLE)
				{
					sendResult(ConsentChoice.None.ordinal(), null);
					finish();
				}
			}
			if (message.equalsIgnoreCase(SessionKeys.SESSION_EXIT_KEY))
			{
				// The default of -1 matches no enum ordinal, so a missing exit value never closes
				// the prompt; only CLEANUP or SUSPEND do.
				if (SettingsCache.getInt(message, -1).intValue() == 
						ToolState.CLEANUP.ordinal()
						|| SettingsCache.getInt(message, -1).intValue() == 
						ToolState.SUSPEND.ordinal())
				{
					sendResult(ConsentChoice.None.ordinal(), new Bundle());
					finish();
				}
			}
			// The key change alone is not enough; the stored flag must also be true, so clearing
			// the suspend flag leaves the prompt open.
			if (message.equalsIgnoreCase("SESSION_SUSPENDED")) //$NON-NLS-1$
			{
				if (SettingsCache.getBoolean(getApplicationContext(), "SESSION_SUSPENDED", false)) //$NON-NLS-1$
				{
					sendResult(ConsentChoice.None.ordinal(), new Bundle());
					finish();
				}
			}

		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The prompt stays open across the stop if any one of these holds: a locked device, the
		// screen off or shutdown, an active session, a launcher request, or carrier support.
		// Otherwise the request is answered with None.
		if (!isDeviceLocked() && !screenOffOrShutdown.get() && !sessionActive
				&& !sessionState.isLauncher() && 
				!SettingsCache.getBoolean(this,
				"CARRIER_SUPPORT", Boolean.FALSE)) //$NON-NLS-1$
		{
			Bundle bundle = new Bundle();
				sendResult(ConsentChoice.None.ordinal(), bundle);
			finish();
		}
	}

	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		SettingsCache.putBoolean("UserConsent", Boolean.FALSE); //$NON-NLS-1$
		// Android calls this hint before onPause, so the flag is already set when onPause checks
		// it.
		userLeftApp = true;
	}
}
