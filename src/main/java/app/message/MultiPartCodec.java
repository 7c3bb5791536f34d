package app.message;

import app.remotecontrol2.RemoteControlMessages;
import protocol.MessageBody;
import protocol.MessagePayload;

/**
 * The console's reset-streaming messages, as a post and as a request; the tool restarts its
 * encoder on either. The body is kept as it came.
 */
public final class MultiPartCodec {

    public static final class BodyRequest extends MessagePayload {
        private byte[] body;

        public BodyRequest() {
            messageId = RemoteControlMessages.RESET_STREAMING_POST;
        }

        public byte[] getBody() {
            return body;
        }

        @Override
        protected byte[] encode() {
            return body;
        }

        @Override
        protected void decode(byte[] data) {
            body = data;
        }
    }

    public static final class MultiPartMessage extends MessageBody {
        private byte[] body;

        public MultiPartMessage() {
            messageId = RemoteControlMessages.RESET_STREAMING_REQUEST;
        }

        public byte[] getBody() {
            return body;
        }

        @Override
        protected byte[] encode() {
            return body;
        }

        @Override
        protected void decode(byte[] data) {
            body = data;
        }
    }
}
