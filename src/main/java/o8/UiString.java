package o8;

import android.content.Context;

import com.lanrilor.rm.agent.R;

/**
 * Texts shown by the older screens, each a string resource.
 */
public enum UiString {
    DEVICE_ADMIN_DESCRIPTION(R.string.device_admin_description),
    TURN_ON_ACCESSIBILITY(R.string.turn_on_accessibility),
    TURN_ON_DRAW_OVER_APPS(R.string.turn_on_draw_over_apps),
    PRODUCT_NAME(R.string.app_name),
    MEDIA_PROJECTION_DIALOG_TEXT(R.string.media_projection_dialog_text),
    MEDIA_PROJECTION_UNAVAILABLE(R.string.media_projection_unavailable),
    APP_CANCELLED(R.string.app_cancelled),
    LAUNCHER_PRIVACY(R.string.launcher_privacy),
    LAUNCHER_CLOSE(R.string.launcher_close),
    LAUNCHER_I_UNDERSTAND(R.string.launcher_i_understand),
    LAUNCHER_PRIVACY_ACCEPT_TOAST(R.string.launcher_privacy_accept_toast),
    LAUNCHER_PRIVACY_ACCEPT_TOAST_NOTIFICATION(R.string.launcher_privacy_accept_toast_notification),
    LAUNCHER_OSL(R.string.launcher_osl),
    ABOUT(R.string.about),
    PIN_TITLE(R.string.pin_title),
    PIN_TEXT(R.string.pin_text),
    TERMS_AND_CONDITIONS(R.string.terms_and_conditions),
    AGREEMENT(R.string.agreement),
    SPLASH_SCREEN_PRIVACY_TEXT(R.string.splash_screen_privacy_text),
    DENY(R.string.deny),
    CLI_ALLOW(R.string.cli_allow),
    YES(R.string.yes),
    NO(R.string.no),
    RC_AUTHENTICATION_TEXT(R.string.rc_authentication_text),
    FM_AUTHENTICATION_TEXT(R.string.fm_authentication_text),
    CLI_AUTHENTICATION_TEXT(R.string.cli_authentication_text),
    SVC_REQ_SS_CONSENT_TEXT(R.string.svc_req_ss_consent_text),
    SVC_REQ_SR_CONSENT_TEXT(R.string.svc_req_sr_consent_text),
    LAUNCHER_SVC_REQ_USER_CONSENT_TEXT(R.string.launcher_svc_req_user_consent_text),
    LAUNCHER_FEATURE_REVOKE_USER_CONSENT_TEXT(R.string.launcher_feature_revoke_user_consent_text),
    status_version(R.string.status_version),
    KNOX_DENIED(R.string.knox_denied),
    KNOX_ACCEPTED(R.string.knox_accepted),
    KNOX_WAITING(R.string.knox_waiting),
    FAILURE_RESET(R.string.failure_reset),
    INVALID_INPUTS(R.string.invalid_inputs),
    INVALID_PARAMETERS(R.string.invalid_parameters),
    NO_REMOTE_CAPABILITY(R.string.no_remote_capability);

    private final int resId;

    UiString(int resId) {
        this.resId = resId;
    }

    public String resolve(Context context) {
        return context.getString(resId);
    }
}
