package app.message;

import app.util.ByteUtils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Text as a two-byte big-endian byte count followed by the bytes: US-ASCII for STRING_ASCII,
 * UTF-8 otherwise. The count makes it readable without knowing its size beforehand.
 */
public class StringParameterValue extends FieldValue {

    private String value = "";

    public StringParameterValue() {
        this(DataType.STRING_UNICODE);
    }

    public StringParameterValue(DataType type) {
        super(type);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    private Charset charset() {
        return type == DataType.STRING_ASCII ? StandardCharsets.US_ASCII : StandardCharsets.UTF_8;
    }

    @Override
    public int getSize() {
        return 2 + value.getBytes(charset()).length;
    }

    @Override
    public byte[] toBytes() {
        byte[] text = value.getBytes(charset());
        byte[] data = new byte[2 + text.length];
        data[0] = (byte) (text.length >> 8);
        data[1] = (byte) text.length;
        System.arraycopy(text, 0, data, 2, text.length);
        return data;
    }

    @Override
    public void parse(byte[] data, int offset, int length) {
        value = new String(data, offset + 2, ByteUtils.readShort(data, offset), charset());
    }

    @Override
    public String toString() {
        return value;
    }
}
