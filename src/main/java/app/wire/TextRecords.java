package app.wire;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * CREATE (4): a file (type 1) or folder (type 2) at a path.
 */
public final class TextRecords {

    private TextRecords() {
    }

    public static final class TextData extends FileMessage {
        private String path = "";
        private byte fileType;

        public TextData() {
            super((byte) 4);
        }

        public String getPath() {
            return path;
        }

        /** 1 file, 2 folder; getType() is the message type. */
        public byte getFileType() {
            return fileType;
        }

        @Override
        protected void read(DataInputStream in) throws IOException {
            path = in.readUTF();
            fileType = in.readByte();
        }
    }

    public static final class TextPayload extends VariantCodec.VariantEnvelope {
        public TextPayload(TextData request) {
            super(request);
        }
    }
}
