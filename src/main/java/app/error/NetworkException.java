package app.error;

/** An HTTP request to the server failed. */
public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
