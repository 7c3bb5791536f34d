/*
 * Snapshot of three service-related values from SessionPreferences, read once at construction and
 * serialized under their JSON keys.
 */
package app.logging;

import android.content.Context;

import app.session2.SessionPreferences;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.annotations.SerializedName;

public final class ServiceSettings {
   @SerializedName("enabledServices")
   private final int enabledServices;
   /**
    * Set from isEventInjectionEnabled.
    */
   @SerializedName("isServiceEnabled")
   private final boolean serviceEnabled;
   /**
    * Int value from getZebraPermission, serialized as permissionEnabled.
    */
   @SerializedName("permissionEnabled")
   private final int permissionEnabled;

   public ServiceSettings(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.enabledServices = SessionPreferences.getInstance(context).getEnabledServices();
      this.serviceEnabled = SessionPreferences.getInstance(context).isEventInjectionEnabled();
      this.permissionEnabled = SessionPreferences.getInstance(context).getZebraPermission();
   }
}
