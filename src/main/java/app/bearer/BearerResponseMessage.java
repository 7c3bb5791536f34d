package app.bearer;

/**
 * The answer to a bearer request: the same type, and the request's id as its requestId.
 */
public abstract class BearerResponseMessage extends BearerMessage {
    private final short requestId;

    protected BearerResponseMessage(BearerMessage request) {
        this(request.getType(), request.getId());
    }

    protected BearerResponseMessage(byte messageId, short requestId) {
        this.messageId = messageId;
        this.requestId = requestId;
    }

    public short getRequestId() {
        return requestId;
    }

    @Override
    public boolean isResponse() {
        return true;
    }

    @Override
    protected short wireId() {
        return requestId;
    }
}
