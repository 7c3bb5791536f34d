package app.wire;

/**
 * Result of a compression abort request.
 */
public enum AbortStatus {
    Success(1),
    Failed(2);

    private final int code;

    AbortStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The entry with this code, or null for an unknown code.
     */
    public static AbortStatus fromCode(byte code) {
        for (AbortStatus value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
