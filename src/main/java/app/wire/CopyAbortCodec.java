package app.wire;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * FILE_COPY_ABORT (10): ends a GET, PUT or local copy transfer before its commit.
 */
public final class CopyAbortCodec {

    private CopyAbortCodec() {
    }

    public static final class Request extends FileMessage {
        private String fileId = "";

        public Request() {
            super((byte) 10);
        }

        public String getFileId() {
            return fileId;
        }

        @Override
        protected void read(DataInputStream in) throws IOException {
            fileId = in.readUTF();
        }
    }

    public static final class Response extends VariantCodec.VariantEnvelope {
        public Response(Request request) {
            super(request);
        }
    }
}
