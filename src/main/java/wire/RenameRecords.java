package wire;

import app.wire.FileMessage;
import app.wire.VariantCodec;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * RENAME (6): a path and the new name for it in the same folder.
 */
public final class RenameRecords {

    private RenameRecords() {
    }

    public static final class RenameData extends FileMessage {
        private String oldName = "";
        private String newName = "";

        public RenameData() {
            super((byte) 6);
        }

        public String getOldName() {
            return oldName;
        }

        public String getNewName() {
            return newName;
        }

        @Override
        protected void read(DataInputStream in) throws IOException {
            oldName = in.readUTF();
            newName = in.readUTF();
        }
    }

    public static final class RenamePayload extends VariantCodec.VariantEnvelope {
        public RenamePayload(RenameData request) {
            super(request);
        }
    }
}
