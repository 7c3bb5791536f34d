/*
 * Centralizes the app's managed configuration: it reads restriction values from
 * RestrictionsManager on each call, and persists values pushed by the device management console
 * into SessionPreferences, which the static checks then read. The static methods combine a
 * resource flag with stored enrollment mode and ownership values to choose restricted (1) or
 * unrestricted (2) mode. Getters for the enrollment URL, ownership and service list prefer a
 * stored value and fall back to the managed configuration when it is empty. Instance methods need
 * the singleton from getInstance, which keeps the context passed on its first call.
 */
package app.config;

import app.logging.Logger;
import app.net.StringUtils;
import app.session2.SessionPreferences;
import com.lanrilor.rm.agent.R;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.BaseBundle;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class AppConfigManager {
    private static AppConfigManager instance;
    private static final Object lock = new Object();

    private Context context;
    /**
     * Mode codes returned by getRestrictionMode; isRestricted compares against the literal 2
     * rather than this field.
     */
    public static int restrictedMode = 1;
    public static int unrestrictedMode = 2;


    /**
     * A private constructor to prevent instantiation outside the class.
     *
     */
    private AppConfigManager(Context context) {
        this.context = context;
    }


    // Bit 0 of the enabled services marks the key service; without any flags the event injection setting decides
    public static boolean isKeyServiceEnabled(Context mContext) {
        int enabledServices = SessionPreferences.getInstance(mContext).getEnabledServices();
        Logger.logDebug("ZebraKeyService enabled services: " + enabledServices);
        if (enabledServices > 0) {
            return (enabledServices & 1) == 1;
        }
        return SessionPreferences.getInstance(mContext).isEventInjectionEnabled();
    }




    // Bit 1 of the enabled services marks the display service
    public static boolean isDisplayServiceEnabled(Context mContext) {
        int enabledServices = SessionPreferences.getInstance(mContext).getEnabledServices();
        Logger.logDebug("ZebraDisplayService enabled services: " + enabledServices);
        if ((enabledServices & 2) == 2) {
            return true;
        }
        return false;
    }

    /*decide mode based on hub enrollment mode and ownership value state*/

    private static boolean isUnrestrictedAllowed(Context mContext) {
        int hubEnrollModeValue = getHubEnrollmentMode(mContext);
        int deviceOwnerShip = getDeviceOwnershipType(mContext);
        Logger.logDebug("Aptest: hubEnrollmentMode: " + hubEnrollModeValue);
        Logger.logDebug("Aptest: deviceOwnership: " + deviceOwnerShip);

        if (hubEnrollModeValue == -1 || hubEnrollModeValue == 0) {
            if (deviceOwnerShip != -1) return !isDeviceOwner(mContext);
            return !isProfileOwnerActive(mContext);
        } else if (hubEnrollModeValue == 6 || hubEnrollModeValue == 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if the device is in unrestricted mode.
     *
     * @param context ApplicationContext
     * @return Whether the restriction is applicable or not
     */
    public static boolean isUnrestricted(Context context) {
        return getRestrictionMode(context) == unrestrictedMode;
    }

    /**
     * To check whether the inBuilt CallConfig flag is true or not
     * @param context application context
     * @return true if config flag set, else false
     */
    public static boolean isConfigFlagSet(final Context context){
        return context.getResources().getBoolean(R.bool.config_zebra_hub_status);
    }

    /**
     * Method to get the app mode based on the config flag in config.xml
     * @param context application context
     * @return Determine whether is application is in restricted or unrestricted mode
     */
    public static int getRestrictionMode(Context context) {
        // Both gates must pass. With the resource at 2 and a stored enrollment mode of 4 the
        // result is 2; with the resource at 1 the stored values are never consulted.
        int mode = context.getResources().getInteger(R.integer.config_hub_mode);
        if (mode == unrestrictedMode && isUnrestrictedAllowed(context)){
            return unrestrictedMode;
        }
        return restrictedMode;
    }

    private static int getDeviceOwnershipType(Context mContext) {
        Logger.logDebug("DeviceOwnerShip is ", SessionPreferences.getInstance(mContext).getDeviceOwnership());
        return SessionPreferences.getInstance(mContext).getDeviceOwnership();
    }

    private static int getHubEnrollmentMode(Context mContext) {
        return SessionPreferences.getInstance(mContext).getHubEnrollmentMode();
    }

    /**
     * 
     * @param context application context
     * @return singleton AppConfigManager.
     */
    public static AppConfigManager getInstance(Context context) {
        // Synchronizing on a static lock keeps concurrent first calls from creating two instances.
        // Later calls ignore their context argument.
        synchronized (lock) {
            if (instance == null) {
                instance = new AppConfigManager(context);
            }
        }
        return instance;
    }

    private boolean readBooleanRestriction(String key, boolean defaultValue) {
        // Restrictions are fetched fresh on every read, so changes from the console are seen
        // without caching.
        RestrictionsManager restrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle bundle = restrictionsManager.getApplicationRestrictions();
        if (bundle.containsKey(key)) {
            return bundle.getBoolean(key);
        }
        return defaultValue;
    }

    private String readRestrictionString(String key) {
        RestrictionsManager restrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle bundle = restrictionsManager.getApplicationRestrictions();
        if (bundle.containsKey(key)) {
            return bundle.getString(key);
        }
        // An absent key yields an empty string, which the fallback getters and
        // isEnrollmentComplete treat as missing.
        return "";
    }

    /**
     * @param context application context
     * @return true if a profile owner is active, else false
     */
    public static boolean isProfileOwnerActive(final Context context){
        boolean isManagedProfileActive = false;
        DevicePolicyManager deviceManager = (DevicePolicyManager) context.
                getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A null admin list is treated as no profile owner. Otherwise the loop stops at the first
        // admin whose package is a profile owner.
        List activeAdmins = deviceManager.getActiveAdmins();
        if (activeAdmins != null) {
            for(Iterator iterator = activeAdmins.iterator(); iterator.hasNext();) {
                ComponentName componentName = (ComponentName)iterator.next();
                if (deviceManager.isProfileOwnerApp(componentName.getPackageName())) {
                    isManagedProfileActive = true;
                    break;
                }
            }
        }
        return isManagedProfileActive;
    }

    private static boolean isDeviceOwner(Context context) {
        return getDeviceOwnershipType(context) == 2;
    }

    public static boolean isRestricted(Context mContext) {
        return getRestrictionMode(mContext) != 2;
    }

    /**
     * Checks whether the app runs in unrestricted mode.
     */
    public static boolean isUnrestrictedModeActive(Context context) {
        return getRestrictionMode(context) == unrestrictedMode;
    }

    /**
     * Called when configurations are received from the EMM.
     *
     * @param bundle The Configurations payload
     */
    public void applyDeviceConfig(final Bundle bundle) {
        // A missing permission key resets the stored value to -1, while a missing ownership or
        // enrollment-mode key leaves the previous stored value untouched.
        if(bundle.containsKey("ZebraPermissionEnabled")){
            Logger.logDebug("Aptest: ZebraPermissionKeyValue: ", bundle.getInt("ZebraPermissionEnabled", -1));
            SessionPreferences.getInstance(context).setZebraPermission(bundle.getInt("ZebraPermissionEnabled", -1));
        } else {
            SessionPreferences.getInstance(context).setZebraPermission(-1);
        }
        if(bundle.containsKey("Ownership")) {
            Logger.logDebug("Aptest: DeviceOwnerShip: ", bundle.getInt("Ownership", -1));
            SessionPreferences.getInstance(context).setDeviceOwnership(bundle.getInt("Ownership", -1));
        }

        // The services bitmask key wins over the older boolean key. The older path stores 0 as the
        // bitmask so that isKeyServiceEnabled falls back to the event-injection flag. If neither
        // key is present, both stored values are kept.
        if (bundle.containsKey("EnabledZebraServices")){
            Logger.logDebug("AppConfig", "putDeviceIdentity", "v2enabled:", bundle.getInt("EnabledZebraServices", 0));
            SessionPreferences.getInstance(context).setEnabledServices(bundle.getInt("EnabledZebraServices", 0));
        } else if (bundle.containsKey("ZebraServiceEnabled")){
            Logger.logDebug("Aptest: ZebraKeyService: ", bundle.getBoolean("ZebraServiceEnabled", false));
            SessionPreferences.getInstance(context).setEnabledServices(0);
            SessionPreferences.getInstance(context).setEventInjectionEnabled(bundle.getBoolean("ZebraServiceEnabled", false));
        }

        if(bundle.containsKey("HubEnrollmentMode")){
            Logger.logDebug("Aptest: HubEnrollMode: ", bundle.getInt("HubEnrollmentMode", -1));
            SessionPreferences.getInstance(context).setHubEnrollmentMode(bundle.getInt("HubEnrollmentMode", -1));
        }
    }

    /**
     * Called when a KLM key is received from the EMM.
     *
     * @param klmKey The KLM key
     */
    public synchronized void applyKlmKey(final String klmKey) {
        // The key is stored as the registration id only if it passes isValidKlmKey; invalid input
        // leaves the stored id unchanged.
        Logger.logDebug("AppConfig", "putEmmKnoxValues", "klmKey = [" + klmKey + "]");
        if(isValidKlmKey(klmKey)) {
            SessionPreferences.getInstance(context).setRegistrationId(klmKey);
        }
    }

    /**
     * Called when SSL info is received from the EMM.
     *
     * @param bundle The Configurations payload
     */
    public synchronized void applySslConfig(final Bundle bundle) {
        // A null bundle stores setting 0 with an empty string. Otherwise the pin flag picks 2
        // (true) or 1 (false), and the key string is stored either way. Any exception is logged
        // and swallowed, so callers cannot tell that a write failed.
        try {
            if(bundle != null) {
                Logger.logDebug("AppConfig", "putSSLConfigValues", "value:", bundle.getBoolean("PinSelfSignedCerts", false), "b64key:", bundle.getString("B64SelfSignedServerPubKeys", ""));
                if(bundle.getBoolean("PinSelfSignedCerts", false)) {
                    SessionPreferences.getInstance(context).setEnrollmentSettings(2, bundle.getString("B64SelfSignedServerPubKeys", ""));
                } else {
                    SessionPreferences.getInstance(context).setEnrollmentSettings(1, bundle.getString("B64SelfSignedServerPubKeys", ""));
                }
            } else {
                SessionPreferences.getInstance(context).setEnrollmentSettings(0, "");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public boolean isValidKlmKey(String klmKey) {
        if(StringUtils.isNotEmpty(klmKey)) {
            // Because matches() tests the whole string, the leading and trailing wildcards let the
            // key sit inside longer text. The key is "KLM" with two digits, then five
            // hyphen-separated groups of five uppercase letters or digits.
            final Pattern regexPattern = Pattern.compile(".*(KLM[0-9]{2})-([A-Z0-9]{5})-([A-Z0-9]{5})-([A-Z0-9]{5})-([A-Z0-9]{5})-([A-Z0-9]{5}).*");
            return regexPattern.matcher(klmKey).matches();
        }
        return false;
    }

    public synchronized List<String> getServiceList() {
        String serviceList = SessionPreferences.getInstance(context).getEnrollmentSettingString();
        // The stored enrollment settings string takes priority, and the managed configuration
        // entry is read only when it is empty.
        if(!StringUtils.isNotEmpty(serviceList)){
            final String hubKnoxListKey = context.getString(R.string.sdk_knox_config_service_list);
            serviceList = AppConfigManager.getInstance(context).getRestrictionString(hubKnoxListKey);
        }
        if(StringUtils.isNotEmpty(serviceList)) {
            // For example "a;b;" gives [a, b], since String.split drops trailing empty strings.
            // The result is a new mutable list, and an empty source gives an empty list.
            return new ArrayList<>(Arrays.asList(serviceList.split(";")));
        }
        return new ArrayList<>();
    }

    /**
     * Method to get ownership value from hub console.
     * @return String ownership value
     */
    public String getOwnershipValue(){
        // A stored secondary id takes precedence over the console's managed configuration value.
        String registrationId = SessionPreferences.getInstance(context).getSecondaryId();
        if(StringUtils.isNotEmpty(registrationId)){
            return registrationId;
        }
        final String hubOwnershipKey = context.getString(R.string.sdk_knox_config_ownership);
        return AppConfigManager.getInstance(context).getRestrictionString(hubOwnershipKey);
    }

    /**
     * 
     * @param key Key to get value from Managed Configurations.
     * @param defaultValue default value to return if key is not present.
     * @return value stored in Managed Configurations for given key.
     */
    public boolean getBooleanRestriction(String key, boolean defaultValue) {
        return readBooleanRestriction(key, defaultValue);
    }

    /**
     * Only mode 2 yields "unrestricted"; every other outcome is reported as "restricted".
     */
    public String getRestrictionLevel() {
        return getRestrictionMode(context) == unrestrictedMode ? "unrestricted" : "restricted";
    }

    public String getEnrollmentDeviceIdentityJson() {
        final String key = context.getString(R.string.config_enrollment_device_identity_json_key);
        final String value = readRestrictionString(key);
        Logger.logDebug("getEmmRestrictionEnrollmentDeviceIdentityJson() -", "Key:", key, "Device Identity JSON:", value);
        return value;
    }

    public String getEnrollmentDeviceUdid() {
        final String key = context.getString(R.string.config_enrollment_device_udid_key);
        final String value = readRestrictionString(key);
        Logger.logDebug("getEmmRestrictionEnrollmentDeviceUdid() -", "Key:", key, "Device UDID:", value);
        return value;
    }

    public String getEnrollmentHostName() {
        final String key = context.getString(R.string.config_enrollment_host_name_key);
        final String value = readRestrictionString(key);
        Logger.logDebug("getEmmRestrictionEnrollmentHostName() -", "Key:", key, "HostName:", value);
        return value;
    }

    public String getEnrollmentKnoxConfigurationJson() {
        final String key = context.getString(R.string.config_enrollment_knox_configuration_json_key);
        final String value = readRestrictionString(key);
        Logger.logDebug("getEmmRestrictionEnrollmentKnoxConfigurationJson() -", "Key:", key, "Knox Config JSON:", value);
        return value;
    }

    public String getEnrollmentRemoteManagementCn() {
        final String key = context.getString(R.string.config_enrollment_remote_management_common_name_key);
        final String value = readRestrictionString(key);
        Logger.logDebug("getEmmRestrictionEnrollmentRemoteManagementCn() -", "Key:", key, "RemoteManagementCN:", value);
        return value;
    }

    public String getEnrollmentUrl(){
        // The registration id written by applyKlmKey takes precedence, so after a valid key is
        // applied this returns that key instead of the managed configuration URL.
        String registrationId = SessionPreferences.getInstance(context).getRegistrationId();
        if(StringUtils.isNotEmpty(registrationId)){
            return registrationId;
        }
        final String hubUrlKey = context.getString(R.string.sdk_knox_config_service_url);
        return AppConfigManager.getInstance(context).getRestrictionString(hubUrlKey);
    }

    public String getRestrictionString(String key){
        return readRestrictionString(key);
    }

    /**
     * 
     * @return true if enrollment completed, else false.
     */
    public boolean isEnrollmentComplete() {
        final String hostName = getEnrollmentHostName();
        final String remoteManagementCn = getEnrollmentRemoteManagementCn();
        final String udid = getEnrollmentDeviceUdid();
        // All three of host name, remote-management common name and UDID must be non-null and
        // non-empty; a single missing value means not complete.
        return ((hostName != null) && (!hostName.isEmpty()) &&
                (remoteManagementCn != null) && (!remoteManagementCn.isEmpty()) &&
                (udid != null) && (!udid.isEmpty()));
    }

    /**
     * 
     * @return true if enrollment feature is enabled, else false.
     */
    public boolean isEnrollmentEnabled() {
        synchronized (this) {
            // A stored 1 means disabled and a stored 2 means enabled, so either one overrides the
            // managed configuration.
            int enrollmentState =SessionPreferences.getInstance(context).getEnrollmentId();
            if (!(enrollmentState == 1 ||
                    enrollmentState == 2)) {
                // No stored enrollment state, fall back to the managed configuration
                final String enrollmentEnabledKey = context.getString(R.string.sdk_knox_config_registration_enable);
                return AppConfigManager.getInstance(context).getBooleanRestriction(enrollmentEnabledKey, false);
            } else {
                return enrollmentState != 1;
            }
        }
    }
}
