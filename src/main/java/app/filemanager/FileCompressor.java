/*
 * Zips a list of files under a root directory into one archive on a background thread, writing
 * either to a file path or to a content URI. A timer task sends in-progress status messages over
 * the session bearer every 5 seconds. A setup call stores the inputs and creates the worker and
 * its thread, and setSourceType and setContentResolver pick the input and output kind; start()
 * then sets status to 1 and runs the worker. The worker zips every entry, sends one final status
 * message and audit event, and disposes the compressor. stopCompression sets status 3, which the
 * copy loop checks between files and between buffer reads.
 */
package app.filemanager;

import app.errors.OverlayController;
import app.logging.Logger;
import app.session2.SessionPreferences;
import app.toolstate.ToolState;
import app.tools.hub.ToolSession;
import app.wire.ErrorCode;
import app.wire.FileMessages;

import com.lannotia.core.dao.AuditSessionEvent;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;


public final class FileCompressor implements OverlayController {
    private boolean disposed = false;
    private ToolSession bearer;
    /**
     * Collects per-file failures as " path : reason |" segments; the run counts as succeeded only
     * if this is still empty at the end.
     */
    private String errorLog = "";
    private List<String> filePaths;
    private String destPath="";
    private String basePath="";
    private boolean running;
    private String rootPath = "";
    private ZipOutputStream zipStream;
    private InputStream currentStream;
    /**
     * Read chunk size in bytes, so each loop pass adds at most 2048 to bytesProcessed.
     */
    private int bufferSize = 2048;
    private String srcName = "";
    private String logTag = "FileManager FileCompressionThread";
    private boolean succeeded;
    private long bytesProcessed;
    private long fileSize;
    private String fileName = "";
    private Uri destUri;
    private Uri sourceUri;
    private ContentResolver resolver;
    /**
     * Selects both input and output handling; -1 matches no case in either switch, so without
     * setSourceType the worker writes nothing and reports failure.
     */
    private int sourceType = -1;
    private CompressionTask worker;
    private Thread workerThread;
    private Timer progressTimer;
    private byte flagA = (byte)1;
    /**
     * Starts at the ErrorCode.None code, becomes 1 in start() and 3 in stopCompression();
     * compressFiles only copies while it is 1.
     */
    private byte status = (byte) ErrorCode.None.getCode();
    private byte flagB = (byte) 0;
    private Context context;
    private String dataKey="";
    public FileCompressor(ToolSession bearer) {
        this.bearer=bearer;
    }

    /**
     * Per-file exceptions are caught inside the loop and appended to errorLog, so one bad file
     * does not stop the rest; only failures outside the loop are just logged. Example: with
     * rootPath "/data/r", the name "../x" resolves to "/data/x", fails isValidPath and adds "
     * /data/r/../x : Directory path is not valid |", so succeeded ends false.
     */
    private void compressFiles() {
        Logger.logDebug(logTag,"FileCompressionThread.FileComp: addDir: "+ getStatus()+"");
        if(filePaths!=null && filePaths.size()>0) {
            try {
                for (String srcFileName : this.filePaths) {
                    try {
                        srcName = rootPath + File.separator + srcFileName;
                        Logger.logDebug(logTag,"FileCompressionThread.FileComp: addDir srcName: " + srcName);
                        // status 3 is set by stopCompression()
                        if (getStatus() != 3) {
                            // This check runs before the file is opened; openInputStream repeats
                            // it for the local source types.
                            boolean isValidPath = isValidPath(srcName);

                            if (isValidPath) {
                                File filResource = new File(srcName);
                                boolean isFileExist = filResource.exists();
                                if (isFileExist) {
                                    byte[] buffer = new byte[bufferSize];
                                    int bytesRead;
                                    // The entry is named by the relative name as given, so any
                                    // subfolders in it are kept inside the archive.
                                    ZipEntry zipEntry = new ZipEntry(srcFileName);
                                    // ZipOutputStream.putNextEntry closes the previous entry
                                    // itself, so only the last entry needs the explicit closeEntry
                                    // after the loop.
                                    this.zipStream.putNextEntry(zipEntry);
                                    // A null stream makes read throw, and the inner catch records
                                    // that in errorLog for this file.
                                    currentStream = openInputStream(srcName);
                                    while ((bytesRead = currentStream.read(buffer)) != -1) {
                                        // status 1 is set by start()
                                        if (getStatus() == 1) {
                                            bytesProcessed = bytesProcessed + bytesRead;
                                            zipStream.write(buffer, 0, bytesRead);
                                            Logger.logDebug(logTag,"noOfBytesProcessed = " + bytesProcessed);
                                        } else {
                                            // Leaving the loop keeps the bytes already written, so
                                            // the archive holds a partial entry for this file.
                                            break;
                                        }
                                    }
                                    currentStream.close();
                                } else {
                                    errorLog = errorLog + " " + srcName + " : File not found |";
                                }
                            } else {
                                errorLog = errorLog + " " + srcName + " : Directory path is not valid |";
                            }

                        } else {
                            break;
                        }
                    } catch (Exception ex) {
                        errorLog = errorLog + " " + srcName + " : " + ex.getMessage() + " |";
                    }
                }
                // Closes the last entry only; earlier ones were closed by putNextEntry.
                this.zipStream.closeEntry();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // Clearing running ends the progress loop after its current 5-second sleep.
        running = false;
        Logger.logInfo(logTag,"FileCompressionThread.FileComp: is completed");
        // Computed here so that the dispose() call at the end of the worker, which sets status 3,
        // cannot change the result.
        succeeded = getStatus() == 1 && errorLog.isEmpty();
    }

    /**
     * Both paths are canonicalised, which resolves ".." and links, and the base gets a trailing
     * separator. Without that separator, "/data/r" would also accept "/data/r2/x". The root itself
     * ("/data/r") has no trailing separator and is rejected. An IOException counts as invalid.
     */
    private boolean isValidPath(String path) {
        try {
            String base = new File(rootPath + File.separator).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds the final message with Complete or InternalError and posts one audit event. If the
     * bearer is not open, it waits for it. The audit event is posted only while filePaths is set,
     * and filePaths is cleared afterwards, so a second call posts no audit event.
     */
    private void sendEndMessage(boolean status) {
        Logger.logInfo(logTag,"FileCompressionThread.sendEndFileMessage status: " + status);
        FileMessages.StatusMessage aggregate = new FileMessages.StatusMessage();
        aggregate.setFileName(fileName);
        aggregate.setStatus((byte) (status ? ErrorCode.Complete : ErrorCode.InternalError).getCode());
        aggregate.setErrorMessage(errorLog);
        aggregate.setBytesProcessed(bytesProcessed);
        aggregate.setFileSize(fileSize);
        // Joins names with commas and no trailing comma, e.g. ["a","b"] becomes "a,b".
        StringBuffer fileNames = new StringBuffer();
        if(filePaths!=null) {

            for (int index = 0; index < this.filePaths.size(); index++) {

                fileNames.append(this.filePaths.get(index));
                if (index < this.filePaths.size() - 1) {
                    fileNames.append(',');
                }
            }

            // destPath is non-null unless setupFileCompression stored null, so the destUri
            // fallback applies only in that case.
            String destinationPath = destPath;
            if (destinationPath == null)
                destinationPath = destUri.toString();
            String executionStatus;
            executionStatus = "[" + fileNames.toString() + "] " + context.getString(2132017531)+" "+ destinationPath+ " " + (status ? context.getString(2132017908) : context.getString(2132017612));
            AuditSessionEvent.FILES_COMPRESS.createEvent(executionStatus,dataKey).post(context);
            // Cleared so that the file list and audit event are produced only once per setup.
            filePaths=null;
        }
        Logger.logDebug(logTag, "Sending Endof ApFile");
        if(bearer.getState()== ToolState.OPEN)
        {
            bearer.sendBearerMessage(aggregate);
            Logger.logDebug(logTag,"FileCompressionThread.FcThread ends");
        }
        else
        {
            Logger.logInfo(logTag,"FileCompressionThread.FcThread: else ");
            // Polls at most 60 times at 3000 ms each, waiting up to 180 s for the bearer to open;
            // if it never opens, the message is not sent.
            int cntr=0;
            while(bearer.getState()!=ToolState.OPEN)
            {
                if(cntr >= 60 ){
                    break;
                }

                Logger.logDebug(logTag,"FileCompressionThread.FcThread:is waiting ");
                try {
                    long timeTaken = 3000;
                    Thread.sleep(timeTaken);
                } catch (InterruptedException e) {
                    Logger.logException(e);
                }
                cntr++;

            }
            if(bearer.getState()==ToolState.OPEN){
                Logger.logDebug(logTag,"FileCompressionThread.FcThread: resending");
                bearer.sendBearerMessage(aggregate);
                Logger.logDebug(logTag,"FileCompressionThread.FcThread ends");
            }

        }
	
    }

    /**
     * The stop and timer cancel run only on the first call with active true; disposed is set
     * either way, so later calls do nothing. Exceptions are only logged.
     */
    private void onDispose(boolean active) {
        try {
            if ((this.disposed == false) && (active)) // ensure it is only done once
            {
                this.stopCompression();
                this.cancelTimer();
            }

            this.disposed = true;

        } catch (Exception exn_0) {
            Logger.logInfo(logTag,"FileCompressionThread.Dispose:"+exn_0);
            Logger.logException(exn_0);
        }
    }

    /**
     * Existing objects are reused. A Java Thread can be started only once, so a new thread exists
     * only after stopCompression has cleared the old one.
     */
    private void initThreads(String name, long size) {
        if (worker == null)
            worker = new CompressionTask();
        if (workerThread == null)
            workerThread = new Thread(worker);
        fileName = name;
        fileSize = size;
    }

    /**
     * running is cleared first because Timer.cancel does not interrupt a task that is already
     * running; the progress loop stops at its next check.
     */
    private void cancelTimer() {
        if (progressTimer != null) {
            running = false;
            progressTimer.cancel();
            progressTimer.purge();
        }
    }

    /**
     * Types 1 and 3 read local files after another containment check. Types 2 and 4 build a
     * document URI from a stored external or internal documents URI plus basePath. Failures are
     * only logged, and whatever currentStream holds is returned.
     */
    private InputStream openInputStream(String srcFileName) {
        Logger.logWarning("COMPREssion "+srcFileName);

        try
        {
            switch (sourceType)
            {
                case 1:
                case 3: {
                    boolean isValidPath = isValidPath(srcFileName);

                    if (isValidPath){
                        currentStream = new FileInputStream(new File(srcFileName));
                    }
                    break;
                }
                case 2:
                    Uri docUri = FileOperation.buildDocumentUri(Uri.parse(SessionPreferences.getInstance(context).getExternalDocumentsUri()),basePath,srcFileName, true);
                    sourceUri = docUri;
                    currentStream = this.resolver.openInputStream(docUri);
                    break;
                case 4:
                    Uri docUri_1 = FileOperation.buildDocumentUri(Uri.parse(SessionPreferences.getInstance(context).getInternalDocumentsUri()),basePath, srcFileName, true);
                    sourceUri = docUri_1;
                    currentStream = this.resolver.openInputStream(docUri_1);
                    break;
            }
        }
        catch (Exception exn_1)
        {
            Logger.logInfo(logTag,"FileCompressionThread.getInputStream:"+exn_1);
        }

        return currentStream;
    }

    /**
     * The timer is created only once per instance, and schedule with delay 0 starts
     * ProgressTimerTask at once on the timer thread while compression continues here. Closing the
     * zip stream writes the archive directory and closes destStream.
     */
    private void zipToStream(OutputStream destStream) throws IOException {
        this.zipStream = new ZipOutputStream(destStream);

        if (progressTimer == null) {
            progressTimer = new Timer();
            running = true;
            progressTimer.schedule(new ProgressTimerTask(), 0);
        }
        compressFiles();
        this.zipStream.close();
    }

    /**
     * Scheduled once, so the while loop itself provides the repetition. It sends InProgress every
     * 5 s whatever the bearer state, until running is false.
     */
    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            while (running) {
                try {

                    FileMessages.StatusMessage aggregate = new FileMessages.StatusMessage();
                    aggregate.setFileName(fileName);
                    aggregate.setStatus((byte) ErrorCode.InProgress.getCode());
                    aggregate.setBytesProcessed(bytesProcessed);
                    aggregate.setFileSize(fileSize);
                    bearer.sendBearerMessage(aggregate);
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                    Logger.logInfo(logTag,"FileCompressionThread ProgressUpdateTask run() :" + ex.getMessage());
                    Logger.logException(ex);
                }
            }
        }
    }
    /**
     * Type 1 writes to the file at destPath, and types 2 to 4 write to destUri through the
     * resolver. The finally block always sends the end message and disposes, whether compression
     * succeeded, failed or was skipped.
     */
    private class CompressionTask implements Runnable {

        @Override
        public void run() {
            try {
                switch (sourceType) {
                    case 1:
                    {
                        FileOutputStream fileStream = new FileOutputStream(new File(destPath));
                        zipToStream(fileStream);
                    }
                     break;
                    case 2:
                    case 3:
                    case 4:
                    {
                        zipToStream(resolver.openOutputStream(destUri));
                    }
                    break;
                }
            } catch (Exception ex) {
                Logger.logInfo(logTag,"FileCompressionThread.FileComp:"+ex);
                // Overrides a success already set by compressFiles when the failure comes later,
                // for example from closing the zip stream.
                succeeded = false;
            } finally {
                sendEndMessage(succeeded);
                dispose();
            }
        }
    }

    /**
     * Needs a setup call first, and a new one after any stopCompression, because stopCompression
     * clears the thread.
     */
    public void start() {
        status = (byte)1;
        workerThread.start();
    }

    public byte getStatus() {
        return this.status;
    }

    public void setContentResolver(ContentResolver contentResolverSrc) {
        resolver = contentResolverSrc;
    }

    public void setSourceType(int sourceTypeSrc) {
        sourceType = sourceTypeSrc;
    }

    /**
     * The URI-destination setup; it stores basePath for document lookups but leaves destPath
     * unchanged. The try block repeats what initThreads has just done, so its null checks find the
     * objects already created.
     */
    public void setupFileCopy(String name, List<String> srcFileNames, String srcFileDir, Uri destUriSrc, long size, Context contextSrc,String sourcePath,String dataKeysrc) {
        rootPath = srcFileDir;
        this.filePaths = srcFileNames;
        destUri = destUriSrc;
        context=contextSrc;
        basePath=sourcePath;
        dataKey=dataKeysrc;
        initThreads(name, size);
        try {
            if (worker == null)
                worker = new CompressionTask();
            if (workerThread == null)
                workerThread = new Thread(worker);
            fileName = name;
            fileSize = size;
        } catch (Exception ex) {
            Logger.logInfo(logTag,"FileCopyThread.SetupFileCopy: "+ex);
            Logger.logException(ex);
        }
    }

    /**
     * Called by the worker when it ends, so every finished run also passes through stopCompression
     * and leaves status at 3.
     */
    @Override
    public void dispose() {
        this.onDispose(true);
    }

    /**
     * The file-path destination setup; basePath, destUri and the resolver are left unchanged.
     */
    public void setupFileCompression(String name, List<String> filePaths, String rootPathSrc, String destinationPath, Context contextSrc,long length,String dataKeySrc) {
        this.rootPath = rootPathSrc;
        this.filePaths = filePaths;
        this.context=contextSrc;
        this.destPath = destinationPath;
        this.dataKey=dataKeySrc;
        initThreads(name, length);}

    /**
     * Dropping the thread reference does not stop a thread that is already running; that thread
     * stops through the status checks in compressFiles.
     */
    public final void stopCompression() {
        Logger.logDebug(logTag,"FileCompressionThread.FileComp: stopCompFile");
        this.status = (byte) 3;
        this.workerThread = null;
        this.worker = null;
    }


}
