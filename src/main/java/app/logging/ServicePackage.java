/*
 * Immutable record, serialized by Gson, of one installed package that hosts the remote-control
 * service. It holds the name, version name and version code, plus five flags for the privileged
 * capabilities its granted permissions allow. AndroidConfig builds one per matching package, and
 * equals and hashCode cover all eight fields.
 */
package app.logging;

import kotlin.jvm.internal.Intrinsics;
import com.google.gson.annotations.SerializedName;

public final class ServicePackage {
   @SerializedName("packageName")
   private final String packageName;
   @SerializedName("version")
   private final String version;
   /**
    * A long, so it holds the full version code from API 28 on. Older releases supply the int code
    * widened to long.
    */
   @SerializedName("versionCode")
   private final long versionCode;
   /**
    * True only when both frame-buffer reading and event injection are granted.
    */
   @SerializedName("remoteControlPossible")
   private final boolean remoteControlPossible;
   /**
    * True when the reboot permission is granted.
    */
   @SerializedName("rebootPossible")
   private final boolean rebootPossible;
   /**
    * Set from the app-ops statistics update permission check.
    */
   @SerializedName("drawOverAppsPossible")
   private final boolean drawOverAppsPossible;
   /**
    * Set from the write-secure-settings permission check.
    */
   @SerializedName("enableAccessibilityPossible")
   private final boolean enableAccessibilityPossible;
   /**
    * Set from the grant-runtime-permissions check.
    */
   @SerializedName("grantRunTimePermissions")
   private final boolean grantRunTimePermissions;

   public ServicePackage(String packageName, String version, long versionCode, boolean remoteControlPossible, boolean rebootPossible, boolean drawOverAppsPossible, boolean enableAccessibilityPossible, boolean grantRunTimePermissions) {
      // Only the two strings are null-checked; the long and boolean fields cannot be null.
      Intrinsics.checkNotNullParameter(packageName, "packageName");
      Intrinsics.checkNotNullParameter(version, "version");
      this.packageName = packageName;
      this.version = version;
      this.versionCode = versionCode;
      this.remoteControlPossible = remoteControlPossible;
      this.rebootPossible = rebootPossible;
      this.drawOverAppsPossible = drawOverAppsPossible;
      this.enableAccessibilityPossible = enableAccessibilityPossible;
      this.grantRunTimePermissions = grantRunTimePermissions;
   }

   /**
    * The only getter; the other fields are read by serialization.
    */
   public final boolean getRemoteControlPossible() {
      return this.remoteControlPossible;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ServicePackage)) {
         return false;
      } else {
         ServicePackage that = (ServicePackage)other;
         // Compares fields in declaration order and stops at the first difference.
         if (!Intrinsics.areEqual(this.packageName, that.packageName)) {
            return false;
         } else if (!Intrinsics.areEqual(this.version, that.version)) {
            return false;
         } else if (this.versionCode != that.versionCode) {
            return false;
         } else if (this.remoteControlPossible != that.remoteControlPossible) {
            return false;
         } else if (this.rebootPossible != that.rebootPossible) {
            return false;
         } else if (this.drawOverAppsPossible != that.drawOverAppsPossible) {
            return false;
         } else if (this.enableAccessibilityPossible != that.enableAccessibilityPossible) {
            return false;
         } else {
            return this.grantRunTimePermissions == that.grantRunTimePermissions;
         }
      }
   }

   @Override
   public int hashCode() {
      // Folds in each field with multiplier 31. Boolean.hashCode gives 1231 for true and 1237 for
      // false.
      int result = this.packageName.hashCode();
      result = result * 31 + this.version.hashCode();
      result = result * 31 + Long.hashCode(this.versionCode);
      result = result * 31 + Boolean.hashCode(this.remoteControlPossible);
      result = result * 31 + Boolean.hashCode(this.rebootPossible);
      result = result * 31 + Boolean.hashCode(this.drawOverAppsPossible);
      result = result * 31 + Boolean.hashCode(this.enableAccessibilityPossible);
      result = result * 31 + Boolean.hashCode(this.grantRunTimePermissions);
      return result;
   }

   @Override
   public String toString() {
      // Lists every field in declaration order.
      return "ServicePackage(packageName=" + this.packageName + ", version=" + this.version + ", versionCode=" + this.versionCode + ", remoteControlPossible=" + this.remoteControlPossible + ", rebootPossible=" + this.rebootPossible + ", drawOverAppsPossible=" + this.drawOverAppsPossible + ", enableAccessibilityPossible=" + this.enableAccessibilityPossible + ", grantRunTimePermissions=" + this.grantRunTimePermissions + ')';
   }
}
