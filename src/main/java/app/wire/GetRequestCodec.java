package app.wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * GET_FILE (7): the console asks for a device file under a transfer id; the reply gives the file
 * size, the segment size and whether segments come gzipped (compression type 1).
 */
public final class GetRequestCodec {

    private GetRequestCodec() {
    }

    public static final class Request extends FileMessage {
        private String fileId = "";
        private String fileName = "";

        public Request() {
            super((byte) 7);
        }

        public String getFileId() {
            return fileId;
        }

        public String getFileName() {
            return fileName;
        }

        @Override
        protected void read(DataInputStream in) throws IOException {
            fileId = in.readUTF();
            fileName = in.readUTF();
        }
    }

    public static final class Response extends VariantCodec.VariantEnvelope {
        private int segmentSize;
        private long fileSize;
        private byte compressionType;

        public Response(Request request) {
            super(request);
        }

        public void setSegmentSize(int segmentSize) {
            this.segmentSize = segmentSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public void setCompressionType(byte compressionType) {
            this.compressionType = compressionType;
        }

        @Override
        protected void writeBody(DataOutputStream out) throws IOException {
            out.writeInt(segmentSize);
            out.writeLong(fileSize);
            out.writeByte(compressionType);
        }
    }
}
