package app.message;

import java.io.Serializable;
import java.text.ParseException;

/**
 * A typed value as it travels in a Param or a message body: getSize bytes, big-endian.
 */
public abstract class FieldValue implements Serializable {

    protected final DataType type;

    protected FieldValue(DataType type) {
        this.type = type;
    }

    public DataType getType() {
        return type;
    }

    public abstract int getSize();

    public abstract byte[] toBytes();

    public abstract void parse(byte[] data, int offset, int length) throws ParseException;
}
