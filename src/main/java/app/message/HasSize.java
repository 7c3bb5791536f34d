package app.message;

/**
 * A message that names a count, which its callers read as the display id.
 */
public interface HasSize {
    int size();
}
