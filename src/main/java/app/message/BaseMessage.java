package app.message;

/**
 * Anything sent over the link as one block of bytes.
 */
public abstract class BaseMessage {

    public abstract byte[] toBytes();
}
