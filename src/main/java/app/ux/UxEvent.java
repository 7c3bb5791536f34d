/*
 * UI event kinds with NONE first; entries lists the constants in declaration order.
 */
package app.ux;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum UxEvent {
    NONE,
    SVC_REQUEST_CONSENT,
    TOOL_REQUEST_FEATURE,
    TOOL_REVOKE_FEATURE,
    END_SESSION;
    
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
