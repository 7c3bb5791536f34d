package com.lannotia.core.accessibility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import o8.UiString;

/**
 * Opens accessibility settings and reports the result through the ResultReceiver passed as
 * "receiver".
 */
public class AccessibilityPermissionActivity extends Activity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("accessibility", "AccessibilityPermissionActivity::onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// 101 matches the request code used in onCreate.
		if(requestCode == 101) {
			final ResultReceiver r = getIntent().getParcelableExtra("receiver");
			// An empty Bundle stands in for null extras, so the receiver always gets a bundle.
			r.send(resultCode, data != null ? data.getExtras() : new Bundle());
		}
		// Finishes after any result, whatever the request code.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		// The receiver is also forwarded to the settings intent.
		intent.putExtra("receiver", (Parcelable)getIntent().getParcelableExtra("receiver"));
		startActivityForResult(intent, 101, null);
		Toast.makeText(getApplicationContext(), UiString.TURN_ON_ACCESSIBILITY.resolve(getApplicationContext()), Toast.LENGTH_LONG).show();
	}

}
