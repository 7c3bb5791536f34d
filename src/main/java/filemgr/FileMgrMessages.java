package filemgr;

import app.wire.CompressionAbortCodec;
import app.wire.CompressionCodec;
import app.wire.CompressionExCodec;
import app.wire.CompressionResumeCodec;
import app.wire.CopyAbortCodec;
import app.wire.CopyCommitCodec;
import app.wire.CopyResumeCodec;
import app.wire.CountedCodec;
import app.wire.FileMessage;
import app.wire.FilePutCodec;
import app.wire.GetRequestCodec;
import app.wire.ListCodec;
import app.wire.LocalCopyCodec;
import app.wire.NamedRecords;
import app.wire.RecordListCodec;
import app.wire.SegmentCodec;
import app.wire.ServiceRecords;
import app.wire.TextRecords;
import app.wire.TokenCodec;

import wire.RenameRecords;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.function.Supplier;

/**
 * The file-manager message types: the requests the console sends, by type, and the names of all
 * types for the log.
 */
final class FileMgrMessages {

    private static final FileMgrMessages INSTANCE = new FileMgrMessages();

    private static final String[] NAMES = {"", "GET_SYSTEM_DRIVE", "GET_HOME_PATH", "LIST", "CREATE", "DELETE",
            "RENAME", "GET_FILE", "PUT_FILE", "FILE_SEGMENT", "FILE_COPY_ABORT", "FILE_COPY_COMMIT",
            "FILE_COPY_RESUME", "COPY_STATUS", "COPY_LOCAL", "", "DISCONNECT", "FEATURE_CAPABILITY", "ALERT",
            "COMPRESSION", "COMPRESSION_ABORT", "COMPRESSION_STATUS", "COMPRESSION_RESUME", "LIST_EX",
            "COMPRESSION_EX"};

    private final Hashtable<Byte, Supplier<FileMessage>> requests = new Hashtable<>();

    private FileMgrMessages() {
        requests.put((byte) 1, ListCodec.ListBody::new);
        requests.put((byte) 2, TokenCodec.TokenBody::new);
        requests.put((byte) 3, RecordListCodec.RecordBody::new);
        requests.put((byte) 4, TextRecords.TextData::new);
        requests.put((byte) 5, NamedRecords.NamedData::new);
        requests.put((byte) 6, RenameRecords.RenameData::new);
        requests.put((byte) 7, GetRequestCodec.Request::new);
        requests.put((byte) 8, FilePutCodec.Request::new);
        requests.put((byte) 9, SegmentCodec.Request::new);
        requests.put((byte) 10, CopyAbortCodec.Request::new);
        requests.put((byte) 11, CopyCommitCodec.Request::new);
        requests.put((byte) 12, CopyResumeCodec.Request::new);
        requests.put((byte) 14, LocalCopyCodec.Request::new);
        requests.put((byte) 17, ServiceRecords.ServiceHeader::new);
        requests.put((byte) 19, CompressionCodec.Request::new);
        requests.put((byte) 20, CompressionAbortCodec.Request::new);
        requests.put((byte) 22, CompressionResumeCodec.Request::new);
        requests.put((byte) 23, CountedCodec.CountedBody::new);
        requests.put((byte) 24, CompressionExCodec.Request::new);
    }

    static FileMgrMessages getInstance() {
        return INSTANCE;
    }

    Enumeration<Byte> getMessageTypes() {
        return requests.keys();
    }

    /**
     * A new, empty request of the type, or null when the console sends no such type.
     */
    FileMessage create(byte type) {
        Supplier<FileMessage> factory = requests.get(type);
        return factory == null ? null : factory.get();
    }

    static String nameOf(byte type) {
        return type > 0 && type < NAMES.length ? NAMES[type] : "UNKNOWN";
    }
}
