package app.wire;

/**
 * DELETE (5): a file or folder at a path.
 */
public final class NamedRecords {

    private NamedRecords() {
    }

    public static final class NamedData extends FileMessage.TextRequest {
        public NamedData() {
            super((byte) 5);
        }

        public String getPath() {
            return text;
        }
    }

    public static final class NamedPayload extends VariantCodec.VariantEnvelope {
        public NamedPayload(NamedData request) {
            super(request);
        }
    }
}
