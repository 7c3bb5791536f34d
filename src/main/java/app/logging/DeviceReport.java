/*
 * Top-level report built from one Context by creating each section in turn: device profile,
 * Android setup, network state, push token, active enrollment and the session list. Construction
 * blocks on the enrollment lookup and can throw that lookup's InterruptedException or
 * ExecutionException. Once the report has been written, call release to unregister the network
 * section's request.
 */
package app.logging;

import android.content.Context;

import java.util.List;
import java.util.concurrent.ExecutionException;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.annotations.SerializedName;

public final class DeviceReport {
   @SerializedName("device")
   private final DeviceProfile device;
   @SerializedName("android")
   private final AndroidConfig android;
   @SerializedName("network")
   private final NetworkStateMonitor network;
   @SerializedName("pushNotification")
   private final PushNotificationInfo pushNotification;
   @SerializedName("enrollment")
   private final EnrollmentState enrollment;
   @SerializedName("session")
   private final List<Session> sessions;

   public DeviceReport(Context context) throws InterruptedException, ExecutionException {
      Intrinsics.checkNotNullParameter(context, "context");
      this.device = new DeviceProfile(context);
      this.android = new AndroidConfig(context);
      // This section holds the network request that release later unregisters, so call release
      // once per report.
      this.network = new NetworkStateMonitor(context);
      this.pushNotification = new PushNotificationInfo(context);
      // Blocks until the enrollment database query finishes.
      this.enrollment = new EnrollmentState(context);
      this.sessions = Session.Companion.getSessions(context);
   }

   /**
    * Releases the network request of the network section once the report has been written.
    */
   public void release() {
      this.network.unregister();
   }
}
