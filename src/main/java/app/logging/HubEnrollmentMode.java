/*
 * Hub enrollment modes keyed by int codes, with a Lookup companion that maps a stored code back to
 * its constant. Codes run from -1 to 7 with 1 unused, so fromValue(1) returns
 * HUB_ENROLLMENT_MODE_UNDEFINED.
 */
package app.logging;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum HubEnrollmentMode {
   HUB_ENROLLMENT_MODE_UNDEFINED(-1),
   HUB_ENROLLMENT_MODE_NONE(0),
   HUB_ENROLLMENT_MODE_KNOX_PLAY_FOR_WORK(2),
   HUB_ENROLLMENT_MODE_PO(3),
   HUB_ENROLLMENT_MODE_DO(4),
   HUB_ENROLLMENT_MODE_COMP(5),
   HUB_ENROLLMENT_MODE_AOSP(6),
   HUB_ENROLLMENT_MODE_COMP_COPE(7);

   private static final EnumEntries<HubEnrollmentMode> ENTRIES = EnumEntriesKt.enumEntries(values());
   public static final HubEnrollmentMode.Lookup Companion = new HubEnrollmentMode.Lookup(null);

   private final int value;

   private HubEnrollmentMode(int value) {
      this.value = value;
   }

   public static final int getValue(HubEnrollmentMode mode) {
      return mode.value;
   }

   public static final class Lookup {
      private Lookup() {
      }

      // Unknown values map to HUB_ENROLLMENT_MODE_UNDEFINED
      public final HubEnrollmentMode fromValue(int value) {
         // Linear scan in declaration order; for example, 4 returns HUB_ENROLLMENT_MODE_DO.
         // UNDEFINED is itself code -1, so fromValue(-1) and an unknown code return the same
         // constant.
         for (HubEnrollmentMode mode : HubEnrollmentMode.values()) {
            if (HubEnrollmentMode.getValue(mode) == value) {
               return mode;
            }
         }

         return HubEnrollmentMode.HUB_ENROLLMENT_MODE_UNDEFINED;
      }

      /**
       * Ignores the marker; the Companion field initializer calls this constructor.
       */
      public Lookup(DefaultConstructorMarker marker) {
         this();
      }
   }
}
