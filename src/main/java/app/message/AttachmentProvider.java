/*
 * Supplies only a payload for this message type: createPayload returns a new AttachmentData, while
 * createBody and createResponse return null. AttachmentData pairs an AttachmentState with a
 * DisplayAdapter. Its encode writes the state as one leading byte followed by the adapter's
 * converted bytes, and its decode splits incoming data the same way, first byte to the state and
 * the rest to the adapter.
 */
package app.message;

import app.bearer.BearerResponseMessage;
import protocol.MessageBody;
import protocol.MessagePayload;
import protocol.MessageType;
import app.display.DisplayAdapter;

import java.text.ParseException;

public final class AttachmentProvider extends MessageType {

    @Override
    public final MessagePayload createPayload() {
        return new AttachmentData();
    }

    @Override
    public final MessageBody createBody() {
        return null;
    }

    @Override
    public final BearerResponseMessage createResponse(final MessageBody messageBody) {
        return null;
    }

    public enum AttachmentState {
        UNKNOWN,
        ATTACHED,
        REMOVED,
        RESET;

        /**
         * Maps a wire byte to a state; any value other than 1, 2 or 3, including 0 and negative
         * bytes, becomes UNKNOWN, so unrecognised input never throws.
         */
        public static AttachmentState fromByte(byte value) {
            switch (value) {
                case 1:
                    return ATTACHED;
                case 2:
                    return REMOVED;
                case 3:
                    return RESET;
                default:
                    return UNKNOWN;
            }
        }

        /**
         * Inverse of fromByte; UNKNOWN encodes as 0, which fromByte maps back to UNKNOWN, so every
         * state round-trips through a byte.
         */
        public byte toByte() {
            switch (this) {
                case ATTACHED:
                    return 1;
                case REMOVED:
                    return 2;
                case RESET:
                    return 3;
                default:
                    return 0x00;
            }
        }
    }

    public static final class AttachmentData extends MessagePayload {

        /**
         * Starts as UNKNOWN in the constructor, so encode can call toByte before any setState.
         */
        AttachmentState state;
        private DisplayAdapter payload = new DisplayAdapter();

        public AttachmentData() {
            super();
            messageId = 75;
            state = AttachmentState.UNKNOWN;
        }

        public void setPayload(DisplayAdapter payload) {
            this.payload = payload;
        }

        public void setState(AttachmentState state) {
            this.state = state;
        }

        // The state byte comes first, followed by the payload.
        @Override
        protected byte[] encode() {
            // Buffer length is the payload size plus one; e.g. a 4-byte payload gives a 5-byte
            // array with the state at index 0 and the payload at indexes 1 to 4.
            var bytes1 = new byte[payload.getSize() + 1];
            bytes1[0] = state.toByte();
            // Copies exactly getSize bytes from convert(), so convert must return at least that
            // many or arraycopy throws.
            System.arraycopy(payload.convert(), 0, bytes1 , 1, payload.getSize());
            return bytes1;
        }

        @Override
        protected void decode(final byte[] data) throws ParseException {
            // Null data leaves state and payload unchanged; a non-null array needs at least one
            // byte because data[0] is read unconditionally, and the remaining length minus one
            // bytes from offset 1 go to the adapter's parser.
            if (data != null) {
                state = AttachmentState.fromByte(data[0]);
                payload.parse(data, 1, data.length - 1);
            }
        }

        public DisplayAdapter getPayload() {
            return payload;
        }

    }

}
