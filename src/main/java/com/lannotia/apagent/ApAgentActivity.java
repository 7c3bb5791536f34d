/*
 * Drives a registration and connection screen for a bound ApAgent service, with one
 * Messenger-wrapped handler that the service calls back on. onCreate builds the views and binds
 * the service; if the launching intent carries Knox key extras, it stores the key and closes
 * instead. onServiceConnected then reads the service status (-1 not registered, 1 registering, 2
 * registered), and refreshStatus sets the inputs, layouts and action button to match. The button's
 * tag holds that status, and performAction uses it to choose. It either sends a registration
 * request and polls until the status leaves 1, or connects the messenger and pushes a session
 * update with an optional cellular network config. Reset runs on a worker thread, and every view
 * change made off the main thread is posted through runOnUiThread.
 */
package com.lannotia.apagent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilor.rm.agent.R;

import errors.ResetException;
import app.session2.SessionPreferences;
import app.logging.Logger;
import app.agent4.ApAgentInterface;


import reset.ResetHelper;
import app.state.StringState;
import servers.ServerItem;
import app.session2.SessionStore;
import o8.UiString;
import app.net.AppUtil;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

/**
 * Main screen for registration and connection through the ApAgent service. It is its own
 * ServiceConnection, so agentService is set in onServiceConnected and cleared on disconnect or
 * unbind.
 */
public class ApAgentActivity extends Activity implements ServiceConnection{

	/**
	 * Created in onCreate from the handler below, then passed to connectMessenger, sendRequest and
	 * updateSession so the service can reply with messages that handleMessage receives.
	 */
	Messenger messenger = null;
	
    /**
     * Replaces each link in the privacy text. A tap sends an in-app broadcast rather than starting
     * a view intent for the link.
     */
    private class BrowserUrlSpan extends ClickableSpan {
        private String url;

        BrowserUrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // setPackage limits delivery to this app's own receivers. The second argument of
            // sendBroadcast also requires receivers to hold the permission named by
            // StringState.getText().
            Intent browserIntent = new Intent();
            browserIntent.setAction("lannotia.activityIntent.BROWSER_START");
            browserIntent.setPackage(getPackageName());
            ApAgentActivity.this.sendBroadcast(browserIntent, StringState.getText());
        }
    }
	
    // Status values: -1 not registered, 1 registering, 2 registered
    Handler handler = new Handler() {
        // Runs on the main thread, because the Handler is built in a field initializer during
        // activity construction and so binds that thread's Looper. what 1 re-reads the status,
        // what 2 unbinds and closes the activity, and what 3 reports a capability result and then
        // pushes a session update. Any exception, including RemoteException, is only logged.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Logger.logDebug("Handler", msg.toString());

            try {
                if (msg.what == 1) {
                    // Starts at 0 so that, with no bound service, neither branch below matches and
                    // the UI is left as it is. A status of 1 also changes nothing here.
                    int status = 0;
                    if (agentService != null) {
                        status = agentService.getVersion();
                    }

                    if (status == -1) {
                        updateActionButton(true, "Register", status);
                        setStatusText("The device is not Registered");
                    }
                    else if (status == 2) {
                        findViewById(R.id.emm_id_input).setEnabled(false);
                        findViewById(R.id.tenant_input).setEnabled(false);
                        updateActionButton(true, "Connect", status);
                        String name = agentService.getAgentName();
                        setStatusText("The device is registered to " + name+". Click to connect");
                    }
                } else if (msg.what == 2) {
                    unbindAgentService();
                    finish();
                }else if(msg.what == 3){
                	// A missing "Capability" key reads as -3, so it shows the same denied toast as
                	// an explicit denial.
                	int value = msg.getData().getInt("Capability", -3);

                	// The comparison is case-sensitive, so only an exact "samsung" manufacturer
                	// string shows the Knox toasts. On other devices the handler goes straight to
                	// building the session update.
                	if(Build.MANUFACTURER.equals("samsung")){
                		Toast toast;

                		if(value == -3){
                			//Tell user that enterpirse capability has been denied
                			toast = Toast.makeText(getApplicationContext(), UiString.KNOX_DENIED.resolve(getApplicationContext()), Toast.LENGTH_LONG);
                			toast.show();
                		}else if(value == 2){
                			//Tell user that enterpirse capability has been accepted
                			toast = Toast.makeText(getApplicationContext(), UiString.KNOX_ACCEPTED.resolve(getApplicationContext()), Toast.LENGTH_LONG);
                			toast.show();
                		}
                	}
                	CheckBox configCB = (CheckBox) findViewById(R.id.config_check);
                	boolean configSelected = configCB.isChecked();
                    // A checked box selects the cellular transport. Unchecked leaves -1, so
                    // nwConfig stays null and updateSession receives null.
                    int transport = configSelected ? NetworkCapabilities.TRANSPORT_CELLULAR : -1;
                    Bundle nwConfig = null;
                    
                    if(transport != -1){
                    	// The outer bundle holds, under "NetworkConfig", an inner bundle with
                    	// one-element int arrays for NetworkCapability (INTERNET) and
                    	// TransportType (CELLULAR), plus a NetworkSpecifier string. performAction
                    	// builds the same shape in two places.
                    	nwConfig = new Bundle();
                    	Bundle nwBundle = new Bundle();
                    	int[] nwCaps = new int[]{NetworkCapabilities.NET_CAPABILITY_INTERNET};
                    	int[] transports = new int[]{transport};
                    	nwBundle.putIntArray("NetworkCapability", nwCaps);
                    	nwBundle.putIntArray("TransportType", transports);
                    	nwBundle.putString("NetworkSpecifier", "");

                    	nwConfig.putBundle("NetworkConfig", nwBundle);
                    }
                    agentService.updateSession(nwConfig, messenger);       	
                    
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };
		
	/**
	 * Set in onServiceConnected and nulled by onServiceDisconnected and unbindAgentService. The
	 * polling thread reads this field on each pass to know when to stop.
	 */
	ApAgentInterface agentService = null;

    /**
     * Communicate with the service to understand the status of the attempted enrollment and update the UI accordingly.
     */

    private void refreshStatus() {
    	// Some views are changed directly here rather than through the posting helpers, so this
    	// must run on the main thread; onServiceConnected and the posted call in resetDevice both
    	// meet that. For -1 it shows server selection, enables both inputs and offers Register.
    	// For 1 it shows the reset layout and disables the inputs and the button. For 2 it also
    	// re-applies the version, product and privacy texts. Any other status returns before the
    	// status text is set.
    	try {
    		if (agentService != null) {
    			int status = agentService.getVersion();
    			String statusText;

    			switch (status) {
    			case -1:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.server_selection).setVisibility(View.VISIBLE);
                            findViewById(R.id.reset_layout).setVisibility(View.GONE);
                        }
                    });
                    updateActionButton(true, "Register", status);
                    statusText = "The device is not Registered";
                    findViewById(R.id.emm_id_input).setEnabled(true);
                    findViewById(R.id.tenant_input).setEnabled(true);
    				break;
    			case 1:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.server_selection).setVisibility(View.GONE);
                            findViewById(R.id.reset_layout).setVisibility(View.VISIBLE);
                        }
                    });
                    findViewById(R.id.emm_id_input).setEnabled(false);
                    findViewById(R.id.tenant_input).setEnabled(false);
                    updateActionButton(false, "Registering", status);
                    statusText = "The device is registering";
    				break;
    			case 2:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.server_selection).setVisibility(View.GONE);
                            findViewById(R.id.reset_layout).setVisibility(View.VISIBLE);
                        }
                    });
                    findViewById(R.id.emm_id_input).setEnabled(false);
                    findViewById(R.id.tenant_input).setEnabled(false);
                    updateActionButton(true, "Connect", status);
                    String name = agentService.getAgentName();

                    // Same label format as onCreate: the resolved status_version text, a colon,
                    // then the app's version name.
                    String tagString = UiString.status_version.resolve(getApplicationContext());
                    ((TextView) findViewById(R.id.version_label)).setText(tagString + ": " + AppUtil.getInstance(getApplicationContext()).getVersionName());

                    String productName = UiString.PRODUCT_NAME.resolve(getApplicationContext());
                    String resourceName = getApplicationContext().getResources().getString(R.string.PRODUCT_NAME);
                    ((TextView) findViewById(R.id.product_name)).setText(productName);

                    TextView tv = (TextView) findViewById(R.id.privacy_text_view);
                    tv.setText(Html.fromHtml(UiString.SPLASH_SCREEN_PRIVACY_TEXT.resolve(getApplicationContext())));
                    // Called after setText so that the HTML links just parsed are swapped for
                    // BrowserUrlSpan.
                    linkifyUrls(tv);
    				statusText = "The device is registered to " + name+". Click to connect";
    				break;
    			default:
    				return;
    			}
    			setStatusText(statusText);
     		}
    	} catch (RemoteException e) {
    		Logger.logException(e);
    	}
    }

    private void resetDevice(){
    	// Held in a final local because the failure Runnable still uses it after the catch.
    	final Context context = getApplicationContext();
    	try {
    		// Called from reset's worker thread, so however long this blocks, the UI stays
    		// responsive.
    		ResetHelper.reset(context, SessionStore.INSTANCE, 120000);
		} catch (ResetException e) {
			Logger.logException(e);
			// On a reset failure the locally stored session is cleared anyway, and the failure
			// toast is posted to the main thread.
			SessionStore.INSTANCE.clearAll(context);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, UiString.FAILURE_RESET.resolve(getApplicationContext()), Toast.LENGTH_LONG).show();
				}
			});
		}
    	// Runs after both success and failure. It is posted because refreshStatus changes views
    	// directly.
    	runOnUiThread(() -> refreshStatus());
    }

    /**
     * Posts the change so the polling thread and the reset worker can call it. The tag stores the
     * status that performAction reads back: for example, after a status-2 refresh the tag is 2, so
     * the next tap connects instead of registering.
     */
    private void updateActionButton(final boolean enabled, final String text, final int status){
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Button action = (Button) findViewById(R.id.action_button);
                action.setEnabled(enabled);
                action.setText(text);
                action.setTag(status);
            }
        });
    }

    /**
     * Posted for the same reason as updateActionButton, so any thread may call it.
     */
    private void setStatusText(final String status){
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ((TextView) findViewById(R.id.status)).setText(status);
            }
        });
    }

    /**
     * Unbinds only while an interface is held, then clears the field. The polling loop tests
     * agentService != null, so clearing the field ends it at its next check.
     */
    private void unbindAgentService() {
        if (agentService != null)
            unbindService(this);
        agentService = null;
    }

    public void addConfig(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ApAgentActivity.this);

        LayoutInflater inflater = getLayoutInflater();

        // Inflated with a null parent because setView on the builder supplies the dialog's
        // container.
        View dialogView = inflater.inflate(R.layout.add_config, null);

        builder.setView(dialogView)
                .setPositiveButton(R.string.add_server, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        EditText nameEt = (EditText) dialogView.findViewById(R.id.config_name);
                        EditText valueEt = (EditText) dialogView.findViewById(R.id.config_value);

                        String configName = nameEt.getText().toString();
                        String configValue = valueEt.getText().toString();

                        if (configName == null || configName.isEmpty() ||
                                configValue == null || configValue.isEmpty()) {
                            Toast.makeText(getApplicationContext(), UiString.INVALID_INPUTS.resolve(getApplicationContext()), Toast.LENGTH_LONG).show();
                        }

                        Uri uri = Uri.parse(configValue);
                        if (uri == null || uri.getHost() == null || uri.getHost().isEmpty()) {
                            Toast.makeText(getApplicationContext(), UiString.INVALID_INPUTS.resolve(getApplicationContext()), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    public void addServer(View view) {

        // Each failed check shows INVALID_INPUTS and returns, so only entries with a name and a
        // URL that has a host reach the spinner.
        AlertDialog.Builder builder = new AlertDialog.Builder(ApAgentActivity.this);

        LayoutInflater inflater = getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.add_server, null);

        builder.setView(dialogView)
        .setPositiveButton(R.string.add_server, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                EditText serverNameEt = (EditText) dialogView.findViewById(R.id.server_name);
                EditText serverUrlEt = (EditText) dialogView.findViewById(R.id.server_url);

                String serverName = serverNameEt.getText().toString();
                String serverUrl = serverUrlEt.getText().toString();

                if (serverName == null || serverName.isEmpty() ||
                        serverUrl == null || serverUrl.isEmpty()) {
                    Toast.makeText(getApplicationContext(), UiString.INVALID_INPUTS.resolve(getApplicationContext()), Toast.LENGTH_LONG).show();
                    return;
                }

                Uri uri = Uri.parse(serverUrl);
                if (uri == null || uri.getHost() == null || uri.getHost().isEmpty()) {
                    Toast.makeText(getApplicationContext(), UiString.INVALID_INPUTS.resolve(getApplicationContext()), Toast.LENGTH_LONG).show();
                    return;
                }

                ((ArrayAdapter<ServerItem>) ((Spinner) findViewById(R.id.server_selector)).getAdapter())
                        .add(new ServerItem(serverName, serverUrl));
            }
        })
        .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    public void linkifyUrls(TextView view) {
        // Copies the text and clears every span in the copy, including any styling from
        // Html.fromHtml. It then places a BrowserUrlSpan over the range of each original URLSpan,
        // so only the link ranges stay clickable.
        CharSequence text = view.getText();
        if (text instanceof Spannable) {

            int end = text.length();
            Spannable sp = (Spannable) view.getText();
            // Spans and their positions come from the original text; the copy holds the same
            // characters, so the start and end offsets carry over unchanged.
            URLSpan[] spans = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            ssb.clearSpans();
            for (URLSpan span : spans) {
                Logger.logDebug("url is: " + span.getURL());

                BrowserUrlSpan clickable = new BrowserUrlSpan(span.getURL());

                int start = sp.getSpanStart(span);
                int finish = sp.getSpanEnd(span);
                int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

                ssb.setSpan(clickable, start, finish, flags);
            }

            view.setText(ssb);
        }

        // Set even when the text was not Spannable, so any clickable spans already present still
        // receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setRawInputType(-32769);
        // Stops a tapped link from being tinted with the default highlight color.
        view.setHighlightColor(Color.TRANSPARENT);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_agent);
        // Created before binding because both the handler path and performAction hand this
        // messenger to the service.
        messenger = new Messenger(handler);
        ((Spinner) findViewById(R.id.server_selector)).setAdapter(new ArrayAdapter<ServerItem>(this, android.R.layout.simple_spinner_item));
        // BIND_AUTO_CREATE starts ApAgent if it is not running, and the result arrives through
        // this activity's onServiceConnected.
        bindService(new Intent(this, ApAgent.class), this, BIND_AUTO_CREATE);

        String tagString = UiString.status_version.resolve(getApplicationContext());
        ((TextView) findViewById(R.id.version_label)).setText(tagString + ": " + AppUtil.getInstance(getApplicationContext()).getVersionName());

        String productName = UiString.PRODUCT_NAME.resolve(getApplicationContext());
        ((TextView) findViewById(R.id.product_name)).setText(productName);

        TextView tv = (TextView) findViewById(R.id.privacy_text_view);
        tv.setText(Html.fromHtml(UiString.SPLASH_SCREEN_PRIVACY_TEXT.resolve(getApplicationContext())));
        linkifyUrls(tv);

        // for knox enrollment
        if(getIntent().hasExtra("knox.klmkey") || getIntent().hasExtra("knox.elmkey")){
            String klmKey = getIntent().getStringExtra("knox.klmkey");
            String elmKey = getIntent().getStringExtra("knox.elmkey");           
            if(!TextUtils.isEmpty(klmKey)||!TextUtils.isEmpty(elmKey)){
             Logger.logDebug("RemoteSupport_AP_Agent", "Knox_AP_ KLM Key = [redacted]");
             Logger.logDebug("RemoteSupport_AP_Agent", "Knox_AP_ ELM Key = [redacted]");
             Logger.logDebug("RemoteSupport_AP_Agent_WO_PREFIX", "Knox_AP_ ELM Key = [redacted]");

             SessionPreferences.getInstance(getApplicationContext()).setRegistrationId(klmKey);

             finish();
            }
         }
    }
    @Override
    protected void onDestroy()
    {	
        super.onDestroy();
        // Unbinding after super also clears agentService, which ends any running registration
        // poll.
        unbindAgentService();
    }
    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event)
    {
        // Logs the key code and then defers to the default handling, so keys such as Back behave
        // as usual.
        Logger.logDebug("KeyCode", "Key: " + KeyCode);

        return super.onKeyDown(KeyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        Logger.logDebug("ApAgent Service Connected");
        // asInterface turns the raw binder into the interface proxy. refreshStatus runs here on
        // the main thread, where service callbacks are delivered.
        agentService = ApAgentInterface.ApAgentStub.asInterface(service);
        refreshStatus();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        Logger.logDebug("ApAgent Service Disconnected");
        // Clearing the field makes the connect branch of performAction return early and stops the
        // polling loop. No unbind happens here.
        agentService = null;
    }

    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
    }

    public void performAction(View view) {
    	// Only the action button is handled, and only tag values 2 (connect) and -1 (register) do
    	// anything; a status of 1 is ignored.
    	Bundle nwConfig = null;
        if (view.getId() == R.id.action_button) {
            // Unboxes the tag set by updateActionButton, so the button must have been updated at
            // least once before a click.
            final int status = (Integer)view.getTag();
            if(status == 2)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.server_selection).setVisibility(View.GONE);
                        findViewById(R.id.reset_layout).setVisibility(View.VISIBLE);
                    }
                });
                try {
                	if(agentService == null)
                		return;
                    // Registers the messenger with the service and returns a capability bundle; a
                    // null bundle ends the action here.
                    Bundle capabilityBundle = agentService.connectMessenger(messenger, 30);
                    if (capabilityBundle == null)
                    	return;
                    // getInt without a default returns 0 for a missing key, which matches no case,
                    // so nothing further happens. For example, -1 shows the no-capability toast
                    // and then falls into the update path shared by 1–3, while -4 only shows a
                    // waiting toast on Samsung devices.
                    switch(capabilityBundle.getInt("Capability")){
                    case -2:
                    case -1:
                    	Toast.makeText(getApplicationContext(), UiString.NO_REMOTE_CAPABILITY.resolve(getApplicationContext()), Toast.LENGTH_LONG).show();
                    	// falls through to apply the network config
                    case 1:
                    case 2:
                    case 3:
                		try {
                        	CheckBox configCB = (CheckBox) findViewById(R.id.config_check);
                        	boolean configSelected = configCB.isChecked();
                            int transport = configSelected ? NetworkCapabilities.TRANSPORT_CELLULAR : -1;
                            
                            if(transport != -1){
                            	nwConfig = new Bundle();
                            	Bundle nwBundle = new Bundle();
                            	int[] nwCaps = new int[]{NetworkCapabilities.NET_CAPABILITY_INTERNET};
                            	int[] transports = new int[]{transport};
                            	nwBundle.putIntArray("NetworkCapability", nwCaps);
                            	nwBundle.putIntArray("TransportType", transports);
                            	nwBundle.putString("NetworkSpecifier", "");

                            	nwConfig.putBundle("NetworkConfig", nwBundle);
                            }
                            agentService.updateSession(nwConfig, messenger);
                		}
                        catch (RemoteException e1) {
                            Logger.logException(e1);
                        }
                	break;
                    // No session update is sent for this value; only the Samsung-only waiting
                    // toast appears.
                    case -4:
                		Toast toast;
                		if(Build.MANUFACTURER.equals("samsung")){                			
                    		toast = Toast.makeText(getApplicationContext(), UiString.KNOX_WAITING.resolve(getApplicationContext()), Toast.LENGTH_LONG);
                			toast.show();
                		}
                		
                    }
                }
                catch (RemoteException e) {
                    Logger.logException(e);
                }
            }
            else if(status == -1)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.server_selection).setVisibility(View.VISIBLE);
                        findViewById(R.id.reset_layout).setVisibility(View.GONE);
                    }
                });
                // At least one of tenant code and EMM id is required. For example, tenant "" with
                // EMM id "E1" proceeds, sending tenant as "".
                TextView tenantCodeTv = (TextView) findViewById(R.id.tenant_input);
                String tenantCode = tenantCodeTv.getText().toString();
                TextView emmIdtv = (TextView) findViewById(R.id.emm_id_input);
                String emmId = emmIdtv.getText().toString();

                if(TextUtils.isEmpty(tenantCode) && TextUtils.isEmpty(emmId)) {
                    Toast.makeText(getApplicationContext(), UiString.INVALID_PARAMETERS.resolve(getApplicationContext()), Toast.LENGTH_LONG).show();
                    return;
                }
                Spinner serverSelector = (Spinner) findViewById(R.id.server_selector);
                // With no server selected, the method returns without a message.
                ServerItem si = (ServerItem)serverSelector.getSelectedItem();
                String address = null;
                if(si!=null) {
                    address = si.getAddress();
                }
                else {
                    return;
                }
                try {
                	CheckBox configCB = (CheckBox) findViewById(R.id.config_check);
                	boolean configSelected = configCB.isChecked();
                    int transport = configSelected ? NetworkCapabilities.TRANSPORT_CELLULAR : -1;
                    
                    if(transport != -1){
                    	nwConfig = new Bundle();
                    	Bundle nwBundle = new Bundle();
                    	int[] nwCaps = new int[]{NetworkCapabilities.NET_CAPABILITY_INTERNET};
                    	int[] transports = new int[]{transport};
                    	nwBundle.putIntArray("NetworkCapability", nwCaps);
                    	nwBundle.putIntArray("TransportType", transports);
                    	nwBundle.putString("NetworkSpecifier", "");

                    	nwConfig.putBundle("NetworkConfig", nwBundle);
                    }
                    // Sends tenant code, server address, EMM id, the optional network config and
                    // the messenger in one request.
                    agentService.sendRequest(tenantCode, address, emmId, nwConfig, messenger);
                    // Disables the button while keeping tag -1, so repeated taps cannot send a
                    // second request while polling starts.
                    updateActionButton(false, "Register", status);

                    // Poll the service until registration is no longer in progress
                    new Thread(new Runnable() {
                        @Override
						public void run() {
                            try {
                                // A local copy keeps the getVersion calls on a non-null proxy even
                                // after the field is cleared; the loop condition still reads the
                                // field to detect release.
                                ApAgentInterface service = agentService;
                                if(service != null)
                                {
                                    // Polls every 250 ms. The loop ends when the status leaves 1,
                                    // the service is released, or a RemoteException is thrown. An
                                    // interrupt is logged and polling continues.
                                    int status = service.getVersion();
                                    Logger.logDebug("APAgent","Checking status:"+status);
                                    while(status == 1 && agentService != null)
                                    {
                                        updateActionButton(false, "Registering", status);
                                        setStatusText("The device is registering");
                                        try
                                        {
                                            Thread.sleep(250);
                                        }
                                        catch (InterruptedException e)
                                        {
                                            Logger.logException(e);
                                        }
                                        status = service.getVersion();
                                    }
                                    // Reaching 1 here means the loop ended because agentService
                                    // was cleared. Any status other than -1, 1 or 2 leaves the
                                    // button disabled and the text unchanged.
                                    if(status == -1)
                                    {
                                        updateActionButton(true, "Register", status);
                                        setStatusText("The device is not Registered");
                                    }
                                    else if(status == 2)
                                    {
                                        updateActionButton(true, "Connect", status);
                                        String name = service.getAgentName();
                                        setStatusText("The device is registered to " + name+". Click to connect");
                                    }
                                    else if(status == 1)
                                    {
                                        updateActionButton(false, "Registering", status);
                                        setStatusText("The device is registering");
                                    }

                                }
                            }
                            catch (RemoteException e)
                            {
                                Logger.logException(e);
                            }
                        }
                    }).start();
                } catch (RemoteException e) {
                    Logger.logException(e);
                }
            }
        }           
    }

    public void reset(View view) {
        // Starts a fresh worker thread on each tap so the reset call does not block the main
        // thread; resetDevice posts its own UI updates back.
        new Thread(()->resetDevice()).start();
    }
}
