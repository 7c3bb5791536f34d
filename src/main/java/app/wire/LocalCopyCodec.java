package app.wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * FILE_COPY_LOCAL (14): copies a device file to another device path in the background; the reply
 * gives the size and the segment size.
 */
public final class LocalCopyCodec {

    private LocalCopyCodec() {
    }

    public static final class Request extends FileMessage {
        private String fileId = "";
        private String sourceName = "";
        private String destinationName = "";

        public Request() {
            super((byte) 14);
        }

        public String getFileId() {
            return fileId;
        }

        public String getSourceName() {
            return sourceName;
        }

        public String getDestinationName() {
            return destinationName;
        }

        @Override
        protected void read(DataInputStream in) throws IOException {
            fileId = in.readUTF();
            sourceName = in.readUTF();
            destinationName = in.readUTF();
        }
    }

    public static final class Response extends VariantCodec.VariantEnvelope {
        private long fileSize;
        private int segmentSize;

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public void setSegmentSize(int segmentSize) {
            this.segmentSize = segmentSize;
        }

        public Response(Request request) {
            super(request);
        }

        @Override
        protected void writeBody(DataOutputStream out) throws IOException {
            out.writeLong(fileSize);
            out.writeInt(segmentSize);
        }
    }
}
