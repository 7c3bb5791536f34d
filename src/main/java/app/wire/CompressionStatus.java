package app.wire;

/**
 * Result of a compression request.
 */
public enum CompressionStatus {
    None(0),
    InProgress(1),
    AlreadyExist(2),
    InternalError(3),
    PermissionDenied(4),
    InSufficientStorage(5);

    private final int code;

    CompressionStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The entry with this code, or null for an unknown code.
     */
    public static CompressionStatus fromCode(byte code) {
        for (CompressionStatus value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
