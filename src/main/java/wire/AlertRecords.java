package wire;

import app.wire.FileMessage;

import java.io.DataOutputStream;
import java.io.IOException;

public final class AlertRecords {

    private AlertRecords() {
    }

    /**
     * ALERT (18): the storage-access state for the console; type 1/2 (all-files access, 2 in
     * unrestricted mode) or 5/6 (read and write permissions), code 1 granted, 2 missing, 4 the
     * grant failed.
     */
    public static final class AlertData extends FileMessage {
        private short alertType;
        private byte alertCode;

        public AlertData() {
            super((byte) 18);
        }

        public void setAlertType(short alertType) {
            this.alertType = alertType;
        }

        public void setAlertCode(byte alertCode) {
            this.alertCode = alertCode;
        }

        @Override
        protected void write(DataOutputStream out) throws IOException {
            out.writeShort(alertType);
            out.writeByte(alertCode);
        }
    }
}
