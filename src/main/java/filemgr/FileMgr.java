package filemgr;

import app.bearer.BearerMessageProcessor;
import app.logging.Logger;
import app.wire.FileMessage;

/**
 * Turns the bytes of a file-manager bearer message into its request.
 */
public final class FileMgr implements BearerMessageProcessor {

    private static final FileMgr INSTANCE = new FileMgr();

    private FileMgr() {
    }

    public static FileMgr getInstance() {
        return INSTANCE;
    }

    /**
     * The request, or null for an unknown type or bytes that do not parse.
     */
    @Override
    public FileMessage parse(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        FileMessage message = FileMgrMessages.getInstance().create(data[0]);
        if (message == null) {
            return null;
        }
        try {
            message.parse(data);
            return message;
        } catch (Exception ex) {
            Logger.logInfo("FileMgr.parse", ex);
            return null;
        }
    }
}
