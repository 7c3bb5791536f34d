/*
 * Value holder for the in-session screen: an int settingsMenuEnabled plus three fragment flags,
 * compared, hashed and printed field by field. Only settingsMenuEnabled has a getter; the three
 * flags show up only through equals, hashCode and toString. The mask constructor supplies
 * defaults, and the no-argument constructor uses it to default every field.
 */
package app.assist.viewmodel;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InSessionViewDataModel {
   private int settingsMenuEnabled;
   private final boolean logFragmentEnabled;
   private final boolean chatFragmentEnabled;
   private final boolean participantsFragmentEnabled;

   public InSessionViewDataModel() {
      // Mask 15 sets bits 1, 2, 4 and 8, so every argument is replaced and the result is (0, true,
      // true, true), not the zero and falses passed here.
      this(0, false, false, false, 15, (DefaultConstructorMarker)null);
   }

   public InSessionViewDataModel(int settingsMenuEnabled, boolean logFragmentEnabled, boolean chatFragmentEnabled, boolean participantsFragmentEnabled) {
      this.settingsMenuEnabled = settingsMenuEnabled;
      this.logFragmentEnabled = logFragmentEnabled;
      this.chatFragmentEnabled = chatFragmentEnabled;
      this.participantsFragmentEnabled = participantsFragmentEnabled;
   }

   // Each bit set in mask replaces the matching argument with its default.
   public InSessionViewDataModel(int settingsMenuEnabled, boolean logFragmentEnabled, boolean chatFragmentEnabled, boolean participantsFragmentEnabled, int mask, DefaultConstructorMarker marker) {
      // Example: mask 4 with (3, false, false, false) gives (3, false, true, false); only
      // chatFragmentEnabled takes its default.
      this(
         (mask & 1) != 0 ? 0 : settingsMenuEnabled,
         (mask & 2) != 0 ? true : logFragmentEnabled,
         (mask & 4) != 0 ? true : chatFragmentEnabled,
         (mask & 8) != 0 ? true : participantsFragmentEnabled
      );
   }

   public final int getSettingsMenuEnabled() {
      return this.settingsMenuEnabled;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof InSessionViewDataModel)) {
         return false;
      } else {
         InSessionViewDataModel model = (InSessionViewDataModel)other;
         if (this.settingsMenuEnabled != model.settingsMenuEnabled) {
            return false;
         } else if (this.logFragmentEnabled != model.logFragmentEnabled) {
            return false;
         } else if (this.chatFragmentEnabled != model.chatFragmentEnabled) {
            return false;
         } else {
            return this.participantsFragmentEnabled == model.participantsFragmentEnabled;
         }
      }
   }

   /**
    * Combines the same four fields that equals compares, so equal models hash alike; for (0, true,
    * true, true) it is ((0*31+1231)*31+1231)*31+1231 = 1222383.
    */
   public int hashCode() {
      return ((Integer.hashCode(this.settingsMenuEnabled) * 31
         + Boolean.hashCode(this.logFragmentEnabled)) * 31
         + Boolean.hashCode(this.chatFragmentEnabled)) * 31
         + Boolean.hashCode(this.participantsFragmentEnabled);
   }

   public String toString() {
      return "InSessionViewDataModel(settingsMenuEnabled="
         + this.settingsMenuEnabled
         + ", logFragmentEnabled="
         + this.logFragmentEnabled
         + ", chatFragmentEnabled="
         + this.chatFragmentEnabled
         + ", participantsFragmentEnabled="
         + this.participantsFragmentEnabled
         + ")";
   }
}
