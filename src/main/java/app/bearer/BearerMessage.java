package app.bearer;

import app.message.BaseMessage;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A message of a tool's bearer: on the wire its type byte, a response flag byte, its id (a
 * response carries the id of its request) as two big-endian bytes, then the body that encode()
 * gives.
 */
public abstract class BearerMessage extends BaseMessage {
    private static final AtomicInteger nextId = new AtomicInteger();

    protected byte messageId;
    private final short id = (short) nextId.incrementAndGet();

    public byte getType() {
        return messageId;
    }

    public short getId() {
        return id;
    }

    public boolean isResponse() {
        return false;
    }

    /** The id written on the wire. */
    protected short wireId() {
        return id;
    }

    /** The body; null for a message without one. */
    protected abstract byte[] encode();

    @Override
    public byte[] toBytes() {
        byte[] body = encode();
        int length = body == null ? 0 : body.length;
        ByteBuffer buffer = ByteBuffer.allocate(4 + length)
                .put(messageId)
                .put((byte) (isResponse() ? 1 : 0))
                .putShort(wireId());
        if (body != null) {
            buffer.put(body);
        }
        return buffer.array();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(type=" + messageId + ", id=" + wireId() + ")";
    }
}
