package app.message;

import app.protocol.Param;

/**
 * Param type codes, carried in the byte after a param's name.
 */
public enum DataType {
    UINT_8((byte) 0x01),
    UINT_16((byte) 0x02),
    INT_32((byte) 0x03),
    STRING_ASCII((byte) 0x04),
    STRING_UNICODE((byte) 0x05),
    ARRAY_BYTE((byte) 0x06),
    ARRAY_RAWBYTE((byte) 0x07);

    private final byte code;

    DataType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public FieldValue createValue() {
        switch (this) {
            case UINT_8:
                return new UInt8Value();
            case UINT_16:
                return new MessageParamList();
            case INT_32:
                return new IntValue();
            case STRING_ASCII:
            case STRING_UNICODE:
                return new StringParameterValue(this);
            default:
                return new ByteArrayValue(this);
        }
    }

    public Param<FieldValue> createParam(String name) {
        Param<FieldValue> param = new Param<>(this);
        param.name = name;
        return param;
    }

    /**
     * Unknown bytes throw IllegalArgumentException, as SignalCode.fromCode does.
     */
    public static DataType fromCode(byte code) {
        for (DataType t : values()) {
            if (t.code == code) return t;
        }
        throw new IllegalArgumentException("Invalid data type code");
    }
}
