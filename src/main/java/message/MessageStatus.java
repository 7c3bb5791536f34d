/*
 * Lists the five stages a message can be in, from NONE to SEEN, with generated entries and an
 * empty companion.
 */
package message;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum MessageStatus {
    NONE,
    SENDING,
    SENT,
    RECEIVED,
    SEEN;

    /**
     * Holds the constants in declaration order; changing that order changes every ordinal.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
