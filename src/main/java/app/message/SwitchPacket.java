package app.message;

import app.remotecontrol2.RemoteControlMessages;
import protocol.MessagePayload;

/**
 * Tells the console that a password field took the front (1), and that it was left (0).
 */
public final class SwitchPacket {

    public static final class SwitchBody extends MessagePayload {
        private boolean state;

        public SwitchBody() {
            messageId = RemoteControlMessages.PASSWORD_FIELD;
        }

        public void setState(boolean state) {
            this.state = state;
        }

        @Override
        protected byte[] encode() {
            return new byte[]{(byte) (state ? 1 : 0)};
        }
    }
}
