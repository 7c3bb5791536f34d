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
    APP_CANCELLED(R.string.app_cancelled);

    private final int resId;

    UiString(int resId) {
        this.resId = resId;
    }

    public String resolve(Context context) {
        return context.getString(resId);
    }
}
