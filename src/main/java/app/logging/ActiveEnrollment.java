/*
 * Immutable snapshot of the active enrollment for Gson: server, tenant id, device udid and a
 * timestamp, written under the keys in the annotations. The four-argument constructor rejects null
 * strings. The masked constructor substitutes empty strings and 0 for masked arguments, and the
 * no-argument constructor uses it to build an all-default instance.
 */
package app.logging;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.annotations.SerializedName;

public final class ActiveEnrollment {
   @SerializedName("server")
   private final String server;
   @SerializedName("tenant")
   private final String tenantId;
   @SerializedName("udid")
   private final String udid;
   @SerializedName("timestamp")
   private final long timestamp;

   public ActiveEnrollment() {
      // Mask 15 sets bits 1, 2, 4 and 8, so every argument is replaced: three empty strings and
      // timestamp 0. The nulls passed in are never used.
      this((String)null, (String)null, (String)null, 0L, 15, (DefaultConstructorMarker)null);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ActiveEnrollment)) {
         return false;
      } else {
         ActiveEnrollment that = (ActiveEnrollment)other;
         if (!Intrinsics.areEqual(this.server, that.server)) {
            return false;
         } else if (!Intrinsics.areEqual(this.tenantId, that.tenantId)) {
            return false;
         } else if (!Intrinsics.areEqual(this.udid, that.udid)) {
            return false;
         } else {
            return this.timestamp == that.timestamp;
         }
      }
   }

   @Override
   public int hashCode() {
      // Combines the fields that equals compares, with multiplier 31. The strings are dereferenced
      // directly, which relies on the constructors forbidding null.
      int result = this.server.hashCode();
      result = result * 31 + this.tenantId.hashCode();
      result = result * 31 + this.udid.hashCode();
      result = result * 31 + Long.hashCode(this.timestamp);
      return result;
   }

   @Override
   public String toString() {
      return "ActiveEnrollment(server=" + this.server + ", tenantId=" + this.tenantId + ", udid=" + this.udid + ", timestamp=" + this.timestamp + ')';
   }

   public ActiveEnrollment(String server, String tenantId, String udid, long timestamp) {
      // A null string argument throws before any field is assigned.
      Intrinsics.checkNotNullParameter(server, "server");
      Intrinsics.checkNotNullParameter(tenantId, "tenantId");
      Intrinsics.checkNotNullParameter(udid, "udid");
      this.server = server;
      this.tenantId = tenantId;
      this.udid = udid;
      this.timestamp = timestamp;
   }

   // Each bit set in mask replaces the matching argument with its default
   public ActiveEnrollment(String server, String tenantId, String udid, long timestamp, int mask, DefaultConstructorMarker marker) {
      // Example: mask 5 (bits 1 and 4) keeps tenantId and timestamp but replaces server and udid
      // with empty strings.
      this((mask & 1) != 0 ? "" : server, (mask & 2) != 0 ? "" : tenantId, (mask & 4) != 0 ? "" : udid, (mask & 8) != 0 ? 0L : timestamp);
   }
}
