package protocol;

import app.bearer.BearerResponseMessage;

/**
 * One remote-control message type: makes the empty message that its bytes are decoded into, be it
 * a request body, a one-way payload or the response to a body; null where the type has none.
 */
public abstract class MessageType {

    public abstract MessagePayload createPayload();

    public abstract MessageBody createBody();

    public abstract BearerResponseMessage createResponse(MessageBody messageBody);
}
