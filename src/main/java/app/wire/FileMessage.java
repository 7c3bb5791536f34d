package app.wire;

import app.bearer.BearerMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A file-manager bearer message that is no reply: a console request, which reads its body, or a
 * device message, which writes it. In a body, strings travel as modified UTF-8 with a two-byte
 * length and byte blocks with a four-byte length.
 */
public abstract class FileMessage extends BearerMessage {

    /** The console's id of a parsed request; replies carry it back. */
    private Short requestId;

    protected FileMessage(byte type) {
        this.messageId = type;
    }

    @Override
    public short getId() {
        return requestId != null ? requestId : super.getId();
    }

    @Override
    protected short wireId() {
        return getId();
    }

    protected void read(DataInputStream in) throws IOException {
    }

    /**
     * Fills this request from its bytes: type and response flag are skipped, id and body read.
     */
    public void parse(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        in.readByte();
        in.readByte();
        requestId = in.readShort();
        read(in);
    }

    protected void write(DataOutputStream out) throws IOException {
    }

    @Override
    protected byte[] encode() {
        return body(this::write);
    }

    interface BodyWriter {
        void write(DataOutputStream out) throws IOException;
    }

    static byte[] body(BodyWriter writer) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            writer.write(out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    static void writeString(DataOutputStream out, String value) throws IOException {
        out.writeUTF(value == null ? "" : value);
    }

    static void writeData(DataOutputStream out, byte[] data) throws IOException {
        if (data == null) {
            out.writeInt(0);
        } else {
            out.writeInt(data.length);
            out.write(data);
        }
    }

    static byte[] readData(DataInputStream in) throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }

    /** A console request whose body is one string: a file id or a path. */
    abstract static class TextRequest extends FileMessage {
        String text = "";

        TextRequest(byte type) {
            super(type);
        }

        @Override
        protected void read(DataInputStream in) throws IOException {
            text = in.readUTF();
        }
    }
}
