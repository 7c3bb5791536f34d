package app.wire;

/**
 * Status of a compression progress or end message.
 */
public enum ErrorCode {
    None(0),
    InProgress(1),
    Complete(2),
    InternalError(3);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The entry with this code, or null for an unknown code.
     */
    public static ErrorCode fromCode(byte code) {
        for (ErrorCode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
