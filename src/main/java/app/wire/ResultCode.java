package app.wire;

/**
 * Status byte of a file-manager reply (its flags).
 */
public enum ResultCode {
    None(0),
    Success(1),
    Failed(2),
    FileNotFound(3),
    PermissionDenied(4),
    AlreadyExists(5),
    OutOfMemory(6),
    IntegrityError(7);

    private final int code;

    ResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The entry with this code, or null for an unknown code.
     */
    public static ResultCode fromCode(byte code) {
        for (ResultCode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
