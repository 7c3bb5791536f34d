/*
 * Reports the saved push token: its value, the fixed type FCM, and whether it is non-blank.
 */
package app.logging;

import android.content.Context;

import com.lannotia.events.FcmReceiver;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import com.google.gson.annotations.SerializedName;

public final class PushNotificationInfo {
   @SerializedName("valid")
   private final boolean valid;
   @SerializedName("type")
   private final String type;
   @SerializedName("id")
   private final String id;

   public PushNotificationInfo(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      FcmReceiver.Companion companion = FcmReceiver.Companion;
      // XOR with true negates isBlank, so an empty or whitespace-only token makes valid false. The
      // token is read twice, so valid and id come from separate calls.
      this.valid = StringsKt.isBlank(companion.getSavedToken(context)) ^ true;
      this.type = "FCM";
      this.id = companion.getSavedToken(context);
   }
}
