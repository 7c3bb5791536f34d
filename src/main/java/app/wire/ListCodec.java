package app.wire;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * GET_SYSTEM_DRIVE (1): the drives with their sizes.
 */
public final class ListCodec {

    private ListCodec() {
    }

    public static final class ListBody extends FileMessage {
        public ListBody() {
            super((byte) 1);
        }
    }

    public static final class ListEnvelope extends VariantCodec.VariantEnvelope {
        private Vector<ListItem> items = new Vector<>();

        public ListEnvelope(ListBody request) {
            super(request);
        }

        public void setItems(Vector<ListItem> items) {
            this.items = items;
        }

        @Override
        protected void writeBody(DataOutputStream out) throws IOException {
            out.writeInt(items.size());
            for (ListItem item : items) {
                FileMessage.writeString(out, item.path);
                out.writeLong(item.totalSize);
                out.writeLong(item.usedSize);
                FileMessage.writeString(out, item.fileSystem);
                out.writeByte(item.status);
            }
        }
    }

    public static final class ListItem {
        private String path = "";
        private long totalSize;
        private long usedSize;
        private String fileSystem = "";
        private byte status;

        public void setPath(String path) {
            this.path = path;
        }

        public long getTotalSize() {
            return totalSize;
        }

        public void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        public long getUsedSize() {
            return usedSize;
        }

        public void setUsedSize(long usedSize) {
            this.usedSize = usedSize;
        }

        public void setFileSystem(String fileSystem) {
            this.fileSystem = fileSystem;
        }

        public void setStatus(byte status) {
            this.status = status;
        }
    }
}
