package app.wire;

/**
 * COMPRESSION_EX (24): COMPRESSION with the same fields.
 */
public final class CompressionExCodec {

    private CompressionExCodec() {
    }

    public static final class Request extends CompressionCodec.Request {
        public Request() {
            super((byte) 24);
        }
    }

    public static final class Response extends CompressionCodec.Response {
        public Response(Request request) {
            super(request);
        }
    }
}
