package app.wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * FILE_COPY_COMMIT (11): ends a transfer with an MD5 check of its first offset bytes (0: the whole
 * file). For a PUT the request carries the console's digest, for a GET the reply carries the
 * device's.
 */
public final class CopyCommitCodec {

    private CopyCommitCodec() {
    }

    public static final class Request extends FileMessage {
        private String fileId = "";
        private long offset;
        private byte[] digest;

        public Request() {
            super((byte) 11);
        }

        public String getFileId() {
            return fileId;
        }

        public long getOffset() {
            return offset;
        }

        public byte[] getDigest() {
            return digest;
        }

        @Override
        protected void read(DataInputStream in) throws IOException {
            fileId = in.readUTF();
            offset = in.readLong();
            digest = readData(in);
        }
    }

    public static final class Response extends VariantCodec.VariantEnvelope {
        private byte[] digest;

        public void setDigest(byte[] digest) {
            this.digest = digest;
        }

        public Response(Request request) {
            super(request);
        }

        @Override
        protected void writeBody(DataOutputStream out) throws IOException {
            FileMessage.writeData(out, digest);
        }
    }
}
