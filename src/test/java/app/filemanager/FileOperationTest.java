package app.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import app.bearer.BearerMessage;
import app.bearer.BearerMessageListener;
import app.net.GzipUtils;
import app.toolstate.ToolState;
import app.tools.hub.ToolSession;
import app.wire.AbortStatus;
import app.wire.CompressionStatus;
import app.wire.ErrorCode;
import app.wire.ResultCode;
import app.wire.ResumeStatus;
import filemgr.FileMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

/**
 * The file-manager operations, driven the way FileMgrListener drives them: each request is built
 * as the console's bytes and parsed by FileMgr, each reply is read back from its bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationTest {

    private interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    private Context context;
    private FileOperation ops;
    private File root;
    private final List<BearerMessage> sent = new CopyOnWriteArrayList<>();

    private final ToolSession session = new ToolSession() {
        public Context getContext() {
            return context;
        }

        public String getSessionHandle() {
            return "session-1";
        }

        public ToolState getState() {
            return ToolState.OPEN;
        }

        public void registerMessageListener(byte messageType, BearerMessageListener listener) {
        }

        public void unregisterMessageListener(byte messageType, BearerMessageListener listener) {
        }

        public void sendBearerMessage(BearerMessage bearerMessage) {
            sent.add(bearerMessage);
        }

        public void dispose() {
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        ops = new FileOperation(context);
        root = new File(context.getFilesDir(), "fm");
        assertTrue(root.mkdirs());
    }

    @SuppressWarnings("unchecked")
    private static <T> T request(int type, Body body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(type);
        out.writeByte(0);
        out.writeShort(77);
        body.write(out);
        return (T) FileMgr.getInstance().parse(bytes.toByteArray());
    }

    /** The reply's bytes after type, response flag and id, which must echo the request's. */
    private static DataInputStream reply(BearerMessage message, int type) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(message.toBytes()));
        assertEquals(type, in.readByte());
        assertEquals(1, in.readByte());
        assertEquals(77, in.readShort());
        return in;
    }

    private static byte[] readData(DataInputStream in) throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }

    private static byte[] md5(byte[] data) throws Exception {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    private static byte[] text(int size) {
        StringBuilder builder = new StringBuilder();
        for (int line = 0; builder.length() < size; line++) {
            builder.append("line ").append(line).append(" of the test file\n");
        }
        return builder.substring(0, size).getBytes(StandardCharsets.US_ASCII);
    }

    private File write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    private byte[] segment(String fileId, long offset, int compression, byte[] data) throws Exception {
        BearerMessage response = ops.fileSegmentResponse(request(9, out -> {
            out.writeUTF(fileId);
            out.writeLong(offset);
            out.writeByte(compression);
            out.writeInt(data.length);
            out.write(data);
        }));
        DataInputStream in = reply(response, 9);
        assertEquals(ResultCode.Success.getCode(), in.readByte());
        in.readUTF();
        return readData(in);
    }

    private byte[] commit(String fileId, byte[] digest, int status) throws Exception {
        DataInputStream in = reply(ops.fileCopyCommit(request(11, out -> {
            out.writeUTF(fileId);
            out.writeLong(0);
            out.writeInt(digest.length);
            out.write(digest);
        }), "session-1"), 11);
        assertEquals(status, in.readByte());
        in.readUTF();
        return readData(in);
    }

    private static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 10 s, as the session tests wait: the copy threads are slower on a busy machine.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && !condition.getAsBoolean(); ) {
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private byte[] statusOf(String fileName, int status) {
        for (BearerMessage message : sent) {
            byte[] bytes = message.toBytes();
            if (bytes[0] == 21) {
                try {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes, 4, bytes.length - 4));
                    if (in.readUTF().equals(fileName) && in.readByte() == status) {
                        return bytes;
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    @Test
    public void listsDrivesAndAFolder() throws Exception {
        write(new File(root, "a.txt"), text(10));
        assertTrue(new File(root, "sub").mkdir());

        assertEquals(2, ops.getSystemDrives().size());
        List<String> names = new ArrayList<>();
        for (app.wire.FileEntry entry : ops.getList(root.getAbsolutePath())) {
            names.add(entry.getPath());
        }
        Collections.sort(names);
        assertEquals(List.of("file://" + root + "/a.txt", "file://" + root + "/sub"), names);
        assertEquals(null, ops.getList(root + "/none"));
    }

    @Test
    public void createsRenamesAndDeletesAFile() {
        String path = root + "/note.txt";
        assertEquals(ResultCode.Success.getCode(), ops.create("file://" + path, (byte) 1));
        assertEquals(ResultCode.AlreadyExists.getCode(), ops.create(path, (byte) 1));
        assertEquals(ResultCode.Success.getCode(), ops.create(root + "/dir", (byte) 2));
        assertEquals(2, ops.getFileType(root + "/dir"));

        assertEquals(ResultCode.Success.getCode(), ops.rename(path, "renamed.txt"));
        assertTrue(new File(root, "renamed.txt").exists());
        assertEquals(ResultCode.AlreadyExists.getCode(), ops.rename(root + "/renamed.txt", "dir"));
        assertEquals(ResultCode.FileNotFound.getCode(), ops.rename(path, "other.txt"));

        assertEquals(ResultCode.Success.getCode(), ops.deleteFile(root + "/renamed.txt", true));
        assertFalse(new File(root, "renamed.txt").exists());
        assertEquals(ResultCode.FileNotFound.getCode(), ops.deleteFile(root + "/renamed.txt", true));
    }

    @Test
    public void downloadsAFileInGzipSegmentsWithItsDigest() throws Exception {
        byte[] data = text(2 * 65536 + 100);
        File file = write(new File(root, "big.txt"), data);

        DataInputStream in = reply(ops.fileCopyGetRequest(request(7, out -> {
            out.writeUTF("get-1");
            out.writeUTF("file://" + file);
        })), 7);
        assertEquals(ResultCode.Success.getCode(), in.readByte());
        in.readUTF();
        assertEquals(65536, in.readInt());
        assertEquals(data.length, in.readLong());
        assertEquals(1, in.readByte());

        ByteArrayOutputStream received = new ByteArrayOutputStream();
        int[] sizes = new int[3];
        for (int index = 0; index < 3; index++) {
            byte[] chunk = GzipUtils.decompress(segment("get-1", received.size(), 1, new byte[0]));
            sizes[index] = chunk.length;
            received.write(chunk);
        }
        assertArrayEquals(new int[]{65536, 65536, 100}, sizes);
        assertEquals(0, segment("get-1", data.length, 0, new byte[0]).length);
        assertArrayEquals(data, received.toByteArray());
        assertArrayEquals(md5(data), commit("get-1", new byte[0], ResultCode.Success.getCode()));
    }

    @Test
    public void uploadsAFileInSegmentsAndChecksItsDigest() throws Exception {
        byte[] data = text(70000);
        String path = root + "/up.txt";
        DataInputStream in = reply(ops.filePutRequest(request(8, out -> {
            out.writeUTF("put-1");
            out.writeUTF(path);
            out.writeLong(data.length);
        })), 8);
        assertEquals(ResultCode.Success.getCode(), in.readByte());
        in.readUTF();
        assertEquals(1, in.readByte());
        assertEquals(65536, in.readInt());

        segment("put-1", 0, 1, GzipUtils.compress(java.util.Arrays.copyOfRange(data, 0, 65536)));
        // resume: the console learns how much arrived and goes on from there
        DataInputStream resume = reply(ops.fileCopyResume(session, request(12, out -> out.writeUTF("put-1"))), 12);
        assertEquals(ResultCode.Success.getCode(), resume.readByte());
        resume.readUTF();
        assertEquals(65536, resume.readLong());
        segment("put-1", 65536, 0, java.util.Arrays.copyOfRange(data, 65536, data.length));

        commit("put-1", md5(data), ResultCode.Success.getCode());
        assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void uploadWithAnotherDigestIsAnIntegrityErrorAndDeleted() throws Exception {
        String path = root + "/bad.txt";
        ops.filePutRequest(request(8, out -> {
            out.writeUTF("put-2");
            out.writeUTF(path);
            out.writeLong(5);
        }));
        segment("put-2", 0, 0, "hello".getBytes(StandardCharsets.US_ASCII));
        commit("put-2", md5("other".getBytes(StandardCharsets.US_ASCII)), ResultCode.IntegrityError.getCode());
        assertFalse(new File(path).exists());
    }

    @Test
    public void copiesLocallyAndResumesACutCopy() throws Exception {
        byte[] data = text(200000);
        File src = write(new File(root, "src.bin"), data);
        File dst = new File(root, "copy/dst.bin");
        dst.getParentFile().mkdirs();
        Body copy = out -> {
            out.writeUTF("copy-1");
            out.writeUTF("file://" + src);
            out.writeUTF(dst.getPath());
        };
        DataInputStream in = reply(ops.fileLocalCopyRequest(session, request(14, copy)), 14);
        assertEquals(ResultCode.Success.getCode(), in.readByte());
        in.readUTF();
        assertEquals(data.length, in.readLong());
        waitFor("copy done", () -> dst.length() == data.length);
        assertEquals(ResultCode.AlreadyExists.getCode(), reply(ops.fileLocalCopyRequest(session, request(14, copy)), 14).readByte());

        try (RandomAccessFile cut = new RandomAccessFile(dst, "rw")) {
            cut.setLength(1000);
        }
        DataInputStream resume = reply(ops.fileCopyResume(session, request(12, out -> out.writeUTF("copy-1"))), 12);
        assertEquals(ResultCode.Success.getCode(), resume.readByte());
        resume.readUTF();
        assertEquals(1000, resume.readLong());
        waitFor("resumed copy done", () -> dst.length() == data.length);

        commit("copy-1", new byte[0], ResultCode.Success.getCode());
        assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
    }

    private BearerMessage compress(String fileId, File folder) throws IOException {
        return ops.compressionRequest(session, request(19, out -> {
            out.writeUTF(fileId);
            out.writeUTF("docs.zip");
            out.writeUTF(root + "/" + fileId + "_docs.zip");
            out.writeInt(1);
            out.writeUTF(folder.getPath());
            out.writeUTF("rw-------");
            out.writeByte(2);
            out.writeLong(0);
            out.writeLong(0);
            out.writeLong(0);
        }));
    }

    @Test
    public void zipsAFolderAndAbortsAnother() throws Exception {
        File docs = new File(root, "docs");
        write(new File(docs, "a.txt"), text(3000));
        write(new File(docs, "inner/b.txt"), text(5000));
        File zip = new File(context.getFilesDir(), "assistcompress/z1_docs.zip");

        DataInputStream in = reply(compress("z1", docs), 19);
        assertEquals(CompressionStatus.InProgress.getCode(), in.readByte());
        in.readUTF();
        assertEquals("z1", in.readUTF());
        assertEquals(8000, in.readLong());
        waitFor("zip done", () -> statusOf("z1", ErrorCode.Complete.getCode()) != null);
        List<String> entries = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            file.stream().forEach(entry -> entries.add(entry.getName()));
        }
        Collections.sort(entries);
        assertEquals(List.of("docs/a.txt", "docs/inner/b.txt"), entries);
        assertEquals(CompressionStatus.AlreadyExist.getCode(), reply(compress("z1", docs), 19).readByte());

        File big = new File(root, "big");
        for (int index = 0; index < 40; index++) {
            write(new File(big, "f" + index), text(100000));
        }
        File zip2 = new File(context.getFilesDir(), "assistcompress/z2_docs.zip");
        compress("z2", big);
        waitFor("second zip started", zip2::exists);
        DataInputStream abort = reply(ops.compressionAbort(request(20, out -> out.writeUTF("z2"))), 20);
        assertEquals(AbortStatus.Success.getCode(), abort.readByte());
        abort.readUTF();
        assertEquals("z2", abort.readUTF());
        waitFor("aborted zip ended", () -> statusOf("z2", ErrorCode.InternalError.getCode()) != null);
        assertFalse(zip2.exists());
        assertEquals(ResumeStatus.Failed.getCode(), reply(ops.compressionResume(session, request(22, out -> out.writeUTF("z2"))), 22).readByte());
    }

    @Test
    public void aMissingPathGetsTheErrorReplies() throws Exception {
        String missing = root + "/missing.txt";
        DataInputStream get = reply(ops.fileCopyGetRequest(request(7, out -> {
            out.writeUTF("get-2");
            out.writeUTF(missing);
        })), 7);
        assertEquals(ResultCode.FileNotFound.getCode(), get.readByte());
        write(new File(missing), text(10));
        assertEquals(ResultCode.AlreadyExists.getCode(), reply(ops.filePutRequest(request(8, out -> {
            out.writeUTF("put-3");
            out.writeUTF(missing);
            out.writeLong(10);
        })), 8).readByte());
    }

    @Test
    public void parsedRequestsKeepTheirTypeAndTheConsoleId() {
        int parsed = 0;
        for (int type = 1; type <= 24; type++) {
            byte[] bytes = new byte[64];
            bytes[0] = (byte) type;
            bytes[3] = 77;
            BearerMessage message = FileMgr.getInstance().parse(bytes);
            if (message != null) {
                parsed++;
                assertEquals(type, message.getType());
                assertEquals(77, message.getId());
            }
        }
        assertEquals(19, parsed);
        assertEquals(null, FileMgr.getInstance().parse(new byte[]{7, 0, 0, 77}));
    }
}
