/*
 * UI phase kinds with NONE first; entries lists the constants in declaration order.
 */
package app.ux;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum UxPhase {
    NONE,
    PRIVACY_STATE,
    PIN_AUTH_STATE,
    DIALOG_STATE,
    SESSION_STATE,
    PERMISSION_STATE;
    
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
