package app.filemanager;

import android.content.ContentResolver;
import android.net.Uri;

import app.errors.OverlayController;
import app.logging.Logger;
import app.tools.hub.ToolSession;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Copies one file on a worker thread, from offset on and appending to the destination, so that a
 * resumed copy goes on where the destination ends. Mode 1 copies path to path, 2 document to
 * document and 3 path to document (through the resolver).
 */
final class FileNIOCopy implements OverlayController {
    private final ToolSession session;
    private int mode;
    private ContentResolver resolver;
    private String fileId;
    private String srcPath;
    private String dstPath;
    private Uri srcUri;
    private Uri dstUri;
    private int bufferSize;
    private long offset;
    private Thread worker;
    private volatile int state;
    private volatile boolean stopped;

    FileNIOCopy(ToolSession session) {
        this.session = session;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    void setResolver(ContentResolver resolver) {
        this.resolver = resolver;
    }

    void setupPathToPath(String fileId, String srcPath, String dstPath, int bufferSize, long offset) {
        setup(fileId, bufferSize, offset);
        this.srcPath = srcPath;
        this.dstPath = dstPath;
    }

    void setupPathToUri(String fileId, String srcPath, Uri dstUri, int bufferSize, long offset) {
        setup(fileId, bufferSize, offset);
        this.srcPath = srcPath;
        this.dstUri = dstUri;
    }

    void setupUriToUri(String fileId, Uri srcUri, Uri dstUri, int bufferSize, long offset) {
        setup(fileId, bufferSize, offset);
        this.srcUri = srcUri;
        this.dstUri = dstUri;
    }

    private void setup(String fileId, int bufferSize, long offset) {
        this.fileId = fileId;
        this.bufferSize = bufferSize;
        this.offset = offset;
        this.stopped = false;
    }

    /**
     * 1 while the copy runs.
     */
    int getState() {
        return state;
    }

    void start() {
        state = 1;
        worker = new Thread(this::copy, "FileNIOCopy " + fileId);
        worker.start();
    }

    private void copy() {
        try (ReadableByteChannel in = mode == 2 ? Channels.newChannel(resolver.openInputStream(srcUri))
                : new FileInputStream(srcPath).getChannel().position(offset);
             WritableByteChannel out = mode == 1 ? new FileOutputStream(dstPath, true).getChannel()
                : Channels.newChannel(resolver.openOutputStream(dstUri, "wa"))) {
            if (mode == 2 && offset > 0) {
                Channels.newInputStream(in).skip(offset);
            }
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            while (!stopped && in.read(buffer) != -1) {
                buffer.flip();
                while (buffer.hasRemaining()) {
                    out.write(buffer);
                }
                buffer.clear();
            }
        } catch (Exception ex) {
            Logger.logInfo("FileNIOCopy " + fileId + ": " + ex);
            Logger.logException(ex);
        } finally {
            state = 2;
        }
    }

    @Override
    public void dispose() {
        stopped = true;
    }
}
