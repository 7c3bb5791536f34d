package app.error;

/** Data could not be decoded or decrypted. */
public class ParseException2 extends Exception {
    public ParseException2(String message) {
        super(message);
    }
}
