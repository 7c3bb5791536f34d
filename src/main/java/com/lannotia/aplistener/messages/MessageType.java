package com.lannotia.aplistener.messages;


import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The declaration order defines the wire codes, because getType matches on the ordinal. Reordering
 * or inserting constants changes the meaning of received values.
 */
public enum MessageType {
    NONE,
    CHAT_MESSAGE,
    BUZZ_MESSAGE,
    CHAT_RECEIVED,
    CHAT_SEEN;

    private static final EnumEntries<MessageType> entries = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);

    public static EnumEntries<MessageType> getEntries() {
        return entries;
    }

    /**
     * True for every constant except NONE.
     */
    public final boolean isChatRelated() {
        return this == CHAT_MESSAGE || this == BUZZ_MESSAGE || this == CHAT_RECEIVED || this == CHAT_SEEN;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Maps a code to the constant with that ordinal; for example, 2 gives BUZZ_MESSAGE. A code
         * without a matching constant, such as 7, yields NONE rather than an exception.
         */
        public final MessageType getType_xj2QHRw(short i) {
            try {
                Iterator<MessageType> iterator = MessageType.getEntries().iterator();
                while (iterator.hasNext()) {
                    MessageType obj = iterator.next();
                    if (i == (short) obj.ordinal()) {
                        return obj;
                    }
                }
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            } catch (Exception unused) {
                return NONE;
            }
        }
    }
}
