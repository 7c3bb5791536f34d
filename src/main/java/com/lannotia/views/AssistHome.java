/*
 * Home screen that routes the user based on how it was launched and on the session phase. onCreate
 * takes one of three paths. It handles the consent requests listed in the UserInput extra and
 * finishes, or it forwards to SessionActivity. Otherwise it shows the home screen: it checks the
 * stored session handle and ToolState phase, stores launch keys, starts privacy acceptance if
 * needed and registers a SettingsCache listener. That listener, together with a 60-second poll
 * task started in the IDLE phase, moves the user to the session screen once a tool connects or the
 * phase becomes OPEN or SUSPEND. A settings menu toggles from a button and hides itself after five
 * seconds through a second delayed task.
 */
package com.lannotia.views;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotia.apagent.ApAgentActivity;
import com.lanrilor.rm.agent.R;

import app.logging.Logger;

import g2.SessionKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import m4.PrivacyManager;
import app.auth.PrivacySettings;

import o8.UiString;

import app.session2.SessionPreferences;

import app.toolstate.ToolState;

import task.pool.TaskManager;
import s2.DelayedTask;

import app.net.AppUtil;
import x2.ConsentState;
import app.net.SettingsCache;
import android.text.TextUtils;
import app.session2.SessionStore;

public class AssistHome extends Activity {
    /**
     * Reacts to changes of the keys registered in onCreate. ToolState messages count only after
     * handleState has set inSession. OPEN or SUSPEND hides the spinner and opens the session
     * screen, while CLEANUP only hides it. The PIN-authenticated key closes this screen. A
     * ToolConnect message while the IDLE poll task is pending cancels that task and opens the
     * session screen.
     */
    private class ToolMessageListener implements SettingsCache.ChangeListener {

        @Override
        public void onSet(String msg) {
            if (msg.startsWith("ToolState:") && inSession.get()) {
                // The phase is read back from SettingsCache under the key named in msg, defaulting
                // to IDLE.
                ToolState phase = ToolState.fromOrdinal(SettingsCache.getInt(msg, ToolState.IDLE.ordinal()));
                if (phase == ToolState.OPEN || phase == ToolState.SUSPEND) {
                    hideProgressOnUi();
                    openInSessionView();
                }
                if (phase == ToolState.CLEANUP) {
                    hideProgressOnUi();
                }
            }
            if (msg.equalsIgnoreCase("lannotia.pin.authenticated"))
                finish();
            // A value above -1 means the IDLE timeout task was submitted. Resetting it to -1 stops
            // later ToolConnect messages from cancelling and reopening again.
            if (msg.startsWith("ToolConnect:") && pendingTaskId > -1) {
                TaskManager.getInstance("").cancelTask(pendingTaskId);
                pendingTaskId = -1;
                openInSessionView();
            }
        }

        @Override
        public void onUnset(String key) {
            Logger.logDebug("Key removed", key);
        }
    }

    private ToolMessageListener toolListener;
    /**
     * Set true only in handleState, for SETUP, OPEN or SUSPEND when no ToolState key is set; the
     * listener reads it.
     */
    private final AtomicBoolean inSession = new AtomicBoolean(false);
    /**
     * Id of the 60-second IDLE poll task, or -1 when none was submitted or a ToolConnect message
     * cancelled it.
     */
    private int pendingTaskId = -1;
    /**
     * True when launched with the UserInput extra; onResume then skips all home-screen setup
     * because the activity finishes straight away.
     */
    private boolean fromUserInput = false;

    /**
     * Toggles the settings menu; the open or closed state lives in the settings button's tag, not
     * in a field.
     */
    public void menuClicked(View v) {
        Logger.logDebug("Clicked View:" + v.getId());
        if (isMenuVisible()) {
            hideMenu();
        } else showMenu();
    }

    public void privacyClicked(View v) {
        Logger.logDebug("Privacy clicked", v);
        hideMenu();
        // Back to Privacy activity
        Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // onActivityResult has no branch for request codes 101 to 103 or 108, so these results are
        // ignored.
        startActivityForResult(intent, 101);
    }

    public void logsClicked(View v) {
        Logger.logDebug("Logs clicked", v);
        hideMenu();

        Intent intent = new Intent(getApplicationContext(), SettingItemsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The same number goes in the request extra and is used as the request code.
        intent.putExtra("request", 108);
        startActivityForResult(intent, 108);
    }

    public void oslClicked(View v) {
        Logger.logDebug("OSL clicked", v);
        hideMenu();

        Intent intent = new Intent(getApplicationContext(), SettingItemsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("request", 102);
        startActivityForResult(intent, 102);
    }

    public void aboutClicked(View v) {
        Logger.logDebug("About clicked", v);
        hideMenu();

        Intent intent = new Intent(getApplicationContext(), SettingItemsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("request", 103);
        startActivityForResult(intent, 103);
    }

    public void debugClicked(View v) {
        Logger.logDebug("Debug clicked", v);

        hideMenu();

        Intent intent = new Intent(getApplicationContext(), ApAgentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
        // Unlike the other menu items, this one also closes the home screen after launching its
        // activity.
        finish();
    }

    private boolean isMenuVisible() {
        // The cast expects the tag to hold a Boolean. onResume sets it to FALSE, and showMenu and
        // hideMenu keep it current.
        return (Boolean) findViewById(R.id.settings_menu).getTag();
    }

    private void hideMenu() {
        findViewById(R.id.settings_menu).setTag(Boolean.FALSE);
        ((ImageButton) findViewById(R.id.settings_menu)).setImageResource(R.drawable.ic_settings);
        findViewById(R.id.launcher_menu_layout).setVisibility(View.GONE);
    }

    /**
     * Cancels the previous auto-hide task when taskId is not 0, then schedules a new one. Each
     * opening of the menu therefore gets a full 5000 ms before resetTaskOnUi hides it. Opening at
     * 0 s, closing, and opening again at 3 s hides it at 8 s.
     */
    private void restartPollTask() {
        if (taskId.get() != 0)
            TaskManager.getInstance("").cancelTask(taskId.get());

        // hide the menu again after a short timeout
        HashMap<String, Object> data = new HashMap<>();
        data.put("prop_feature_task_object", new DelayedTask(5000, this::resetTaskOnUi));
        taskId.set(TaskManager.getInstance("").submit(data));
    }

    private void showMenu() {
        findViewById(R.id.settings_menu).setTag(Boolean.TRUE);
        ((ImageButton) findViewById(R.id.settings_menu)).setImageResource(R.drawable.ic_settings_fill);
        findViewById(R.id.launcher_menu_layout).setVisibility(View.VISIBLE);
        // Opening the menu also hides the debug window view.
        findViewById(R.id.debug_window).setVisibility(View.GONE);

        restartPollTask();
    }

    /**
     * If PrivacyManager.o(...).n() yields an intent, it is started as is. Otherwise the privacy
     * policy screen opens for acceptance with request code 100, which onActivityResult keeps
     * reopening.
     */
    private void launchOrAcceptPrivacy() {
        Intent i = PrivacyManager.o(getApplicationContext()).n();
        if (i != null) {
            startActivity(i);
        } else {
            Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
            intent.putExtra("for_acceptance", true);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // The acceptance screen reopens on every return until the privacy policy is accepted.
            if (!PrivacySettings.INSTANCE.isPrivacyPolicyShown(getApplicationContext())) {
                Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
                intent.putExtra("for_acceptance", true);
                startActivityForResult(intent, 100);
            }
        } else if (requestCode == 104) {
            // Request 104 is the overlay permission screen started by checkOverlayPermission; the
            // consent state is recorded from the permission as it stands on return.
            int value = (Settings.canDrawOverlays(this)) ?
                    ConsentState.Granted.ordinal() : ConsentState.Denied.ordinal();
            SettingsCache.putInt("overlay.permission.consent", value);
        }
    }

    /**
     * Opens SessionActivity, bringing an existing instance to the front, and closes this screen.
     */
    private void openInSessionView() {
        Intent intent = new Intent();
        intent.setAction("com.vmware.remotehelp.insession");
        intent.setPackage(this.getPackageName());
        // The in-session view is the session screen.
        intent.setClass(this, com.lannotia.views.v2.SessionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * Acts only when the stored phase is OPEN and the PIN-authenticated flag, read with FALSE as
     * default, equals FALSE. It then starts the intent from PrivacyManager.o(...).n(), if any,
     * reordered to the front, and closes this screen.
     */
    private void resumeAuthenticatedSession() {

        int session_phase = SettingsCache.getInt("ToolState:", ToolState.IDLE.ordinal());
        if (session_phase != ToolState.OPEN.ordinal() ||
                !Boolean.FALSE.equals(SettingsCache.getBoolean(getApplicationContext(), "lannotia.pin.authenticated", Boolean.FALSE)))
            return;

        Intent intent = PrivacyManager.o(getApplicationContext()).n();
        if (intent != null) {
            int flags = intent.getFlags();
            intent.setFlags(flags |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_assist_home);

        // Three exclusive launch modes: consent requests, forwarding to the in-session view, or
        // the normal home. toolListener is created only in the last.
        if (getIntent().hasExtra("UserInput")) {
            fromUserInput = true;
            // The extra holds request codes that relaunchAfterConsents handles before it finishes
            // the activity.
            userInputRequests = getIntent().getIntegerArrayListExtra("UserInput");
            relaunchAfterConsents();
        } else if (getIntent().hasExtra("in.session.view")) {
            Intent intent = new Intent();
            intent.setAction("com.vmware.remotehelp.insession");
            intent.setPackage(this.getApplicationContext().getPackageName());
            intent.setClass(this, com.lannotia.views.v2.SessionActivity.class);
            // Passes the integer extra through, defaulting to 0.
            intent.putExtra("in.session.view",
                    getIntent().getIntExtra("in.session.view", 0));
            startActivity(intent);
            finish();
        } else {
            // An empty handle also skips handleState, so no phase handling or polling happens on
            // this launch.
            String status = SessionStore.INSTANCE.getSessionHandle(getApplicationContext());
            // A status equal to SessionKeys.EXPECTED_HANDLE, as written by onPollTimeout, skips state handling.
            if (!TextUtils.isEmpty(status) &&
                    !status.equalsIgnoreCase(SessionKeys.EXPECTED_HANDLE)) {
                handleState(SettingsCache.getInt("ToolState:", ToolState.IDLE.ordinal()));
            }
            // The key-storing call returns true when either key extra is empty, and onCreate then
            // returns before the privacy check and listener registration. When both keys are
            // present, they are stored and finish() is called. finish() does not end onCreate, so
            // the remaining steps still run.
            if (getIntent().hasExtra(getString(R.string.START_INTENT_KNOX_KLM_KEY)) ||
                    getIntent().hasExtra(getString(R.string.START_INTENT_KNOX_ELM_KEY))) {
                if (storeKnoxKeys())
                    return;
                finish();
            }

            if (!PrivacySettings.INSTANCE.isPrivacyPolicyShown(getApplicationContext())) {
                launchOrAcceptPrivacy();
            }

            // Registered only on this path; this listener drives the move to the session screen.
            toolListener = new ToolMessageListener();
            ArrayList<String> keys = new ArrayList<>();
            keys.add("lannotia.pin.authenticated");
            keys.add("ToolConnect:");
            keys.add("ToolState:");
            SettingsCache.addListener(toolListener, keys);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.areNotificationsEnabled();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate.
        SettingsCache.removeListener(toolListener, null);
    }

    @Override
    protected void onNewIntent(final Intent new_intent) {
        super.onNewIntent(new_intent);
        // The result of storing the keys is ignored here, so the activity stays open whatever the
        // extras hold.
        storeKnoxKeys();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Launches carrying UserInput have already finished in onCreate, so none of the screen is
        // set up.
        if (fromUserInput)
            return;

        ((ImageButton) findViewById(R.id.settings_menu)).setTag(Boolean.FALSE);

        String version = UiString.status_version.resolve(this) + ": " + AppUtil.getInstance(getApplicationContext()).getVersionName();
        ((TextView) findViewById(R.id.version_label)).setText(version);

        Typeface mediumFont, lightFont;
        // Resources.getFont exists only from API 26, so older versions load fonts through
        // ResourcesCompat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mediumFont = androidx.core.content.res.ResourcesCompat.getFont(this, R.font.metropolis_semibold);
            lightFont = androidx.core.content.res.ResourcesCompat.getFont(this, R.font.metropolis_regular);
        } else {
            mediumFont = getResources().getFont(R.font.metropolis_semibold);
            lightFont = getResources().getFont(R.font.metropolis_regular);
        }
        ((TextView) findViewById(R.id.version_label)).setTypeface(lightFont);
        ((TextView) findViewById(R.id.product_name)).setTypeface(mediumFont);
        findViewById(R.id.settings_menu).setOnClickListener(this::menuClicked);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity closes an open menu before default handling.
        if (isMenuVisible())
            hideMenu();

        return super.onTouchEvent(event);
    }

    /**
     * Returns whether overlays may be drawn, by either the platform check or the AppUtil check.
     * When not allowed and request_if_needed is set, it opens the system overlay settings for
     * request 104 and returns false; onActivityResult records the outcome. When allowed, the
     * consent is stored as Granted only if the platform check passes. A pass from AppUtil alone
     * records Denied.
     */
    private boolean checkOverlayPermission(boolean request_if_needed) {
        boolean overlay_ok = false;
        if (Settings.canDrawOverlays(this) ||
                AppUtil.canDrawOverlays(getApplicationContext()))
            overlay_ok = true;

        if (!overlay_ok && request_if_needed) {
            Intent overlay_permissions_intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            overlay_permissions_intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(overlay_permissions_intent, 104);

            return overlay_ok;
        }

        if (overlay_ok) {
            SettingsCache.putInt("overlay.permission.consent", Settings.canDrawOverlays(this) ?
                    ConsentState.Granted.ordinal() : ConsentState.Denied.ordinal());
        }
        return overlay_ok;
    }

    private void showProgress() {
        // Spins the progress image one full turn per 1000 ms about its own centre, endlessly and
        // at constant speed, until hideProgress clears the animation.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());

        ImageView progress = findViewById(R.id.progress_enroll);
        progress.setVisibility(View.VISIBLE);
        progress.startAnimation(rotate);
    }

    private void showProgressOnUi() {
        runOnUiThread(this::showProgress);
    }

    /**
     * Callback of the 60-second IDLE poll task when no ToolConnect message cancelled it. The
     * stored handle becomes SessionKeys.EXPECTED_HANDLE, so the next onCreate skips handleState
     * and starts no new poll.
     */
    private void onPollTimeout() {
        runOnUiThread(this::hideProgressOnUi);

        SessionStore.INSTANCE.setSessionHandle(getApplicationContext(), SessionKeys.EXPECTED_HANDLE);
    }

    private void resetTask() {
        hideMenu();

        // 0 marks that no auto-hide task is pending, so the next restartPollTask skips the cancel.
        taskId.set(0);
    }

    private void resetTaskOnUi() {
        runOnUiThread(this::resetTask);
    }

    /**
     * Shows the spinner and submits a 60000 ms timeout task. Its id goes to pendingTaskId so that
     * a ToolConnect message can cancel it.
     */
    private void beginStatePolling_UI() {
        showProgressOnUi();
        Logger.logDebug("SH state:comp", SettingsCache.getInt("ToolState:", ToolState.IDLE.ordinal()));

        HashMap<String, Object> data = new HashMap<>();
        DelayedTask this_timeout = new DelayedTask(60000L, this::onPollTimeout);
        data.put("prop_feature_task_object", this_timeout);

        pendingTaskId = TaskManager.getInstance("").submit(data);
    }

    /**
     * Id of the menu auto-hide task, set to 0 once that task has run.
     */
    private final AtomicInteger taskId = new AtomicInteger(-1);

    /**
     * Maps the stored phase to an action. For SETUP, OPEN or SUSPEND with the ToolState key
     * already set, the session screen opens. Otherwise inSession is set, and a session may be
     * resumed unless PIN_VALIDATED is in the intent. Control then falls through to CLEANUP, which
     * only shows the spinner. IDLE starts the 60-second poll, and other phases do nothing.
     */
    private void handleState(int state) {
        switch (ToolState.fromOrdinal(state)) {
            case SETUP:
            case OPEN:
            case SUSPEND:
                if (SettingsCache.isSet("ToolState:")) {
                    openInSessionView();
                    break;
                } else {
                    inSession.set(true);
                    if (!getIntent().hasExtra("PIN_VALIDATED"))
                        resumeAuthenticatedSession();
                }
                //Do not break here
            case CLEANUP:
                showProgressOnUi();
                break;
            case IDLE:
                beginStatePolling_UI();
                break;
            default:
        }
    }

    private void hideProgress() {
        ImageView progress = findViewById(R.id.progress_enroll);
        progress.clearAnimation();
        progress.setVisibility(View.GONE);
    }

    private void hideProgressOnUi() {
        runOnUiThread(this::hideProgress);
    }

    /**
     * Reads both key extras from the intent the activity holds. If either is empty, it returns
     * true without storing anything. Otherwise only klm_key is saved as the registration id, and
     * it returns false. The logged values are redacted.
     */
    private boolean storeKnoxKeys() {
        String klm_key = getIntent()
                .getStringExtra(getString(R.string.START_INTENT_KNOX_KLM_KEY));

        String elm_key = getIntent()
                .getStringExtra(getString(R.string.START_INTENT_KNOX_ELM_KEY));

        if (TextUtils.isEmpty(klm_key)
                || TextUtils.isEmpty(elm_key)) {
            return true;
        }
        Logger.logDebug(TAG, "Knox_AP_ KLM Key = <redacted>");
        Logger.logDebug(TAG, "Knox_AP_ ELM Key = <redacted>");
        Logger.logDebug(TAG_1, "Knox_AP_ ELM Key = <redacted>");
        SessionPreferences.getInstance(getApplicationContext()).setRegistrationId(klm_key);

        return false;
    }

    /**
     * Handles each request code from the UserInput extra. 10000 asks for the overlay permission
     * and writes no flag, while 20000 and 30000 set RELAUNCH_AUTH_CONSENTS. 40000, 60000, 70000
     * and 80000 each set their own relaunch flag, and other codes are skipped. For [10000, 40000],
     * the overlay settings open and RELAUNCH_FM_PERMS becomes true. A repeated code writes the
     * same flag again.
     */
    private void relaunchAfterConsents() {
        if (userInputRequests != null && !userInputRequests.isEmpty()) {
            for (int key : userInputRequests) {
                Boolean value = Boolean.TRUE;
                String newKey = "RELAUNCH_AUTH_CONSENTS";
                switch (key) {
                    case 10000:
                        checkOverlayPermission(true);
                        continue;
                    case 20000:
                    case 30000:
                        break;
                    case 40000:
                        newKey = "RELAUNCH_FM_PERMS";
                        break;
                    case 60000:
                        newKey = "RELAUNCH_MEDIA_CAST_CONSENTS";
                        break;
                    case 70000:
                        newKey = "RELAUNCH_PERMISSION_LIST_CONSENT";
                        break;
                    case 80000:
                        newKey = "RELAUNCH_ACL_CONSENTS";
                        break;
                    default:
                        continue;
                }
                SettingsCache.putBoolean(newKey, value);
            }

            // Written whenever at least one code was listed, even if every code was skipped.
            SettingsCache.putInt("REQUEST_USER_INTERVENTION", -1);
        }
        finish();
        // Zero resources for both transitions close the screen without an animation.
        overridePendingTransition(0,0);

    }


    private static final String TAG = "LanriLor_AP_Agent";
    private static final String TAG_1 = "LanriLor_AP_Agent_WO_PREFIX";
    /**
     * Replaced in onCreate from the UserInput extra; relaunchAfterConsents checks it for null and
     * for empty before use.
     */
    private ArrayList<Integer> userInputRequests = new ArrayList<>();
}
