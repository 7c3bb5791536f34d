package app.message;

import app.remotecontrol2.RemoteControlMessages;
import protocol.MessagePayload;

/**
 * The display's rotation in degrees (0, 90, 180, 270), sent to the console when streaming starts
 * and when the display turns.
 */
public final class RotationPacket {

    public static final class RotationBody extends MessagePayload {
        private final IntValue degrees = new IntValue();

        public RotationBody() {
            messageId = RemoteControlMessages.ROTATION;
        }

        public int getValue() {
            return degrees.getValue();
        }

        public void setValue(int value) {
            degrees.setValue(value);
        }

        @Override
        protected byte[] encode() {
            return degrees.toBytes();
        }

        @Override
        protected void decode(byte[] data) {
            degrees.parse(data, 0, 4);
        }
    }
}
