package app.wire;

import app.bearer.BearerMessage;
import app.bearer.BearerResponseMessage;

import java.io.DataOutputStream;
import java.io.IOException;

public final class VariantCodec {

    private VariantCodec() {
    }

    /**
     * A reply to a console request: after the header, the status byte (flags) and an error text
     * (label) ahead of the reply's own fields.
     */
    public static class VariantEnvelope extends BearerResponseMessage {
        private byte flags;
        private String label = "";

        public VariantEnvelope(BearerMessage request) {
            super(request);
        }

        public byte getFlags() {
            return flags;
        }

        public void setFlags(byte flags) {
            this.flags = flags;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        @Override
        protected final byte[] encode() {
            return FileMessage.body(out -> {
                out.writeByte(flags);
                FileMessage.writeString(out, label);
                writeBody(out);
            });
        }

        protected void writeBody(DataOutputStream out) throws IOException {
        }
    }
}
