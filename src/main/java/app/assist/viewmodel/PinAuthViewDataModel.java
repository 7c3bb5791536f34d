/*
 * Value holder for the PIN authentication screen carrying one int, settingsMenuEnabled, with
 * equality, hashing and text form all based on that int alone.
 */
package app.assist.viewmodel;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PinAuthViewDataModel {
   private int settingsMenuEnabled;

   public PinAuthViewDataModel() {
      // Mask 1 makes the mask constructor ignore the 0 passed and use the default, which is also
      // 0.
      this(0, 1, (DefaultConstructorMarker)null);
   }

   public PinAuthViewDataModel(int settingsMenuEnabled) {
      this.settingsMenuEnabled = settingsMenuEnabled;
   }

   // Bit 1 of mask replaces settingsMenuEnabled with its default.
   public PinAuthViewDataModel(int settingsMenuEnabled, int mask, DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? 0 : settingsMenuEnabled);
   }

   public final int getSettingsMenuEnabled() {
      return this.settingsMenuEnabled;
   }

   /**
    * The same instance gives true; otherwise the result is true only for another
    * PinAuthViewDataModel with the same settingsMenuEnabled, and false for null or any other type.
    */
   public boolean equals(Object other) {
      boolean result;
      if (this != other) {
         if (other instanceof PinAuthViewDataModel) {
            PinAuthViewDataModel model = (PinAuthViewDataModel)other;
            if (this.settingsMenuEnabled == model.settingsMenuEnabled) {
               result = true;
               return result;
            }
         }

         result = false;
      } else {
         result = true;
      }

      return result;
   }

   public int hashCode() {
      return Integer.hashCode(this.settingsMenuEnabled);
   }

   public String toString() {
      return "PinAuthViewDataModel(settingsMenuEnabled=" + this.settingsMenuEnabled + ")";
   }
}
