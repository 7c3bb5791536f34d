package app.error;

/** A database or stored-state operation failed. */
public class StateException extends Exception {
    public StateException(String message) {
        super(message);
    }
}
