package app.wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * FILE_SEGMENT (9): for a PUT the request carries the segment to append, for a GET the reply
 * carries the segment read at the offset (empty at the end of the file).
 */
public final class SegmentCodec {

    private SegmentCodec() {
    }

    public static final class Request extends FileMessage {
        private String fileId = "";
        private long offset;
        private byte compressionType;
        private byte[] data;

        public Request() {
            super((byte) 9);
        }

        public String getFileId() {
            return fileId;
        }

        public long getOffset() {
            return offset;
        }

        public byte getCompressionType() {
            return compressionType;
        }

        public byte[] getData() {
            return data;
        }

        @Override
        protected void read(DataInputStream in) throws IOException {
            fileId = in.readUTF();
            offset = in.readLong();
            compressionType = in.readByte();
            data = readData(in);
        }
    }

    public static final class Response extends VariantCodec.VariantEnvelope {
        private byte[] data;

        public Response(Request request) {
            super(request);
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        @Override
        protected void writeBody(DataOutputStream out) throws IOException {
            FileMessage.writeData(out, data);
        }
    }
}
