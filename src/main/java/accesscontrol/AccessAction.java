/*
 * Two-valued access decision, ALLOW or DENY, with a cached Kotlin entries list.
 */
package accesscontrol;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AccessAction {
   ALLOW,
   DENY;

   private static final EnumEntries<AccessAction> ENTRIES = EnumEntriesKt.enumEntries(values());
}
