package app.wire;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * FILE_COPY_RESUME (12): picks a transfer up again; the reply gives the offset to go on from.
 */
public final class CopyResumeCodec {

    private CopyResumeCodec() {
    }

    public static final class Request extends FileMessage.TextRequest {
        public Request() {
            super((byte) 12);
        }

        public String getFileId() {
            return text;
        }
    }

    public static final class Response extends VariantCodec.VariantEnvelope {
        private long offset;

        public void setOffset(long offset) {
            this.offset = offset;
        }

        public Response(Request request) {
            super(request);
        }

        @Override
        protected void writeBody(DataOutputStream out) throws IOException {
            out.writeLong(offset);
        }
    }
}
