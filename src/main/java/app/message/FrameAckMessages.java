package app.message;

import app.remotecontrol2.RemoteControlMessages;
import protocol.MessageBody;
import protocol.MessagePayload;

import java.nio.ByteBuffer;

/**
 * An image frame of the streamed screen (its encoded bytes), and the console's acknowledgement of
 * it, which names the frame's message id.
 */
public final class FrameAckMessages {

    public static final class ImageFramePost extends MessagePayload {
        private byte[] frame;

        public ImageFramePost(byte[] frame) {
            messageId = RemoteControlMessages.IMAGE_FRAME;
            this.frame = frame;
        }

        @Override
        protected byte[] encode() {
            return frame;
        }
    }

    public static final class ImageFramePostAck extends MessageBody {
        private short refId;

        public ImageFramePostAck() {
            messageId = RemoteControlMessages.IMAGE_FRAME_ACK;
        }

        public short getRefId() {
            return refId;
        }

        @Override
        protected byte[] encode() {
            return ByteBuffer.allocate(2).putShort(refId).array();
        }

        @Override
        protected void decode(byte[] data) {
            refId = ByteBuffer.wrap(data).getShort();
        }
    }
}
