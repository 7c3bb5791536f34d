package app.wire;

/**
 * LIST (3): the entries of a folder.
 */
public final class RecordListCodec {

    private RecordListCodec() {
    }

    public static final class RecordBody extends FileMessage.TextRequest {
        public RecordBody() {
            super((byte) 3);
        }

        public String getPath() {
            return text;
        }
    }

    public static final class RecordListEnvelope extends FileEntry.ListReply {
        public RecordListEnvelope(RecordBody request) {
            super(request);
        }
    }
}
