/*
 * Holds process-wide settings in memory, one concurrent map per value type, and tells listeners
 * about changes. Each put or remove updates a map and then calls notifyListeners, which hands the
 * work to TaskManager so listeners run off the caller's thread; listeners subscribe by key prefix
 * through addListener. Only boolean entries are tied to SessionPreferences: getBoolean loads a
 * missing key from it and caches the value, and the Persisted variants also write or remove there.
 */
package app.net;

import android.content.Context;

import app.session2.SessionPreferences;
import task.pool.Task;
import task.pool.TaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SettingsCache {
    private static final ConcurrentMap<String, String> stringValues = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, byte[]> byteValues = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, Boolean> boolValues = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, Integer> intValues = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, Object> objectValues = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, Enum> enumValues = new ConcurrentHashMap<>();
    private static final List<ChangeListener> listeners = new ArrayList<>();
    private static final ConcurrentMap<String, List<ChangeListener>> listenersByKey =
            new ConcurrentHashMap<>();

    /**
     * Memory only; ConcurrentHashMap rejects a null value with NullPointerException, so value must
     * not be null, and the same holds for putInt and putObject.
     */
    public static void putBoolean(String key, Boolean value) {
        boolValues.put(key, value);
        notifyListeners(true, key);
    }

    public static void putBooleanPersisted(Context ctx, String key, Boolean value) {
        boolValues.put(key, value);
        SessionPreferences.getInstance(ctx).setBoolean(key, value);
        notifyListeners(true, key);
    }

    public static void putInt(String key, Integer value) {
        intValues.put(key, value);
        notifyListeners(true, key);
    }

    /**
     * On a cache miss, reads SessionPreferences, stores that value and returns it. Later changes
     * made directly in the preferences are not seen for this key until removeBoolean drops it or a
     * put overwrites it.
     */
    public static Boolean getBoolean(Context ctx, String key, Boolean defValue) {
        if (boolValues.containsKey(key)) {
            return boolValues.get(key);
        } else {
            boolValues.put(key, SessionPreferences.getInstance(ctx).getBoolean(key, defValue));
            return SessionPreferences.getInstance(ctx).getBoolean(key, defValue);
        }
    }

    /**
     * Never consults SessionPreferences; an absent key returns defaultValue without caching it.
     */
    public static Integer getInt(String key, Integer defaultValue) {
        if (intValues.containsKey(key)) {
            return intValues.get(key);
        }
        return defaultValue;
    }

    /**
     * The outer task scans every registered key and, for each one that is a prefix of the changed
     * key, submits one task per listener; true calls onSet and false calls onUnset. A listener
     * registered under two matching prefixes is therefore called twice.
     */
    private static void notifyListeners(Boolean value, String key) {
        TaskManager.getInstance("").submit(new Task() {
            public void run() {
                for (String listenerKey : listenersByKey.keySet()) {
                    // Registered keys act as prefixes, so a listener on "net" is told about
                    // "net.wifi", and so is one on "net.wifi" itself.
                    if (!key.startsWith(listenerKey)) {
                        continue;
                    }

                    for (ChangeListener listener : listenersByKey.get(listenerKey)) {
                        TaskManager.getInstance("").submit(new Task() {
                            public void run() {
                                if (value) {
                                    listener.onSet(key);
                                } else {
                                    listener.onUnset(key);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Returns -1 for an empty key list and 1 otherwise. Lists allow duplicates, so a listener
     * added twice under one key is notified twice.
     */
    public static synchronized int addListener(ChangeListener listener, List<String> keys) {
        if (keys.size() > 0) {
            for (String key : keys) {
                if (listenersByKey.containsKey(key)) {
                    listenersByKey.get(key).add(listener);
                } else {
                    // CopyOnWriteArrayList lets notification tasks iterate a key's list while
                    // listeners are added or removed at the same time.
                    List<ChangeListener> matchingListeners = new CopyOnWriteArrayList<>();
                    matchingListeners.add(listener);
                    listenersByKey.put(key, matchingListeners);
                }
            }
        } else {
            return -1;
        }
        return 1;
    }

    /**
     * Sends onUnset even when the key was absent, unlike removeBooleanPersisted.
     */
    public static void removeBoolean(String key) {
        boolValues.remove(key);
        notifyListeners(false, key);
    }

    /**
     * Notifies only when the in-memory entry existed, but always removes the persisted value.
     */
    public static void removeBooleanPersisted(Context ctx, String key) {
        if (boolValues.containsKey(key)) {
            boolValues.remove(key);
            notifyListeners(false, key);
        }

        SessionPreferences.getInstance(ctx).removeIfPresent(key);
    }

    public static void putObject(String key, Object value) {
        objectValues.put(key, value);
        notifyListeners(true, key);
    }

    public static void removeObject(String key) {
        objectValues.remove(key);
        notifyListeners(false, key);
    }

    /** True when the key holds a value of any kind. */
    public static boolean isSet(String key) {
        // Only the boolean, int and object maps are checked.
        return boolValues.containsKey(key) || intValues.containsKey(key) || objectValues.containsKey(key);
    }

    public static void removeInt(String key) {
        intValues.remove(key);
        notifyListeners(false, key);
    }

    /**
     * Null or empty keys remove the listener from every key. List.remove drops one occurrence per
     * list, so a listener added twice under a key stays registered once, and emptied lists stay in
     * the map. The method always returns 1.
     */
    public static int removeListener(ChangeListener listener, List<String> keys) {
        if (keys != null && keys.size() > 0) {
            for (String key : keys) {
                if (listenersByKey.containsKey(key)) {
                    listenersByKey.get(key).remove(listener);
                }
            }
        } else {
            for (List<ChangeListener> matchingListeners : listenersByKey.values()) {
                matchingListeners.remove(listener);
            }
        }

        return 1;
    }

    /**
     * Each callback receives the full changed key, not the prefix the listener was registered
     * under.
     */
    public interface ChangeListener {
        void onSet(String setting);

        void onUnset(String setting);
    }
}
