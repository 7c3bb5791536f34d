/*
 * Shows a PIN entry screen beside a terms-and-conditions page and a settings menu, and reports the
 * user's choice through sendResult or resultReceiver. The text watcher enables the accept button
 * only when the PIN holds exactly four characters. Accepting stores the PIN with ConsentManager,
 * sends Accept and finishes. The menu's open state lives in the settings_menu view's tag, which
 * onResume sets to false before any listener reads it. Opening the menu schedules a delayed task
 * that closes it again. A SettingsCache listener on the Disconnect key sends Deny and finishes
 * while the PIN flag still reads false.
 */
package com.lannotia.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanrilor.rm.agent.R;

import app.logging.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.auth.ConsentChoice;
import m4.ConsentManager;

import o8.UiString;

import p1.PrivacyHelper;

import util.locale.LocaleUtils;

import s2.DelayedTask;
import task.pool.TaskManager;

import app.net.SettingsCache;
import android.webkit.URLUtil;

public class PinAuthActivity extends SessionActivity {
    private EditText pinField;
    private KeyChangeListener keyListener;
    /**
     * Holds the id returned by TaskManager.submit for the pending auto-hide task. It starts at -1,
     * and resetAuthState sets it to 0 once that task has fired.
     */
    private AtomicInteger taskId = new AtomicInteger(-1);
    /**
     * Any edit to the PIN field first closes an open settings menu, then re-evaluates whether
     * accept is allowed.
     */
    private TextWatcher pinWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
            if (isSettingsMenuShown())
                hideSettingsMenu();
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            Logger.logDebug("OnTextChanged");
        }

        @Override
        public void afterTextChanged(Editable s) {
            final Button button = findViewById(R.id.buttonAccept);
            // The length check is exact. Typing the fourth digit of "1234" enables and focuses
            // accept. Deleting back to "123", or any other length including 0, disables it again.
            if (pinField.getText().length() == 4) runOnUiThread(() -> focusAcceptButton(button));
            else button.setEnabled(false);
        }

        // Moves focus to the accept button and hides the soft keyboard, so the enabled button is
        // visible and reachable.
        private void focusAcceptButton(Button button) {
            button.setEnabled(true);
            button.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(pinField.getWindowToken(), 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_auth_older);
        // The flag is reset to false on every creation. KeyChangeListener reads it to decide
        // whether a disconnect should deny.
        SettingsCache.putBoolean("lannotia.pin.authenticated", false);

        // The listener is registered once, for the keys in its list, and onDestroy removes it with
        // the same keys.
        if (keyListener == null) {
            keyListener = new KeyChangeListener();
            SettingsCache.addListener(keyListener, keyListener.keys);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The settings_enabled resource decides whether the menu button shows. INVISIBLE still
        // keeps its space in the layout.
        Boolean showSettings = getApplicationContext().getResources().getBoolean(R.bool.settings_enabled);
        findViewById(R.id.settings_menu).setVisibility(showSettings ? View.VISIBLE : View.INVISIBLE);
        // isSettingsMenuShown unboxes this tag, so it must hold a Boolean before the watcher or
        // focus listeners below can fire.
        findViewById(R.id.settings_menu).setTag(false);
        ((EditText) findViewById(R.id.editPin)).setHint(Html.fromHtml(UiString.PIN_TEXT.resolve(getApplicationContext())));
        pinField = (EditText) findViewById(R.id.editPin);
        pinField.addTextChangedListener(pinWatcher);
        findViewById(R.id.buttonAccept).setFocusable(true);
        findViewById(R.id.buttonAccept).setFocusableInTouchMode(true);
        pinField.setOnEditorActionListener((view, actionId, keyEvent) -> { return onEditorAction(view, actionId, keyEvent);});
        ((TextView) findViewById(R.id.textPinTitle)).setText(UiString.PIN_TITLE.resolve(getApplicationContext()));
        // The watcher is already attached, so clearing the field runs afterTextChanged with length
        // 0 and disables accept on each resume.
        pinField.setText(null);

        // Boolean.TRUE.equals treats a null setting the same as false.
        if (Boolean.TRUE.equals(SettingsCache.getBoolean(getApplicationContext(), "CARRIER_SUPPORT", false)))
            ((TextView) findViewById(R.id.terms_and_cond)).setText(Html.fromHtml(UiString.TERMS_AND_CONDITIONS.resolve(getApplicationContext())));
        
        ((TextView) findViewById(R.id.textAgreement)).setText(Html.fromHtml(UiString.AGREEMENT.resolve(getApplicationContext())));

        WebView tncEditText = (WebView) findViewById(R.id.editTermsAndConditions);
        WebSettings settings = tncEditText.getSettings();
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        tncEditText.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Colour 0 is fully transparent, so the page is drawn over the activity's own background.
        tncEditText.setBackgroundColor(0);
        tncEditText.loadUrl(getTncUrl());
        tncEditText.requestFocus();
        // The page takes focus first. When focus later moves away from it, an open menu is closed.
        tncEditText.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));

        TextView privacyLink = findViewById(R.id.privacylink);
        privacyLink.setText(Html.fromHtml(UiString.SPLASH_SCREEN_PRIVACY_TEXT.resolve(getApplicationContext())));
        privacyLink.setKeyListener(null);
        ((findViewById(R.id.settings_menu))).setOnClickListener(this::menuClicked);
    }

    /**
     * returns the url of the appropriate Tnc html file
     */
    private String getTncUrl() {
        // The URL is resolved in order. First comes a downloaded URL under tnc.url in
        // content.pref, used only if it is a valid URL and CARRIER_SUPPORT is true. Next comes a
        // language asset, so language "de" gives tnc_de.html. Last comes tnc.html.
        String tncFormat = "tnc_%s.html";
        String tncPath = "tnc.html";
        String lang = LocaleUtils.getLanguage();
        String format = String.format(tncFormat, lang);
        Logger.logDebug("LOCALE Lang file " + format);
        String uri = "";
        SharedPreferences prefs = getSharedPreferences("content.pref", MODE_PRIVATE);
        String preference = prefs.getString("tnc.url", "");
        Logger.logDebug("LOCALE Downloaded  file " + preference);
        // The empty default from prefs fails isValidUrl, so with nothing downloaded the asset
        // branch is taken.
        if ( URLUtil.isValidUrl(preference) && Boolean.TRUE.equals(SettingsCache.getBoolean(getApplicationContext(), "CARRIER_SUPPORT", false)) ) {
            uri = preference;
        } else {
            if (assetExists(format))
                uri = "file:///android_asset/" + format;
            else
                uri = "file:///android_asset/" + tncPath;
        }
        return uri;
    }

    /**
     * Probes an asset by opening and immediately closing it. Any exception, such as a missing
     * file, is logged and yields false.
     */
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

    private boolean isSettingsMenuShown() {
        return (Boolean)findViewById(R.id.settings_menu).getTag();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // A touch that reaches the activity closes an open menu, then falls through to normal
        // handling.
        if (isSettingsMenuShown()) hideSettingsMenu();
        return super.onTouchEvent(event);
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        // Acts on Next or Done only when there is no key event (soft keyboard) or on key down. A
        // hardware key's up event therefore does not repeat the action.
        if ((actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) &&
                (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            // accept is handled by the button click.
            findViewById(R.id.buttonAccept).requestFocus();
        }
        // Returning false leaves the editor's default handling of the action in place.
        return false;
    }

    private void onFocusChanged(View v, boolean hasFocus) {
        if (isSettingsMenuShown()) hideSettingsMenu();
    }


    private void hideSettingsMenu() {
        findViewById(R.id.settings_menu).setTag(false);
        ((ImageButton) findViewById(R.id.settings_menu)).setImageResource(R.drawable.ic_settings);
        findViewById(R.id.launcher_menu_layout).setVisibility(View.GONE);
    }

    private void showSettingsMenu() {
        findViewById(R.id.settings_menu).setTag(true);
        ((ImageButton) findViewById(R.id.settings_menu)).setImageResource(R.drawable.ic_settings_fill);
        findViewById(R.id.launcher_menu_layout).setVisibility(View.VISIBLE);
        // With privacy disabled, the privacy entry is removed and the osl entry gets the
        // top_round_item background.
        if (!PrivacyHelper.isPrivacyEnabled(getApplicationContext())) {
            findViewById(R.id.privacy_menu_item).setVisibility(View.GONE);
            findViewById(R.id.osl_menu_item).setBackgroundResource(R.drawable.top_round_item);
        }
        // Every opening restarts the auto-hide timer.
        startAuthentication();
    }

    // schedules a task that hides the settings menu again after a delay
    private void startAuthentication() {
        // Cancels the earlier timer so that only the most recent one can close the menu.
        if (taskId.get() != 0) TaskManager.getInstance("").cancelTask(taskId.get());
        // The delay is 5000 ms after the menu opens.
        DelayedTask delayedTask = new DelayedTask(5000, () -> resetAuthStateOnUi());
        Map<String, Object> data = new HashMap<>();
        data.put("prop_feature_task_object", delayedTask);
        // The task travels to TaskManager inside a map under this key. The returned id is kept for
        // cancellation.
        taskId.set(TaskManager.getInstance("").submit(data));
    }

    private void resetAuthStateOnUi() {
        // The reset touches views, which must only happen on the UI thread, so it is posted there.
        runOnUiThread(() -> resetAuthState());
    }

    private void resetAuthState() {
        // hide the menu
        hideSettingsMenu();
        // clear the task
        taskId.set(0);
    }

    public void menuClicked(View view) {
        Logger.logDebug("Clicked View:" + view.getId());
        if (isSettingsMenuShown()) hideSettingsMenu();
        else showSettingsMenu();
    }

    /**
     * Request code 103 selects the about panel in SettingItemsActivity.
     */
    public void aboutClicked(View view) {
        Logger.logDebug("About clicked", view);
        hideSettingsMenu();
        Intent intent = new Intent(getApplicationContext(), SettingItemsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("request", 103);
        startActivity(intent);
    }

    public void oslClicked(View view) {
        Logger.logDebug("OSL clicked", view);
        hideSettingsMenu();
        Intent intent = new Intent(getApplicationContext(), SettingItemsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 102 selects the open-source licence panel.
        intent.putExtra("request", 102);
        startActivity(intent);
    }

    public void privacyClicked(View view) {
        Logger.logDebug("privacy clicked", view);
        hideSettingsMenu();
        Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
        // Until consent is given, the privacy screen opens in acceptance mode, which blocks back
        // and records PRIVACY_CONSENTED.
        if (!ConsentManager.isConsentGiven()) {
            intent.putExtra("for_acceptance", true);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onAcceptClicked(View v) {
        String s = ((EditText) findViewById(R.id.editPin)).getEditableText().toString();
        Bundle b = new Bundle();
        b.putString("PIN", s);
        // The PIN is handed to ConsentManager before Accept is sent and the activity finishes.
        ConsentManager.setPin(s);
        sendResult(ConsentChoice.Accept.ordinal(), null);
        finish();
    }

    public void onDeclineClicked(View v) {
        Logger.logDebug("Decline clicked", v);
        Bundle b = new Bundle();
        sendResult(ConsentChoice.Deny.ordinal(), b);
        // On decline the flag is removed outright rather than left false.
        SettingsCache.removeBoolean("lannotia.pin.authenticated");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on keyListener having been created in onCreate.
        SettingsCache.removeListener(keyListener, keyListener.keys);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A new request first discards the pending one through the current receiver. An intent
        // carrying ToolDisconnect: then just closes the screen.
        resultReceiver.send(ConsentChoice.Discard.ordinal(), new Bundle());
        if (intent.hasExtra("ToolDisconnect:")) {
            finish();
        } else {
            resultReceiver = intent.getParcelableExtra("RESULT_RECEIVER");
            SettingsCache.putBoolean("lannotia.pin.authenticated", false);
            // Adopts the new receiver, resets the PIN flag and clears finished, so this instance
            // can answer the new request.
            finished = false;
        }
    }

    private class KeyChangeListener implements SettingsCache.ChangeListener {
        private ArrayList<String> keys = new ArrayList<>();
        KeyChangeListener() {
            keys.add("Disconnect");
        }
        @Override
        public void onSet(String key) {
            // Both parts must hold: the changed key is Disconnect, and SettingsCache reports it as
            // currently set.
            Boolean isDisconnected = key.equalsIgnoreCase("Disconnect") && SettingsCache.isSet("Disconnect");
            Boolean pinNotAuthenticated = !SettingsCache.getBoolean(getApplicationContext(), "lannotia.pin.authenticated", false);
            // For example, Disconnect set while the PIN flag reads false sends Deny and finishes.
            // If the flag reads true, nothing happens.
            if ( Boolean.TRUE.equals(isDisconnected) && Boolean.TRUE.equals(pinNotAuthenticated) ) {
                sendResult(ConsentChoice.Deny.ordinal(), new Bundle());
                finish();
            }
        }

        @Override
        public void onUnset(String key) {
            Logger.logDebug("Key removed", key);
        }
    }
}
