package s1;

/**
 * Why the session logs could not be loaded.
 */
public class LogFailure {
    public final Exception cause;

    public LogFailure(Exception cause) {
        this.cause = cause;
    }
}
