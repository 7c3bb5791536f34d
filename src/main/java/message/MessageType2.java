/*
 * Lists message kinds and maps integer ordinals back to them, falling back to NONE for values that
 * match no constant.
 */
package message;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum MessageType2 {
    NONE,
    CHAT,
    BUZZ;

    /**
     * Declaration order defines the ordinals that fromOrdinal looks up.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Scans every constant for a matching ordinal: 2 gives BUZZ, while 5 or -1 match nothing
         * and give NONE, so unknown values never throw.
         */
        public final MessageType2 fromOrdinal(int ordinal) {
            MessageType2 messageType2Type = null;
            for (MessageType2 type : MessageType2.values()) {
                if (type.ordinal() == ordinal) {
                    messageType2Type = type;
                    break;
                }
            }
            return messageType2Type == null ? MessageType2.NONE : messageType2Type;
        }
    }
}
