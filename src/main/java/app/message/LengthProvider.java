package app.message;

/**
 * A message that names a length, which its callers read as the display id.
 */
public interface LengthProvider {
    int getLength();
}
