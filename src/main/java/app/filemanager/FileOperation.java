/*
 * Serves remote file-manager requests on the device. It lists drives and folders; creates, renames
 * and deletes entries; and moves file contents in segments. Each transfer is keyed by a file ID,
 * which becomes a session row in FileDatabase holding the operation type ("GET" sends a device
 * file, "PUT" receives one, "LOCAL" copies on the device, "COMPRESSION" packs entries) and the
 * source and destination names. The resume, segment, commit and abort handlers read that row, so
 * the matching request handler must run first. Background workers sit in copyThreads and
 * compressThreads under the same ID. On removable volumes on Android 10 and below, writes go
 * through Storage Access Framework document trees kept in SessionPreferences; elsewhere plain
 * java.io files are used.
 */
package app.filemanager;

import app.tools.hub.ToolSession;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import app.logging.Logger;
import app.net.GzipUtils;
import app.net.StringUtils;
import app.errors.OverlayController;
import app.session2.SessionPreferences;
import app.storage.OemDirectory;
import app.storage.VolumeUtils;
import app.filestore.ColumnName;
import messages.ToolStoppedReason;

import com.lannotia.core.dao.AuditSessionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import app.wire.AbortStatus;
import app.wire.CompressionAbortCodec;
import app.wire.CompressionCodec;
import app.wire.CompressionExCodec;
import app.wire.CompressionResumeCodec;
import app.wire.CompressionStatus;
import app.wire.CopyAbortCodec;
import app.wire.CopyCommitCodec;
import app.wire.CopyResumeCodec;
import app.wire.FileEntry;
import app.wire.FilePutCodec;
import app.wire.GetRequestCodec;
import app.wire.ListCodec.ListItem;
import app.wire.LocalCopyCodec;
import app.wire.ResultCode;
import app.wire.ResumeStatus;
import app.wire.SegmentCodec;

/**
 * Every public handler returns a status byte or a codec response carrying one, and most also
 * broadcast a text to the app's UI. The instance keeps state between calls: the last compression
 * job's file list, root prefix and total size, and the removable-volume flags left by the most
 * recent getDirFreeSize call.
 */
public final class FileOperation implements OverlayController {

    /**
     * Set to a message or exception text when a handler fails. No method here resets it on
     * success, so it holds the most recent failure rather than the outcome of the last call.
     */
    public String lastError = "";
    Context context;

    private List<String> fileList;
    /**
     * Maps a file ID to the FileNIOCopy worker of a local copy. Workers are added by
     * fileLocalCopyRequest and fileCopyResume and removed by freeThread.
     */
    private Hashtable copyThreads;
    /**
     * Maps a file ID to the FileCompressor worker of a compression job. On dispose, cleanupThreads
     * stops each one and deletes its output.
     */
    private Hashtable compressThreads;
    /**
     * Set by getDirFreeSize to true only when the checked path lies on a mounted removable volume,
     * and reset to false at the start of each such call. createFile, openOutputStream and the task
     * builders read it to choose document-tree writes over java.io, so it describes the last path
     * whose free space was checked.
     */
    private AtomicBoolean sdWritable;
    private boolean disposed;
    /**
     * Mount path of the removable volume found by the last successful getDirFreeSize match.
     * createFile and openOutputStream use it as the volume base when turning file paths into
     * document URIs. It is not cleared when sdWritable goes back to false.
     */
    private String sdRootPath;
    /**
     * Whether that removable volume is emulated. It selects the internal rather than the external
     * document tree URI in createFile and openOutputStream.
     */
    private AtomicBoolean sdEmulated;
    /**
     * Leading part of the last compression request's path. It is cut off every collected file path
     * to make archive-relative names. compressionResume treats an empty prefix as "no compression
     * request was made by this instance".
     */
    private String rootPrefix;
    /**
     * Folder under the app's files directory that holds compression output. The GET request and
     * deleteFile also look there for a name when the given path does not exist.
     */
    private String compressDir = "/assistcompress";
    /**
     * Segment size offered to the peer for PUT transfers. The constructor sets it to 64 KiB.
     */
    private int readBufferSize = 0;
    /**
     * Segment size for GET and LOCAL transfers. It also sizes the read buffer of each GET segment
     * and the copy buffer of FileNIOCopy workers.
     */
    private int writeBufferSize = 0;
    /**
     * Sum in bytes of the entries selected by the last compression request. Each compression
     * request resets it before summing. It is passed to the compressor and returned to the peer.
     */
    private long totalSize;

    String logTag = "FileOperation";
    /**
     * Text of the most recent status. Most handlers also broadcast it.
     */
    String statusMessage = "";
    /**
     * Session table keyed by file ID. Later handlers query the operation type, source name and
     * destination name from it. dispose closes its database helper.
     */
    FileDatabase store = null;

    /**
     * Both segment sizes start at 65536 bytes. The log tag is replaced by the context's own
     * string, so log lines identify the owning context rather than the class.
     */
    public FileOperation(Context context) {
        this.sdRootPath = "";
        this.disposed = false;
        this.copyThreads = new Hashtable();
        this.compressThreads = new Hashtable();
        this.sdWritable = new AtomicBoolean(false);
        this.sdEmulated = new AtomicBoolean(false);
        this.rootPrefix = "";
        this.context = context;
        this.logTag = this.context.toString();
        this.readBufferSize = 65536;
        this.writeBufferSize = 65536;
        this.store = new FileDatabase(this.context);
    }

    /**
     * Releases workers and the session database through disposeStreamer. Only the first call does
     * any work, because the disposed flag stops later ones.
     */
    @Override
    public void dispose() {
        this.disposeStreamer(true);
    }

    /**
     * Sends an intent with action "UI_UPDATE" and the text as the "message" extra. setPackage
     * limits delivery to receivers in this app's own package. Any failure is logged and swallowed,
     * so a status update never aborts the file operation that produced it.
     */
    private void broadcastStatus(String mMessage) {
        try {
            Intent intent = new Intent();
            intent.setAction("UI_UPDATE");
            intent.putExtra("message", mMessage);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            Logger.logInfo(logTag, "FileOperation.updateStatus:" + ex);
            Logger.logException(ex);
        }
    }

    /**
     * Stops and forgets the workers for one file ID in both tables. Abort and commit call it
     * first, so no worker is still writing while the destination is checked or deleted. A
     * compression worker is told to stop before it is removed and disposed; a copy worker is only
     * removed and disposed.
     */
    private void freeThread(String fileID) {
        try {
            Logger.logDebug(this.logTag, "FileOperation.FreeThread: " + fileID);

            // The size checks only skip the lookup when a table is empty. A missing ID simply
            // yields null and nothing is done.
            if (copyThreads.size() > 0) {
                var copyTask = (FileNIOCopy)this.copyThreads.get(fileID);
                if (copyTask != null) {
                    this.copyThreads.remove(fileID);
                    copyTask.dispose();
                }
            }

            // An ID can in principle be present in both tables, so both are checked rather than
            // returning after the first hit.
            if (compressThreads.size() > 0) {
                Logger.logDebug(this.logTag, "FileOperation.FreeThread-1: " + this.compressThreads.size());
                var compressTask = (FileCompressor)this.compressThreads.get(fileID);
                if (compressTask != null) {
                    Logger.logDebug(this.logTag, "FileOperation.FreeThread-2: Not Null");
                    compressTask.stopCompression();
                    this.compressThreads.remove(fileID);
                    compressTask.dispose();
                }
            }

        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.FreeThread:" + ex);
            Logger.logException(ex);
        }
    }

    /**
     * Describes one mounted volume using StatFs block counts. For example, 4096-byte blocks with
     * 1,000,000 total and 250,000 available give a total of 4,096,000,000 bytes and a used size of
     * 750,000 × 4096 = 3,072,000,000 bytes. The file system is reported as "None", and the status
     * is always the None code because retErr is never changed.
     */
    private ListItem getVolumeInfo(String uriString) {
        final ResultCode[] retErr = {ResultCode.None};
        ListItem mVolumeDetails = null;

        try {
            String path_filename = toFilePath(uriString);

            StatFs sf = new StatFs(path_filename);
            long blocksize = sf.getBlockSizeLong();
            long totalblocks = sf.getBlockCountLong();
            long freeblocks = sf.getAvailableBlocksLong();
            long deviceSize = totalblocks * blocksize;
            // Used space counts every block not available to apps, so blocks reserved by the
            // system are counted as used.
            long usedSize = (totalblocks - freeblocks) * blocksize;

            mVolumeDetails = new ListItem();
            mVolumeDetails.setPath(path_filename);
            mVolumeDetails.setTotalSize(deviceSize);
            mVolumeDetails.setUsedSize(usedSize);
            mVolumeDetails.setFileSystem("None");

        } catch (Exception ex) {
            Logger.logInfo(logTag, "FileOperation.GetDriveInfo:" + ex);
            this.lastError = ex.getMessage();
            Logger.logException(ex);
        }

        mVolumeDetails.setStatus((byte) retErr[0].getCode());
        return mVolumeDetails;
    }

    /**
     * Describes "/" by adding up the system, download cache, data, OEM and vendor partitions,
     * since StatFs on "/" alone does not cover them. The OEM and vendor paths are optional and
     * their lookups may throw, so each sits in its own try. A partition whose StatFs fails is
     * skipped and only sets lastError, so the totals cover whatever could be read.
     */
    private ListItem getRootDriveInfo(String uriString) {
        ListItem mVolumeDetails = null;
        ArrayList<String> rootDevices = new ArrayList<>();
        long totalDeviceSize = 0;
        long totalUsedSize = 0;

        rootDevices.add(Environment.getRootDirectory().getAbsolutePath());
        rootDevices.add(Environment.getDownloadCacheDirectory().getAbsolutePath());
        rootDevices.add(Environment.getDataDirectory().getAbsolutePath());

        try{
            rootDevices.add(OemDirectory.path().getAbsolutePath());
        } catch (Exception e){
            Logger.logException(e);
            Logger.logInfo("OEM directory Can't access or not available");
        }

        try{
            rootDevices.add(OemDirectory.vendorPath().getAbsolutePath());
        } catch (Exception e){
            Logger.logException(e);
            Logger.logInfo("Vendor directory Can't access or not available");
        }

        for (String device : rootDevices) {
            try{
                StatFs sf = new StatFs(device);
                long blocksize = sf.getBlockSizeLong();
                long totalblocks = sf.getBlockCountLong();
                long freeblocks = sf.getAvailableBlocksLong();
                totalDeviceSize = totalDeviceSize + (totalblocks * blocksize);
                totalUsedSize = totalUsedSize + ((totalblocks - freeblocks) * blocksize);
            }
            catch(Exception e){
                Logger.logException(e);
                lastError = e.getMessage();
            }
        }

        try {
            String path_filename = toFilePath(uriString);

            mVolumeDetails = new ListItem();
            mVolumeDetails.setPath(path_filename);
            mVolumeDetails.setTotalSize(totalDeviceSize);
            mVolumeDetails.setUsedSize(totalUsedSize);
            mVolumeDetails.setFileSystem("None");

        } catch (Exception ex) {
            Logger.logInfo(logTag, "FileOperation.GetDriveInfo:" + ex);
            this.lastError = ex.getMessage();
            Logger.logException(ex);
        }

        return mVolumeDetails;
    }

    /**
     * Decides whether GET segments should be gzip-compressed by testing a sample from the start of
     * the file. Only files over 51200 bytes are sampled; their first 51200 bytes must compress to
     * at most 46080 bytes (90 percent). For example, a sample that compresses to 30,000 bytes
     * gives 1. Smaller files, unreadable files and samples that shrink too little give 0.
     */
    private byte checkCompressionValid(File file) {
        boolean isAvail = false;
        try {
            if (file.length() > 51200) {
                try (FileInputStream fIn = new FileInputStream(file)) {
                    byte[] buff = new byte[51200];
                    int size = fIn.read(buff);

                    if (size > 0) {
                        isAvail = (GzipUtils.compress(buff).length <= (int) (51200 * 0.9));
                    }
                } catch (Exception e) {
                    Logger.logInfo(this.logTag, "FileOperation.IsCompressionVaild:" + e);
                    Logger.logException(e);
                    isAvail = false;
                }
            }
        } finally {
            Logger.logDebug(this.logTag, "IsCompressionVaild Done type = " + (isAvail ? 1 : 0));
        }
        return (byte) (isAvail ? 1 : 0);
    }

    private String toFilePath(String uriString) {
        if (uriString.contains("file://")) {
            Logger.logDebug(this.logTag, "uriString is in URI format");
            String uri = uriString.substring("file://".length(), uriString.length());
            return Uri.decode(uri);
        } else {
            Logger.logDebug(this.logTag, "uriString is NOT in URI format");
            return uriString;
        }
    }

    /**
     * Deletes through the Storage Access Framework, which deleteFile uses when java.io deletion
     * leaves the entry behind. It only acts when the file exists and lies on a removable volume.
     * Every other case, and a FileNotFoundException from the provider, returns false.
     */
    private boolean deleteDocument(File mFile) {

        boolean fOK = false;

        if (mFile.exists()) {

            VolumeEntry myVolumeEntry = findStorageVolume(mFile);

            if (myVolumeEntry != null && StringUtils.isNotEmpty(myVolumeEntry.volumePath)) {

                Uri docUri = Uri.parse("");
                Uri SDTreeUri;

                // Emulated volumes use the internal document tree grant and all others the
                // external one. Every document-tree helper in this class makes the same choice.
                if (myVolumeEntry.emulated) {
                    SDTreeUri = Uri.parse(SessionPreferences.getInstance(context).getInternalDocumentsUri());
                } else
                    SDTreeUri = Uri.parse(SessionPreferences.getInstance(context).getExternalDocumentsUri());

                ContentResolver resolver = context.getContentResolver();
                // With isFile true the URI names the entry itself rather than its parent folder.
                docUri = buildDocumentUri(SDTreeUri, myVolumeEntry.volumePath, mFile.getAbsolutePath(), true);

                try {
                    fOK = DocumentsContract.deleteDocument(resolver, docUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return fOK;
    }

    /**
     * Renames through the Storage Access Framework. Only the display name changes, so mFile must
     * be in the same folder as srcFile. For example, renaming "/storage/card/docs/old.txt" to a
     * file named ".../new.txt" asks the provider to rename that document to "new.txt". A null URI
     * from the provider or a FileNotFoundException returns false.
     */
    private boolean renameDocument(File srcFile, File mFile) {

        boolean fOK = false;

        if (srcFile.exists()) {

            VolumeEntry myVolumeEntry = findStorageVolume(srcFile);

            if (myVolumeEntry != null && StringUtils.isNotEmpty(myVolumeEntry.volumePath)) {

                Uri docUri = Uri.parse("");
                Uri SDTreeUri;

                if (myVolumeEntry.emulated) {
                    SDTreeUri = Uri.parse(SessionPreferences.getInstance(context).getInternalDocumentsUri());
                } else
                    SDTreeUri = Uri.parse(SessionPreferences.getInstance(context).getExternalDocumentsUri());

                ContentResolver resolver = context.getContentResolver();
                docUri = buildDocumentUri(SDTreeUri, myVolumeEntry.volumePath, srcFile.getAbsolutePath(), true);

                // Keeps only the text after the last separator; the new name is all the provider
                // needs.
                String destFileNameAfterRename = mFile.getAbsolutePath().substring(mFile.getAbsolutePath().lastIndexOf(File.separator) + 1, mFile.getAbsolutePath().length());
                Uri newRenameUri = null;
                try {
                    newRenameUri = DocumentsContract.renameDocument(resolver, docUri, destFileNameAfterRename);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (newRenameUri != null) {
                    fOK = true;
                }
            }
        }

        return fOK;
    }

    /**
     * Reports only whether the path exists: Success or FileNotFound. An exception while checking,
     * such as a denied access, maps to PermissionDenied. fileCopyResume uses it to confirm that a
     * GET source is still there.
     */
    private byte getFileStatus(String uriString) {
        final ResultCode[] retErr = {ResultCode.None};
        String path_filename = toFilePath(uriString);
        Logger.logDebug(this.context.toString(), "FILENAME : = " + path_filename);
        try {
            File tocheckFile = new File(path_filename);
            if (!tocheckFile.exists()) {
                retErr[0] = ResultCode.FileNotFound;
                return (byte) retErr[0].getCode();
            } else {
                retErr[0] = ResultCode.Success;
                return (byte) retErr[0].getCode();
            }
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.getDirFreeSize:" + ex);
            Logger.logException(ex);
            retErr[0] = ResultCode.PermissionDenied;
            return (byte) retErr[0].getCode();
        } finally {
            Logger.logDebug(this.logTag, "response Status = " + ResultCode.fromCode((byte) retErr[0].getCode()));
        }
    }

    /**
     * Creates a folder through the Storage Access Framework when mkdir fails on a removable
     * volume. The directory document is created in the parent of mFile and named after the last
     * non-empty token of fileName. For example, "/storage/card/Photos/New/" splits so that the
     * last token is "New" (split drops trailing empty strings), and the parent resolves to the
     * "Photos" document. It returns false if the folder already exists or is not on a removable
     * volume.
     */
    private boolean createDirectoryDocument(File mFile, String fileName) {

        boolean fOK = false;

        VolumeEntry myVolumeEntry = findStorageVolume(mFile);

        if (myVolumeEntry != null && myVolumeEntry.volumePath.length() > 0 && !mFile.exists()) {
            String[] fileToken = fileName.split("/");
            Uri docUri = Uri.parse("");
            Uri SDTreeUri;
            if (myVolumeEntry.emulated) {
                SDTreeUri = Uri.parse(SessionPreferences.getInstance(context).getInternalDocumentsUri());
            } else
                SDTreeUri = Uri.parse(SessionPreferences.getInstance(context).getExternalDocumentsUri());

            docUri = buildDocumentUri(SDTreeUri, myVolumeEntry.volumePath, mFile.getAbsolutePath(), false);
            try {
                // The directory MIME type makes the provider create a folder rather than a file.
                docUri = DocumentsContract.createDocument(context.getContentResolver(), docUri, "vnd.android.document/directory",
                        fileToken[fileToken.length - 1]);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (docUri != null) fOK = true;
        }

        return fOK;
    }

    /**
     * Builds a compressor (source type 3) that writes the archive into a new document at
     * sdVolumeEntry.filePath on a removable destination. It reuses fileList, rootPrefix, totalSize
     * and sdRootPath from the current compression request, so collectFiles and getDirFreeSize must
     * already have run. It returns null without creating anything when sdWritable is false or the
     * target already exists.
     */
    private FileCompressor newUploadTask(VolumeEntry sdVolumeEntry, ToolSession session, String cmprsThreadID) throws FileNotFoundException {
        if (this.sdWritable.get()) {
            if (!new File(sdVolumeEntry.filePath).exists()) {
                Uri docUri = Uri.parse("");
                Uri SDTreeUri;
                if (sdVolumeEntry.emulated) {
                    SDTreeUri = Uri.parse(SessionPreferences.getInstance(context).getInternalDocumentsUri());
                } else
                    SDTreeUri = Uri.parse(SessionPreferences.getInstance(context).getExternalDocumentsUri());

                ContentResolver resolver = context.getContentResolver();
                docUri = buildDocumentUri(SDTreeUri, sdVolumeEntry.volumePath, sdVolumeEntry.filePath, false);
                // An empty MIME type is passed, so the provider chooses how to treat the new
                // document. The name is the last component of the target path.
                Uri newDoc = DocumentsContract.createDocument(resolver, docUri, "",
                        new File(sdVolumeEntry.filePath).getName());

                FileCompressor fileCompress = new FileCompressor(session);
                fileCompress.setSourceType(3);
                fileCompress.setContentResolver(resolver);
                fileCompress.setupFileCopy(cmprsThreadID, fileList, rootPrefix, newDoc, totalSize, context, sdRootPath, session.getSessionHandle());
                return fileCompress;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Compares two digests byte for byte with Arrays.equals: Success when equal, IntegrityError
     * otherwise. Both arrays are first logged as comma-separated signed byte values. A null
     * digest, which getDigest returns for a missing file, makes a logging loop throw; that is
     * caught and yields Failed rather than IntegrityError.
     */
    private byte checkIntegrity(byte[] device_digest, byte[] receiver_digest) {
        ResultCode checkIntegrityStatus = ResultCode.None;
        try {
            String result = "Source = ";
            for (byte b : device_digest) {
                result += ((int) b) + ",";
            }
            Logger.logDebug(this.logTag, result);

            result = "Destinatoin = ";
            for (byte b : receiver_digest) {
                result += ((int) b) + ",";
            }
            Logger.logDebug(this.logTag, result);

            if (Arrays.equals(device_digest, receiver_digest)) {
                checkIntegrityStatus = ResultCode.Success;
                Logger.logDebug(this.logTag, "Both the Hash are equal");
            } else {
                Logger.logDebug(this.logTag, "Both the Hash are NOT equal");
                checkIntegrityStatus = ResultCode.IntegrityError;
            }

        } catch (Exception ex) {
            Logger.logInfo(logTag, "FileOperation.CheckIntegrity:" + ex);
            Logger.logException(ex);
            this.lastError = ex.getMessage();
            checkIntegrityStatus = ResultCode.Failed;
        }
        Logger.logDebug(this.logTag, "response Status = " + ResultCode.fromCode((byte) checkIntegrityStatus.getCode()));
        return (byte) checkIntegrityStatus.getCode();
    }

    /**
     * Builds a compressor whose sources are read through the source volume's document tree and
     * whose output goes to a new document on the destination volume. The source type is 4 for an
     * emulated source and 2 otherwise. Each side picks the internal or external tree by its own
     * emulated flag. It returns null when sdWritable is false or the destination already exists.
     */
    private FileCompressor newCopyTaskSd(VolumeEntry sdVolumeEntry, VolumeEntry destVolumeEntry, ToolSession session, String destDocID) throws FileNotFoundException {
        int type = -1;
        if (this.sdWritable.get()) {
            if (!new File(destVolumeEntry.filePath).exists()) {
                Uri sourceFileUri = Uri.parse("");
                Uri destFileUri = Uri.parse("");
                Uri SDTreeUri;
                Uri destTreeUri;
                if (sdVolumeEntry.emulated) {
                    SDTreeUri = Uri.parse(SessionPreferences.getInstance(context).getInternalDocumentsUri());
                    type = 4;
                } else {
                    SDTreeUri = Uri.parse(SessionPreferences.getInstance(context).getExternalDocumentsUri());
                    type = 2;
                }
                if (!destVolumeEntry.emulated) {
                    destTreeUri = Uri.parse(SessionPreferences.getInstance(context).getExternalDocumentsUri());
                } else
                    destTreeUri = Uri.parse(SessionPreferences.getInstance(context).getInternalDocumentsUri());

                ContentResolver resolver = context.getContentResolver();

                destFileUri = buildDocumentUri(destTreeUri, destVolumeEntry.volumePath, destVolumeEntry.filePath, false);
                sourceFileUri = buildDocumentUri(SDTreeUri, sdVolumeEntry.volumePath, sdVolumeEntry.filePath, true);


                // The destination document must exist before the compressor is set up, because its
                // URI is handed to setupFileCopy.
                Uri newDoc = DocumentsContract.createDocument(resolver, destFileUri, "",
                        new File(destVolumeEntry.filePath).getName());
                FileCompressor fileCompress = new FileCompressor(session);
                fileCompress.setSourceType(type);
                fileCompress.setContentResolver(resolver);

                fileCompress.setupFileCopy(destDocID, fileList, rootPrefix, newDoc, totalSize, context, sdRootPath, session.getSessionHandle());

                return fileCompress;
            }

        }
        return null;
    }

    /**
     * Builds a copy worker (mode 3) that reads a plain local file and writes into a new document
     * on a removable volume. The copy starts at offset 0 with the write buffer size. It returns
     * null, creating nothing, when sdWritable is false or the target path already exists.
     */
    private FileNIOCopy newDownloadTask(File localFile, VolumeEntry sdVolumeEntry, ToolSession session, String destDocID) throws FileNotFoundException {
        if (this.sdWritable.get()) {
            if (!new File(sdVolumeEntry.filePath).exists()) {
                Uri docUri = Uri.parse("");
                Uri SDTreeUri;
                if (sdVolumeEntry.emulated) {
                    SDTreeUri = Uri.parse(SessionPreferences.getInstance(context).getInternalDocumentsUri());
                } else
                    SDTreeUri = Uri.parse(SessionPreferences.getInstance(context).getExternalDocumentsUri());

                ContentResolver resolver = context.getContentResolver();

                VolumeEntry volumeEntry = sdVolumeEntry;
                docUri = buildDocumentUri(SDTreeUri, volumeEntry.volumePath, volumeEntry.filePath, false);

                Uri outUri = DocumentsContract.createDocument(resolver, docUri, "",
                        new File(sdVolumeEntry.filePath).getName());

                FileNIOCopy fileCompress = new FileNIOCopy(session);
                fileCompress.setMode(3);
                fileCompress.setResolver(resolver);

                fileCompress.setupPathToUri(destDocID, localFile.getPath(), outUri, writeBufferSize, 0);

                return fileCompress;
            }

        }
        return null;
    }

    /**
     * Builds a copy worker (mode 2) for when both source and destination are on removable volumes.
     * The source document URI and a newly created destination document are both addressed through
     * their trees. The copy starts at offset 0. It returns null when sdWritable is false or the
     * destination already exists.
     */
    private FileNIOCopy newLocalCopyTask(VolumeEntry sdVolumeEntry, VolumeEntry destVolumeEntry, ToolSession session, String destDocID) throws FileNotFoundException {
        int type = -1;
        if (this.sdWritable.get()) {
            if (!new File(destVolumeEntry.filePath).exists()) {
                Uri sourceFileUri = Uri.parse("");
                Uri destFileUri = Uri.parse("");
                Uri SDTreeUri;
                Uri destTreeUri;
                if (sdVolumeEntry.emulated) {
                    SDTreeUri = Uri.parse(SessionPreferences.getInstance(context).getInternalDocumentsUri());

                } else {
                    SDTreeUri = Uri.parse(SessionPreferences.getInstance(context).getExternalDocumentsUri());

                }
                if (!destVolumeEntry.emulated) {
                    destTreeUri = Uri.parse(SessionPreferences.getInstance(context).getExternalDocumentsUri());
                } else
                    destTreeUri = Uri.parse(SessionPreferences.getInstance(context).getInternalDocumentsUri());

                ContentResolver resolver = context.getContentResolver();

                destFileUri = buildDocumentUri(destTreeUri, destVolumeEntry.volumePath, destVolumeEntry.filePath, false);
                // isFile is true for the source so the URI names the file itself; the destination
                // uses false because createDocument needs the parent folder.
                sourceFileUri = buildDocumentUri(SDTreeUri, sdVolumeEntry.volumePath, sdVolumeEntry.filePath, true);

                type = 2;

                Uri newDoc = DocumentsContract.createDocument(resolver, destFileUri, "",
                        new File(destVolumeEntry.filePath).getName());

                FileNIOCopy fileCompress = new FileNIOCopy(session);
                fileCompress.setMode(type);
                fileCompress.setResolver(resolver);
                fileCompress.setupUriToUri(destDocID, sourceFileUri, newDoc, writeBufferSize, 0);

                return fileCompress;
            }

        }
        return null;
    }

    /**
     * Shuts down every compression job during dispose. Each worker is told to stop. If its session
     * has a destination name, that partial output is deleted without a broadcast and the session
     * row is removed. The worker is then disposed, and the table is cleared even if some entries
     * had no worker.
     */
    private void cleanupThreads() {
        try {
            if (this.compressThreads.size() > 0) {
                var threadsSet = compressThreads.entrySet();
                for (var item : threadsSet) {
                    // The ID is the text before the first "=" in the entry's "key=value" string,
                    // so this assumes IDs contain no "=".
                    String[] stringArray = item.toString().split("=");
                    var thread = (FileCompressor) this.compressThreads.get(stringArray[0]);
                    if (thread != null) {
                        thread.stopCompression();
                        String compressedFileName = this.store.queryColumn(stringArray[0], ColumnName.DstName);
                        if (compressedFileName.length() > 0) {
                            deleteFile(compressedFileName, false);
                            this.store.deleteSession(stringArray[0]);
                        }
                        thread.dispose();
                    }
                }
            }
            this.compressThreads.clear();
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.CleanupThread:" + ex);
            Logger.logException(ex);
        }
    }

    /**
     * Walks the selection depth first and adds every regular file as a path relative to
     * rootPrefix. Folders contribute only their contents, so an empty folder adds nothing to the
     * archive list. fileList must already be a fresh list, which the compression requests set up
     * before calling this.
     */
    private void collectFiles(File root) {
        if (root.isFile()) this.fileList.add(relativePath(root.getAbsoluteFile().toString()));
        if (root.isDirectory())
            for (String i : root.list()) collectFiles(new File(root, i));
    }

    /**
     * Creates an empty destination file for a PUT transfer. On Android 10 and below, when the last
     * getDirFreeSize call found a removable volume, the document is created in the parent folder
     * through the tree grant. Otherwise java.io createNewFile is used. Both ways return false when
     * the file already exists, so the caller sees Failed.
     */
    @SuppressLint("NewApi")
    private boolean createFile(File destinationFile) throws IOException {

        boolean mOK = false;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && this.sdWritable.get()) {
            if (!destinationFile.exists()) {

                Uri docUri = Uri.parse("");
                Uri SDTreeUri;

                if (this.sdEmulated.get()) {
                    SDTreeUri = Uri.parse(SessionPreferences.getInstance(context).getInternalDocumentsUri());

                } else
                    SDTreeUri = Uri.parse(SessionPreferences.getInstance(context).getExternalDocumentsUri());

                ContentResolver resolver = context.getContentResolver();

                // sdRootPath and sdEmulated come from the getDirFreeSize call that filePutRequest
                // makes just before, so the two calls must stay in that order.
                docUri = buildDocumentUri(SDTreeUri, sdRootPath, destinationFile.getAbsolutePath(), false);

                if (DocumentsContract.createDocument(resolver, docUri, "",
                        destinationFile.getName()) != null) mOK = true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || !this.sdWritable.get()) {
            mOK = destinationFile.createNewFile();
        }

        return mOK;
    }

    /**
     * Example: with rootPrefix "/sdcard/" the path "/sdcard/docs/a.txt" becomes "docs/a.txt". The
     * path must start with the prefix, because only its length is used.
     */
    private String relativePath(String filePath) {
        return filePath.substring(this.rootPrefix.length(), filePath.length());
    }

    /**
     * Turns an absolute file path into a document URI inside a granted tree. The volume mount path
     * and a leading separator are removed, "/", ":" and space are percent-encoded, and the result
     * is appended to the tree URI's encoded path. For example, a tree path "/tree/CARD%3A" plus
     * "Photos/a.jpg" becomes "/tree/CARD%3APhotos%2Fa.jpg", whose tree document ID is
     * "CARD:Photos/a.jpg". That ID is then resolved against the original tree. With isFile false,
     * the parent folder is addressed instead.
     */
    @SuppressLint({"SdCardPath", "NewApi"})
    public static Uri buildDocumentUri(Uri url, String volumePath, String dstFilePath, boolean isFile) {
        Uri rel = null;
        String mPrefix = "";
        // Dropping everything from the last separator gives the parent folder, which
        // createDocument needs as the place to create the new entry.
        dstFilePath = isFile ? dstFilePath : dstFilePath.substring(0, dstFilePath.lastIndexOf( File.separator));
        mPrefix = dstFilePath.substring(volumePath.length());
        if (mPrefix.startsWith(File.separator)) {
            mPrefix = mPrefix.substring(1);
        }
        // Only these three characters are encoded; any other character in the relative path goes
        // into the URI as it is.
        rel = Uri.parse(url.getEncodedPath()+mPrefix.replace("/","%2F").replace(":","%3A").replace(" ","%20"));
        return DocumentsContract.buildDocumentUriUsingTree(url, DocumentsContract.getTreeDocumentId(rel));
    }

    /**
     * Computes an MD5 digest over the first bytesToHash bytes of the file, where 0 means the whole
     * file, reading 10 KiB at a time. For example, 25,600 bytes give two full reads and a leftover
     * read of 5,120 bytes. Commit compares this against the peer's digest, so both sides must hash
     * the same prefix. It returns null when the file is missing or reading fails.
     */
    private byte[] getDigest(String uriString, long bytesToHash) {
        int MAX_READ_SIZE = 10 * 1024;
        byte[] digest = null;
        Logger.logWarning(this.context.toString(), "PATH : = " + uriString);
        String path_filename = toFilePath(uriString);
        Logger.logWarning(this.context.toString(), "PATH : = " + path_filename);
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            File actualFile = new File(path_filename);
            if (actualFile.exists()) {
                try (FileInputStream fis = new FileInputStream(actualFile)) {
                    // The byte count is split into whole 10,240-byte blocks plus a remainder. The
                    // remainder is read into a buffer of exactly that size, so no extra bytes
                    // enter the digest.
                    long fileSizeInBytes = bytesToHash == 0 ? actualFile.length() : bytesToHash;
                    int loop = (int) (fileSizeInBytes / MAX_READ_SIZE);
                    int leftoverBytes = (int) (fileSizeInBytes % MAX_READ_SIZE);
                    byte[] buffer = new byte[MAX_READ_SIZE];
                    digest = new byte[16];

                    for (int iteration = 0; iteration < loop; iteration++) {
                        if (fis.read(buffer, 0, MAX_READ_SIZE) != -1) {
                            mDigest.update(buffer);
                        }
                    }
                    if (leftoverBytes > 0) {
                        buffer = new byte[leftoverBytes];
                        if (fis.read(buffer, 0, leftoverBytes) == leftoverBytes) {
                            mDigest.update(buffer);
                        }
                    }

                    digest = mDigest.digest();
                }
            }
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.getDigest:" + ex);
            this.lastError = ex.getMessage();
            Logger.logException(ex);

        } finally {
            Logger.logDebug(logTag, "getDigest Done");

        }
        return (digest);
    }

    /**
     * Returns the free bytes on the volume holding the path. It also records whether that volume
     * is removable: sdWritable is reset first, then set together with sdRootPath and sdEmulated
     * when a mounted removable volume's path appears in the given path. Later write helpers rely
     * on those fields, so every write-side handler calls this before creating or opening files.
     * Failures give 0, which makes the callers' space checks fail.
     */
    @SuppressLint("NewApi")
    private long getDirFreeSize(String path_filename) {
        long diskSize = 0;

        Logger.logDebug(logTag, "getDirFreeSize");

        this.sdWritable.set(false);

        try {
            String mountPath = "";
            int candidateFactor;
            ArrayList<String> mountPaths = new ArrayList<>();

            // "/" is always a candidate, so a path outside every mounted volume still resolves to
            // the root totals.
            mountPaths.add(new File("/").getAbsolutePath());

            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            for (StorageVolume storageVolume : VolumeUtils.getVolumes(context)) {

                try {
                    File volume = new File(VolumeUtils.getVolumePath(storageVolume));

                    if (volume.exists()) {
                        String volumeState = VolumeUtils.getVolumeState(storageManager, storageVolume);
                        if (volumeState.equalsIgnoreCase(Environment.MEDIA_MOUNTED) || volumeState.equalsIgnoreCase(Environment.MEDIA_SHARED) || volumeState.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                            mountPaths.add(VolumeUtils.getVolumePath(storageVolume));
                            // The search stops at the first matching removable volume, so volumes
                            // listed after it are never added as candidates.
                            if (storageVolume.isRemovable() && path_filename.contains(VolumeUtils.getVolumePath(storageVolume).toString())) {
                                this.sdWritable.set(true);
                                this.sdRootPath = VolumeUtils.getVolumePath(storageVolume).toString();
                                this.sdEmulated.set(storageVolume.isEmulated());
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    // a volume that cannot be queried is skipped
                }
            }
            // Every candidate that appears anywhere in the path is accepted and later ones
            // overwrite earlier ones. The result is the last match in list order. For example,
            // "/storage/emulated/0/a.txt" with candidates "/" and "/storage/emulated/0" resolves
            // to the latter.
            for (candidateFactor = 0; candidateFactor < mountPaths.size(); candidateFactor++) {
                int indexval = path_filename.indexOf(mountPaths.get(candidateFactor));
                if (indexval >= 0) {
                    mountPath = mountPaths.get(candidateFactor);
                }
            }
            // The root has no single StatFs answer here, so free space is total minus used from
            // the summed system partitions.
            if (mountPath.equalsIgnoreCase("/")) {
                ListItem mVolumeDetails = getRootDriveInfo(mountPath);
                diskSize = mVolumeDetails.getTotalSize() - mVolumeDetails.getUsedSize();
            } else {
                StatFs stat = new StatFs(mountPath);
                // Casting the block size to long makes the multiplication run in 64 bits, so large
                // volumes do not wrap around.
                diskSize = ((long) stat.getBlockSize()) * stat.getAvailableBlocks();
            }
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.getDirFreeSize:" + ex);
            Logger.logException(ex);
        }
        Logger.logDebug(this.logTag, "getDirFreeSize size = " + diskSize);
        return diskSize;
    }

    /**
     * Adds up the lengths of all regular files under the path, recursing into folders; a single
     * file gives its own length. A path that is neither a file nor a folder gives 0. The
     * compression requests use this total to reject empty selections and to size their space
     * check.
     */
    private long getDirSize(String path) {
        long size = 0;
        if (isAllowedPath(path)) {
            File actual = new File(path);
            if (actual.isDirectory()) {
                for (File file : actual.listFiles()) {
                    size += file.isFile() ? file.length() : getDirSize(file.getAbsolutePath());
                }
            } else if (actual.isFile()) {
                size = actual.length();
            }
        }
        return size;
    }

    /**
     * Returns the file's length, -1 when it does not exist, or -2 when checking throws. The resume
     * handlers map -1 to FileNotFound and -2 to PermissionDenied, and use any other value as the
     * resume offset.
     */
    private long getFileSize(String uriString) {
        long fileSize = -2;
        String path_filename = toFilePath(uriString);
        Logger.logDebug(this.logTag, "FILENAME : = " + path_filename);
        try {
            File actualFile = new File(path_filename);
            if (actualFile.exists()) {
                fileSize = actualFile.length();
            } else {
                fileSize = -1;
            }
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.getDirFreeSize:" + ex);
            Logger.logException(ex);
        }
        return fileSize;
    }

    /**
     * Does its work at most once per instance. Compression jobs are stopped and their partial
     * outputs deleted through cleanupThreads, both worker tables are cleared, and the session
     * database helper is closed. After that, handlers that query the store will run against a
     * closed database. The flag is set even when disposing is false.
     */
    private void disposeStreamer(boolean disposing) {
        if (!disposed) {
            try {
                if (disposing) {
                    try {
                        this.cleanupThreads();
                        if (null != compressThreads) this.compressThreads.clear();
                        this.copyThreads.clear();
                        this.store.dbHelper.close();
                    } catch (Exception ex) {
                        Logger.logInfo(this.logTag, "FileOperation.Dispose:" + ex);
                        Logger.logException(ex);
                    }
                }
            } finally {
                Logger.logDebug(logTag, "Streamer.Dispose ends");
            }
        }
        disposed = true;
    }

    /**
     * Looks for the mounted (or shared, or read-only) removable volume whose mount path is a
     * prefix of the file's absolute path. It returns its mount path, emulated flag and the file
     * path. Paths on non-removable storage, and any failure while listing volumes, give null;
     * callers read null as "use plain java.io".
     */
    @SuppressLint("NewApi")
    private VolumeEntry findStorageVolume(File mFilePath) {

        VolumeEntry myEntry = null;
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {

            for (StorageVolume storageVolume : VolumeUtils.getVolumes(context)) {

                File volume = new File(VolumeUtils.getVolumePath(storageVolume));

                if (volume.exists()) {
                    String volumeState = VolumeUtils.getVolumeState(storageManager, storageVolume);
                    if (volumeState.equalsIgnoreCase(Environment.MEDIA_MOUNTED) || volumeState.equalsIgnoreCase(Environment.MEDIA_SHARED) || volumeState.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                        if (storageVolume.isRemovable() && mFilePath.getAbsolutePath().startsWith(VolumeUtils.getVolumePath(storageVolume).toString())) {
                            myEntry = new VolumeEntry(VolumeUtils.getVolumePath(storageVolume).toString(), storageVolume.isEmulated(), mFilePath.getAbsolutePath());
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            Logger.logInfo("Checking SdCardFile Failed. Reason; ", ex.getMessage());
        }

        return myEntry;
    }

    private static boolean isAllowedPath(String path) {
        return true;
    }

    /**
     * Handles a rename target that already exists only because it differs from the source in
     * letter case. First the Storage Access Framework rename is tried. If that fails, the entry is
     * moved to "<old>.tmp" and then on to the new name, each step by java.io with a document-tree
     * fallback. For example, "Report.TXT" to "report.txt" on a case-insensitive file system passes
     * through "Report.TXT.tmp". It sets statusMessage and lastError but does not broadcast.
     */
    private byte renameFallback(File oldFile, File newFile, String currentFileName) {
        String objectType;

        if (oldFile.isDirectory()) {
            objectType = "folder";
        } else {
            objectType = "file";
        }

        boolean isSuccess = renameDocument(oldFile, newFile);

        if (!isSuccess) {
            File tempFile = new File(oldFile.getAbsolutePath() + ".tmp");
            isSuccess = oldFile.renameTo(tempFile) || renameDocument(oldFile, tempFile);
            if (isSuccess) {
                if (!tempFile.renameTo(newFile)) {
                    isSuccess = renameDocument(tempFile, newFile);
                } else
                    isSuccess = true;
            }
        }

        if (isSuccess) {
            statusMessage = ToolStoppedReason.FM_RENAME.getMessage(context) + " " + objectType + " " + currentFileName + " " + ToolStoppedReason.FM_SUCCESS.getMessage(context);
            return (byte) ResultCode.Success.getCode();
        } else {
            lastError = ToolStoppedReason.FM_NOT_RENAME.getMessage(context) + " " + objectType;
            statusMessage = ToolStoppedReason.FM_RENAME.getMessage(context) + " " + objectType + " " + currentFileName + " " + ToolStoppedReason.FM_FAILED.getMessage(context);
            return (byte) ResultCode.Failed.getCode();
        }
    }

    /**
     * Cancels a transfer. The worker for the ID is freed, then the session's operation type
     * decides the cleanup. GET only reports and audits, leaving the source untouched. LOCAL, PUT
     * and COMPRESSION first delete the partial destination without a separate broadcast. The
     * session row is always removed and the status is Success unless something throws. A missing
     * operation type makes the string comparison throw, which yields Failed.
     */
    public CopyAbortCodec.Response fileCopyAbort(CopyAbortCodec.Request request, String sessionId) {
        CopyAbortCodec.Response response = null;
        byte status;
        try {
            response = new CopyAbortCodec.Response(request);
            String fileID = request.getFileId();
            Logger.logDebug(this.logTag, "FileOperation.FileCopyAbort: " + fileID);
            freeThread(fileID);
            String operType = this.store.queryColumn(fileID, ColumnName.OperationType);
            Logger.logDebug(this.logTag, "FileOperation.FileCopyAbort: operType: " + operType);
            if (operType.compareTo("GET") == 0) {
                Logger.logDebug(this.logTag, "FileOperation.FileCopyAbort: GET");
                String srcName = this.store.queryColumn(fileID, ColumnName.SrcName);
                this.store.queryColumn(fileID, ColumnName.DstName);
                statusMessage = ToolStoppedReason.FM_SENDING.getMessage(context) + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " " + srcName + " "
                        + ToolStoppedReason.FM_ABORTED.getMessage(context);
                broadcastStatus(statusMessage);
                // A directory at the source gives the folder audit event, anything else the file
                // event.
                AuditSessionEvent event = getFileType(srcName) == 2 ? AuditSessionEvent.FOLDER_UPLOAD : AuditSessionEvent.FILE_UPLOAD;
                event.createEvent("[" + srcName + "] " + context.getString(2132017982) + " " + context.getString(2132017453), sessionId).post(context);
            } else if (operType.compareTo("LOCAL") == 0) {
                Logger.logDebug(this.logTag, "FileOperation.FileCopyAbort: Local");
                String dstName = this.store.queryColumn(fileID, ColumnName.DstName);
                if (dstName.length() > 0) {
                    // notify is false so that only the abort message below is broadcast, not a
                    // second deletion message.
                    deleteFile(dstName, false);
                }
                statusMessage = ToolStoppedReason.FM_COPY_LOCAL.getMessage(context) + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " " + dstName + " "
                        + ToolStoppedReason.FM_ABORTED.getMessage(context);
                broadcastStatus(statusMessage);
                String auditMessage = "[" + this.store.queryColumn(fileID, ColumnName.SrcName) + "] " + context.getString(2132017538) + " [" + dstName + "] ";
                AuditSessionEvent.FILE_COPY.createEvent(auditMessage + context.getString(2132017453), sessionId).post(context);
            } else if (operType.compareTo("PUT") == 0 || operType.compareTo("COMPRESSION") == 0) {
                Logger.logDebug(this.logTag, "FileOperation.FileCopyAbort: PUT/COMPRESSION");
                String dstName = this.store.queryColumn(fileID, ColumnName.DstName);
                Logger.logDebug(this.logTag, "FileOperation.FileCopyAbort: PUT: " + dstName);
                if (dstName.length() > 0) {
                    deleteFile(dstName, false);
                }
                statusMessage = ToolStoppedReason.FM_RECEIVING.getMessage(context) + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " " + dstName + " "
                        + ToolStoppedReason.FM_ABORTED.getMessage(context);
                broadcastStatus(statusMessage);
                // The destination was deleted just above, so getFileType usually finds nothing
                // there and the file event is chosen.
                AuditSessionEvent event = getFileType(dstName) == 2 ? AuditSessionEvent.FOLDER_DOWNLOAD : AuditSessionEvent.FILE_DOWNLOAD;
                String auditMessage = "[" + dstName + "] " + context.getString(2132017589) + " ";
                event.createEvent(auditMessage + context.getString(2132017453), sessionId).post(context);
            }
            // The row goes even when the type matched no branch, so a repeated abort or commit
            // finds no session.
            this.store.deleteSession(fileID);
            status = (byte) ResultCode.Success.getCode();
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.FileCopyAbort:" + ex);
            Logger.logException(ex);
            this.lastError = ex.getMessage();
            status = (byte) ResultCode.Failed.getCode();
        }
        Logger.logDebug(this.logTag, "response Status = " + ResultCode.fromCode(status));
        response.setFlags(status);
        return response;
    }

    /**
     * Finishes a transfer after the peer reports the byte count in offset; 0 means whole files.
     * LOCAL compares MD5 digests of the first offset bytes of source and destination. PUT compares
     * the received file's digest with the one sent in the request. A mismatch in either deletes
     * the destination and reports IntegrityError. GET cannot check anything locally: it returns
     * the source digest for the peer to compare and always reports Success. The session row is
     * removed afterwards.
     */
    public CopyCommitCodec.Response fileCopyCommit(CopyCommitCodec.Request request, String sessionId) {
        byte status = (byte) ResultCode.None.getCode();
        CopyCommitCodec.Response response = null;
        try {
            response = new CopyCommitCodec.Response(request);
            String fileID = request.getFileId();
            long offset = request.getOffset();
            Logger.logDebug(this.logTag, "FileOperation.FileCopyCommit: " + fileID);
            // The worker is freed before hashing so the destination is no longer being written
            // while its digest is computed.
            freeThread(fileID);
            String operType = this.store.queryColumn(fileID, ColumnName.OperationType);
            Logger.logDebug(this.logTag, "FileOperation.FileCopyCommit: operType: " + operType);
            if (operType.compareTo("LOCAL") == 0) {
                String srcName = this.store.queryColumn(fileID, ColumnName.SrcName);
                String dstName = this.store.queryColumn(fileID, ColumnName.DstName);
                String auditMessage = "[" + srcName + "] " + context.getString(2132017538) + " [" + dstName + "] ";
                boolean copied;
                if (srcName != null) {
                    byte[] srcDigest = getDigest(srcName, offset);
                    byte[] dstDigest = getDigest(dstName, offset);
                    Logger.logDebug(this.logTag, "srcfilename = " + srcName + " offset = " + offset);
                    Logger.logDebug(this.logTag, "dstfilename = " + dstName + " offset = " + offset);
                    // checkIntegrity yields Success, IntegrityError or Failed, and Failed also
                    // covers a missing file whose digest came back null.
                    status = checkIntegrity(srcDigest, dstDigest);
                    if (status == (byte) ResultCode.Success.getCode()) {
                        statusMessage = ToolStoppedReason.FM_COPY_LOCAL.getMessage(context) + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " " + dstName + " "
                                + ToolStoppedReason.FM_SUCCESS.getMessage(context);
                        broadcastStatus(statusMessage);
                        copied = true;
                    } else {
                        deleteFile(dstName, false);
                        statusMessage = ToolStoppedReason.FM_COPY_LOCAL.getMessage(context) + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " " + dstName + " "
                                + ToolStoppedReason.FM_FAILED.getMessage(context);
                        broadcastStatus(statusMessage);
                        copied = false;
                    }
                } else {
                    status = (byte) ResultCode.FileNotFound.getCode();
                    statusMessage = ToolStoppedReason.FM_COPY_LOCAL.getMessage(context) + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " " + dstName + " "
                            + ToolStoppedReason.FM_FAILED.getMessage(context);
                    broadcastStatus(statusMessage);
                    copied = false;
                }
                if (copied) {
                    AuditSessionEvent.FILE_COPY.createEvent(auditMessage + context.getString(2132017908), sessionId).post(context);
                } else {
                    AuditSessionEvent.FILE_COPY.createEvent(auditMessage + context.getString(2132017612), sessionId).post(context);
                }
            } else if (operType.compareTo("PUT") == 0) {
                String dstName = this.store.queryColumn(fileID, ColumnName.DstName);
                AuditSessionEvent event = AuditSessionEvent.FILE_DOWNLOAD;
                String auditMessage = "[" + dstName + "] " + context.getString(2132017589) + " ";
                if (getFileType(dstName) == 2) {
                    event = AuditSessionEvent.FOLDER_DOWNLOAD;
                }
                boolean received;
                if (dstName != null) {
                    // The device's digest comes first and the peer's second; only equality
                    // matters, so the order affects nothing but the log.
                    byte[] dstDigest = getDigest(dstName, offset);
                    Logger.logDebug(this.logTag, "srcfilename = " + dstName + " offset = " + offset);
                    status = checkIntegrity(dstDigest, request.getDigest());
                    if (status != (byte) ResultCode.Success.getCode()) {
                        deleteFile(dstName, false);
                        statusMessage = ToolStoppedReason.FM_RECEIVING.getMessage(context) + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " " + dstName + " "
                                + ToolStoppedReason.FM_FAILED.getMessage(context);
                        broadcastStatus(statusMessage);
                        received = false;
                    } else {
                        statusMessage = ToolStoppedReason.FM_RECEIVING.getMessage(context) + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " " + dstName + " "
                                + ToolStoppedReason.FM_COMPLETED.getMessage(context);
                        broadcastStatus(statusMessage);
                        received = true;
                    }
                } else {
                    status = (byte) ResultCode.FileNotFound.getCode();
                    statusMessage = ToolStoppedReason.FM_RECEIVING.getMessage(context) + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " " + dstName + " "
                            + ToolStoppedReason.FM_FAILED.getMessage(context);
                    broadcastStatus(statusMessage);
                    received = false;
                }
                if (received) {
                    event.createEvent(auditMessage + context.getString(2132017908), sessionId).post(context);
                } else {
                    event.createEvent(auditMessage + context.getString(2132017612), sessionId).post(context);
                }
            } else if (operType.compareTo("GET") == 0) {
                String srcName = this.store.queryColumn(fileID, ColumnName.SrcName);
                AuditSessionEvent event = AuditSessionEvent.FILE_UPLOAD;
                String auditMessage = "[" + srcName + "] " + context.getString(2132017982) + " ";
                if (getFileType(srcName) == 2) {
                    event = AuditSessionEvent.FOLDER_UPLOAD;
                }
                if (srcName != null) {
                    // The peer verifies the transfer against this digest. A null source name
                    // leaves the digest unset, but the status is still Success.
                    response.setDigest(getDigest(srcName, offset));
                }
                status = (byte) ResultCode.Success.getCode();
                statusMessage = ToolStoppedReason.FM_SENDING.getMessage(context) + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " " + srcName + " "
                        + ToolStoppedReason.FM_COMPLETED.getMessage(context);
                event.createEvent(auditMessage + context.getString(2132017908), sessionId).post(context);
                broadcastStatus(statusMessage);
            }
            this.store.deleteSession(fileID);
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.FileCopyCommit:" + ex);
            Logger.logException(ex);
            this.lastError = ex.getMessage();
            status = (byte) ResultCode.Failed.getCode();
        }
        Logger.logWarning(this.logTag, "response Status = " + ResultCode.fromCode(status));
        response.setFlags(status);
        return response;
    }

    /**
     * Prepares to send a device file to the peer. When the path does not exist, the same final
     * name is looked for in the compression folder, which is how a finished archive is fetched. An
     * empty file is refused with PermissionDenied and a missing one with FileNotFound. On success
     * the response carries the file size, the segment size and the gzip flag, and a GET session is
     * recorded with only a source name.
     */
    public GetRequestCodec.Response fileCopyGetRequest(GetRequestCodec.Request request) {
        byte status = (byte) ResultCode.None.getCode();
        String fileName = "";
        GetRequestCodec.Response response = null;
        try {
            response = new GetRequestCodec.Response(request);
            String fileID = request.getFileId();
            fileName = request.getFileName();
            Logger.logDebug(context.toString(), "NAME : = " + fileName);
            fileName = toFilePath(fileName);
            if (!new File(fileName).exists()) {
                // a missing file is looked up in the compression folder instead
                String compressPath = context.getFilesDir().getAbsolutePath() + compressDir;
                File compressFolder = new File(compressPath);
                if (!compressFolder.exists()) {
                    Logger.logDebug(this.logTag, "compressionExReq dstName1 mkdir:" + compressFolder.mkdir());
                }
                // Example: a missing "/sdcard/docs/report.bin" becomes "<files
                // dir>/assistcompress/report.bin". The original folder part is discarded.
                fileName = compressPath + fileName.substring(fileName.lastIndexOf("/"));
            }
            Logger.logDebug(context.toString(), "NAME 1: = " + fileName);
            if (isAllowedPath(fileName)) {
                File file = new File(fileName);
                if (file.exists()) {
                    long length = file.length();
                    if (length <= 0L) {
                        status = (byte) ResultCode.PermissionDenied.getCode();
                        statusMessage = ToolStoppedReason.FM_SENDING.getMessage(context) + " " + fileName + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " "
                                + ToolStoppedReason.FM_FAILED.getMessage(context);
                        broadcastStatus(statusMessage);
                    } else {
                        response.setSegmentSize(writeBufferSize);
                        response.setFileSize(length);
                        status = (byte) ResultCode.Success.getCode();
                        // The compression type chosen here applies to every segment that
                        // fileSegmentResponse sends for this ID.
                        response.setCompressionType(checkCompressionValid(file));
                        this.store.addSession(fileID, fileName, "", "GET", "0", "0");
                        statusMessage = ToolStoppedReason.FM_SENDING.getMessage(context) + " " + fileName + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " "
                                + ToolStoppedReason.FM_STARTED.getMessage(context);
                        broadcastStatus(statusMessage);
                    }
                } else {
                    status = (byte) ResultCode.FileNotFound.getCode();
                    statusMessage = ToolStoppedReason.FM_SENDING.getMessage(context) + " " + fileName + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " "
                            + ToolStoppedReason.FM_FAILED.getMessage(context);
                    broadcastStatus(statusMessage);
                }
            }
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.FileCopyGetRequest:" + ex);
            Logger.logException(ex);
            status = (byte) ResultCode.PermissionDenied.getCode();
            statusMessage = ToolStoppedReason.FM_SENDING.getMessage(context) + " " + fileName + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " "
                    + ToolStoppedReason.FM_FAILED.getMessage(context);
            broadcastStatus(statusMessage);
        } finally {
            Logger.logDebug(this.logTag, "FileCopyGetRequest Done");
        }
        Logger.logWarning(this.logTag, "response Status = " + ResultCode.fromCode(status));
        response.setFlags(status);
        return response;
    }

    /**
     * Resumes an interrupted transfer. LOCAL returns the destination's current size as the offset
     * and restarts the copy from that offset. PUT returns the destination size so the peer resends
     * from there. GET only confirms that the source still exists. A missing destination gives
     * FileNotFound and a failed size check gives PermissionDenied. An unknown type leaves the
     * status at None.
     */
    public CopyResumeCodec.Response fileCopyResume(ToolSession session, CopyResumeCodec.Request request) {
        byte status = (byte) ResultCode.None.getCode();
        CopyResumeCodec.Response response = null;
        try {
            response = new CopyResumeCodec.Response(request);
            String fileID = request.getFileId();
            Logger.logDebug(this.logTag, "FileOperation.FileCopyResumeResp: " + fileID);
            String operType = this.store.queryColumn(fileID, ColumnName.OperationType);
            if (operType.compareTo("LOCAL") == 0) {
                String dstName = this.store.queryColumn(fileID, ColumnName.DstName);
                Logger.logDebug(this.logTag, "FileOperation.FileCopyResumeResp: LOCAL: " + dstName);
                if (dstName == null) {
                    status = (byte) ResultCode.FileNotFound.getCode();
                } else {
                    long fileSize = getFileSize(dstName);
                    if (fileSize == -1L) {
                        status = (byte) ResultCode.FileNotFound.getCode();
                    } else if (fileSize != -2L) {
                        response.setOffset(fileSize);
                        status = (byte) ResultCode.Success.getCode();
                        statusMessage = ToolStoppedReason.FM_COPY_LOCAL.getMessage(context) + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " " + dstName + " "
                                + ToolStoppedReason.FM_RESUMED.getMessage(context);
                        broadcastStatus(statusMessage);
                        FileNIOCopy copyTask;
                        // When the table holds any copy worker, the entry stored for this ID is
                        // reused. Only an empty table makes a new worker and registers it.
                        if (this.copyThreads.size() > 0) {
                            copyTask = (FileNIOCopy) this.copyThreads.get(fileID);
                        } else {
                            copyTask = new FileNIOCopy(session);
                            this.copyThreads.put(fileID, copyTask);
                        }
                        String srcName = this.store.queryColumn(fileID, ColumnName.SrcName);
                        String resumeDstName = this.store.queryColumn(fileID, ColumnName.DstName);
                        // A worker in any state other than 1 is reconfigured from the current
                        // destination size and started. State 1 leaves it as it is.
                        if (copyTask.getState() != 1) {
                            // The names are read back from the session row, so the resumed copy
                            // uses the same source and destination as the original request.
                            copyTask.setupPathToPath(fileID, srcName, resumeDstName, writeBufferSize, fileSize);
                            copyTask.start();
                        }
                    } else {
                        status = (byte) ResultCode.PermissionDenied.getCode();
                    }
                }
            } else if (operType.compareTo("PUT") == 0) {
                String dstName = this.store.queryColumn(fileID, ColumnName.DstName);
                Logger.logDebug(this.logTag, "FileOperation.FileCopyResumeResp: PUT: " + dstName);
                if (dstName == null) {
                    status = (byte) ResultCode.FileNotFound.getCode();
                } else {
                    long fileSize = getFileSize(dstName);
                    if (fileSize == -1L) {
                        status = (byte) ResultCode.FileNotFound.getCode();
                    } else if (fileSize != -2L) {
                        response.setOffset(fileSize);
                        status = (byte) ResultCode.Success.getCode();
                        statusMessage = ToolStoppedReason.FM_RECEIVING.getMessage(context) + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " " + dstName + " "
                                + ToolStoppedReason.FM_RESUMED.getMessage(context);
                        broadcastStatus(statusMessage);
                    } else {
                        status = (byte) ResultCode.PermissionDenied.getCode();
                    }
                }
            } else if (operType.compareTo("GET") == 0) {
                String srcName = this.store.queryColumn(fileID, ColumnName.SrcName);
                Logger.logDebug(this.logTag, "FileOperation.FileCopyResumeResp: GET: " + srcName);
                status = getFileStatus(srcName);
                if (status == (byte) ResultCode.Success.getCode()) {
                    statusMessage = ToolStoppedReason.FM_SENDING.getMessage(context) + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " " + srcName + " "
                            + ToolStoppedReason.FM_RESUMED.getMessage(context);
                    broadcastStatus(statusMessage);
                }
            }
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.FileCopyResume:" + ex);
            Logger.logException(ex);
            this.lastError = ex.getMessage();
            status = (byte) ResultCode.Failed.getCode();
        }
        Logger.logWarning(this.logTag, "response Status = " + ResultCode.fromCode(status));
        response.setFlags(status);
        return response;
    }

    /**
     * Starts a copy between two device paths. The destination must not exist, and the source must
     * exist and be non-empty. Free space on the destination volume must exceed the source length,
     * or OutOfMemory is reported. If the source is missing while the destination is absent, the
     * status stays None and nothing is broadcast. On success a LOCAL session is recorded, the
     * worker is registered under the file ID and started, and the response carries the size and
     * segment size that resume and commit use.
     */
    public LocalCopyCodec.Response fileLocalCopyRequest(ToolSession session, LocalCopyCodec.Request request) {
        byte status = (byte) ResultCode.None.getCode();
        String dstName = "";
        FileNIOCopy copyTask = null;
        LocalCopyCodec.Response response = null;
        try {
            response = new LocalCopyCodec.Response(request);
            String fileID = request.getFileId();
            String srcUri = request.getSourceName();
            dstName = request.getDestinationName();
            Logger.logWarning(context.toString(), "SRCNAME : = " + srcUri);
            Logger.logWarning(context.toString(), "DSTNAME : = " + dstName);
            String srcName = toFilePath(srcUri);
            dstName = toFilePath(dstName);
            Logger.logWarning(context.toString(), "SRCNAME : = " + srcName);
            Logger.logWarning(context.toString(), "DSTNAME : = " + dstName);
            Logger.logDebug(this.logTag, "FileOperation.FileLocalCopyRequest: " + fileID);
            if (isAllowedPath(srcName) && isAllowedPath(dstName)) {
                File srcFile = new File(srcName);
                File dstFile = new File(dstName);
                if (dstFile.exists()) {
                    status = (byte) ResultCode.AlreadyExists.getCode();
                    statusMessage = ToolStoppedReason.FM_COPY_LOCAL.getMessage(context) + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " " + dstName + " "
                            + ToolStoppedReason.FM_FAILED.getMessage(context);
                    broadcastStatus(statusMessage);
                } else if (srcFile.exists()) {
                    long length = srcFile.length();
                    Logger.logDebug(this.logTag, "sizee = " + length);
                    if (length <= 0L) {
                        status = (byte) ResultCode.PermissionDenied.getCode();
                        statusMessage = ToolStoppedReason.FM_COPY_LOCAL.getMessage(context) + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " " + dstName + " "
                                + ToolStoppedReason.FM_FAILED.getMessage(context);
                        broadcastStatus(statusMessage);
                    } else if (getDirFreeSize(dstName) > length) {
                        VolumeEntry dstVolume = findStorageVolume(dstFile);
                        // On Android 10 and below a removable destination is written through its
                        // document tree. A removable source also gets a URI-to-URI copy; any other
                        // source gets a path-to-URI copy. Everywhere else a plain path-to-path
                        // copy (mode 1) is used, after an empty destination file has been created.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && dstVolume != null && StringUtils.isNotEmpty(dstVolume.volumePath)) {
                            VolumeEntry srcVolume = findStorageVolume(srcFile);
                            if (srcVolume != null && StringUtils.isNotEmpty(srcVolume.volumePath)) {
                                copyTask = newLocalCopyTask(srcVolume, dstVolume, session, fileID);
                            } else {
                                long srcLength = srcFile.length();
                                // The destination's free space is read a second time here, now
                                // compared against the source length, and the copy is also gated
                                // on the flag that call sets.
                                if (getDirFreeSize(dstName) > srcLength && this.sdWritable.get()) {
                                    copyTask = newDownloadTask(srcFile, dstVolume, session, fileID);
                                }
                            }
                        } else {
                            if (!dstFile.exists()) {
                                dstFile.createNewFile();
                            }
                            copyTask = new FileNIOCopy(session);
                            copyTask.setMode(1);
                            copyTask.setupPathToPath(fileID, srcName, dstName, writeBufferSize, 0L);
                        }
                        response.setFileSize(length);
                        response.setSegmentSize(writeBufferSize);
                        status = (byte) ResultCode.Success.getCode();
                        this.store.addSession(fileID, srcName, dstName, "LOCAL", "0", "0");
                        statusMessage = ToolStoppedReason.FM_COPY_LOCAL.getMessage(context) + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " " + dstName + " "
                                + ToolStoppedReason.FM_STARTED.getMessage(context);
                        broadcastStatus(statusMessage);
                        this.copyThreads.put(fileID, copyTask);
                        if (copyTask != null) {
                            copyTask.start();
                        }
                    } else {
                        status = (byte) ResultCode.OutOfMemory.getCode();
                        statusMessage = ToolStoppedReason.FM_COPY_LOCAL.getMessage(context) + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " " + dstName + " "
                                + ToolStoppedReason.FM_FAILED.getMessage(context);
                        broadcastStatus(statusMessage);
                    }
                }
            } else {
                status = (byte) ResultCode.FileNotFound.getCode();
                statusMessage = ToolStoppedReason.FM_COPY_LOCAL.getMessage(context) + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " " + dstName + " "
                        + ToolStoppedReason.FM_FAILED.getMessage(context);
                broadcastStatus(statusMessage);
            }
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.FileLocalCopyRequest:" + ex);
            Logger.logException(ex);
            status = (byte) ResultCode.PermissionDenied.getCode();
            statusMessage = ToolStoppedReason.FM_COPY_LOCAL.getMessage(context) + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " " + dstName + " "
                    + ToolStoppedReason.FM_FAILED.getMessage(context);
            broadcastStatus(statusMessage);
        }
        Logger.logWarning(this.logTag, "response Status = " + ResultCode.fromCode(status));
        response.setFlags(status);
        return response;
    }

    /**
     * Prepares to receive a file from the peer. Gzip (type 1) is always offered for the incoming
     * segments. The target must not exist (AlreadyExists), and its volume must have more free
     * space than the declared size (OutOfMemory). The empty target is created now so that segments
     * can be appended. A PUT session is recorded even when creation fails; the response then says
     * Failed.
     */
    public FilePutCodec.Response filePutRequest(FilePutCodec.Request request) {
        byte status = (byte) ResultCode.None.getCode();
        String fileName = "";
        FilePutCodec.Response response = null;
        try {
            response = new FilePutCodec.Response(request);
            response.setCompressionType((byte) 1);
            String fileID = request.getFileId();
            fileName = request.getFileName();
            Logger.logWarning(this.context.toString(), "NAME : = " + fileName);
            fileName = toFilePath(fileName);
            Logger.logWarning(this.context.toString(), "NAME : = " + fileName);
            Logger.logDebug(this.logTag, "FileOperation.FilePutRequest: " + fileID);
            if (isAllowedPath(fileName)) {
                File file = new File(fileName);
                if (!file.exists()) {
                    long size = request.getFileSize();
                    response.setSegmentSize(readBufferSize);
                    Logger.logDebug(this.logTag, "Size = " + size);
                    // This call sets the removable-volume fields that createFile uses now and
                    // openOutputStream uses for every later segment. Another free-space check on a
                    // different path during the transfer would change where the segments are
                    // written.
                    if (getDirFreeSize(fileName) > size) {
                        boolean created = createFile(file);
                        if (!created) {
                            lastError = ToolStoppedReason.FM_NOT_CREATE.getMessage(this.context) + " " + ToolStoppedReason.FM_FILE.getMessage(this.context);
                        }
                        status = (byte) (created ? ResultCode.Success : ResultCode.Failed).getCode();
                        this.store.addSession(fileID, "", fileName, "PUT", "0", "0");
                        statusMessage = ToolStoppedReason.FM_RECEIVING.getMessage(this.context) + " " + fileName + " " + ToolStoppedReason.FM_FILE.getMessage(this.context) + " "
                                + (created ? ToolStoppedReason.FM_STARTED : ToolStoppedReason.FM_FAILED).getMessage(this.context);
                        broadcastStatus(statusMessage);
                    } else {
                        status = (byte) ResultCode.OutOfMemory.getCode();
                        statusMessage = ToolStoppedReason.FM_RECEIVING.getMessage(this.context) + " " + fileName + " " + ToolStoppedReason.FM_FILE.getMessage(this.context) + " "
                                + ToolStoppedReason.FM_FAILED.getMessage(this.context);
                        broadcastStatus(statusMessage);
                    }
                } else {
                    status = (byte) ResultCode.AlreadyExists.getCode();
                    statusMessage = ToolStoppedReason.FM_RECEIVING.getMessage(this.context) + " " + fileName + " " + ToolStoppedReason.FM_FILE.getMessage(this.context) + " "
                            + ToolStoppedReason.FM_FAILED.getMessage(this.context);
                    broadcastStatus(statusMessage);
                }
            }
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.FileCopyRequest:" + ex);
            Logger.logException(ex);
            status = (byte) ResultCode.PermissionDenied.getCode();
            statusMessage = ToolStoppedReason.FM_RECEIVING.getMessage(this.context) + " " + fileName + " " + ToolStoppedReason.FM_FILE.getMessage(this.context) + " "
                    + ToolStoppedReason.FM_FAILED.getMessage(this.context);
            broadcastStatus(statusMessage);
        }
        Logger.logWarning(this.logTag, "response Status = " + ResultCode.fromCode(status));
        response.setFlags(status);
        return response;
    }

    /**
     * Moves one segment. For PUT, the payload is gunzipped when the type is 1 and appended to the
     * destination. Segments must therefore arrive in order, since segOffset is only logged. For
     * GET, up to writeBufferSize bytes are read from segOffset and optionally gzipped. For
     * example, a 150,000-byte file with 65,536-byte segments gives two full segments and a final
     * one of 18,928 bytes.
     */
    public SegmentCodec.Response fileSegmentResponse(SegmentCodec.Request request) {
        byte status = (byte) ResultCode.None.getCode();
        SegmentCodec.Response response = null;
        try {
            Logger.logDebug(this.logTag, "aFileSegReq.toString() = " + request.toString());
            response = new SegmentCodec.Response(request);
            byte compressionType = request.getCompressionType();
            String fileID = request.getFileId();
            String operType = this.store.queryColumn(fileID, ColumnName.OperationType);
            if (operType.compareTo("PUT") == 0) {
                long segOffset = request.getOffset();
                byte[] data;
                if (compressionType == 1) {
                    Logger.logDebug(this.logTag, "Compress type GZIP");
                    data = GzipUtils.decompress(request.getData());
                } else {
                    data = request.getData();
                }
                String dstName = this.store.queryColumn(fileID, ColumnName.DstName);
                Logger.logWarning(this.logTag, "aFileName : = " + dstName);
                String path_filename = toFilePath(dstName);
                Logger.logWarning(this.logTag, "aFileName : = " + path_filename);
                if (data != null) {
                    Logger.logWarning(this.logTag, "segOffset : = " + segOffset + " data.length = " + data.length);
                } else {
                    Logger.logWarning(this.logTag, "segOffset : = " + segOffset);
                }
                File file = new File(path_filename);
                // If the destination has vanished, the data is dropped and the status stays None.
                if (file.exists()) {
                    if (data != null) {
                        // The stream is opened and closed for each segment. openOutputStream opens
                        // in append mode, both for plain files and for documents.
                        try (OutputStream stream = openOutputStream(file)) {
                            stream.write(data, 0, data.length);
                        }
                    }
                    status = (byte) ResultCode.Success.getCode();
                }
            } else if (operType.compareTo("GET") == 0) {
                String srcName = this.store.queryColumn(fileID, ColumnName.SrcName);
                long segOffset = request.getOffset();
                File file = new File(srcName);
                try (FileInputStream stream = new FileInputStream(file)) {
                    byte[] buffer = new byte[writeBufferSize];
                    byte[] segment = null;
                    int read;
                    // If skip moves fewer bytes than requested, the offset is past the end. Both
                    // that and a read of -1 produce a null data field with Success, which tells
                    // the peer there is nothing more to send.
                    if (stream.skip(segOffset) == segOffset) {
                        read = stream.read(buffer);
                    } else {
                        read = -1;
                    }
                    if (read > 0) {
                        if (read >= writeBufferSize) {
                            if (compressionType == 1) {
                                response.setData(GzipUtils.compress(buffer));
                            } else {
                                response.setData(buffer);
                            }
                        } else {
                            // A short final read is copied into an array of its exact length so
                            // that no stale buffer bytes are sent.
                            segment = new byte[read];
                            System.arraycopy(buffer, 0, segment, 0, read);
                            if (compressionType == 1) {
                                response.setData(GzipUtils.compress(segment));
                            } else {
                                response.setData(segment);
                            }
                        }
                    } else {
                        response.setData(segment);
                    }
                    status = (byte) ResultCode.Success.getCode();
                }
            }
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.FileSegmentResp:" + ex);
            Logger.logException(ex);
            status = (byte) ResultCode.PermissionDenied.getCode();
        }
        Logger.logWarning(this.logTag, "response Status = " + ResultCode.fromCode(status));
        response.setFlags(status);
        return response;
    }

    /**
     * Renames an entry within its own folder: newName replaces everything after the last "/", and
     * the whole path is trimmed. If the target does not exist, a java.io rename is tried first and
     * then a document rename. A target that matches the source ignoring case goes to
     * renameFallback. Any other existing target gives AlreadyExists. For example,
     * "/sdcard/a/Old.txt" to "old.txt" takes the case-only path.
     */
    public byte rename(String uriString, String newName) {
        Logger.logWarning(context.toString(), "FILENAME : = " + uriString);
        String path_filename = toFilePath(uriString);
        Logger.logWarning(context.toString(), "FILENAME : = " + path_filename);
        Logger.logWarning(context.toString(), "NAME : = " + newName);
        String newPath = toFilePath(path_filename.substring(0, path_filename.lastIndexOf("/") + 1) + newName);
        Logger.logWarning(context.toString(), "NAME : = " + newPath + ".");
        // Trimming the whole path removes stray spaces after the new name.
        String trimmedPath = newPath.trim();
        Logger.logWarning(context.toString(), "NAME : = " + trimmedPath + ".");
        byte status;
        try {
            File oldFile = new File(path_filename);
            File newFile = new File(trimmedPath);
            String message;
            if (oldFile.exists()) {
                String objectType = "file";
                if (oldFile.isDirectory()) {
                    objectType = "folder";
                }
                if (!newFile.exists()) {
                    if (oldFile.renameTo(newFile) || renameDocument(oldFile, newFile)) {
                        status = (byte) ResultCode.Success.getCode();
                        statusMessage = ToolStoppedReason.FM_RENAME.getMessage(context) + " " + objectType + " " + path_filename + " "
                                + ToolStoppedReason.FM_SUCCESS.getMessage(context);
                    } else {
                        status = (byte) ResultCode.PermissionDenied.getCode();
                        lastError = ToolStoppedReason.FM_NOT_RENAME.getMessage(context) + " " + objectType;
                        statusMessage = ToolStoppedReason.FM_RENAME.getMessage(context) + " " + objectType + " " + path_filename + " "
                                + ToolStoppedReason.FM_FAILED.getMessage(context);
                    }
                } else if (trimmedPath.equalsIgnoreCase(path_filename)) {
                    // only the letter case differs
                    status = renameFallback(oldFile, newFile, path_filename);
                } else {
                    status = (byte) ResultCode.AlreadyExists.getCode();
                    statusMessage = ToolStoppedReason.FM_RENAME.getMessage(context) + " " + objectType + " " + path_filename + " "
                            + ToolStoppedReason.FM_FAILED.getMessage(context);
                }
                message = statusMessage;
            } else {
                // An old path that does not exist but matches the new one ignoring case still goes
                // to the fallback. This branch returns its result without broadcasting.
                if (trimmedPath.equalsIgnoreCase(path_filename)) {
                    return renameFallback(oldFile, newFile, path_filename);
                }
                status = (byte) ResultCode.FileNotFound.getCode();
                message = ToolStoppedReason.FM_RENAME.getMessage(context) + " " + path_filename + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " "
                        + ToolStoppedReason.FM_FAILED.getMessage(context);
                statusMessage = message;
            }
            broadcastStatus(message);
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.Rename:" + ex);
            Logger.logException(ex);
            status = (byte) ResultCode.PermissionDenied.getCode();
            statusMessage = ToolStoppedReason.FM_RENAME.getMessage(context) + " " + path_filename + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " "
                    + ToolStoppedReason.FM_FAILED.getMessage(context);
            broadcastStatus(statusMessage);
        }
        return status;
    }

    /**
     * Cancels a compression job. The worker is stopped and freed, the archive is deleted with a
     * broadcast, and the session row is removed. Names of one character or less are not deleted.
     * The status uses AbortStatus codes, not ResultCode.
     */
    public CompressionAbortCodec.Response compressionAbort(CompressionAbortCodec.Request request) {
        CompressionAbortCodec.Response response = null;
        byte status;
        try {
            response = new CompressionAbortCodec.Response(request);
            String fileID = request.getFileId();
            Logger.logDebug(this.logTag, "FileOperation.compressionAbortResp: " + fileID);
            freeThread(fileID);
            this.store.queryColumn(fileID, ColumnName.OperationType);
            this.store.queryColumn(fileID, ColumnName.SrcName);
            String dstName = this.store.queryColumn(fileID, ColumnName.DstName);
            if (dstName != null && dstName.length() > 1) {
                deleteFile(dstName, true);
            }
            this.store.deleteSession(fileID);
            response.setFileId(fileID);
            status = (byte) AbortStatus.Success.getCode();
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.compressionAbortResp:" + ex);
            Logger.logException(ex);
            this.lastError = ex.getMessage();
            status = (byte) AbortStatus.Failed.getCode();
        }
        Logger.logWarning(this.logTag, "response Status = " + AbortStatus.fromCode(status));
        response.setFlags(status);
        return response;
    }

    /**
     * Starts packing the selected entries into one file in the compression folder. It collects
     * every file under the selection, sums their sizes into totalSize, and derives rootPrefix and
     * the output name. Then it checks that the output does not exist, that the selection is
     * non-empty, and that free space at the root is more than twice totalSize. It then picks a
     * worker, records a COMPRESSION session and starts it. The reply always carries totalSize and
     * offset 0.
     */
    public CompressionCodec.Response compressionRequest(ToolSession session, CompressionCodec.Request request) {
        byte status = (byte) CompressionStatus.None.getCode();
        this.totalSize = 0L;
        CompressionCodec.Response response = null;
        try {
            response = new CompressionCodec.Response(request);
            String cmprsThreadID = request.getFileId();
            String fileName = request.getFileName();
            String filePath = request.getPath();
            Vector<FileEntry> entries = request.getEntries();
            this.fileList = new ArrayList<>();
            response.setFileId(cmprsThreadID);
            // replace changes every "//" in the path, not only the leading one. For example,
            // "//sdcard//x" becomes "/sdcard/x".
            if (filePath.startsWith("//")) {
                filePath = filePath.replace("//", "/");
            }
            // Cuts the last id.length() + fileName.length() + 1 characters off the path. For
            // example, ID "42", name "out.bin" and path "/sdcard/docs/42/out.bin" (23 characters)
            // give 23 − 10 = 13, so the prefix is "/sdcard/docs/".
            int prefixLength = filePath.length() - (cmprsThreadID.length() + fileName.length() + 1);
            this.rootPrefix = filePath.substring(0, prefixLength);
            FileEntry[] selected = new FileEntry[entries.size()];
            for (int index = 0; index < entries.size(); index++) {
                selected[index] = entries.get(index);
                collectFiles(new File(selected[index].getPath()));
                this.totalSize += getDirSize(selected[index].getPath());
            }
            String srcPath = toFilePath(filePath);
            String rootPath = toFilePath(this.rootPrefix);
            String compressPath = context.getFilesDir().getAbsolutePath() + this.compressDir;
            File compressFolder = new File(compressPath);
            if (!compressFolder.exists()) {
                Logger.logDebug(this.logTag, "compressionExReq dstName1 mkdir:" + compressFolder.mkdir());
            }
            // The output keeps the request path's last component. For example, the path above
            // yields "<files dir>/assistcompress/out.bin".
            String dstName = compressPath + srcPath.substring(srcPath.lastIndexOf("/"));
            Logger.logDebug(this.logTag, "compressionExReq dstName = " + dstName);
            if (!isAllowedPath(dstName) || !isAllowedPath(rootPath)) {
                status = (byte) CompressionStatus.InternalError.getCode();
            } else {
                File dstFile = new File(dstName);
                File rootFile = new File(rootPath);
                if (dstFile.exists()) {
                    status = (byte) CompressionStatus.AlreadyExist.getCode();
                } else if (rootFile.exists()) {
                    Logger.logDebug(this.logTag, "size = " + this.totalSize);
                    if (this.totalSize <= 0L) {
                        status = (byte) CompressionStatus.PermissionDenied.getCode();
                    } else if (getDirFreeSize(rootPath) > this.totalSize * 2L) {
                        VolumeEntry dstVolume = findStorageVolume(dstFile);
                        FileCompressor compressTask;
                        // A removable output volume selects a document-tree worker: a tree-to-tree
                        // copy when the source is also removable and its tree grant is stored,
                        // otherwise plain compression. A non-removable source goes to
                        // newUploadTask when space allows and sdWritable is set, else no worker.
                        if (dstVolume != null && StringUtils.isNotEmpty(dstVolume.volumePath)) {
                            VolumeEntry srcVolume = findStorageVolume(rootFile);
                            if (srcVolume != null && StringUtils.isNotEmpty(srcVolume.volumePath)) {
                                // the document tree of the source volume must have been granted
                                if ((!srcVolume.emulated || SessionPreferences.getInstance(context).getInternalDocumentsUri().length() != 0)
                                        && (srcVolume.emulated || SessionPreferences.getInstance(context).getExternalDocumentsUri().length() != 0)) {
                                    compressTask = newCopyTaskSd(srcVolume, dstVolume, session, cmprsThreadID);
                                } else {
                                    compressTask = new FileCompressor(session);
                                    compressTask.setSourceType(1);
                                    compressTask.setupFileCompression(cmprsThreadID, this.fileList, this.rootPrefix, dstName, context, this.totalSize, session.getSessionHandle());
                                }
                            } else {
                                long requiredSize = this.totalSize;
                                if (getDirFreeSize(dstName) > requiredSize && this.sdWritable.get()) {
                                    compressTask = newUploadTask(dstVolume, session, cmprsThreadID);
                                } else {
                                    compressTask = null;
                                }
                            }
                        } else {
                            compressTask = new FileCompressor(session);
                            compressTask.setSourceType(1);
                            compressTask.setupFileCompression(cmprsThreadID, this.fileList, this.rootPrefix, dstName, context, this.totalSize, session.getSessionHandle());
                        }
                        // The session and the table entry are written before the worker starts, so
                        // abort, resume and dispose can find the job while it runs.
                        this.store.addSession(cmprsThreadID, rootPath, dstName, "COMPRESSION", "0", "0");
                        this.compressThreads.put(cmprsThreadID, compressTask);
                        if (compressTask != null) {
                            compressTask.start();
                        }
                        status = (byte) CompressionStatus.InProgress.getCode();
                    } else {
                        status = (byte) CompressionStatus.InSufficientStorage.getCode();
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.FileLocalCopyRequest:" + ex);
            Logger.logException(ex);
            status = (byte) CompressionStatus.PermissionDenied.getCode();
        }
        Logger.logWarning(this.logTag, "response Status = " + CompressionStatus.fromCode(status));
        response.setFlags(status);
        response.setTotalSize(this.totalSize);
        response.setOffset(0L);
        return response;
    }

    /**
     * Same steps and checks as compressionRequest. The one difference is that the document-tree
     * branch is only taken on Android 10 and below; later versions always use plain file
     * compression into the compression folder.
     */
    public CompressionExCodec.Response compressionExRequest(ToolSession session, CompressionExCodec.Request request) {
        byte status = (byte) CompressionStatus.None.getCode();
        this.totalSize = 0L;
        CompressionExCodec.Response response = null;
        try {
            response = new CompressionExCodec.Response(request);
            String cmprsThreadID = request.getFileId();
            String fileName = request.getFileName();
            String filePath = request.getPath();
            Vector<FileEntry> entries = request.getEntries();
            this.fileList = new ArrayList<>();
            response.setFileId(cmprsThreadID);
            if (filePath.startsWith("//")) {
                filePath = filePath.replace("//", "/");
            }
            int prefixLength = filePath.length() - (cmprsThreadID.length() + fileName.length() + 1);
            this.rootPrefix = filePath.substring(0, prefixLength);
            FileEntry[] selected = new FileEntry[entries.size()];
            for (int index = 0; index < entries.size(); index++) {
                selected[index] = entries.get(index);
                collectFiles(new File(selected[index].getPath()));
                // Sizes are summed here from the caller's selection, while collectFiles fills
                // fileList with the same entries in relative form.
                this.totalSize += getDirSize(selected[index].getPath());
            }
            String srcPath = toFilePath(filePath);
            String rootPath = toFilePath(this.rootPrefix);
            String compressPath = context.getFilesDir().getAbsolutePath() + this.compressDir;
            File compressFolder = new File(compressPath);
            if (!compressFolder.exists()) {
                Logger.logDebug(this.logTag, "compressionExReq dstName1 mkdir:" + compressFolder.mkdir());
            }
            String dstName = compressPath + srcPath.substring(srcPath.lastIndexOf("/"));
            if (!isAllowedPath(dstName) || !isAllowedPath(rootPath)) {
                status = (byte) CompressionStatus.InternalError.getCode();
            } else {
                File dstFile = new File(dstName);
                File rootFile = new File(rootPath);
                if (dstFile.exists()) {
                    status = (byte) CompressionStatus.AlreadyExist.getCode();
                } else if (rootFile.exists()) {
                    Logger.logDebug(this.logTag, "size = " + this.totalSize);
                    if (this.totalSize <= 0L) {
                        status = (byte) CompressionStatus.PermissionDenied.getCode();
                    } else if (getDirFreeSize(rootPath) > this.totalSize * 2L) {
                        VolumeEntry dstVolume = findStorageVolume(dstFile);
                        FileCompressor compressTask;
                        // From Android 11 on, the output is always written with java.io even when
                        // findStorageVolume reports a removable volume.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && dstVolume != null && StringUtils.isNotEmpty(dstVolume.volumePath)) {
                            VolumeEntry srcVolume = findStorageVolume(rootFile);
                            if (srcVolume != null && StringUtils.isNotEmpty(srcVolume.volumePath)) {
                                // the document tree of the source volume must have been granted
                                if ((!srcVolume.emulated || SessionPreferences.getInstance(context).getInternalDocumentsUri().length() != 0)
                                        && (srcVolume.emulated || SessionPreferences.getInstance(context).getExternalDocumentsUri().length() != 0)) {
                                    compressTask = newCopyTaskSd(srcVolume, dstVolume, session, cmprsThreadID);
                                } else {
                                    compressTask = new FileCompressor(session);
                                    compressTask.setSourceType(1);
                                    compressTask.setupFileCompression(cmprsThreadID, this.fileList, this.rootPrefix, dstName, context, this.totalSize, session.getSessionHandle());
                                }
                            } else {
                                long requiredSize = this.totalSize;
                                if (getDirFreeSize(dstName) > requiredSize && this.sdWritable.get()) {
                                    compressTask = newUploadTask(dstVolume, session, cmprsThreadID);
                                } else {
                                    compressTask = null;
                                }
                            }
                        } else {
                            compressTask = new FileCompressor(session);
                            compressTask.setSourceType(1);
                            compressTask.setupFileCompression(cmprsThreadID, this.fileList, this.rootPrefix, dstName, context, this.totalSize, session.getSessionHandle());
                        }
                        this.store.addSession(cmprsThreadID, rootPath, dstName, "COMPRESSION", "0", "0");
                        this.compressThreads.put(cmprsThreadID, compressTask);
                        if (compressTask != null) {
                            compressTask.start();
                        }
                        status = (byte) CompressionStatus.InProgress.getCode();
                    } else {
                        status = (byte) CompressionStatus.InSufficientStorage.getCode();
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.FileLocalCopyRequest:" + ex);
            Logger.logException(ex);
            status = (byte) CompressionStatus.PermissionDenied.getCode();
        }
        Logger.logWarning(this.logTag, "response Status = " + CompressionStatus.fromCode(status));
        response.setFlags(status);
        response.setTotalSize(this.totalSize);
        response.setOffset(0L);
        return response;
    }

    /**
     * Restarts a compression job. It requires a session row with an operation type and a
     * destination name, and the partial archive must still exist; otherwise it reports Failed. A
     * registered worker for the ID, in any status other than 1, is set up again and started. It
     * reuses fileList, rootPrefix and totalSize from this instance's last compression request, so
     * only the latest job resumes with its own inputs.
     */
    public CompressionResumeCodec.Response compressionResume(ToolSession session, CompressionResumeCodec.Request request) {
        FileCompressor compressTask = null;
        CompressionResumeCodec.Response response = null;
        byte status;
        try {
            response = new CompressionResumeCodec.Response(request);
            String fileID = request.getFileId();
            response.setFileId(fileID);
            Logger.logDebug(this.logTag, "FileOperation.compressionResumeReq: " + fileID);
            String operType = this.store.queryColumn(fileID, ColumnName.OperationType);
            if (operType != null && operType.length() > 0) {
                String dstName = this.store.queryColumn(fileID, ColumnName.DstName);
                if (dstName != null && dstName.length() > 0) {
                    long fileSize = getFileSize(dstName);
                    if (fileSize != -1L && fileSize != -2L) {
                        status = (byte) ResumeStatus.Success.getCode();
                        this.store.queryColumn(fileID, ColumnName.SrcName);
                        String resumeDstName = this.store.queryColumn(fileID, ColumnName.DstName);
                        // With no workers registered and no prefix from an earlier request, the
                        // job cannot be rebuilt, so its output and session are discarded. With no
                        // workers but a prefix present, the reply is Success and nothing is
                        // restarted.
                        if (this.compressThreads.size() > 0) {
                            Logger.logDebug(this.logTag, "FileOperation.compressionResumeReq: 1");
                            compressTask = (FileCompressor) this.compressThreads.get(fileID);
                        } else if (this.rootPrefix.length() <= 0) {
                            Logger.logDebug(this.logTag, "FileOperation.compressionResumeReq: 2");
                            deleteFile(resumeDstName, false);
                            this.store.deleteSession(fileID);
                            status = (byte) ResumeStatus.Failed.getCode();
                        }
                        if (compressTask != null && compressTask.getStatus() != 1) {
                            Logger.logDebug(this.logTag, "FileOperation.compressionResumeReq: 4");
                            compressTask.setupFileCompression(fileID, this.fileList, this.rootPrefix, resumeDstName, context, this.totalSize, session.getSessionHandle());
                            compressTask.start();
                        }
                    } else {
                        status = (byte) ResumeStatus.Failed.getCode();
                    }
                } else {
                    status = (byte) ResumeStatus.Failed.getCode();
                }
            } else {
                status = (byte) ResumeStatus.Failed.getCode();
            }
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.compressionResumeReq:" + ex);
            Logger.logException(ex);
            this.lastError = ex.getMessage();
            status = (byte) ResumeStatus.Failed.getCode();
        }
        Logger.logDebug(this.logTag, "response Status = " + ResumeStatus.fromCode(status));
        response.setFlags(status);
        return response;
    }

    /**
     * Deletes children before their parent because File.delete fails on a non-empty folder. Each
     * failed delete is silent, so callers check afterwards whether the entry still exists. A null
     * listing, for an unreadable folder, skips straight to the parent's delete.
     */
    void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        if (file.delete()) {
            Logger.logDebug("AP_FILE", "deleting: " + file.getPath());
        }
    }

    /**
     * Creates a folder (type 2) or an empty file (type 1) and broadcasts the result. A folder is
     * made with mkdir, falling back to a document-tree folder on removable volumes. A file is
     * created only with java.io. An existing entry gives AlreadyExists. Any other type returns
     * None without a broadcast, and an unexpected exception gives PermissionDenied.
     */
    public byte create(String uriString, byte type) {
        byte status = (byte) ResultCode.None.getCode();
        Logger.logWarning(this.context.toString(), "NAME : = " + uriString);
        String path_filename = toFilePath(uriString);
        Logger.logWarning(this.context.toString(), "NAME : = " + path_filename);
        try {
            if (type == 2) {
                // The trailing "/" makes the last split token in createDirectoryDocument the
                // folder name itself; File drops it when building the path.
                path_filename = path_filename + "/";
                File folder = new File(path_filename);
                String message;
                if (!folder.exists()) {
                    boolean created = folder.mkdir();
                    if (!created) {
                        created = createDirectoryDocument(folder, path_filename);
                    }
                    if (!created) {
                        lastError = ToolStoppedReason.FM_NOT_CREATE.getMessage(this.context) + " " + ToolStoppedReason.FM_FOLDER.getMessage(this.context);
                    }
                    status = (byte) (created ? ResultCode.Success : ResultCode.Failed).getCode();
                    message = ToolStoppedReason.FM_CREATING.getMessage(this.context) + " " + path_filename + " " + ToolStoppedReason.FM_FOLDER.getMessage(this.context) + " "
                            + (created ? ToolStoppedReason.FM_SUCCESS : ToolStoppedReason.FM_FAILED).getMessage(this.context);
                } else {
                    status = (byte) ResultCode.AlreadyExists.getCode();
                    message = ToolStoppedReason.FM_CREATING.getMessage(this.context) + " " + path_filename + " " + ToolStoppedReason.FM_FOLDER.getMessage(this.context) + " "
                            + ToolStoppedReason.FM_FAILED.getMessage(this.context);
                }
                statusMessage = message;
                broadcastStatus(message);
            } else if (type == 1) {
                File file = new File(path_filename);
                String message;
                if (!file.exists()) {
                    boolean created = false;
                    try {
                        created = file.createNewFile();
                        if (!created) {
                            lastError = ToolStoppedReason.FM_NOT_CREATE.getMessage(this.context) + " " + ToolStoppedReason.FM_FILE.getMessage(this.context);
                        }
                    } catch (IOException ex) {
                        lastError = ex.getMessage();
                        Logger.logException(ex);
                    }
                    status = (byte) (created ? ResultCode.Success : ResultCode.Failed).getCode();
                    message = ToolStoppedReason.FM_CREATING.getMessage(this.context) + " " + path_filename + " " + ToolStoppedReason.FM_FILE.getMessage(this.context) + " "
                            + (created ? ToolStoppedReason.FM_SUCCESS : ToolStoppedReason.FM_FAILED).getMessage(this.context);
                } else {
                    status = (byte) ResultCode.AlreadyExists.getCode();
                    message = ToolStoppedReason.FM_CREATING.getMessage(this.context) + " " + path_filename + " " + ToolStoppedReason.FM_FILE.getMessage(this.context) + " "
                            + ToolStoppedReason.FM_FAILED.getMessage(this.context);
                }
                statusMessage = message;
                broadcastStatus(message);
            }
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.Create:" + ex);
            Logger.logException(ex);
            statusMessage = ToolStoppedReason.FM_CREATING.getMessage(this.context) + " " + path_filename + " " + ToolStoppedReason.FM_FAILED.getMessage(this.context);
            broadcastStatus(statusMessage);
            return (byte) ResultCode.PermissionDenied.getCode();
        } finally {
            Logger.logDebug(this.logTag, "FileOperation Create done");
        }
        return status;
    }

    /**
     * Deletes a file or folder tree. A path that does not exist is retried inside the compression
     * folder by its last component, which is how archives are removed. java.io deletion runs first
     * and a document-tree delete handles whatever remains. With notify false, failures and missing
     * paths return without a broadcast, but a successful delete is still broadcast.
     */
    public byte deleteFile(String uriString, boolean notify) {
        Logger.logDebug(context.toString(), "NAME : = " + uriString);
        String path_filename = toFilePath(uriString);
        Logger.logDebug(context.toString(), "NAME : = " + path_filename);
        byte status;
        try {
            File file = new File(path_filename);
            if (path_filename != null && !file.exists()) {
                // a missing file is looked up in the compression folder instead
                if (path_filename.length() > 1) {
                    String compressPath = context.getFilesDir().getAbsolutePath() + this.compressDir;
                    File compressFolder = new File(compressPath);
                    if (!compressFolder.exists()) {
                        Logger.logDebug(this.logTag, "compressionExReq dstName1 mkdir :" + compressFolder.mkdir());
                    }
                    path_filename = compressPath + path_filename.substring(path_filename.lastIndexOf("/"));
                }
                file = new File(path_filename);
            }
            String message;
            if (file.exists()) {
                String objectType = "file";
                if (file.isDirectory()) {
                    objectType = "folder";
                }
                deleteRecursive(file);
                // Anything left after the recursive delete, such as a file on a removable volume,
                // is handed to the document provider. A folder that could not be deleted gets a
                // folder-specific lastError.
                if (file.exists()) {
                    boolean deleted = deleteDocument(file);
                    if (!deleted && file.isDirectory()) {
                        lastError = ToolStoppedReason.FM_NOT_DELETE.getMessage(context) + " " + ToolStoppedReason.FM_FOLDER.getMessage(context);
                    } else if (!deleted) {
                        lastError = ToolStoppedReason.FM_NOT_DELETE.getMessage(context) + " " + ToolStoppedReason.FM_FILE.getMessage(context);
                    }
                    status = (byte) (deleted ? ResultCode.Success : ResultCode.PermissionDenied).getCode();
                    if (!notify) {
                        return status;
                    }
                    message = ToolStoppedReason.FM_DELETING.getMessage(context) + " " + path_filename + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " "
                            + ToolStoppedReason.FM_FAILED.getMessage(context);
                } else {
                    status = (byte) ResultCode.Success.getCode();
                    message = ToolStoppedReason.FM_DELETING.getMessage(context) + " " + objectType + " " + path_filename + " "
                            + ToolStoppedReason.FM_SUCCESS.getMessage(context);
                }
                statusMessage = message;
            } else {
                status = (byte) ResultCode.FileNotFound.getCode();
                if (!notify) {
                    return status;
                }
                message = ToolStoppedReason.FM_DELETING.getMessage(context) + " " + path_filename + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " "
                        + ToolStoppedReason.FM_FAILED.getMessage(context);
                statusMessage = message;
            }
            broadcastStatus(message);
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.Delete:" + ex);
            Logger.logException(ex);
            status = (byte) ResultCode.PermissionDenied.getCode();
            if (notify) {
                statusMessage = ToolStoppedReason.FM_DELETING.getMessage(context) + " " + path_filename + " " + ToolStoppedReason.FM_FILE.getMessage(context) + " "
                        + ToolStoppedReason.FM_FAILED.getMessage(context);
                broadcastStatus(statusMessage);
            }
        }
        return status;
    }

    /**
     * Uses the same type codes as the entries in getList: 2 for a folder, 1 for a file, and 0 when
     * nothing exists at the path. The abort and commit handlers use it to choose folder or file
     * audit events.
     */
    public byte getFileType(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.isDirectory() ? (byte) 2 : (byte) 1;
        }
        return 0;
    }

    public String getDefaultPath() {
        String path;
        try {
            String state = Environment.getExternalStorageState();
            // A read-only state is mapped to mounted, so storage that can only be read still
            // counts as usable.
            if ((state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) ? Environment.MEDIA_MOUNTED : state).equals(Environment.MEDIA_MOUNTED)) {
                path = Uri.fromFile(Environment.getExternalStorageDirectory()).toString();
            } else {
                path = "/data/local/";
            }
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.getSystemDrives:" + ex);
            Logger.logException(ex);
            this.lastError = ex.getMessage();
            path = "file:///store";
        } finally {
            Logger.logDebug(this.logTag, "FileOperation.getSystemDrives ends");
        }
        if (path.contains("file:///storage/emulated")) {
            path = toFilePath(path);
            File folder = new File(path + "/");
            if (!folder.canRead() && !folder.canWrite()) {
                path = "/";
            }
        }
        return path;
    }

    /**
     * Lists one folder's entries as file URIs with type, size, dates and a permission string. It
     * returns null, with lastError set, when external storage is neither mounted nor read-only,
     * when the folder can be neither read nor written, or on any other failure. An entry whose
     * details fail is still added, with whatever fields were already set.
     */
    public Vector<FileEntry> getList(String uriString) {
        Vector<FileEntry> entries = new Vector<>();
        try {
            String state = Environment.getExternalStorageState();
            if (!(state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) ? Environment.MEDIA_MOUNTED : state).equals(Environment.MEDIA_MOUNTED)) {
                this.lastError = "SD Card Not Mounted";
                return null;
            }
            Logger.logWarning(context.toString(), "PATH : = " + uriString);
            Logger.logWarning(context.toString(), "PATH : = " + Uri.parse(uriString).getPath());
            String path_filename = toFilePath(uriString);
            File folder;
            if (path_filename.equalsIgnoreCase("/")) {
                folder = new File("/");
            } else {
                folder = new File(path_filename + "/");
            }
            // listFiles gives null for an unreadable or non-folder path. The files.length below
            // then throws, and the outer catch returns null.
            File[] files = folder.listFiles();
            if (!folder.canRead() && !folder.canWrite()) {
                this.lastError = ResultCode.PermissionDenied.toString();
                return null;
            }
            Logger.logDebug(context.toString(), "files length  = " + files.length);
            for (int index = 0; index < files.length; index++) {
                FileEntry entry = new FileEntry();
                String fileUri = Uri.fromFile(files[index]).toString();
                entry.setPath(fileUri);
                try {
                    String permissions = files[index].canRead() ? "r" : "-";
                    // Builds a nine-character string with only the first two positions meaningful.
                    // For example, readable but not writable gives "r--------" and both give
                    // "rw-------".
                    entry.setPermissions((files[index].canWrite() ? permissions + "w" : permissions + "-") + "-------");
                    if (files[index].isDirectory()) {
                        entry.setType((byte) 2);
                    } else {
                        entry.setType((byte) 1);
                    }
                    entry.setSize(files[index].length());
                    // The creation date is filled with the modification time, since java.io
                    // exposes only the latter.
                    entry.setCreatedDate(new Date(files[index].lastModified()));
                    entry.setModifiedDate(new Date(files[index].lastModified()));
                } catch (Exception ex) {
                    Logger.logInfo(this.logTag, "FileOperation.getList:" + ex);
                    Logger.logException(ex);
                    this.lastError = fileUri + " " + ex.getMessage();
                }
                Logger.logWarning(context.toString(), "List " + index + entry.toString());
                entries.addElement(entry);
            }
            return entries;
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.getList:" + ex);
            Logger.logException(ex);
            this.lastError = ex.getMessage();
            return null;
        }
    }

    /**
     * Opens the destination of a PUT transfer for appending. When the last free-space check found
     * a removable volume on Android 10 and below, the document is created if needed and opened
     * through its tree in "wa" mode. Colons in the file name become underscores in the document
     * path, so "log:1.txt" is written as "log_1.txt". Otherwise a FileOutputStream in append mode
     * is returned.
     */
    public OutputStream openOutputStream(File file) throws FileNotFoundException {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && this.sdWritable.get()) {
            if (!file.exists()) {
                try {
                    createFile(file);
                } catch (IOException ex) {
                    Logger.logException(ex);
                }
            }
            Uri SDTreeUri;
            if (this.sdEmulated.get()) {
                SDTreeUri = Uri.parse(SessionPreferences.getInstance(context).getInternalDocumentsUri());
            } else
                SDTreeUri = Uri.parse(SessionPreferences.getInstance(context).getExternalDocumentsUri());
            ContentResolver resolver = context.getContentResolver();
            String name = file.getName();
            String safeName = file.getName().replace(":", "_");
            String safePath = file.getAbsolutePath().replace(name, safeName);
            Uri parentUri = buildDocumentUri(SDTreeUri, sdRootPath, safePath, false);
            if (!file.exists()) {
                DocumentsContract.createDocument(resolver, parentUri, "", safeName);
            }
            // "wa" opens the document for writing and appending, matching the FileOutputStream
            // append flag used otherwise.
            return resolver.openOutputStream(buildDocumentUri(SDTreeUri, sdRootPath, safePath, true), "wa");
        }
        return new FileOutputStream(file, true);
    }

    /**
     * Lists drives for the peer: "/" with its summed system partitions, each mounted, shared or
     * read-only volume that exists, and the app's external files folder. A volume whose path or
     * state cannot be read is logged and left out. A failure outside those per-volume checks ends
     * the listing and returns whatever was collected before it.
     */
    @SuppressLint("NewApi")
    public Vector<ListItem> getSystemDrives() {
        Vector<ListItem> drives = new Vector<>();
        ArrayList<String> mountPaths = new ArrayList<>();
        mountPaths.add(new File("/").getAbsolutePath());
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            for (StorageVolume storageVolume : VolumeUtils.getVolumes(context)) {
                try {
                    if (new File(VolumeUtils.getVolumePath(storageVolume)).exists()) {
                        String volumeState = VolumeUtils.getVolumeState(storageManager, storageVolume);
                        if (volumeState.equalsIgnoreCase(Environment.MEDIA_MOUNTED) || volumeState.equalsIgnoreCase(Environment.MEDIA_SHARED) || volumeState.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                            mountPaths.add(VolumeUtils.getVolumePath(storageVolume));
                            Logger.logWarning("PATHS Given to SERVER", VolumeUtils.getVolumePath(storageVolume));
                        }
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                    Logger.logWarning("Getting Path/State failed for", storageVolume.getUuid(), "Reason:", ex.getMessage());
                }
            }
            mountPaths.add(context.getExternalFilesDir(null).getAbsolutePath());
            for (int index = 0; index < mountPaths.size(); index++) {
                String mountPath = mountPaths.get(index);
                ListItem mVolumeDetails;
                if (mountPath.equalsIgnoreCase("/")) {
                    mVolumeDetails = getRootDriveInfo("/");
                } else {
                    mVolumeDetails = getVolumeInfo(mountPath);
                }
                if (mVolumeDetails != null) {
                    drives.addElement(mVolumeDetails);
                }
            }
        } catch (Exception ex) {
            Logger.logInfo(this.logTag, "FileOperation.getSystemDrives:" + ex);
            this.lastError = ex.getMessage();
            Logger.logException(ex);
        }
        return drives;
    }

    /**
     * Result of findStorageVolume: the removable volume's mount path, whether it is emulated, and
     * the full path of the file that was looked up. The task builders use the mount path to make
     * document URIs and the flag to pick a tree grant.
     */
    private static class VolumeEntry {
        private boolean emulated;
        private String volumePath;
        private String filePath;

        private VolumeEntry(String volumePath, boolean emulated, String filePath) {
            this.emulated = emulated;
            this.volumePath = volumePath;
            this.filePath = filePath;
        }
    }
}
