package app.wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * LIST_EX (23): the entries of a folder.
 */
public final class CountedCodec {

    private CountedCodec() {
    }

    public static final class CountedBody extends FileMessage {
        private String path = "";

        public CountedBody() {
            super((byte) 23);
        }

        public String getPath() {
            return path;
        }

        @Override
        protected void read(DataInputStream in) throws IOException {
            path = in.readUTF();
        }
    }

    public static final class CountedEnvelope extends VariantCodec.VariantEnvelope {
        private Vector<FileEntry> records = new Vector<>();

        public CountedEnvelope(CountedBody request) {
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
