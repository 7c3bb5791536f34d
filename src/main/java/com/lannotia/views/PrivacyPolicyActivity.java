/*
 * Displays a localized privacy policy page and reports the user's decision at most once, through
 * the activity result and an optional ResultReceiver. In acceptance mode, PRIVACY_CONSENTED is set
 * false on creation, only the agree button sets it true, and back is blocked with a toast. The
 * onSession extra decides what leaving means. Outside a session, onPause finishes with
 * RESULT_CANCELED. Inside one, leaving only shows a toast and clears the consent flag. finishOnce
 * maps RESULT_OK to Accept and any other code to Deny.
 */
package com.lannotia.views;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.lanrilor.rm.agent.R;

import app.logging.Logger;

import java.io.InputStream;

import app.auth.ConsentChoice;
import m4.ConsentManager;
import app.auth.PinPromptType;

import o8.UiString;

import util.locale.LocaleUtils;

import app.net.SettingsCache;

public class PrivacyPolicyActivity extends Activity {
    ResultReceiver resultReceiver = null;
    PinPromptType notificationType;
    boolean forAcceptance = false;
    boolean onSession = false;
    /**
     * Records the last URL produced by getPrivacyUrl.
     */
    String privacyUrl = null;
    /**
     * Guards finishOnce so that only one result is ever delivered.
     */
    private boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultReceiver = getIntent().getParcelableExtra("RESULT_RECEIVER");
        forAcceptance = getIntent().getBooleanExtra("for_acceptance", false);
        if (forAcceptance) {
            SettingsCache.putBoolean("PRIVACY_CONSENTED", false);
        }
        onSession = getIntent().getBooleanExtra("on_session",false);
        // A missing extra falls back to the PrivacyScreenWithUserConsent ordinal.
        notificationType = PinPromptType.fromOrdinal(getIntent().getIntExtra("user_notification_type", PinPromptType.PrivacyScreenWithUserConsent.ordinal()));
        setupViews();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        resultReceiver.send(ConsentChoice.Discard.ordinal(), new Bundle());
        if (intent.hasExtra("ToolDisconnect:")) {
            finish();
        } else {
            resultReceiver = intent.getParcelableExtra("RESULT_RECEIVER");
        }
    }

    private void setupViews() {
        setContentView(R.layout.activity_privacy_policy);
        ((TextView) findViewById(R.id.content_label)).setText(UiString.LAUNCHER_PRIVACY.resolve(getApplicationContext()));
        Typeface regularSemiBold,regularFont = null;
        // Resources.getFont exists only from API 26 (O), so older devices load fonts through
        // ResourcesCompat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            regularSemiBold  =  ResourcesCompat.getFont(PrivacyPolicyActivity.this, R.font.metropolis_semibold);
            regularFont = ResourcesCompat.getFont(PrivacyPolicyActivity.this,R.font.metropolis_regular);
        }
        else {
            regularSemiBold  =  getResources().getFont(R.font.metropolis_semibold);
            regularFont      =  getResources().getFont(R.font.metropolis_regular);
        }
        TextView tvHeader = ((TextView) findViewById(R.id.content_label));
        tvHeader.setTypeface(regularFont);
        if(!forAcceptance)
            ((Button)findViewById(R.id.agree_button)).setText(UiString.LAUNCHER_CLOSE.resolve(getApplicationContext()));
        else
            ((Button)findViewById(R.id.agree_button)).setText(UiString.LAUNCHER_I_UNDERSTAND.resolve(getApplicationContext()));

        WebView oslContentView = (WebView) findViewById(R.id.privacy_content_view);
        WebSettings settings = oslContentView.getSettings();
        oslContentView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        Logger.logDebug("Privacy",getPrivacyUrl());
        oslContentView.setBackgroundColor(0);
        oslContentView.loadUrl(getPrivacyUrl());
        oslContentView.requestFocus();
        findViewById(R.id.agree_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgreeClicked();
            }
        });
    }

    /**
     * returns the url of the appropriate privacy html file
     */
    private String getPrivacyUrl() {
        // Builds a language asset name, so "fr" gives privacy_fr.html. zh-CN and zh-TW are
        // replaced by their own file names. If the chosen asset cannot be opened, privacy.html is
        // used.
        String privacyFormat = "privacy_%s.html";
        String formattedPrivacyFormat = String.format(privacyFormat, LocaleUtils.getLanguage());

        if(LocaleUtils.getLanguageCountry().equalsIgnoreCase("zh-cn")) {
            formattedPrivacyFormat = "privacy_zh_rCN.html";
        } else if(LocaleUtils.getLanguageCountry().equalsIgnoreCase("zh-tw")) {
            formattedPrivacyFormat = "privacy_zh_rTW.html";
        }

        String privacyPath = "privacy.html";
        String fileUrl = "";
        if (assetExists(formattedPrivacyFormat))
            fileUrl = "file:///android_asset/" + formattedPrivacyFormat;
        else
            fileUrl = "file:///android_asset/" + privacyPath;
        privacyUrl = fileUrl;
        return fileUrl;
    }

    private boolean assetExists(String path) {
        AssetManager assetManager = getResources().getAssets();
        boolean found = true;
        InputStream is = null;
        try {
            is = assetManager.open(path);
            is.close();
        } catch (Exception e) {
            Logger.logException(e);
            found = false;
        }
        return found;
    }

    public void onAgreeClicked() {
        // Consent is recorded in ConsentManager on every agree. The PRIVACY_CONSENTED flag changes
        // only in acceptance mode.
        ConsentManager.setConsentGiven(true);
        if (forAcceptance) {
            SettingsCache.putBoolean("PRIVACY_CONSENTED", true);
        }
        finishWithResult(RESULT_OK);
    }

    /**
     * finished and synchronized together send exactly one result. For example, agree calls
     * finishOnce(RESULT_OK) and Accept is sent. The resulting onPause calls
     * finishOnce(RESULT_CANCELED), but finished is already true, so no Deny follows.
     */
    public synchronized void finishOnce(int resultCode) {
        if (!finished) {
            finished = true;
            setResult(resultCode);
            if (resultReceiver != null) {
                // Without a receiver only setResult is applied. Every code other than RESULT_OK
                // becomes Deny.
                int cmd =  ConsentChoice.Deny.ordinal();
                if (resultCode == RESULT_OK) {
                    cmd = ConsentChoice.Accept.ordinal();
                }
                resultReceiver.send(cmd, new Bundle());
            }
        }
    }

    private void finishWithResult(int resultCode) {
        finishOnce(resultCode);
        // isFinishing avoids a second finish when onPause arrives during an agree-triggered
        // finish.
        if (!isFinishing()) finish();
    }

    @Override
    public void onBackPressed() {
        // In acceptance mode, back only shows a toast, so the screen can be left through agree but
        // not back.
        if (forAcceptance) {
            Toast toast = Toast.makeText(this, UiString.LAUNCHER_PRIVACY_ACCEPT_TOAST.resolve(getApplicationContext()) , Toast.LENGTH_LONG);
            toast.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Outside a session, any pause counts as cancelling and sends Deny unless a result was
        // already sent.
        if (!onSession) finishWithResult(RESULT_CANCELED);
    }

    @Override
    protected  void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Inside a session, leaving via home does not finish the screen. It warns the user and
        // marks consent as not given.
        if (onSession) {
            Toast toast = Toast.makeText(this, UiString.LAUNCHER_PRIVACY_ACCEPT_TOAST_NOTIFICATION.resolve(getApplicationContext()) , Toast.LENGTH_LONG);
            toast.show();
            SettingsCache.putBoolean("PRIVACY_CONSENTED", false);
        }
    }
}
