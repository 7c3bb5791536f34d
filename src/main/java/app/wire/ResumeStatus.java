package app.wire;

/**
 * Result of a compression resume request.
 */
public enum ResumeStatus {
    Success(1),
    Failed(2);

    private final int code;

    ResumeStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The entry with this code, or null for an unknown code.
     */
    public static ResumeStatus fromCode(byte code) {
        for (ResumeStatus value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
