package app.state;

/**
 * Holds the app's broadcast permission name ("<package>.permissions"), set when the service starts
 * and read by senders and receivers of the app's private broadcasts.
 */
public final class StringState {
    private static volatile String text;

    private StringState() {
    }

    public static void setText(String value) {
        text = value;
    }

    public static String getText() {
        return text;
    }
}
