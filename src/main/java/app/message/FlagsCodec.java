package app.message;

import app.remotecontrol2.RemoteControlMessages;
import protocol.MessagePayload;

import java.io.ByteArrayOutputStream;

/**
 * The security exception the tool posts to the console when the screen in front is blocked or let
 * through by the policy: a flags byte (2: the payload is an app name, 3: "app/view"), then the
 * appended bytes (the event's code and the payload).
 */
public final class FlagsCodec {

    public static final class FlagsMessage extends MessagePayload {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private byte flag;

        public FlagsMessage() {
            messageId = RemoteControlMessages.SECURITY_EXCEPTION;
        }

        public void appendByte(byte value) {
            body.write(value);
        }

        public void appendBytes(byte[] value) {
            body.write(value, 0, value.length);
        }

        public void appendFlag(byte flag) {
            this.flag = flag;
        }

        @Override
        protected byte[] encode() {
            byte[] data = body.toByteArray();
            byte[] bytes = new byte[1 + data.length];
            bytes[0] = flag;
            System.arraycopy(data, 0, bytes, 1, data.length);
            return bytes;
        }
    }
}
