package app.logging;

import android.content.Context;

import app.session2.SessionPreferences;
import kotlin.jvm.internal.Intrinsics;
import r4.c_2;

/**
 * Values are read from SessionPreferences once, at construction. Later preference changes need a
 * new instance.
 */
public final class ServiceSettings {
   @c_2("enabledServices")
   private final int enabledServices;
   @c_2("isServiceEnabled")
   private final boolean serviceEnabled;
   @c_2("permissionEnabled")
   private final int permissionEnabled;

   public ServiceSettings(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.enabledServices = SessionPreferences.getInstance(context).getEnabledServices();
      this.serviceEnabled = SessionPreferences.getInstance(context).isEventInjectionEnabled();
      this.permissionEnabled = SessionPreferences.getInstance(context).getZebraPermission();
   }
}
