/*
 * Pairs the device information and the device capabilities that DeviceInfoBuilder reports for a
 * Context. Gson serializes them under info and capabilities.
 */
package app.logging;

import android.content.Context;

import app.agent3.DeviceInfoBuilder;
import com.lannotia.enrollment.devinfo.Device$Capabilities;
import com.lannotia.enrollment.devinfo.Device$Information;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.annotations.SerializedName;

public final class DeviceProfile {
   @SerializedName("info")
   private final Device$Information information;
   @SerializedName("capabilities")
   private final Device$Capabilities capabilities;

   public DeviceProfile(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      // Both lookups run once, at construction. A null result from either builder call throws
      // before the object is complete.
      Device$Information information = DeviceInfoBuilder.getInformation(context);
      Intrinsics.checkNotNullExpressionValue(information, "getDeviceInformation(...)");
      this.information = information;
      Device$Capabilities capabilities = DeviceInfoBuilder.getCapabilities(context);
      Intrinsics.checkNotNullExpressionValue(capabilities, "getDeviceCapabilities(...)");
      this.capabilities = capabilities;
   }
}
