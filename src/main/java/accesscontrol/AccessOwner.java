/*
 * Owner kinds, each tied to an int code 0, 1 or 2, with a Lookup companion that turns a code back
 * into its constant.
 */
package accesscontrol;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum AccessOwner {
   ACCESS_OWNER_NONE(0),
   ACCESS_OWNER_NETWORK(1),
   ACCESS_OWNER_USER(2);

   private static final EnumEntries<AccessOwner> ENTRIES = EnumEntriesKt.enumEntries(values());
   public static final Lookup Companion = new Lookup(null);

   private int value;

   private AccessOwner(int value) {
      this.value = value;
   }

   /**
    * Static accessor for a constant's code; Lookup.fromValue calls it for each constant while
    * scanning.
    */
   public static final int getValue(AccessOwner owner) {
      return owner.value;
   }

   public static final class Lookup {
      private Lookup() {
      }

      // Unknown values fall back to ACCESS_OWNER_NETWORK
      public final AccessOwner fromValue(int value) {
         // Linear scan in declaration order. For example, 2 returns ACCESS_OWNER_USER.
         for (AccessOwner owner : AccessOwner.values()) {
            if (AccessOwner.getValue(owner) == value) {
               return owner;
            }
         }

         return AccessOwner.ACCESS_OWNER_NETWORK;
      }

      /**
       * Ignores the marker and forwards to the private constructor; the Companion field
       * initializer calls this one.
       */
      public Lookup(DefaultConstructorMarker marker) {
         this();
      }
   }
}
