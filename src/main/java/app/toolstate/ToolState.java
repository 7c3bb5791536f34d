package app.toolstate;

/**
 * Life-cycle state of the session and of each tool in it. The ordinal is what older callers
 * store and compare, so the order stays IDLE, SETUP, OPEN, SUSPEND, CLEANUP.
 */
public enum ToolState {
    IDLE,
    SETUP,
    OPEN,
    SUSPEND,
    CLEANUP;

    public static ToolState fromOrdinal(int ordinal) {
        return values()[ordinal];
    }

    public boolean isOpen() {
        return this == OPEN;
    }

    public boolean isSuspended() {
        return this == SUSPEND;
    }

    /** A tool that has been opened and not yet cleaned up: OPEN or SUSPEND. */
    public boolean isActive() {
        return this == OPEN || this == SUSPEND;
    }

    /** The session has ended or is ending, so screens waiting on it close. */
    public boolean isTerminal() {
        return this == IDLE || this == CLEANUP;
    }
}
