package accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import app.logging.Logger;

import com.lannotia.core.accessibility.AssistAccessibility;

/**
 * The app's accessibility service: tells AssistAccessibility when it is bound, which activity
 * comes to the front and when a password field takes the focus.
 */
public class AccessServiceBase extends AccessibilityService {

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        Logger.logDebug("AccessServiceBase connected");
        AssistAccessibility.Companion.onServiceConnected();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AssistAccessibility.Companion.onServiceDisconnected();
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getPackageName() == null || event.getClassName() == null) {
            return;
        }
        ComponentName component = new ComponentName(event.getPackageName().toString(), event.getClassName().toString());
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            AssistAccessibility.Companion.onWindowChanged(component);
        } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED && event.isPassword()) {
            AssistAccessibility.Companion.onPasswordFieldFocused(component);
        }
    }

    @Override
    public void onInterrupt() {
    }
}
