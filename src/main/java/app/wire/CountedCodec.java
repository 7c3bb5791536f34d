package app.wire;

/**
 * LIST_EX (23): the entries of a folder.
 */
public final class CountedCodec {

    private CountedCodec() {
    }

    public static final class CountedBody extends FileMessage.TextRequest {
        public CountedBody() {
            super((byte) 23);
        }

        public String getPath() {
            return text;
        }
    }

    public static final class CountedEnvelope extends FileEntry.ListReply {
        public CountedEnvelope(CountedBody request) {
            super(request);
        }
    }
}
