/*
 * Enum of four event phases, with a companion whose fromOrdinal maps a stored integer back to a
 * constant and falls back to NONE when nothing matches.
 */
package com.lannotia.core.dao;

import java.util.Iterator;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum EventPhase {
    NONE,
    BEGIN,
    END,
    PROGRESS;
    private static final EnumEntries<EventPhase> entries = EnumEntriesKt.enumEntries(values());
    public static final EventPhaseCompanion companion = new EventPhaseCompanion(null);

    public static EnumEntries<EventPhase> getEntries() {
        return entries;
    }

    public static final class EventPhaseCompanion {
        private EventPhaseCompanion() {
        }

        /**
         * Linear scan comparing ordinals: 2 returns END, while 4 or -1 match nothing and return
         * NONE, so callers never receive null.
         */
        public final EventPhase fromOrdinal(int ord) {
            EventPhase eventPhase = null;
            Iterator it = EventPhase.getEntries().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object element = it.next();
                if (((EventPhase) element).ordinal() == ord) {
                    eventPhase = (EventPhase) element;
                    break;
                }
            }
            EventPhase match = eventPhase;
            return match == null ? EventPhase.NONE : match;
        }

        public EventPhaseCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
