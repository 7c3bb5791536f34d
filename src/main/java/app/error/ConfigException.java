package app.error;

/** The stored enrollment or configuration is no longer valid. */
public class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }
}
