package app.message;

import java.nio.ByteBuffer;

/**
 * Signed 32-bit value, four bytes big-endian.
 */
public class IntValue extends FieldValue {

    private int value;

    public IntValue() {
        super(DataType.INT_32);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public int getSize() {
        return 4;
    }

    @Override
    public byte[] toBytes() {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    @Override
    public void parse(byte[] data, int offset, int length) {
        value = ByteBuffer.wrap(data, offset, 4).getInt();
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
