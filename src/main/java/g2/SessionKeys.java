package g2;

/**
 * SettingsCache keys that the session sets and the older screens listen to.
 */
public final class SessionKeys {
    /** Holds the ToolState ordinal of the session when it exits. */
    public static final String SESSION_EXIT_KEY = "SESSION_EXIT";

    private SessionKeys() {
    }
}
