package app.wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * COMPRESSION (19): zips the selected entries in the background into the app's compression
 * folder, under the last part of path ("root folder/" + file id + one character + file name).
 * The reply's flags are a CompressionStatus; progress and the end follow as
 * FileMessages.StatusMessage.
 */
public final class CompressionCodec {

    private CompressionCodec() {
    }

    public static class Request extends FileMessage {
        private String fileId = "";
        private String fileName = "";
        private String path = "";
        private Vector<FileEntry> entries = new Vector<>();

        public Request() {
            this((byte) 19);
        }

        Request(byte type) {
            super(type);
        }

        public String getFileId() {
            return fileId;
        }

        public String getFileName() {
            return fileName;
        }

        public String getPath() {
            return path;
        }

        public Vector<FileEntry> getEntries() {
            return entries;
        }

        @Override
        protected void read(DataInputStream in) throws IOException {
            fileId = in.readUTF();
            fileName = in.readUTF();
            path = in.readUTF();
            entries = FileEntry.readAll(in);
        }
    }

    public static class Response extends VariantCodec.VariantEnvelope {
        private String fileId = "";
        private long totalSize;
        private long offset;

        public Response(Request request) {
            super(request);
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        public void setOffset(long offset) {
            this.offset = offset;
        }

        @Override
        protected void writeBody(DataOutputStream out) throws IOException {
            FileMessage.writeString(out, fileId);
            out.writeLong(totalSize);
            out.writeLong(offset);
        }
    }
}
