/*
 * Gathers the device, vendor and permission checks the agent relies on. Static probes work out the
 * vendor type, test whether the app holds privileged permissions, and build screen-capture and
 * storage-access intents. A lazily created singleton caches this app's PackageInfo, its requested
 * permissions and the DisplayManager, and the instance methods read that cached state, so they
 * depend on the constructor having finished without an exception. The context from the first
 * getInstance call is kept for the life of the process. Vendor detection runs isStandardDevice,
 * then getVendorType, then isMotoFrameworkSupported; canUseFeature reads a SettingsCache flag
 * backed by SessionPreferences.
 */
package app.net;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.view.Display;

import com.lanrilor.rm.agent.R;
import com.motorola.android.enterprise.MotoExtEnterpriseManager;

import app.logging.Logger;
import app.session2.SessionPreferences;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public class AppUtil {
    private static final String TAG = "AppUtil";
    private static boolean configFlag;
    private static AppUtil instance;
    /**
     * Permission names this app requests, in the order PackageManager reports them, filled once by
     * the constructor.
     */
    List<String> permissions;
    /**
     * Stays null when the constructor failed before the lookup finished; getVersionCode and
     * getVersionName then return -1 and an empty string.
     */
    private PackageInfo packageInfo;
    private boolean isSystemApp;
    private boolean isUserApp;
    private Context context;
    private DisplayManager displayManager;

    /**
     * Each step runs in order inside one try, so an exception at any step skips all later ones:
     * flags, configFlag and displayManager then keep the defaults set above, and getDisplayById
     * will find no display manager.
     */
    private AppUtil(Context context) {
        this.permissions = new ArrayList<>();
        this.packageInfo = null;
        this.isSystemApp = false;
        this.isUserApp = true;
        this.displayManager = null;
        try {
            this.context = context;
            int processIndex = 0;
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 29151);
            String[] strAry = packageInfo.requestedPermissions;
            for (String per : strAry) {
                this.permissions.add(processIndex, per);
                ++processIndex;
            }
            int flags = packageInfo.applicationInfo.flags;
            // Either tested bit of the application flags marks a system app here; isUserApp is
            // always set to the opposite.
            if ((flags & 1) == 1 || (flags & 128) == 128) {
                isSystemApp = true;
            }
            isUserApp = !isSystemApp;
            // The field is static, so it is written from resources each time an instance is built,
            // which getInstance limits to once.
            configFlag = context.getResources().getBoolean(R.bool.unc_service_running);
            displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);

        } catch (Exception e) {
            Logger.logInfo("Exception while initializing the app utils", e.getMessage());
            Logger.logException(e);
        }
    }

    /**
     * Checks the grant for this exact process id and uid, unlike the static helpers below, which
     * check by package name.
     */
    private boolean hasPermission(final String permission) {
        final int pid = Process.myPid();
        final int uid = Process.myUid();
        return context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A device counts as standard only when isZebra is false, getVendorType returns -1 and the
     * manufacturer does not match the third name tested; getVendorType may construct the
     * enterprise manager along the way.
     */
    public static boolean isStandardDevice(Context context) {
        return !isZebra() && getVendorType(context) == -1 && Build.MANUFACTURER.compareToIgnoreCase("samsung") != 0;
    }

    /**
     * Requires API level 30 (R) or higher, so older releases return false whatever the
     * manufacturer; the match is a substring test on the lowercased manufacturer.
     */
    public static boolean isZebra() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains("zebra")) {
            return true;
        }
        return false;
    }

    /**
     * True only when the CARRIER_SUPPORT setting is off (it defaults to false) and the session
     * reports a connected hub.
     */
    public static boolean canUseFeature(Context context) {
        return !isCarrierSupported(context) && SessionPreferences.getInstance(context).isHubConnected();
    }

    public static boolean hasInjectEventsPermission(Context context) {
        return context.getPackageManager().checkPermission(
                "android.permission.INJECT_EVENTS",
                context.getPackageName()
        ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A grant of either of the two remote-control permission names is enough.
     */
    public static boolean hasRemoteControlPermission(Context context) {
        return context.getPackageManager().checkPermission(
                "android.permission.sec.MDM_REMOTE_CONTROL",
                context.getPackageName()
        ) == PackageManager.PERMISSION_GRANTED
                ||
                context.getPackageManager().checkPermission(
                        "com.samsung.android.knox.permission.KNOX_REMOTE_CONTROL",
                        context.getPackageName()
                ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Any one of three sources suffices: the overlay setting, the SYSTEM_ALERT_WINDOW grant or the
     * UPDATE_APP_OPS_STATS grant.
     */
    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context)
                ||
                hasPermissionNamed(context, Manifest.permission.SYSTEM_ALERT_WINDOW)
                ||
                hasPermissionNamed(context, Manifest.permission.UPDATE_APP_OPS_STATS);
    }

    private static boolean hasPermissionNamed(Context context, String permission) {
        return context.getPackageManager().checkPermission(
                permission,
                context.getPackageName()
        ) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasRebootPermission(Context context) {
        return context.getPackageManager().checkPermission(
                Manifest.permission.REBOOT,
                context.getPackageName()
        ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Picks the first active admin whose package is a device owner or profile owner and returns
     * that admin's screen-capture policy. A missing policy service, no admins, no owner among them
     * or a SecurityException all give false.
     */
    public static boolean isScreenCaptureDisabled(Context context) {
        try {
            DevicePolicyManager dpm =
                    (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm != null) {
                // The AtomicReference only serves as a mutable holder for the admin chosen inside
                // the loop.
                AtomicReference<ComponentName> compName = new AtomicReference<>(null);
                List<ComponentName> admins = dpm.getActiveAdmins();
                if (admins == null) {
                    return false;
                }
                for (ComponentName cn : admins) {
                    if (dpm.isDeviceOwnerApp(cn.getPackageName())
                            || dpm.isProfileOwnerApp(cn.getPackageName())) {
                        compName.set(cn);
                        break;
                    }
                }
                return compName.get() != null && dpm.getScreenCaptureDisabled(compName.get());
            }
        } catch (SecurityException e) {
            Logger.logException(e);
        }
        return false;
    }

    public static boolean hasFrameBufferPermission(Context context) {
        return context.getPackageManager().checkPermission(
                Manifest.permission.READ_FRAME_BUFFER,
                context.getPackageName()
        ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Creates the instance on the first call only; later calls ignore their context argument, so
     * the first caller's context is the one retained.
     */
    public static synchronized AppUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AppUtil(context);
        }
        return instance;
    }

    /**
     * Returns null when the projection service is unavailable. From API 34 the request is built
     * with a configuration for the default display, while earlier releases use the plain request;
     * either result is wrapped in a new Intent.
     */
    public static Intent screenCaptureIntent(Context context) {
        MediaProjectionManager mpm =
                (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mpm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return new Intent(
                    mpm.createScreenCaptureIntent(MediaProjectionConfig.createConfigForDefaultDisplay())
            );
        } else if (mpm != null) {
            return new Intent(mpm.createScreenCaptureIntent());
        } else {
            return null;
        }
    }

    /**
     * Returns 1 when the manufacturer equals the two-word name tested first on API 30 or later, 2
     * when it equals the one-word name and isMotoFrameworkSupported accepts the framework, and -1
     * otherwise. For example, the two-word name on API 29 skips the first branch and also fails
     * the exact one-word match, giving -1.
     */
    public static int getVendorType(Context context) {
        String deviceVendor = Build.MANUFACTURER;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && deviceVendor != null
                && deviceVendor.toLowerCase(Locale.ENGLISH).equalsIgnoreCase("motorola solutions")
        ) {
            return 1;
        } else if (deviceVendor != null
                && deviceVendor.toLowerCase(Locale.ENGLISH).equalsIgnoreCase("motorola")
                && isMotoFrameworkSupported(context)
        ) {
            return 2;
        } else {
            return -1;
        }
    }

    /**
     * Returns null when the package is not installed; both branches request permission info, and
     * from API 33 the PackageInfoFlags overload replaces the int flag.
     */
    public static PackageInfo getPackageInfoOrNull(Context context, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                return context.getPackageManager().getPackageInfo(
                        packageName,
                        PackageManager.PackageInfoFlags.of(
                                (long) PackageManager.GET_PERMISSIONS
                        )
                );
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        } else {
            try {
                return context.getPackageManager().getPackageInfo(
                        packageName,
                        PackageManager.GET_PERMISSIONS
                );
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }

    /**
     * The three manufacturers in the switch read a vendor-specific system property, with the third
     * switching property name at API 28, and that read is returned as is. Every other
     * manufacturer, and an exception during the read, falls back to Build.VERSION.INCREMENTAL.
     */
    public static synchronized String getFirmwareVersion() {
        try {
            switch (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH)) {
                case "pantech":
                    return SystemProperties.get("ro.product.baseband_ver");
                case "htc":
                    return SystemProperties.get("ro.product.version");
                case "lge":
                    return SystemProperties.get(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            ? "ro.vendor.lge.swversion"
                            : "ro.lge.swversion");
            }
        } catch (Exception e) {
            // Falls back to the incremental build version.
        }
        return Build.VERSION.INCREMENTAL;
    }

    private static List<StorageVolume> getStorageVolumes(StorageManager storageManager) {
        return storageManager.getStorageVolumes();
    }

    /**
     * Returns an access intent for the first removable volume whose state is "mounted" (compared
     * ignoring case), or null if there is none; the null directory argument asks for the whole
     * volume.
     */
    public static Intent getRemovableStorageIntent(Context context) {
        List<String> volumes = new ArrayList<>();

        File file = new File("/");
        volumes.add(file.getAbsolutePath());

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> storageVolumes = AppUtil.getStorageVolumes(sm);

        for (StorageVolume volume : storageVolumes) {

            if (volume.isRemovable() && volume.getState().equalsIgnoreCase("mounted")) {
                return volume.createAccessIntent(null);
            }
        }

        return null;
    }

    /**
     * Like getRemovableStorageIntent, but takes the first volume that is removable, not primary
     * and emulated, and does not check its mount state.
     */
    public static Intent getEmulatedStorageIntent(Context context) {
        List<String> volumes = new ArrayList<>();

        File file = new File("/");
        volumes.add(file.getAbsolutePath());

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> storageVolumes = AppUtil.getStorageVolumes(sm);

        for (StorageVolume volume : storageVolumes) {

            if (volume.isRemovable() && !volume.isPrimary() && volume.isEmulated()) {
                return volume.createAccessIntent(null);
            }
        }

        return null;
    }

    /**
     * Reads through SettingsCache, so the first call caches the persisted value and later calls
     * see only the in-memory copy.
     */
    private static boolean isCarrierSupported(Context context) {
        return SettingsCache.getBoolean(context, "CARRIER_SUPPORT", false);
    }

    public static boolean isUnsupported(Context context) {
        return false;
    }

    /**
     * Strips the dots from the framework version string and parses the rest, so "14.01.001"
     * becomes 1401001. API 33 accepts only 1303000 or 1303002, API 34 and later accept any code
     * from 1401001 up, and every other level returns false. A null or blank version leaves the
     * code at 0. A non-numeric version throws NumberFormatException and a device without the
     * framework classes throws NoClassDefFoundError; both are logged and give false.
     */
    public static boolean isMotoFrameworkSupported(Context context) {
        boolean result = false;
        try {
            MotoExtEnterpriseManager motoExtEnterpriseManager =
                    new MotoExtEnterpriseManager(context);
            int sdkCode = 0;
            String sdkVersion =
                    motoExtEnterpriseManager.getThinkshieldMobileVersion();
            if (sdkVersion != null && sdkVersion.trim().length() > 0) {
                sdkCode = Integer.parseInt(sdkVersion.replace(".", ""));
            }
            Logger.logDebug(TAG, "isMotoFrameWorkSupported",
                    "sdk code:", sdkCode, "sdk version:", sdkVersion,
                    "Android api level:", Build.VERSION.SDK_INT
            );
            // Only specific framework SDK codes are accepted for each Android API level.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU
                    &&
                    (sdkCode == 1303000 || sdkCode == 1303002)
            ) {
                result = true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                    &&
                    sdkCode >= 1401001
            ) {
                result = true;
            }

        } catch (Exception e) {
            Logger.logInfo(TAG, "isMotoFrameWorkSupported", e.getMessage());
        } catch (NoClassDefFoundError e) {
            Logger.logInfo(TAG, "isMotoFrameWorkSupported", e.getMessage());
        }
        return result;
    }

    /**
     * Matches the given name against the permissions this app requests, ignoring case; a failed
     * package lookup is logged and gives false.
     */
    public static boolean isPermissionDeclared(Context context, String permissionName) {
        boolean result = false;
        String[] declaredPermission;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            declaredPermission = packageInfo.requestedPermissions;
            for (String p : Arrays.asList(declaredPermission)) {
                // An error on one entry is logged and the scan goes on to the next name.
                try {
                    if (p.toLowerCase().equalsIgnoreCase(permissionName)) {
                        result = true;
                        break;
                    }
                } catch (Exception e) {
                    Logger.logInfo("AppUtils", "isPermissionDeclared " + e);
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }
        return result;
    }

    /**
     * Returns "Not Available" when the property is unset or empty, or when the read throws.
     */
    public synchronized String getSystemProperty(String prop) {
        String sysProp = "Not Available";
        try {
            sysProp = SystemProperties.get(prop);
            if (sysProp == null || sysProp.isEmpty()) {
                sysProp = "Not Available";
            }
        } catch (Exception e) {
            Logger.logInfo(e.getMessage());
        }
        return sysProp;
    }

    /**
     * Acts only when this process holds UPDATE_APP_OPS_STATS. It finds the hidden strOpToOp and
     * setMode methods by reflection, resolves the op code for "android:manage_external_storage"
     * and sets it to MODE_ALLOWED for this app's uid and package. True means setMode returned
     * without throwing; a missing method or a failed setMode is logged and gives false.
     */
    public boolean enableAllFilesAccess(Context context) {
        boolean result = false;
        if (hasPermission(Manifest.permission.UPDATE_APP_OPS_STATS)) {
            AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method strOpToOp = AppOpsManager.class.getMethod("strOpToOp", String.class);
                Method setMode = AppOpsManager.class.getMethod("setMode", int.class, int.class, String.class, int.class);
                int MANAGE_EXTERNAL_STORAGE;
                try {
                    // If the reflective lookup of the op code fails, the AppOpsManager constant is
                    // used in its place.
                    MANAGE_EXTERNAL_STORAGE = (int) strOpToOp.invoke(aom, "android:manage_external_storage");
                } catch (IllegalAccessException e) {
                    Logger.logInfo("enableAllFilesAccess: strOpToOp method not accessible " + e.getMessage());
                    MANAGE_EXTERNAL_STORAGE = AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE;
                } catch (InvocationTargetException e) {
                    Logger.logInfo("enableAllFilesAccess: strOpToOp method invoke failed " + e.getMessage());
                    MANAGE_EXTERNAL_STORAGE = AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE;
                }
                setMode.invoke(aom, MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
                result = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return result;
    }

    public int getVersionCode() {
        if (packageInfo != null) {
            return packageInfo.versionCode;
        } else {
            return -1;
        }
    }

    public String getVersionName() {
        if (packageInfo != null) {
            return packageInfo.versionName;
        } else {
            return "";
        }
    }

    /**
     * Builds a bitmask with a matching info list. ENABLED is set when the app has a launcher
     * intent or, failing that, when the notification title resource is not "none";
     * LEGACY_SHORTCUTS is set with its reason when incompatReason is non-empty; NO_SHORTCUTS is
     * set when dynamic shortcuts are off and adds no info entry. Example: a launcher intent,
     * reason "x" and shortcuts off give reachability 1|256|64 = 321 and reachabilityInfo
     * "1:,256:x".
     */
    public Bundle getReachabilityBundle(int privileges, String incompatReason) {
        final int ENABLED = 0x1, LEGACY_SHORTCUTS = 0x100, NO_SHORTCUTS = 0x040;

        Bundle extras = new Bundle();
        List<String> info = new ArrayList<>();
        Integer flags = 0;

        Intent launcherIntent =
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launcherIntent != null) {
            flags |= ENABLED;
            info.add(String.format(Locale.ENGLISH, "%d:", ENABLED));
        } else if (!context.getString(R.string.app_notification_title).equalsIgnoreCase("none")) {
            flags |= ENABLED;
            info.add(String.format(Locale.ENGLISH, "%d:", ENABLED));
        }
        if (incompatReason != null && !incompatReason.isEmpty()) {
            flags |= LEGACY_SHORTCUTS;
            info.add(String.format(Locale.ENGLISH, "%d:%s", LEGACY_SHORTCUTS, incompatReason));
        }
        if (!context.getResources().getBoolean(R.bool.dynamic_shortcuts)) {
            flags |= NO_SHORTCUTS;
        }
        // Both keys are written only when some flag is set, so the bundle is otherwise returned
        // empty.
        if (flags > 0) {
            extras.putInt("reachability", flags);
            StringBuilder sb = new StringBuilder();
            for (String i : info) {
                // Puts a comma before every entry except the first.
                if (!sb.toString().isEmpty()) {
                    sb.append(',');
                }
                sb.append(i);
            }
            extras.putString("reachabilityInfo", sb.toString());
        }

        return extras;
    }

    /**
     * Returns null when no display has the id; any exception, including a missing DisplayManager
     * after a failed constructor, is logged and also gives null.
     */
    public Display getDisplayById(int id) {
        try {
            Display[] displays = this.displayManager.getDisplays();
            if (displays != null && displays.length > 0) {
                for (Display d : displays) {
                    if (d.getDisplayId() == id) {
                        return d;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logInfo(e.getMessage());
            Logger.logException(e);
        }
        return null;
    }
}
