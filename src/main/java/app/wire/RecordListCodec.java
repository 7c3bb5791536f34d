package app.wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * LIST (3): the entries of a folder.
 */
public final class RecordListCodec {

    private RecordListCodec() {
    }

    public static final class RecordBody extends FileMessage {
        private String path = "";

        public RecordBody() {
            super((byte) 3);
        }

        public String getPath() {
            return path;
        }

        @Override
        protected void read(DataInputStream in) throws IOException {
            path = in.readUTF();
        }
    }

    public static final class RecordListEnvelope extends VariantCodec.VariantEnvelope {
        private Vector<FileEntry> records = new Vector<>();

        public RecordListEnvelope(RecordBody request) {
            super(request);
        }

        public void setRecords(Vector<FileEntry> records) {
            this.records = records;
        }

        @Override
        protected void writeBody(DataOutputStream out) throws IOException {
            FileEntry.writeAll(out, records);
        }
    }
}
