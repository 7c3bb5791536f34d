package app.session3;

public final class NoOpHelper {
    /**
     * Has an empty body; calling it has no effect.
     */
    public static void doNothing() {
    }
}
