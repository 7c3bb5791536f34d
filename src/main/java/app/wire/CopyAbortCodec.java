package app.wire;

/**
 * FILE_COPY_ABORT (10): ends a GET, PUT or local copy transfer before its commit.
 */
public final class CopyAbortCodec {

    private CopyAbortCodec() {
    }

    public static final class Request extends FileMessage.TextRequest {
        public Request() {
            super((byte) 10);
        }

        public String getFileId() {
            return text;
        }
    }

    public static final class Response extends VariantCodec.VariantEnvelope {
        public Response(Request request) {
            super(request);
        }
    }
}
