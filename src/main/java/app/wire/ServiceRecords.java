package app.wire;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * FEATURE_CAPABILITY (17): the device's capability document.
 */
public final class ServiceRecords {

    private ServiceRecords() {
    }

    public static final class ServiceHeader extends FileMessage {
        public ServiceHeader() {
            super((byte) 17);
        }
    }

    public static final class ServiceBody extends VariantCodec.VariantEnvelope {
        private String data = "";

        public ServiceBody(ServiceHeader request) {
            super(request);
        }

        public void setData(String data) {
            this.data = data;
        }

        @Override
        protected void writeBody(DataOutputStream out) throws IOException {
            FileMessage.writeString(out, data);
        }
    }
}
