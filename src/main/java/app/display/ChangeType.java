/*
 * Enum of four change kinds, in order: NONE, ADDED, REMOVED and CHANGED.
 */
package app.display;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ChangeType {
    NONE,
    ADDED,
    REMOVED,
    CHANGED;

    private static final EnumEntries<ChangeType> typeEntries = EnumEntriesKt.enumEntries(values());
}
