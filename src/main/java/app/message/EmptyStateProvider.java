/*
 * Supplies only a message body: createBody returns an EmptyState with message id 23, and
 * createPayload and createResponse return null. EmptyState has no fields, so its encode returns
 * null and its decode ignores whatever bytes it receives.
 */
package app.message;

import app.bearer.BearerResponseMessage;
import protocol.MessageBody;
import protocol.MessagePayload;
import protocol.MessageType;

public final class EmptyStateProvider extends MessageType {

    @Override
    public final MessagePayload createPayload() {
        return null;
    }

    @Override
    public final MessageBody createBody() {
        return new EmptyState();
    }

    @Override
    public final BearerResponseMessage createResponse(final MessageBody messageBody) {
        return null;
    }

    public static final class EmptyState extends MessageBody {

        public EmptyState() {
            super();
            messageId = 23;
        }

        @Override
        protected byte[] encode() {
            return null;
        }

        @Override
        protected void decode(final byte[] data) {
        }

    }

}
