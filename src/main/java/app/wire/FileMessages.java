package app.wire;

import java.io.DataOutputStream;
import java.io.IOException;

public final class FileMessages {

    private FileMessages() {
    }

    /**
     * COMPRESSION_STATUS (21): progress (ErrorCode.InProgress) and end (Complete or
     * InternalError) of a compression, with the errors met on the way.
     */
    public static final class StatusMessage extends FileMessage {
        private String fileName = "";
        private byte status;
        private String errorMessage = "";
        private long bytesProcessed;
        private long fileSize;

        public StatusMessage() {
            super((byte) 21);
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setStatus(byte status) {
            this.status = status;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public void setBytesProcessed(long bytesProcessed) {
            this.bytesProcessed = bytesProcessed;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        @Override
        protected void write(DataOutputStream out) throws IOException {
            FileMessage.writeString(out, fileName);
            out.writeByte(status);
            FileMessage.writeString(out, errorMessage);
            out.writeLong(bytesProcessed);
            out.writeLong(fileSize);
        }
    }
}
