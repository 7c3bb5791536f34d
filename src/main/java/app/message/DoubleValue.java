package app.message;

import java.nio.ByteBuffer;

/**
 * 64-bit IEEE double, eight bytes big-endian. Used in message bodies only, so it has no param type.
 */
public class DoubleValue extends FieldValue {

    private double value;

    public DoubleValue() {
        super(null);
    }

    public Double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public int getSize() {
        return 8;
    }

    @Override
    public byte[] toBytes() {
        return ByteBuffer.allocate(8).putDouble(value).array();
    }

    @Override
    public void parse(byte[] data, int offset, int length) {
        value = ByteBuffer.wrap(data, offset, 8).getDouble();
    }

    @Override
    public String toString() {
        return Double.toString(value);
    }
}
