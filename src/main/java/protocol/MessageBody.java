package protocol;

import app.bearer.BearerMessage;

/**
 * A remote-control request: encode() gives its body, decode() reads it back.
 */
public abstract class MessageBody extends BearerMessage {
}
