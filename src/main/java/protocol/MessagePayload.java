package protocol;

import app.bearer.BearerMessage;

/**
 * A remote-control message that asks for no response: encode() gives its body, decode() reads it
 * back.
 */
public abstract class MessagePayload extends BearerMessage {
}
