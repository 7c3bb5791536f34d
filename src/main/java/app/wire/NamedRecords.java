package app.wire;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * DELETE (5): a file or folder at a path.
 */
public final class NamedRecords {

    private NamedRecords() {
    }

    public static final class NamedData extends FileMessage {
        private String path = "";

        public NamedData() {
            super((byte) 5);
        }

        public String getPath() {
            return path;
        }

        @Override
        protected void read(DataInputStream in) throws IOException {
            path = in.readUTF();
        }
    }

    public static final class NamedPayload extends VariantCodec.VariantEnvelope {
        public NamedPayload(NamedData request) {
            super(request);
        }
    }
}
