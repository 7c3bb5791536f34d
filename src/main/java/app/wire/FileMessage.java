package app.wire;

import app.message.BaseMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A file-manager bearer message: its type byte, a four-byte id, then the body. Requests from the
 * console read their body, replies and device messages write theirs. Strings travel as modified
 * UTF-8 with a two-byte length, byte blocks with a four-byte length.
 */
public abstract class FileMessage extends BaseMessage {

    private final byte type;
    private int id;

    protected FileMessage(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    protected void read(DataInputStream in) throws IOException {
    }

    /**
     * Fills this message from its bytes: the type byte is skipped, the id and body are read.
     */
    public void parse(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        in.readByte();
        id = in.readInt();
        read(in);
    }

    protected void write(DataOutputStream out) throws IOException {
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeByte(type);
            out.writeInt(id);
            write(out);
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

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[type=" + type + ", id=" + id + "]";
    }
}
