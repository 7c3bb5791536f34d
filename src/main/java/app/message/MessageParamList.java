package app.message;

import app.util.ByteUtils;

import util.unsigned.UnsignedShort;

/**
 * Unsigned 16-bit value, two bytes big-endian.
 */
public class MessageParamList extends FieldValue {

    private UnsignedShort value = new UnsignedShort();

    public MessageParamList() {
        super(DataType.UINT_16);
    }

    public UnsignedShort getValue() {
        return value;
    }

    public void setValue(UnsignedShort value) {
        this.value = value;
    }

    @Override
    public int getSize() {
        return 2;
    }

    @Override
    public byte[] toBytes() {
        int v = value.intValue();
        return new byte[] { (byte) (v >> 8), (byte) v };
    }

    @Override
    public void parse(byte[] data, int offset, int length) {
        value = new UnsignedShort(ByteUtils.readShort(data, offset));
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
