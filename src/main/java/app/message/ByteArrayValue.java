package app.message;

import app.util.ByteUtils;

/**
 * Bytes as a two-byte big-endian count followed by the bytes.
 */
public class ByteArrayValue extends FieldValue {

    private byte[] value = new byte[0];

    public ByteArrayValue(DataType type) {
        super(type);
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    @Override
    public int getSize() {
        return 2 + value.length;
    }

    @Override
    public byte[] toBytes() {
        byte[] data = new byte[2 + value.length];
        data[0] = (byte) (value.length >> 8);
        data[1] = (byte) value.length;
        System.arraycopy(value, 0, data, 2, value.length);
        return data;
    }

    @Override
    public void parse(byte[] data, int offset, int length) {
        byte[] bytes = new byte[ByteUtils.readShort(data, offset)];
        System.arraycopy(data, offset + 2, bytes, 0, bytes.length);
        value = bytes;
    }

    @Override
    public String toString() {
        return value.length + " bytes";
    }
}
