package accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.view.accessibility.AccessibilityEvent;

import app.sync.RemoteDataSource;

import com.lannotia.access.AssistAccessService;
import com.lannotia.core.accessibility.AssistAccessibility;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccessServiceBaseTest {

    private static final class Recorder implements RemoteDataSource {
        final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

        @Override
        public Object sendRequest(String packageName, String activityName, Continuation<? super Unit> continuation) {
            heard.add("exit " + activityName);
            return Unit.INSTANCE;
        }

        @Override
        public Object fetchData(String packageName, String activityName, Continuation<? super Unit> continuation) {
            heard.add("entry " + activityName);
            return Unit.INSTANCE;
        }
    }

    private static AccessibilityEvent event(int type, String pkg, String cls) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(pkg);
        event.setClassName(cls);
        return event;
    }

    @Test
    public void serviceReportsActivitiesAndPasswordFieldsToTheirListeners() throws Exception {
        AssistAccessService service = Robolectric.setupService(AssistAccessService.class);
        Recorder lock = new Recorder();
        Recorder password = new Recorder();
        // Password listeners are refused until the system binds the service.
        assertFalse(AssistAccessibility.Companion.addPasswordFieldListener(password));

        service.onServiceConnected();
        assertTrue(AssistAccessibility.Companion.isEnabled());
        assertTrue(AssistAccessibility.Companion.addPasswordFieldListener(password));
        String pattern = "com.android.settings.password.ChooseLockPattern";
        AssistAccessibility.Companion.addActivityListener(
                new ComponentName("com.android.settings", pattern).flattenToString(), lock);

        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.android.settings", pattern));
        assertEquals("entry " + pattern, lock.heard.poll(5, TimeUnit.SECONDS));
        AccessibilityEvent focus = event(AccessibilityEvent.TYPE_VIEW_FOCUSED, "com.other", "android.widget.EditText");
        focus.setPassword(true);
        service.onAccessibilityEvent(focus);
        assertEquals("entry android.widget.EditText", password.heard.poll(5, TimeUnit.SECONDS));
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.other", "com.other.Main"));
        assertEquals("exit " + pattern, lock.heard.poll(5, TimeUnit.SECONDS));
        assertNull(lock.heard.poll(200, TimeUnit.MILLISECONDS));

        service.onUnbind(null);
        assertFalse(AssistAccessibility.Companion.isEnabled());
    }
}
