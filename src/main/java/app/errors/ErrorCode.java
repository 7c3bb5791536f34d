/*
 * Error kinds, each pairing a numeric code with a message id; both are set once per constant and
 * read through getters.
 */
package app.errors;

public enum ErrorCode {
    KEY_EVENT_FAILURE(401, 2132017652),
    TOUCH_EVENT_FAILURE(402, 2132017970),
    SHORTCUT_EXEC_FAILURE(403, 2132017885),
    WHITEBOARD_DRAW_FAILURE(404, 2132017985);

    private int code;
    private int messageId;

    ErrorCode(int code, int messageId) {
        this.code = code;
        this.messageId = messageId;
    }

    public int getCode() {
        return this.code;
    }

    public int getMessageId() {
        return this.messageId;
    }
}
