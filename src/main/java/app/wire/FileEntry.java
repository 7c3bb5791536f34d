package app.wire;

import app.bearer.BearerMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * One file or folder of a listing or of a compression request: its file URI, "rw-------" style
 * permissions, type (1 file, 2 folder), size and dates.
 */
public final class FileEntry {
    private String path = "";
    private String permissions = "";
    private byte type;
    private long size;
    private Date createdDate = new Date(0);
    private Date modifiedDate = new Date(0);

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    static void writeAll(DataOutputStream out, Vector<FileEntry> entries) throws IOException {
        out.writeInt(entries == null ? 0 : entries.size());
        if (entries != null) {
            for (FileEntry entry : entries) {
                FileMessage.writeString(out, entry.path);
                FileMessage.writeString(out, entry.permissions);
                out.writeByte(entry.type);
                out.writeLong(entry.size);
                out.writeLong(entry.createdDate.getTime());
                out.writeLong(entry.modifiedDate.getTime());
            }
        }
    }

    static Vector<FileEntry> readAll(DataInputStream in) throws IOException {
        Vector<FileEntry> entries = new Vector<>();
        for (int count = in.readInt(); count > 0; count--) {
            FileEntry entry = new FileEntry();
            entry.path = in.readUTF();
            entry.permissions = in.readUTF();
            entry.type = in.readByte();
            entry.size = in.readLong();
            entry.createdDate = new Date(in.readLong());
            entry.modifiedDate = new Date(in.readLong());
            entries.add(entry);
        }
        return entries;
    }

    @Override
    public String toString() {
        return path + " " + permissions + " " + type + " " + size;
    }

    /** A reply that carries a folder's entries. */
    abstract static class ListReply extends VariantCodec.VariantEnvelope {
        private Vector<FileEntry> records = new Vector<>();

        ListReply(BearerMessage request) {
            super(request);
        }

        public void setRecords(Vector<FileEntry> records) {
            this.records = records;
        }

        @Override
        protected void writeBody(DataOutputStream out) throws IOException {
            writeAll(out, records);
        }
    }
}
