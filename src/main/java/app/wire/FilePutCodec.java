package app.wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * PUT_FILE (8): the console announces a file of a given size for a device path; the reply gives
 * the segment size and the compression type the device takes.
 */
public final class FilePutCodec {

    private FilePutCodec() {
    }

    public static final class Request extends FileMessage {
        private String fileId = "";
        private String fileName = "";
        private long fileSize;

        public Request() {
            super((byte) 8);
        }

        public String getFileId() {
            return fileId;
        }

        public String getFileName() {
            return fileName;
        }

        public long getFileSize() {
            return fileSize;
        }

        @Override
        protected void read(DataInputStream in) throws IOException {
            fileId = in.readUTF();
            fileName = in.readUTF();
            fileSize = in.readLong();
        }
    }

    public static final class Response extends VariantCodec.VariantEnvelope {
        private byte compressionType;
        private int segmentSize;

        public Response(Request request) {
            super(request);
        }

        public void setCompressionType(byte compressionType) {
            this.compressionType = compressionType;
        }

        public void setSegmentSize(int segmentSize) {
            this.segmentSize = segmentSize;
        }

        @Override
        protected void writeBody(DataOutputStream out) throws IOException {
            out.writeByte(compressionType);
            out.writeInt(segmentSize);
        }
    }
}
