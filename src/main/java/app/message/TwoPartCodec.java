package app.message;

import app.bearer.BearerResponseMessage;
import app.remotecontrol2.RemoteControlMessages;
import protocol.MessageBody;

import java.io.ByteArrayOutputStream;

/**
 * Resume streaming: the console asks the tool to resume (answered by a TwoPartReply), or the tool
 * tells the console that the user resumed. The request has no body.
 */
public final class TwoPartCodec {

    public static final class TwoPartMessage extends MessageBody {
        public TwoPartMessage() {
            messageId = RemoteControlMessages.RESUME_STREAMING;
        }

        @Override
        protected byte[] encode() {
            return null;
        }
    }

    public static final class TwoPartReply extends BearerResponseMessage {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();

        public TwoPartReply(TwoPartMessage request) {
            super(request);
        }

        public void appendByte(byte value) {
            body.write(value);
        }

        @Override
        protected byte[] encode() {
            return body.toByteArray();
        }
    }
}
