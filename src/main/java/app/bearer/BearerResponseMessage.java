package app.bearer;

/**
 * The answer to a bearer request: the same type, and the request's id as its requestId.
 */
public abstract class BearerResponseMessage extends BearerMessage {
    private short requestId;

    /** A null request makes a response that fromBytes() fills. */
    protected BearerResponseMessage(BearerMessage request) {
        this(request == null ? 0 : request.getType(), request == null ? 0 : request.getId());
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

    @Override
    protected void wireId(short wireId) {
        requestId = wireId;
    }
}
