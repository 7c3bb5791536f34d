/*
 * Holds one session_history row as six fields fixed at construction, with the three strings
 * checked for null before any field is set. Equality, hash code and text form all use the same six
 * fields. A second constructor takes a bit mask and swaps masked arguments for defaults before
 * calling the main constructor.
 */
package app.audit.store;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SessionData {
    @org.jetbrains.annotations.NotNull
    private final java.lang.String sessionHandle;
    private final long sessionStart;
    private final long sessionEnd;
    private final int statusCode;
    @org.jetbrains.annotations.NotNull
    private final java.lang.String message;
    @org.jetbrains.annotations.NotNull
    private final java.lang.String metaData;
    
    public SessionData(@org.jetbrains.annotations.NotNull
    java.lang.String sessionHandle, long sessionStart, long sessionEnd, int statusCode, @org.jetbrains.annotations.NotNull
    java.lang.String message, @org.jetbrains.annotations.NotNull
    java.lang.String metaData) {
        // Each check throws before any field is assigned, so no object is ever built with a null
        // handle, message or metaData.
        Intrinsics.checkNotNullParameter(sessionHandle, "sessionHandle");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(metaData, "metaData");
        this.sessionHandle = sessionHandle;
        this.sessionStart = sessionStart;
        this.sessionEnd = sessionEnd;
        this.statusCode = statusCode;
        this.message = message;
        this.metaData = metaData;
    }
    
    @org.jetbrains.annotations.NotNull
    public final java.lang.String getSessionHandle() {
        return sessionHandle;
    }
    
    public final long getSessionStart() {
        return sessionStart;
    }
    
    public final long getSessionEnd() {
        return sessionEnd;
    }
    
    public final int getStatusCode() {
        return statusCode;
    }
    
    @org.jetbrains.annotations.NotNull
    public final java.lang.String getMessage() {
        return message;
    }
    
    @org.jetbrains.annotations.NotNull
    public final java.lang.String getMetaData() {
        return metaData;
    }

    /**
     * Any differing field makes the objects unequal; since the class is final, the instanceof test
     * cannot match a subclass that would break symmetry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SessionData)) {
            return false;
        }
        SessionData other = (SessionData) o;
        if (!Intrinsics.areEqual(sessionHandle, other.sessionHandle)) {
            return false;
        }
        if (sessionStart != other.sessionStart) {
            return false;
        }
        if (sessionEnd != other.sessionEnd) {
            return false;
        }
        if (statusCode != other.statusCode) {
            return false;
        }
        if (!Intrinsics.areEqual(message, other.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(metaData, other.metaData)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31 in the same order equals compares them, so equal
        // objects always share a hash code.
        return ((((sessionHandle.hashCode() * 31 + Long.hashCode(sessionStart)) * 31 + Long.hashCode(sessionEnd)) * 31
                + Integer.hashCode(statusCode)) * 31 + message.hashCode()) * 31 + metaData.hashCode();
    }

    @Override
    public java.lang.String toString() {
        return "SessionData(sessionHandle=" + sessionHandle + ", sessionStart=" + sessionStart + ", sessionEnd="
                + sessionEnd + ", statusCode=" + statusCode + ", message=" + message + ", metaData=" + metaData + ")";
    }
    
    // Each set bit in mask replaces the matching argument with its default value.
    public SessionData(java.lang.String sessionHandle, long sessionStart, long sessionEnd, int statusCode,
            java.lang.String message, java.lang.String metaData, int mask, DefaultConstructorMarker marker) {
        // Only bits 4, 8, 0x10 and 0x20 are tested, so sessionHandle and sessionStart always come
        // from the arguments. Example: mask 0x24 sets sessionEnd to 0 and metaData to "", while
        // the rest pass through and still face the null checks.
        this(sessionHandle, sessionStart, (mask & 4) != 0 ? 0L : sessionEnd, (mask & 8) != 0 ? 0 : statusCode,
                (mask & 0x10) != 0 ? "" : message, (mask & 0x20) != 0 ? "" : metaData);
    }
}
