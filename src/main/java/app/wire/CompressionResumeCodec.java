package app.wire;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * COMPRESSION_RESUME (22): restarts a compression that is not running.
 */
public final class CompressionResumeCodec {

    private CompressionResumeCodec() {
    }

    public static final class Request extends FileMessage.TextRequest {
        public Request() {
            super((byte) 22);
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
