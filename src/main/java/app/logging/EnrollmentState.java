/*
 * Wraps the active enrollment for the report. It reads the home enrollment from the database,
 * blocks until the query completes, and falls back to an all-default ActiveEnrollment when there
 * is no home enrollment.
 */
package app.logging;

import android.content.Context;

import app.audit.store.EnrollmentData;
import app.enrollment.ExtraKey;
import com.lannotia.core.dao.AssistDatabase;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.annotations.SerializedName;

import java.util.concurrent.ExecutionException;

public final class EnrollmentState {
   @SerializedName("active")
   private final ActiveEnrollment active;

   public EnrollmentState(Context context) throws InterruptedException, ExecutionException {
      Intrinsics.checkNotNullParameter(context, "context");
      // get() blocks the calling thread. An interrupted wait or a failed query surfaces as the
      // declared exceptions.
      EnrollmentData data = AssistDatabase.Companion.getInstance(context).getHomeEnrollmentAsync().get();
      ActiveEnrollment enrollment;
      if (data != null) {
         String server = data.getAnchorUrl();
         // Tenant id and udid are the extras stored under the TENANT and EMM key prefixes.
         // ActiveEnrollment throws if either is null.
         String tenantPrefix = ExtraKey.TENANT.prefix;
         Intrinsics.checkNotNullExpressionValue(tenantPrefix, "prefix");
         String tenantId = data.getExtra(tenantPrefix);
         String emmPrefix = ExtraKey.EMM.prefix;
         Intrinsics.checkNotNullExpressionValue(emmPrefix, "prefix");
         String udid = data.getExtra(emmPrefix);
         long createdAt = data.getCreatedAt();
         enrollment = new ActiveEnrollment(server, tenantId, udid, createdAt);
      } else {
         // Mask 15 yields an empty server, tenant and udid, and timestamp 0.
         enrollment = new ActiveEnrollment((String)null, (String)null, (String)null, 0L, 15, null);
      }

      this.active = enrollment;
   }
}
