/*
 * Builds a one-time snapshot of this app's Android-side setup for Gson serialization. It records
 * service settings, capture and inject modes, the package name, registration and hub values from
 * SessionPreferences, the screen-capture policy and the enrollment setting string. The constructor
 * reads everything from the given Context once, and nothing refreshes the final fields afterwards.
 * It also scans the installed packages for those that declare a specific remote-control service
 * class. For each one it records the version and which privileged permissions PackageManager
 * reports as granted.
 */
package app.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

import app.config.AppConfigManager;
import app.inject.InjectMode;
import app.net.AppUtil;
import app.session2.SessionPreferences;
import streaming.CaptureMode;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class AndroidConfig {
   @SerializedName("zebra")
   private final ServiceSettings zebra;
   @SerializedName("captureMode")
   private final CaptureMode captureMode;
   @SerializedName("injectMode")
   private final InjectMode injectMode;
   @SerializedName("packageName")
   private final String packageName;
   @SerializedName("isUnattendedPackage")
   private final boolean unattendedPackage;
   @SerializedName("knoxKey")
   private final String knoxKey;
   @SerializedName("servicePackages")
   private final List<ServicePackage> servicePackages;
   @SerializedName("WorkProfile")
   private final boolean workProfile;
   @SerializedName("hubEnrollmentMode")
   private final String hubEnrollmentMode;
   @SerializedName("screenCapturePolicyEnabled")
   private final boolean screenCapturePolicyEnabled;
   @SerializedName("selfSignedCertInfo")
   private final String selfSignedCertInfo;

   public AndroidConfig(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.zebra = new ServiceSettings(context);
      this.captureMode = CaptureMode.Companion.getDefaultModeOrNull();
      this.injectMode = InjectMode.getCurrentMode();
      this.packageName = context.getPackageName();
      // True only when the integer resource equals AppConfigManager.unrestrictedMode. getInteger
      // throws if the resource id does not resolve.
      this.unattendedPackage = context.getResources().getInteger(2131427344) == AppConfigManager.unrestrictedMode;
      this.knoxKey = SessionPreferences.getInstance(context).getRegistrationId();
      // Runs the full installed-package scan during construction. Building this object therefore
      // costs one PackageManager query, plus permission checks for each matching package.
      this.servicePackages = this.findServicePackages(context);
      this.workProfile = SessionPreferences.getInstance(context).isHubConnected();
      this.hubEnrollmentMode = HubEnrollmentMode.Companion.fromValue(SessionPreferences.getInstance(context).getHubEnrollmentMode()).name();
      this.screenCapturePolicyEnabled = AppUtil.isScreenCaptureDisabled(context);
      this.selfSignedCertInfo = SessionPreferences.getInstance(context).getEnrollmentSettingString();
   }

   /**
    * The only accessor; the other fields are read by serialization.
    */
   public final List<ServicePackage> getServicePackages() {
      return this.servicePackages;
   }

   // Collects every installed package that hosts the remote control service
   private final List<ServicePackage> findServicePackages(Context context) {
      List<ServicePackage> packages = new ArrayList<>();
      // 4100 = GET_SERVICES | GET_PERMISSIONS
      List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(4100);
      // Throws if PackageManager returns a null list.
      Intrinsics.checkNotNullExpressionValue(installedPackages, "getInstalledPackages(...)");

      for (PackageInfo servicePackage : installedPackages) {
         ServiceInfo[] services = servicePackage.services;
         // Packages that declare no services have a null array and are skipped.
         if (services != null) {
            for (ServiceInfo service : services) {
               String name = service.name;
               // Throws if any ServiceInfo has a null name.
               Intrinsics.checkNotNull(name);
               // Exact, case-sensitive match on the fully qualified service class name.
               // contentEquals compares characters just as equals does for two Strings.
               if (name.contentEquals("com.lannotia.stubrc.RemoteControlService")) {
                  String packageName = servicePackage.packageName;
                  Intrinsics.checkNotNullExpressionValue(packageName, "packageName");
                  // The five permission checks are independent, and each asks PackageManager about
                  // the same package. packageName is re-read and null-checked before each check.
                  boolean remoteControlPossible = this.hasScreenCapturePermissions(context, packageName);
                  packageName = servicePackage.packageName;
                  Intrinsics.checkNotNullExpressionValue(packageName, "packageName");
                  boolean rebootPossible = this.hasRebootPermission(context, packageName);
                  packageName = servicePackage.packageName;
                  Intrinsics.checkNotNullExpressionValue(packageName, "packageName");
                  boolean drawOverAppsPossible = this.hasUpdateAppOpsPermission(context, packageName);
                  packageName = servicePackage.packageName;
                  Intrinsics.checkNotNullExpressionValue(packageName, "packageName");
                  boolean enableAccessibilityPossible = this.hasWriteSecureSettingsPermission(context, packageName);
                  packageName = servicePackage.packageName;
                  Intrinsics.checkNotNullExpressionValue(packageName, "packageName");
                  boolean grantRunTimePermissions = this.hasGrantRuntimePermission(context, packageName);
                  // getLongVersionCode is available from API 28 (P). Older releases fall back to
                  // the int versionCode widened to long.
                  long code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? servicePackage.getLongVersionCode() : (long)servicePackage.versionCode;
                  packageName = servicePackage.packageName;
                  Intrinsics.checkNotNullExpressionValue(packageName, "packageName");
                  String versionName = servicePackage.versionName;
                  // A package without a versionName makes this check throw, and the exception
                  // propagates out of the constructor.
                  Intrinsics.checkNotNullExpressionValue(versionName, "versionName");
                  packages.add(new ServicePackage(packageName, versionName, code, remoteControlPossible, rebootPossible, drawOverAppsPossible, enableAccessibilityPossible, grantRunTimePermissions));
                  // Stops at the first matching service, so each package is added at most once.
                  break;
               }
            }
         }
      }

      // Returns an empty list, not null, when no installed package hosts the service.
      return packages;
   }

   private final boolean hasScreenCapturePermissions(Context context, String packageName) {
      // Remote control counts as possible only when both frame-buffer reading and event injection
      // are granted. If either is missing, the result is false.
      return context.getPackageManager().checkPermission("android.permission.READ_FRAME_BUFFER", packageName) == PackageManager.PERMISSION_GRANTED
            && context.getPackageManager().checkPermission("android.permission.INJECT_EVENTS", packageName) == PackageManager.PERMISSION_GRANTED;
   }

   /**
    * This and the following checks each ask about one named permission and return true only for
    * PERMISSION_GRANTED.
    */
   private final boolean hasRebootPermission(Context context, String packageName) {
      return context.getPackageManager().checkPermission("android.permission.REBOOT", packageName) == PackageManager.PERMISSION_GRANTED;
   }

   private final boolean hasUpdateAppOpsPermission(Context context, String packageName) {
      return context.getPackageManager().checkPermission("android.permission.UPDATE_APP_OPS_STATS", packageName) == PackageManager.PERMISSION_GRANTED;
   }

   private final boolean hasWriteSecureSettingsPermission(Context context, String packageName) {
      return context.getPackageManager().checkPermission("android.permission.WRITE_SECURE_SETTINGS", packageName) == PackageManager.PERMISSION_GRANTED;
   }

   private final boolean hasGrantRuntimePermission(Context context, String packageName) {
      return context.getPackageManager().checkPermission("android.permission.GRANT_RUNTIME_PERMISSIONS", packageName) == PackageManager.PERMISSION_GRANTED;
   }
}
