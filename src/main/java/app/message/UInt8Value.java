package app.message;

/**
 * One byte; readers mask it with 0xff for the unsigned value.
 */
public class UInt8Value extends FieldValue {

    private byte value;

    public UInt8Value() {
        super(DataType.UINT_8);
    }

    public Byte getValue() {
        return value;
    }

    public void setValue(byte value) {
        this.value = value;
    }

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public byte[] toBytes() {
        return new byte[] { value };
    }

    @Override
    public void parse(byte[] data, int offset, int length) {
        value = data[offset];
    }

    @Override
    public String toString() {
        return Integer.toString(value & 0xFF);
    }
}
