package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.session2.SessionPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsCacheTest {

    /** A listener that puts "<name>set <key>" or "<name>unset <key>" on the queue. */
    private static SettingsCache.ChangeListener recording(String name, BlockingQueue<String> told) {
        return new SettingsCache.ChangeListener() {
            @Override
            public void onSet(String setting) {
                told.add(name + "set " + setting);
            }

            @Override
            public void onUnset(String setting) {
                told.add(name + "unset " + setting);
            }
        };
    }

    @Test
    public void persistedSettingIsStoredAndPrefixListenerIsTold() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BlockingQueue<String> told = new LinkedBlockingQueue<>();
        SettingsCache.ChangeListener listener = recording("", told);
        // Registered keys are prefixes: "fm" hears about "fm.perms".
        assertEquals(1, SettingsCache.addListener(listener, Collections.singletonList("fm")));

        SettingsCache.putBooleanPersisted(context, "fm.perms", true);
        assertEquals("set fm.perms", told.poll(5, TimeUnit.SECONDS));
        assertTrue(SessionPreferences.getInstance(context).getBoolean("fm.perms", false));
        assertTrue(SettingsCache.getBoolean(context, "fm.perms", false));

        SettingsCache.removeBooleanPersisted(context, "fm.perms");
        assertEquals("unset fm.perms", told.poll(5, TimeUnit.SECONDS));
        assertFalse(SessionPreferences.getInstance(context).getBoolean("fm.perms", false));
        SettingsCache.removeListener(listener, null);
    }

    @Test
    public void everyMatchingPrefixIsTold() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BlockingQueue<String> told = new LinkedBlockingQueue<>();
        SettingsCache.ChangeListener parent = recording("parent ", told);
        SettingsCache.ChangeListener child = recording("child ", told);
        SettingsCache.addListener(parent, Collections.singletonList("net"));
        SettingsCache.addListener(child, Collections.singletonList("net.wifi"));

        SettingsCache.putBooleanPersisted(context, "net.wifi.on", true);
        Set<String> heard = new HashSet<>();
        heard.add(told.poll(5, TimeUnit.SECONDS));
        heard.add(told.poll(5, TimeUnit.SECONDS));
        assertEquals(new HashSet<>(Arrays.asList("parent set net.wifi.on", "child set net.wifi.on")), heard);
        SettingsCache.removeListener(parent, null);
        SettingsCache.removeListener(child, null);
    }
}
