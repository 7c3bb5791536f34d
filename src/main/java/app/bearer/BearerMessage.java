package app.bearer;

import app.message.BaseMessage;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.util.Arrays;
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
    /** The id a message read from the wire came with. */
    private Short receivedId;

    public byte getType() {
        return messageId;
    }

    public short getId() {
        return receivedId != null ? receivedId : id;
    }

    /** Takes the id read from the wire. */
    protected void wireId(short wireId) {
        receivedId = wireId;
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

    /** Reads the body that encode() gives; null for a message without one. */
    protected void decode(byte[] data) throws ParseException {
    }

    /** Fills this message from the bytes that toBytes() gives. */
    public void fromBytes(byte[] data) throws ParseException {
        messageId = data[0];
        wireId(ByteBuffer.wrap(data, 2, 2).getShort());
        decode(data.length > 4 ? Arrays.copyOfRange(data, 4, data.length) : null);
    }

    /** This message as a request to answer; null for a response. */
    public BearerMessage toRequest() {
        return isResponse() ? null : this;
    }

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
