package app.message;

import app.remotecontrol2.RemoteControlMessages;
import protocol.MessagePayload;

import java.nio.ByteBuffer;

/**
 * The remote-control tool's alert to the console: code (4 report, 5 raised, 6 cleared), type (40
 * display capture, 41 stub service, 42 bandwidth), metadata, and a JSON payload.
 */
public final class AlertPostCodec {

    public static final class AlertPost extends MessagePayload {
        private int alertCode;
        private int alertType;
        private int metaData;
        private byte[] payload = new byte[0];

        public AlertPost() {
            messageId = RemoteControlMessages.ALERT_POST;
        }

        public int getAlertCode() {
            return alertCode;
        }

        public void setAlertCode(int alertCode) {
            this.alertCode = alertCode;
        }

        public int getAlertType() {
            return alertType;
        }

        public void setAlertType(int alertType) {
            this.alertType = alertType;
        }

        public int getMetaData() {
            return metaData;
        }

        public void setMetaData(int metaData) {
            this.metaData = metaData;
        }

        public byte[] getPayload() {
            return payload;
        }

        public void setPayload(byte[] payload) {
            this.payload = payload;
        }

        @Override
        protected byte[] encode() {
            return ByteBuffer.allocate(7 + payload.length).put((byte) alertCode).put((byte) alertType)
                    .put((byte) metaData).putInt(payload.length).put(payload).array();
        }
    }
}
