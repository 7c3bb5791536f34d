package errors;

/** The device's registration could not be revoked at its anchor. */
public class ResetException extends Exception {
    public ResetException(String message) {
        super(message);
    }
}
