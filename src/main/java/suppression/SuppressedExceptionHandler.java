/*
 * Kotlin platform hook for attaching suppressed exceptions. It calls Throwable.addSuppressed
 * directly when the reflectively read SDK level is at least 19, and otherwise defers to the base
 * implementation. The level is resolved once, in the nested holder's static initializer.
 */
package suppression;

import kotlin.internal.PlatformImplementations;
import kotlin.jvm.internal.Intrinsics;

public class SuppressedExceptionHandler extends PlatformImplementations {
   private final boolean isSdkAtLeast(int minVersion) {
      Integer sdkInt = SuppressedExceptionHandler.BuildVersion.sdkInt;
      // A null level counts as new enough, so the direct call is used whenever the level could not
      // be read.
      return sdkInt == null || sdkInt >= minVersion;
   }

   @Override
   public void addSuppressed(Throwable cause, Throwable exception) {
      Intrinsics.checkNotNullParameter(cause, "cause");
      Intrinsics.checkNotNullParameter(exception, "exception");
      // Throwable.addSuppressed is available from API level 19, so older levels take the
      // superclass path.
      if (this.isSdkAtLeast(19)) {
         cause.addSuppressed(exception);
      } else {
         super.addSuppressed(cause, exception);
      }

   }

   // Build.VERSION.SDK_INT read reflectively; null when unavailable or not positive
   private static final class BuildVersion {
      public static final SuppressedExceptionHandler.BuildVersion INSTANCE = new SuppressedExceptionHandler.BuildVersion();
      public static final Integer sdkInt;

      static {
         Integer value;
         try {
            // Catching Throwable covers a missing class off Android as well as access errors.
            Object field = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get((Object)null);
            if (field instanceof Integer) {
               value = (Integer)field;
            } else {
               value = null;
            }
         } catch (Throwable e) {
            value = null;
         }

         // Example: a reflected value of 0 becomes null, so isSdkAtLeast(19) then returns true.
         sdkInt = value != null && value > 0 ? value : null;
      }
   }
}
