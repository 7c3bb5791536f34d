package o8;

import android.content.Context;

import com.lanrilor.rm.agent.R;

/**
 * Texts shown by the older screens, each a string resource.
 */
public enum UiString {
    DEVICE_ADMIN_DESCRIPTION(R.string.device_admin_description),
    TURN_ON_ACCESSIBILITY(R.string.turn_on_accessibility);

    private final int resId;

    UiString(int resId) {
        this.resId = resId;
    }

    public String resolve(Context context) {
        return context.getString(resId);
    }
}
