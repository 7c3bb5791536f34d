package app.message;

import app.remotecontrol2.RemoteControlMessages;
import protocol.MessageBody;

/**
 * Pause streaming: the console asks the tool to pause, or the tool tells the console that the
 * user paused. No body.
 */
public final class VersionPacket {

    public static final class VersionRequest extends MessageBody {
        public VersionRequest() {
            messageId = RemoteControlMessages.PAUSE_STREAMING;
        }

        @Override
        protected byte[] encode() {
            return null;
        }
    }
}
