package g2;

/**
 * SettingsCache keys that the session sets and the older screens listen to.
 */
public final class SessionKeys {
    /** Holds the ToolState ordinal of the session when it exits. */
    public static final String SESSION_EXIT_KEY = "SESSION_EXIT";

    /** Persisted flag: true from a DISASTER (after boot) start until the next start of a session. */
    public static final String DISASTER_PENDING_KEY = "DISASTER_PENDING";
    /** The stored session handle once a session is cleaned up: none. */
    public static final String EXPECTED_HANDLE = "";
    /** Holds the ToolState ordinal of the session's cleanup phase. */
    public static final String CLEANUP_KEY = "CLEANUP";

    private SessionKeys() {
    }
}
