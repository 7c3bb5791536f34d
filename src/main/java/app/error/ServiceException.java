package app.error;

/** The server refused a request (for example an invalid token). */
public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
