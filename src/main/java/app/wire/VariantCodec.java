package app.wire;

import java.io.DataOutputStream;
import java.io.IOException;

public final class VariantCodec {

    private VariantCodec() {
    }

    /**
     * A reply to a console request: the request's type and id, then the status byte (flags) and
     * an error text (label) ahead of the reply's own fields.
     */
    public static class VariantEnvelope extends FileMessage {
        private byte flags;
        private String label = "";

        public VariantEnvelope(FileMessage request) {
            super(request.getType());
            setId(request.getId());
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
        protected final void write(DataOutputStream out) throws IOException {
            out.writeByte(flags);
            writeString(out, label);
            writeBody(out);
        }

        protected void writeBody(DataOutputStream out) throws IOException {
        }
    }
}
