/*
 * Wraps a private plain "SESSION_PREF" shared-preferences file in a process-wide singleton with
 * typed getters and setters for device, enrollment, debug and service settings. getInstance
 * creates the instance on its first call and returns that same instance afterwards. Some keys are
 * fixed strings. Others are string resources resolved through the application context, so a getter
 * and a setter that pass the same resource id share one key. Debug mode stores a flag and the time
 * it was enabled, and checkDebugExpiry turns the flag off after one day. Writes use apply, which
 * updates the in-memory values at once and saves them to disk asynchronously.
 */
package app.session2;

import app.logging.Logger;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionPreferences {

    /**
     * Assigned once by getInstance and never reset.
     */
    private static SessionPreferences instance = null;
    private final Context appContext;
    private final SharedPreferences prefs;

    // Private constructor that opens the preferences and keeps the application context
    private SessionPreferences(Context context) {
        // The preferences are opened from the context that was passed in. The application context
        // is kept so that resource keys can be resolved later without holding a shorter-lived
        // context.
        this.prefs = context.getSharedPreferences("SESSION_PREF", Context.MODE_PRIVATE);
        this.appContext = context.getApplicationContext();
    }

    /**
     * Provides a single centralized instance of this class.
     * @param context (Context): The Android context.
     * @return The Preference instance.
     */
    public static synchronized SessionPreferences getInstance(Context context) {
        // The synchronized check gives one instance even when two threads make the first call at
        // the same time. Contexts passed on later calls are ignored.
        if(instance == null)
            instance = new SessionPreferences(context);
        return instance;
    }

    private synchronized String resolveString(int resId) {
        // The resolved string becomes the preference key. An id with no matching string resource
        // makes getString throw Resources.NotFoundException.
        return appContext.getString(resId);
    }

    public void setZebraPermission(int value)
    {
        prefs.edit().putInt("device.service.zebra.permission", value).apply();
    }

    public void setBoolean(String key, Boolean value)
    {
        // The value is unboxed to a primitive, so passing null throws NullPointerException.
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Saves the Connect configuration.
     *
     * @param config (String): configuration string.
     */
    public void setConnectConfig(String config)
    {
        prefs.edit().putString("ConnectConfig", config).apply();
    }

    /**
     * Saves the device ownership.
     *
     * @param value The device ownership value.
     */
    public void setDeviceOwnership(int value)
    {
        prefs.edit().putInt("device.ownership", value).apply();
    }

    public void setExternalDocumentsUri(String value) {

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("EXT_DOCUMENTS_URI", value);
        edit.apply();
    }

    public void setInternalDocumentsUri(String value) {

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("INT_DOCUMENTS_URI", value);
        edit.apply();
    }

    public void setHubEnrollmentMode(int value)
    {
        prefs.edit().putInt("device.hub.enrollment.mode", value).apply();
    }

    public void setRegistrationId(String value) {
        prefs.edit().putString(resolveString(2132017660), value).apply();
    }

    public void setEnrollmentSettings(int enroll_id, String enroll_string){
        // Each value goes through its own editor and apply, so the two keys are not written as one
        // unit.
        prefs.edit().putInt(resolveString(2132017661), enroll_id).apply();
        prefs.edit().putString(resolveString(2132017671), enroll_string).apply();
    }
    public void setUninstallSupported(boolean uninstall_data) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("uninstall supported", uninstall_data);
        editor.apply();
    }

    public boolean checkDebugExpiry() {

        long timestamp = getDebugEnabledTimestamp();

        // Debug mode expires one day after it was enabled
        if(isDebugEnabled() && timestamp > 0 && ((timestamp + (86400000L)) < System.currentTimeMillis())){
            setDebugEnabled(false);
        }
        return isDebugEnabled();
    }

    public void clearConnectConfig() {
        prefs.edit().remove("ConnectConfig").apply();
    }

    /**
     * Retrieves the value of a boolean preference.
     *
     * @param key The key for the boolean preference.
     * @param defaultValue The default value if the key is not found.
     * @return The boolean preference value.
     */
    public Boolean getBoolean(String key, Boolean defaultValue) {

        // A null default unboxes and throws NullPointerException, and the key must not hold a
        // non-boolean value.
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Retrieves the saved Connect configuration.
     *
     * @return The stored configuration string or null.
     */
    public String getConnectConfig()
    {
        return prefs.getString("ConnectConfig", null);
    }

    long getDebugEnabledTimestamp() {
        // Reads 0 when debug was never enabled or was turned off.
        return prefs.getLong("app.debug.enabled.timestamp", 0);
    }

    /**
     * Retrieves the saved device ownership.
     *
     * @return The stored value, or -1 if none is persisted.
     */
    public int getDeviceOwnership()
    {
        // A missing value is only logged; the method still returns -1.
        if(!prefs.contains("device.ownership"))
            Logger.logDebug("There is no device ownership is persisted");
        return prefs.getInt("device.ownership", -1);
    }


    public String getExternalDocumentsUri() {

        // Returns an empty string rather than null when nothing is stored.
        return prefs.getString("EXT_DOCUMENTS_URI", "");
    }

    public String getInternalDocumentsUri() {

        return prefs.getString("INT_DOCUMENTS_URI", "");
    }

    /**
     * Retrieves the persisted secondary id.
     *
     */
    public String getSecondaryId() {

        return prefs.getString(resolveString(2132017659), "");
    }

    public int getHubEnrollmentMode()
    {
        return prefs.getInt("device.hub.enrollment.mode", -1);
    }

    public String getRegistrationId() {
        return prefs.getString(resolveString(2132017660), "");
    }

    public int getEnrollmentId() {
        return prefs.getInt(resolveString(2132017661), 0);
    }

    public int getEnabledServices()
    {
        // This key must match the one written by setEnabledServices character for character, or
        // stored values read back as 0.
        return prefs.getInt("device.service.zerba.enabled_services", 0);
    }

    public int getZebraPermission()
    {
        return prefs.getInt("device.service.zebra.permission", -1);
    }

    public String getEnrollmentSettingString() {
        return prefs.getString(resolveString(2132017671), "");
    }

    public boolean isHubManaged() {
        // Returns false for the unset default of -1. isHubConnected accepts these two modes plus 2
        // and 3.
        return getHubEnrollmentMode() == 5
                || getHubEnrollmentMode() == 7;
    }

    public boolean isDebugEnabled()
    {
        return prefs.getBoolean("app.debug.enabled", false);
    }

    public boolean isHubConnected() {
        int enrollmentMode = getHubEnrollmentMode();
        return enrollmentMode == 5
                || enrollmentMode == 7
                || enrollmentMode == 2
                || enrollmentMode == 3;
    }

    public boolean isEventInjectionEnabled() {
        return prefs.getBoolean("device.service.zebra.eventinjection", false);
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
        // Android holds registered listeners only weakly, so the caller has to keep its own
        // reference to the listener for callbacks to keep arriving.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void removeIfPresent(String key)
    {
        // The contains check avoids opening an editor when there is nothing to remove.
        if(prefs.contains(key))
            prefs.edit().remove(key).apply();
    }

    public void setDebugEnabled(boolean debug)
    {
        prefs.edit().putBoolean("app.debug.enabled", debug).apply();

        // Disabling stores 0 as the timestamp, so checkDebugExpiry has nothing to expire. Enabling
        // restarts the one-day window.
        prefs.edit().putLong("app.debug.enabled.timestamp", (debug) ? System.currentTimeMillis() : 0).apply();
    }

    public void setEnabledServices(int pref)
    {
        prefs.edit().putInt("device.service.zerba.enabled_services", pref).apply();
    }

    public void setEventInjectionEnabled(boolean injectionEnabled) {

        prefs.edit().putBoolean("device.service.zebra.eventinjection", injectionEnabled).apply();
    }
}
