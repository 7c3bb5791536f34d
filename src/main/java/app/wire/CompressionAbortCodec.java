package app.wire;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * COMPRESSION_ABORT (20): stops a compression and deletes its archive.
 */
public final class CompressionAbortCodec {

    private CompressionAbortCodec() {
    }

    public static final class Request extends FileMessage.TextRequest {
        public Request() {
            super((byte) 20);
        }

        public String getFileId() {
            return text;
        }
    }

    public static final class Response extends VariantCodec.VariantEnvelope {
        private String fileId = "";

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public Response(Request request) {
            super(request);
        }

        @Override
        protected void writeBody(DataOutputStream out) throws IOException {
            FileMessage.writeString(out, fileId);
        }
    }
}
