/*
 * Serves file-manager requests that arrive over a remote-session bearer on the device. Each
 * message type is handed to a FileOperation helper, and the listener sends back a reply envelope
 * with a result flag and the helper's last error text. The constructor registers this listener for
 * every type FileMgrMessages lists, plus a broadcast receiver for disconnect and cleanup actions;
 * dispose undoes both once, guarded by a disposed flag. A drive query checks storage access first:
 * all-files access on Android 11 and later, read and write permissions on older releases. If
 * access is missing, it sends an alert and opens a permission activity, deferring the launch
 * through a settings-cache listener when privacy mode blocks it. Mutating operations post audit
 * begin and end events around the helper call, and the helper's shared lastError string is copied
 * into each reply and then reset.
 */
package filemgr;

import app.bearer.BearerMessage;
import app.bearer.BearerMessageListener;

import app.auth.PrivacySettings;
import app.config.AppConfigManager;
import app.logging.Logger;
import app.net.AppUtil;
import app.net.SettingsCache;
import app.net.StringUtils;
import app.net.UxPolicy;
import app.session2.SessionPreferences;
import app.state.StringState;
import app.tools.hub.ToolSession;
import app.filemanager.FileOperation;
import app.wire.SegmentCodec;
import app.wire.LocalCopyCodec;
import wire.AlertRecords;
import app.wire.CopyAbortCodec;
import app.wire.CompressionAbortCodec;
import app.wire.CompressionCodec;
import app.wire.GetRequestCodec;
import app.wire.CompressionExCodec;
import app.wire.CopyResumeCodec;
import app.wire.CountedCodec;
import app.wire.CompressionResumeCodec;
import app.wire.ListCodec;
import app.wire.NamedRecords;
import app.wire.FilePutCodec;
import app.wire.RecordListCodec;
import app.wire.FileEntry;
import wire.RenameRecords;
import app.wire.ResultCode;
import app.wire.ServiceFactory;
import app.wire.ServiceRecords;
import app.wire.TextRecords;
import app.wire.CopyCommitCodec;
import app.wire.TokenCodec;
import app.wire.VariantCodec;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import access.ConfigManager;
import access.ConnectionStatus;

import com.lannotia.core.dao.AuditSessionEvent;
import com.lannotia.filemanager.FilePermsActivity;

import eventlog.EventRecord;

import task.pool.Task;
import task.pool.TaskManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bearer listener for one session; every handled request produces at most one reply, built from
 * the incoming message so the reply matches the request it answers.
 */
public class FileMgrListener implements BearerMessageListener {
    private String tag = "FileMgrListener";
    /**
     * Does the actual file work; its public lastError string is how failures reach the reply label
     * and pick the audit end text, so every handler clears it after use.
     */
    private FileOperation fileHelper = null;
    private ToolSession bearer = null;
    private Context context = null;
    /**
     * Registered in the constructor and unregistered only inside disposeInternal.
     */
    DisconnectReceiver receiver = null;
    /**
     * Starts true and gates the one-time "access available" alert sent from LIST_EX; sendAlert
     * with code 1 clears it, and a denied grant in GET_SYSTEM_DRIVE sets it back so the alert can
     * be sent again later.
     */
    private AtomicBoolean listFlag = new AtomicBoolean(true);
    /**
     * Once true, disposeInternal does nothing, so the receiver and helper are released at most
     * once.
     */
    private boolean disposed = false;
    /**
     * At most one deferred permission launch is pending; a new one replaces the old after removing
     * its cache listener.
     */
    private InterventionHandler pendingHandler;

    public FileMgrListener(ToolSession tb) {
        bearer = tb;
        this.context = tb.getContext();
        this.fileHelper = new FileOperation(this.context);
        // Registers for all message types at once; start() repeats this, and a repeated
        // registration keeps one entry.
        registerMsgListener();
        IntentFilter broadcastFilter = new IntentFilter();
        // The field has no earlier assignment, so at construction it is still null and the
        // receiver is always created here.
        if (this.receiver == null) {
            broadcastFilter.addAction("lannotia.AP_FM_DISCONNECT_BROADCAST");
            broadcastFilter.addAction("lannotia.apkillcleanup");
            // A high priority makes this receiver run early among ordered-broadcast receivers for
            // these actions.
            broadcastFilter.setPriority(999);
            this.receiver = new DisconnectReceiver();
            // On Android 8.0 and later the flags overload is used with RECEIVER_NOT_EXPORTED, so
            // broadcasts from other apps are not delivered; the third argument is the permission a
            // broadcaster must hold.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.context.registerReceiver(this.receiver, broadcastFilter, StringState.getText(), null, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.context.registerReceiver(this.receiver, broadcastFilter, StringState.getText(), null);
            }
        }
    }

    /**
     * True only on Android 10 or lower, when a removable-storage intent is available and an
     * external documents URI is stored, or an emulated-storage intent is available and an internal
     * documents URI is stored; on Android 11 and later it always returns false. Callers use a true
     * result to open the permission activity even when permissions are granted.
     */
    private boolean isStorageMissing() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
                && AppUtil.getRemovableStorageIntent(this.context) != null
                && !StringUtils.isNullOrEmpty(SessionPreferences.getInstance(this.context).getExternalDocumentsUri())) {
            return true;
        }
        boolean emulatedHasBlocker = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
                && AppUtil.getEmulatedStorageIntent(this.context) != null
                && !StringUtils.isNullOrEmpty(SessionPreferences.getInstance(this.context).getInternalDocumentsUri());
        return emulatedHasBlocker;
    }

    /**
     * Returns true when file access is not available: on Android 11 and later this means the app
     * is not the external storage manager, and on older releases it means either READ or WRITE
     * external storage is not granted.
     */
    private boolean isStoragePermissionMissing() {
        boolean legacyGranted;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            legacyGranted = Environment.isExternalStorageManager();
        } else {
            legacyGranted = hasPermission("android.permission.READ_EXTERNAL_STORAGE")
                    && hasPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        return !legacyGranted;
    }

    /**
     * Registers for the file-manager message types; ToolSession calls it once the listener is
     * built. Registering a type again keeps one entry.
     */
    public void start() {
        registerMsgListener();
    }

    /**
     * Releases the listener, then clears session-scoped cache entries. These steps run on every
     * call, even when disposeInternal finds the listener already disposed.
     */
    public void dispose() {
        disposeInternal(true);
        // The prompt id is removed only when it holds this listener's value, so a prompt owned by
        // another feature is left in place.
        if (SettingsCache.getInt("end.button.prompt.id", -1).intValue() == -32762) {
            SettingsCache.removeInt("end.button.prompt.id");
        }
        // Clearing the persisted flag means a later GET_SYSTEM_DRIVE no longer sees it set and
        // takes the request path again.
        SettingsCache.removeBooleanPersisted(this.context, "REQUESTED_FM_PERMS");
        // Detaches any deferred permission launch so it cannot fire after the session ends.
        if (this.pendingHandler != null) {
            SettingsCache.removeListener(this.pendingHandler, null);
        }
    }

    /**
     * Walks the type bytes from FileMgrMessages and registers this listener for each; an exception
     * stops the loop at that type, is logged, and leaves the earlier registrations in place.
     */
    public void registerMsgListener() {
        Logger.logDebug("MsgListener.RegisterMsgListener() Called");
        try {
            Enumeration<Byte> keys = FileMgrMessages.getInstance().getMessageTypes();
            while (keys.hasMoreElements()) {
                byte msgType = keys.nextElement().byteValue();
                this.bearer.registerMessageListener(msgType, this);
            }
        } catch (Exception ex) {
            Logger.logInfo("MsgListener.RegisterMsgListener", ex);
        } finally {
            Logger.logDebug("MsgListener.RegisterMsgListener() Returns");
        }
    }

    /**
     * Removes this listener from a fixed list of type bytes, written out here rather than read
     * from FileMgrMessages, so a type added there also needs adding here to be unregistered.
     */
    public void unregisterListener() {
        try {
            Logger.logDebug(this.tag, "FileMgrListener.UnRegisterFileMgrListener called");
            this.bearer.unregisterMessageListener((byte) 1, this);
            this.bearer.unregisterMessageListener((byte) 2, this);
            this.bearer.unregisterMessageListener((byte) 3, this);
            this.bearer.unregisterMessageListener((byte) 4, this);
            this.bearer.unregisterMessageListener((byte) 5, this);
            this.bearer.unregisterMessageListener((byte) 6, this);
            this.bearer.unregisterMessageListener((byte) 7, this);
            this.bearer.unregisterMessageListener((byte) 8, this);
            this.bearer.unregisterMessageListener((byte) 9, this);
            this.bearer.unregisterMessageListener((byte) 10, this);
            this.bearer.unregisterMessageListener((byte) 11, this);
            this.bearer.unregisterMessageListener((byte) 12, this);
            this.bearer.unregisterMessageListener((byte) 13, this);
            this.bearer.unregisterMessageListener((byte) 14, this);
            this.bearer.unregisterMessageListener((byte) 16, this);
            this.bearer.unregisterMessageListener((byte) 17, this);
            this.bearer.unregisterMessageListener((byte) 19, this);
            this.bearer.unregisterMessageListener((byte) 20, this);
            this.bearer.unregisterMessageListener((byte) 21, this);
            this.bearer.unregisterMessageListener((byte) 22, this);
            this.bearer.unregisterMessageListener((byte) 23, this);
            this.bearer.unregisterMessageListener((byte) 24, this);
        } catch (Exception ex) {
            Logger.logInfo(this.tag, "FM.FileMgrListener.UnRegisterFileMgrListener: " + ex);
            Logger.logException(ex);
        } finally {
            Logger.logDebug(this.tag, "FileMgrListener.UnRegisterFileMgrListener ends");
        }
        // Set even when unregistration threw; after a direct call to this method, disposeInternal
        // skips its body, including unregistering the broadcast receiver.
        this.disposed = true;
    }

    /**
     * With unregister true it drops the bearer registrations, disposes the helper and unregisters
     * the receiver; with false only the receiver is unregistered. disposed becomes true inside
     * unregisterListener, but this call still runs to the end.
     */
    private void disposeInternal(boolean unregister) {
        if (!this.disposed) {
            try {
                Logger.logDebug(this.tag, "FileMgrListener.Dispose called");
                if (unregister) {
                    unregisterListener();
                    if (this.fileHelper != null) {
                        this.fileHelper.dispose();
                    }
                }
                // unregisterReceiver throws if the receiver is not registered; the catch logs that
                // case, and disposed is still set below.
                this.context.unregisterReceiver(this.receiver);
            } catch (Exception ex) {
                Logger.logInfo(this.tag, "FM.FileMgrListener.Dispose: " + ex);
                Logger.logException(ex);
            } finally {
                Logger.logDebug(this.tag, "FileMgrListener.Dispose ends");
            }
            this.disposed = true;
        }
    }

    /**
     * Dispatches on message.getType() rather than the type argument. Each case catches its own
     * exceptions, so a failed cast or helper error sends no reply but leaves the listener working.
     * The method returns Unit.INSTANCE, completing the suspend call without suspending.
     */
    @Override
    public Object onMessageReceived(byte type, BearerMessage message, Continuation<? super Unit> continuation) {
        Logger.logDebug(this.tag, "FileMgrListener.OnBearerMessagReceived() Called ",
            message.getType(), FileMgrMessages.nameOf(message.getType()));
        switch (message.getType()) {
            case 22:
                Logger.logDebug(this.tag, "FM.FileMgrListener.BearerMsgRev COMPRESSION_RESUME");
                try {
                    // Casting to the request class throws ClassCastException if the type byte and
                    // body disagree; the catch below absorbs it.
                    VariantCodec.VariantEnvelope msg = this.fileHelper.compressionResume(this.bearer, (CompressionResumeCodec.Request) message);
                    msg.setLabel(this.fileHelper.lastError);
                    // Reset after copying into the label so the next request does not report this
                    // request's error.
                    this.fileHelper.lastError = "";
                    this.bearer.sendBearerMessage(msg);
                } catch (Exception ex) {
                    Logger.logInfo(this.tag, "FM.FileMgrListener.OnBearerMessagReceived COMPRESSION_RESUME: " + ex);
                    Logger.logException(ex);
                } finally {
                    Logger.logDebug(this.tag, "FileMgrListener.OnBearerMessagReceived COMPRESSION_RESUME ends");
                }
                break;
            case 20:
                Logger.logDebug(this.tag, "FM.FileMgrListener.BearerMsgRev COMPRESSION_ABORT");
                try {
                    VariantCodec.VariantEnvelope msg = this.fileHelper.compressionAbort((CompressionAbortCodec.Request) message);
                    msg.setLabel(this.fileHelper.lastError);
                    this.fileHelper.lastError = "";
                    this.bearer.sendBearerMessage(msg);
                } catch (Exception ex) {
                    Logger.logInfo(this.tag, "FM.FileMgrListener.OnBearerMessagReceived COMPRESSION_ABORT: " + ex);
                    Logger.logException(ex);
                } finally {
                    Logger.logDebug(this.tag, "FileMgrListener.OnBearerMessagReceived COMPRESSION_ABORT ends");
                }
                break;
            case 19:
                Logger.logDebug(this.tag, "FM.FileMgrListener.BearerMsgRev COMPRESSION");
                try {
                    VariantCodec.VariantEnvelope msg = this.fileHelper.compressionRequest(this.bearer, (CompressionCodec.Request) message);
                    msg.setLabel(this.fileHelper.lastError);
                    this.fileHelper.lastError = "";
                    this.bearer.sendBearerMessage(msg);
                } catch (Exception ex2) {
                    Logger.logInfo(this.tag, "FM.FileMgrListener.OnBearerMessagReceived COMPRESSION: " + ex2);
                    Logger.logException(ex2);
                } finally {
                    Logger.logDebug(this.tag, "FileMgrListener.OnBearerMessagReceived COMPRESSION ends");
                }
                break;
            case 24:
                Logger.logDebug(this.tag, "FM.FileMgrListener.BearerMsgRev COMPRESSION_EX");
                try {
                    // Builds a comma-separated path list for the audit text; for entries a, b and
                    // c the loop yields "a,b,c" because the comma is skipped after the last index,
                    // and an empty list yields "[]".
                    FileEntry entry;
                    EventRecord.FileEvent eventType = EventRecord.FileEvent.FileCopyBegin;
                    StringBuffer args1 = new StringBuffer();
                    Vector<FileEntry> filelist1 = ((CompressionExCodec.Request) message).getEntries();
                    int x = 0;
                    while (x < filelist1.size()) {
                        entry = filelist1.get(x);
                        args1.append(entry.getPath());
                        if (x < filelist1.size() - 1) {
                            args1.append(',');
                        }
                        x++;
                    }
                    String to1 = ((CompressionExCodec.Request) message).getPath();
                    String strData1 = "[" + args1.toString() + "] " + this.context.getString(2132017531) + " " + to1 + " ";
                    // The begin event is posted before the helper runs, so it is recorded even if
                    // compression then throws.
                    AuditSessionEvent.FILES_COMPRESS.begin(strData1 + this.context.getString(2132017632), this.bearer.getSessionHandle()).post(this.context);
                    VariantCodec.VariantEnvelope msg = this.fileHelper.compressionExRequest(this.bearer, (CompressionExCodec.Request) message);
                    // The end event is posted here only when the helper reported an error; a null
                    // envelope skips labelling and the end event.
                    if (msg != null) {
                        msg.setLabel(this.fileHelper.lastError);
                        if (this.fileHelper.lastError.length() > 0) {
                            AuditSessionEvent.FILES_COMPRESS.end(strData1 + this.context.getString(2132017612), this.bearer.getSessionHandle()).post(this.context);
                        }
                    }
                    this.fileHelper.lastError = "";
                    this.bearer.sendBearerMessage(msg);
                } catch (Exception ex3) {
                    Logger.logInfo(this.tag, "FM.FileMgrListener.OnBearerMessagReceived COMPRESSION_EX: " + ex3);
                    Logger.logException(ex3);
                } finally {
                    Logger.logDebug(this.tag, "FileMgrListener.OnBearerMessagReceived COMPRESSION_EX ends");
                }
                break;
            case 23:
                Logger.logDebug(this.tag, "FM.FileMgrListener.BearerMsgRev LIST_EX");
                // The alert is sent at most once while listFlag stays false and only when access
                // is already present. The alert type depends on release and mode: Android 11 and
                // later uses 2 when unrestricted and 1 otherwise, older releases use 6 or 5.
                if (this.listFlag.get() && !isStoragePermissionMissing()) {
                    sendAlert(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? AppConfigManager.getRestrictionMode(this.context) == AppConfigManager.unrestrictedMode ? (short) 2 : (short) 1 : AppConfigManager.getRestrictionMode(this.context) == AppConfigManager.unrestrictedMode ? (short) 6 : (short) 5, (byte) 1);
                    this.listFlag.set(false);
                }
                try {
                    // The same message is read as a request body and passed into the reply
                    // envelope so the reply is tied to the request.
                    CountedCodec.CountedBody msg2 = (CountedCodec.CountedBody) message;
                    CountedCodec.CountedEnvelope ack = new CountedCodec.CountedEnvelope((CountedCodec.CountedBody) message);
                    ack.setFlags((byte) ResultCode.Success.getCode());
                    String strData2 = "[" + msg2.getPath() + "] " + this.context.getString(2132017795);
                    // Navigation is audited before listing, so a failed listing still leaves a
                    // navigate event.
                    AuditSessionEvent.FOLDER_NAVIGATE.createEvent(strData2, this.bearer.getSessionHandle()).post(this.context);
                    Vector<FileEntry> filelist2 = this.fileHelper.getList(msg2.getPath());
                    // A null listing leaves the records unset; the reply still goes out with a
                    // Success flag and whatever error text the helper recorded.
                    if (filelist2 != null) {
                        ack.setRecords(filelist2);
                    }
                    ack.setLabel(this.fileHelper.lastError);
                    this.fileHelper.lastError = "";
                    this.bearer.sendBearerMessage(ack);
                } catch (Exception ex5) {
                    Logger.logInfo(this.tag, "FM.FileMgrListener.OnBearerMessagReceived LIST_EX: " + ex5);
                    Logger.logException(ex5);
                } finally {
                    Logger.logDebug(this.tag, "FileMgrListener.OnBearerMessagReceived LIST_EX ends");
                }
                break;
            case 1:
                Logger.logDebug(this.tag, "FM.FileMgrListener.BearerMsgRev GET_SYSTEM_DRIVE");
                // Storage access is requested once per session; afterwards a missing grant is only reported
                if (SettingsCache.getBoolean(this.context, "REQUESTED_FM_PERMS", false)) {
                    if (isStoragePermissionMissing()) {
                        sendAlert(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? AppConfigManager.getRestrictionMode(this.context) == AppConfigManager.unrestrictedMode ? (short) 2 : (short) 1 : AppConfigManager.getRestrictionMode(this.context) == AppConfigManager.unrestrictedMode ? (short) 6 : (short) 5, (byte) 2);
                    }
                } else if (isStoragePermissionMissing()) {
                    // First request in this session: on Android 11 and later, try all-files
                    // access; otherwise request the legacy read and write permissions.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        boolean accessGranted = false;
                        // A grant is attempted only when the connection status reports 200; any
                        // other code goes straight to the alert-and-prompt path.
                        if (ConnectionStatus.query(this.context).code == 200) {
                            accessGranted = requestManagerAccess();
                        }
                        // On denial, the client gets an alert with code 4, the permission screen
                        // is opened (possibly deferred), and listFlag is re-armed so LIST_EX can
                        // report access once it appears.
                        if (!accessGranted) {
                            sendAlert(AppConfigManager.getRestrictionMode(this.context) == AppConfigManager.unrestrictedMode ? (short) 2 : (short) 1, (byte) 4);
                            launchWithPrompt(buildPermsIntent(message), message);
                            this.listFlag.set(true);
                        } else if (isStorageMissing()) {
                            launchWithPrompt(buildPermsIntent(message), message);
                        }
                    } else {
                        boolean legacyGranted = false;
                        if (ConnectionStatus.query(this.context).code == 200) {
                            legacyGranted = requestLegacyPerms();
                        }
                        if (!legacyGranted) {
                            sendAlert(AppConfigManager.getRestrictionMode(this.context) == AppConfigManager.unrestrictedMode ? (short) 6 : (short) 5, (byte) 4);
                            launchWithPrompt(buildPermsIntent(message), message);
                            this.listFlag.set(true);
                        } else if (isStorageMissing()) {
                            launchWithPrompt(buildPermsIntent(message), message);
                        }
                    }
                } else if (isStorageMissing()) {
                    launchWithPrompt(buildPermsIntent(message), message);
                }
                // The drive list is sent on every path, including when the permission launch was
                // deferred.
                replySystemDrive(message);
                break;
            case 2:
                Logger.logDebug(this.tag, "FM.FileMgrListener.BearerMsgRev GET_HOME_PATH");
                try {
                    // The reply wraps the default path from the helper as its token and always
                    // carries a Success flag; failures show only in the label.
                    TokenCodec.TokenEnvelope msg = new TokenCodec.TokenEnvelope((TokenCodec.TokenBody) message);
                    msg.setToken(this.fileHelper.getDefaultPath());
                    msg.setFlags((byte) ResultCode.Success.getCode());
                    msg.setLabel(this.fileHelper.lastError);
                    this.fileHelper.lastError = "";
                    this.bearer.sendBearerMessage(msg);
                } catch (Exception ex6) {
                    Logger.logInfo(this.tag, "FM.FileMgrListener.OnBearerMessagReceived GET_HOME_PATH: " + ex6);
                    Logger.logException(ex6);
                } finally {
                    Logger.logDebug(this.tag, "FileMgrListener.OnBearerMessagReceived GET_HOME_PATH ends");
                }
                break;
            case 3:
                Logger.logDebug(this.tag, "FM.FileMgrListener.BearerMsgRev LIST");
                try {
                    RecordListCodec.RecordBody msg3 = (RecordListCodec.RecordBody) message;
                    RecordListCodec.RecordListEnvelope ack3 = new RecordListCodec.RecordListEnvelope((RecordListCodec.RecordBody) message);
                    ack3.setFlags((byte) ResultCode.Success.getCode());
                    String strData3 = "[" + msg3.getPath() + "] " + this.context.getString(2132017795);
                    AuditSessionEvent.FOLDER_NAVIGATE.createEvent(strData3, this.bearer.getSessionHandle()).post(this.context);
                    Vector<FileEntry> filelist3 = this.fileHelper.getList(msg3.getPath());
                    if (filelist3 != null) {
                        ack3.setRecords(filelist3);
                    }
                    ack3.setLabel(this.fileHelper.lastError);
                    this.fileHelper.lastError = "";
                    this.bearer.sendBearerMessage(ack3);
                } catch (Exception ex7) {
                    Logger.logInfo(this.tag, "FM.FileMgrListener.OnBearerMessagReceived LIST: " + ex7);
                    Logger.logException(ex7);
                } finally {
                    Logger.logDebug(this.tag, "FileMgrListener.OnBearerMessagReceived LIST ends");
                }
                break;
            case 4:
                Logger.logDebug(this.tag, "FM.FileMgrListener.BearerMsgRev CREATE");
                try {
                    TextRecords.TextData msg4 = (TextRecords.TextData) message;
                    String sFileName = msg4.getPath();
                    // File type 2 selects the folder audit event; other values are audited as a
                    // file creation.
                    byte FileType = msg4.getFileType();
                    String strData4 = "[" + sFileName + "] " + this.context.getString(2132017539) + " ";
                    AuditSessionEvent auditType = AuditSessionEvent.FILE_CREATE;
                    if (FileType == 2) {
                        auditType = AuditSessionEvent.FOLDER_CREATE;
                    }
                    auditType.begin(strData4 + this.context.getString(2132017632), this.bearer.getSessionHandle()).post(this.context);
                    // The helper returns the status byte sent back as the reply flag.
                    byte Status = this.fileHelper.create(sFileName, FileType);
                    TextRecords.TextPayload msg5 = new TextRecords.TextPayload((TextRecords.TextData) message);
                    msg5.setFlags(Status);
                    Logger.logWarning(this.tag, "response Status = " + ResultCode.fromCode(Status));
                    msg5.setLabel(this.fileHelper.lastError);
                    // The end event uses one string when the helper recorded error text and a
                    // different one when it did not.
                    if (this.fileHelper.lastError.length() > 0) {
                        auditType.end(strData4 + this.context.getString(2132017612), this.bearer.getSessionHandle()).post(this.context);
                    } else {
                        auditType.end(strData4 + this.context.getString(2132017908), this.bearer.getSessionHandle()).post(this.context);
                    }
                    this.fileHelper.lastError = "";
                    this.bearer.sendBearerMessage(msg5);
                } catch (Exception ex8) {
                    Logger.logInfo(this.tag, "FM.FileMgrListener.OnBearerMessagReceived CREATE: " + ex8);
                    Logger.logException(ex8);
                } finally {
                    Logger.logDebug(this.tag, "FileMgrListener.OnBearerMessagReceived CREATE ends");
                }
                break;
            case 5:
                Logger.logDebug(this.tag, "FM.FileMgrListener.BearerMsgRev DELETE");
                try {
                    NamedRecords.NamedData msg6 = (NamedRecords.NamedData) message;
                    String sFileName2 = msg6.getPath();
                    AuditSessionEvent auditType2 = AuditSessionEvent.FILE_DELETE;
                    String strData5 = "[" + sFileName2 + "] " + this.context.getString(2132017543) + " ";
                    // The type is looked up before deletion because the path no longer exists
                    // afterwards.
                    if (this.fileHelper.getFileType(sFileName2) == 2) {
                        auditType2 = AuditSessionEvent.FOLDER_DELETE;
                    }
                    auditType2.begin(strData5 + this.context.getString(2132017632), this.bearer.getSessionHandle()).post(this.context);
                    // The status byte returned here becomes the reply flag, and lastError chooses
                    // the end-event text below.
                    byte Status2 = this.fileHelper.deleteFile(sFileName2, true);
                    NamedRecords.NamedPayload msg7 = new NamedRecords.NamedPayload(msg6);
                    Logger.logWarning(this.tag, "response Status = " + ResultCode.fromCode(Status2));
                    msg7.setFlags(Status2);
                    msg7.setLabel(this.fileHelper.lastError);
                    if (this.fileHelper.lastError.length() > 0) {
                        auditType2.end(strData5 + this.context.getString(2132017612), this.bearer.getSessionHandle()).post(this.context);
                    } else {
                        auditType2.end(strData5 + this.context.getString(2132017908), this.bearer.getSessionHandle()).post(this.context);
                    }
                    this.fileHelper.lastError = "";
                    this.bearer.sendBearerMessage(msg7);
                } catch (Exception ex9) {
                    Logger.logInfo(this.tag, "FM.FileMgrListener.OnBearerMessagReceived DELETE: " + ex9);
                    Logger.logException(ex9);
                } finally {
                    Logger.logDebug(this.tag, "FileMgrListener.OnBearerMessagReceived DELETE ends");
                }
                break;
            case 6:
                Logger.logDebug(this.tag, "FM.FileMgrListener.BearerMsgRev RENAME");
                try {
                    RenameRecords.RenameData msg8 = (RenameRecords.RenameData) message;
                    String OldName = msg8.getOldName();
                    String NewName = msg8.getNewName();
                    AuditSessionEvent auditType3 = AuditSessionEvent.FILE_RENAME;
                    String strData6 = "[" + OldName + "] " + this.context.getString(2132017837) + " [" + NewName + "] ";
                    // The type is read from the old name before the rename, while that path still
                    // exists.
                    if (this.fileHelper.getFileType(OldName) == 2) {
                        auditType3 = AuditSessionEvent.FOLDER_RENAME;
                    }
                    auditType3.begin(strData6 + this.context.getString(2132017632), this.bearer.getSessionHandle()).post(this.context);
                    // The status byte is sent back as the reply flag; lastError chooses which
                    // end-event string is posted.
                    byte Status3 = this.fileHelper.rename(OldName, NewName);
                    RenameRecords.RenamePayload msg9 = new RenameRecords.RenamePayload(msg8);
                    Logger.logWarning(this.tag, "response Status = " + ResultCode.fromCode(Status3));
                    msg9.setFlags(Status3);
                    msg9.setLabel(this.fileHelper.lastError);
                    if (this.fileHelper.lastError.length() > 0) {
                        auditType3.end(strData6 + this.context.getString(2132017612), this.bearer.getSessionHandle()).post(this.context);
                    } else {
                        auditType3.end(strData6 + this.context.getString(2132017908), this.bearer.getSessionHandle()).post(this.context);
                    }
                    this.fileHelper.lastError = "";
                    this.bearer.sendBearerMessage(msg9);
                } catch (Exception ex10) {
                    Logger.logInfo(this.tag, "FM.FileMgrListener.OnBearerMessagReceived RENAME: " + ex10);
                    Logger.logException(ex10);
                } finally {
                    Logger.logDebug(this.tag, "FileMgrListener.OnBearerMessagReceived RENAME ends");
                }
                break;
            case 7:
                try {
                    AuditSessionEvent auditType4 = AuditSessionEvent.FILE_UPLOAD;
                    String srcName = ((GetRequestCodec.Request) message).getFileName();
                    String strData7 = "[" + srcName + "] " + this.context.getString(2132017982) + " ";
                    // A folder source switches the audit event to the folder variant.
                    if (this.fileHelper.getFileType(srcName) == 2) {
                        auditType4 = AuditSessionEvent.FOLDER_UPLOAD;
                    }
                    auditType4.begin(strData7 + this.context.getString(2132017632), this.bearer.getSessionHandle()).post(this.context);
                    VariantCodec.VariantEnvelope msg10 = this.fileHelper.fileCopyGetRequest((GetRequestCodec.Request) message);
                    if (msg10 != null) {
                        msg10.setLabel(this.fileHelper.lastError);
                    }
                    // On a Success flag, an end event is posted only if the helper recorded an
                    // error; a clean success posts no end event here. Any other flag posts the end
                    // event with the other string.
                    if (msg10.getFlags() == (byte) ResultCode.Success.getCode()) {
                        if (this.fileHelper.lastError.length() > 0) {
                            auditType4.end(strData7 + this.context.getString(2132017612), this.bearer.getSessionHandle()).post(this.context);
                        }
                    } else {
                        auditType4.end(strData7 + this.context.getString(2132017908), this.bearer.getSessionHandle()).post(this.context);
                    }
                    this.fileHelper.lastError = "";
                    this.bearer.sendBearerMessage(msg10);
                } catch (Exception ex11) {
                    Logger.logInfo(this.tag, "FM.FileMgrListener.OnBearerMessagReceived GET_FILE: " + ex11);
                    Logger.logException(ex11);
                } finally {
                    Logger.logDebug(this.tag, "FileMgrListener.OnBearerMessagReceived GET_FILE ends");
                }
                break;
            case 8:
                Logger.logDebug(this.tag, "FM.FileMgrListener.BearerMsgRev PUT_FILE");
                try {
                    AuditSessionEvent auditType5 = AuditSessionEvent.FILE_DOWNLOAD;
                    String srcName2 = ((FilePutCodec.Request) message).getFileName();
                    String strData8 = "[" + srcName2 + "] " + this.context.getString(2132017589) + " ";
                    // The folder variant is chosen from the type the helper reports for the path.
                    if (this.fileHelper.getFileType(srcName2) == 2) {
                        auditType5 = AuditSessionEvent.FOLDER_DOWNLOAD;
                    }
                    auditType5.begin(strData8 + this.context.getString(2132017632), this.bearer.getSessionHandle()).post(this.context);
                    VariantCodec.VariantEnvelope msg11 = this.fileHelper.filePutRequest((FilePutCodec.Request) message);
                    if (msg11 != null) {
                        msg11.setLabel(this.fileHelper.lastError);
                    }
                    // Same end-event rule as GET_FILE: a clean success posts none here, a Success
                    // flag with error text posts the error string, and any other flag posts the
                    // other string.
                    if (msg11.getFlags() == (byte) ResultCode.Success.getCode()) {
                        if (this.fileHelper.lastError.length() > 0) {
                            auditType5.end(strData8 + this.context.getString(2132017612), this.bearer.getSessionHandle()).post(this.context);
                        }
                    } else {
                        auditType5.end(strData8 + this.context.getString(2132017908), this.bearer.getSessionHandle()).post(this.context);
                    }
                    this.fileHelper.lastError = "";
                    this.bearer.sendBearerMessage(msg11);
                } catch (Exception ex12) {
                    Logger.logInfo(this.tag, "FM.FileMgrListener.OnBearerMessagReceived PUT_FILE: " + ex12);
                    Logger.logException(ex12);
                } finally {
                    Logger.logDebug(this.tag, "FileMgrListener.OnBearerMessagReceived PUT_FILE ends");
                }
                break;
            case 9:
                Logger.logDebug(this.tag, "FM.FileMgrListener.BearerMsgRev FILE_SEGMENT");
                try {
                    // The helper builds the whole reply envelope; only the label is added here.
                    VariantCodec.VariantEnvelope msg12 = this.fileHelper.fileSegmentResponse((SegmentCodec.Request) message);
                    msg12.setLabel(this.fileHelper.lastError);
                    this.fileHelper.lastError = "";
                    this.bearer.sendBearerMessage(msg12);
                } catch (Exception ex13) {
                    Logger.logInfo(this.tag, "FM.FileMgrListener.OnBearerMessagReceived FILE_SEGMENT: " + ex13);
                    Logger.logException(ex13);
                } finally {
                    Logger.logDebug(this.tag, "FileMgrListener.OnBearerMessagReceived FILE_SEGMENT ends");
                }
                break;
            case 10:
                Logger.logDebug(this.tag, "FM.FileMgrListener.BearerMsgRev FILE_COPY_ABORT");
                try {
                    // The session handle is passed through to the helper together with the abort
                    // request.
                    VariantCodec.VariantEnvelope msg13 = this.fileHelper.fileCopyAbort((CopyAbortCodec.Request) message, this.bearer.getSessionHandle());
                    msg13.setLabel(this.fileHelper.lastError);
                    this.fileHelper.lastError = "";
                    this.bearer.sendBearerMessage(msg13);
                } catch (Exception ex14) {
                    Logger.logInfo(this.tag, "FM.FileMgrListener.OnBearerMessagReceived FILE_COPY_ABORT: " + ex14);
                    Logger.logException(ex14);
                } finally {
                    Logger.logDebug(this.tag, "FileMgrListener.OnBearerMessagReceived FILE_COPY_ABORT ends");
                }
                break;
            case 11:
                Logger.logDebug(this.tag, "FM.FileMgrListener.BearerMsgRev FILE_COPY_COMMIT");
                try {
                    // As with abort, the helper receives the session handle; here the error text
                    // is cleared only after the send returns.
                    VariantCodec.VariantEnvelope msg14 = this.fileHelper.fileCopyCommit((CopyCommitCodec.Request) message, this.bearer.getSessionHandle());
                    msg14.setLabel(this.fileHelper.lastError);
                    this.bearer.sendBearerMessage(msg14);
                    this.fileHelper.lastError = "";
                } catch (Exception ex15) {
                    Logger.logInfo(this.tag, "FM.FileMgrListener.OnBearerMessagReceived FILE_COPY_COMMIT: " + ex15);
                    Logger.logException(ex15);
                } finally {
                    Logger.logDebug(this.tag, "FileMgrListener.OnBearerMessagReceived FILE_COPY_COMMIT ends");
                }
                break;
            case 12:
                Logger.logDebug(this.tag, "FM.FileMgrListener.BearerMsgRev FILE_COPY_RESUME");
                try {
                    // The bearer is passed to the helper along with the resume request.
                    VariantCodec.VariantEnvelope msg15 = this.fileHelper.fileCopyResume(this.bearer, (CopyResumeCodec.Request) message);
                    msg15.setLabel(this.fileHelper.lastError);
                    this.fileHelper.lastError = "";
                    this.bearer.sendBearerMessage(msg15);
                } catch (Exception ex16) {
                    Logger.logInfo(this.tag, "FM.FileMgrListener.OnBearerMessagReceived FILE_COPY_RESUME: " + ex16);
                    Logger.logException(ex16);
                } finally {
                    Logger.logDebug(this.tag, "FileMgrListener.OnBearerMessagReceived FILE_COPY_RESUME ends");
                }
                break;
            case 14:
                try {
                    AuditSessionEvent auditType6 = AuditSessionEvent.FILE_COPY;
                    String srcName3 = ((LocalCopyCodec.Request) message).getSourceName();
                    String dstName = ((LocalCopyCodec.Request) message).getDestinationName();
                    String strData9 = "[" + srcName3 + "] " + this.context.getString(2132017538) + " [" + dstName + "] ";
                    // Both source and destination go into the audit text, and the begin event
                    // precedes the copy.
                    auditType6.begin(strData9 + this.context.getString(2132017632), this.bearer.getSessionHandle()).post(this.context);
                    VariantCodec.VariantEnvelope msg16 = this.fileHelper.fileLocalCopyRequest(this.bearer, (LocalCopyCodec.Request) message);
                    if (msg16 != null) {
                        msg16.setLabel(this.fileHelper.lastError);
                    }
                    // Same end-event rule as the transfer cases: a clean success posts none here,
                    // and any non-Success flag posts the other string.
                    if (msg16.getFlags() == (byte) ResultCode.Success.getCode()) {
                        if (this.fileHelper.lastError.length() > 0) {
                            auditType6.end(strData9 + this.context.getString(2132017612), this.bearer.getSessionHandle()).post(this.context);
                        }
                    } else {
                        auditType6.end(strData9 + this.context.getString(2132017908), this.bearer.getSessionHandle()).post(this.context);
                    }
                    this.fileHelper.lastError = "";
                    this.bearer.sendBearerMessage(msg16);
                } catch (Exception ex17) {
                    Logger.logInfo(this.tag, "FM.FileMgrListener.OnBearerMessagReceived COPY_LOCAL: " + ex17);
                    Logger.logException(ex17);
                } finally {
                    Logger.logDebug(this.tag, "FileMgrListener.OnBearerMessagReceived COPY_LOCAL ends");
                }
                break;
            case 17:
                // The capability reply is sent before the access check, so the client gets it
                // whether or not access is available.
                String strFC = getFeatureCapability();
                Logger.logDebug("FeatureCapability:", strFC);
                ServiceRecords.ServiceBody objFC = new ServiceRecords.ServiceBody((ServiceRecords.ServiceHeader) message);
                objFC.setData(strFC);
                this.bearer.sendBearerMessage(objFC);
                // When access is present, the client is told at once and listFlag is cleared, so a
                // later LIST_EX does not send the alert again.
                if (!isStoragePermissionMissing()) {
                    sendAlert(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? AppConfigManager.getRestrictionMode(this.context) == AppConfigManager.unrestrictedMode ? (short) 2 : (short) 1 : AppConfigManager.getRestrictionMode(this.context) == AppConfigManager.unrestrictedMode ? (short) 6 : (short) 5, (byte) 1);
                    this.listFlag.set(false);
                    break;
                }
                break;
            default:
                // Unhandled types are logged and get no reply.
                Logger.logDebug(this.tag, "FM.FileMgrListener.BearerMsgRev default:" + ((int) message.getType()));
                break;
        }
        return Unit.INSTANCE;
    }

    /**
     * Bridges the two registered broadcast actions into this listener; actions are compared
     * case-insensitively.
     */
    private class DisconnectReceiver extends BroadcastReceiver {
        private DisconnectReceiver() {
        }

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            Logger.logInfo("On Receive ", intent.getAction());
            if (intent.getAction().equalsIgnoreCase("lannotia.AP_FM_DISCONNECT_BROADCAST")) {
                // A disconnect broadcast sends a disconnect record to the peer but keeps this
                // listener registered.
                FileMgrListener.this.sendDisconnect();
            } else if (intent.getAction().equalsIgnoreCase("lannotia.apkillcleanup")) {
                // The cleanup broadcast tears the listener down through the same path as an
                // explicit dispose.
                FileMgrListener.this.dispose();
            }
        }
    }

    /**
     * Hands the disconnect send to the task pool under the feature task key, so the bearer send
     * runs off the broadcast-receiver thread; a failed send is logged inside the task.
     */
    private void sendDisconnect() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("prop_feature_task_object", new Task() {
            @Override
            public void run() {
                try {
                    BearerMessage msg = new ServiceFactory.ServiceRecord();
                    Logger.logInfo("Disconnect send", msg.toString());
                    FileMgrListener.this.bearer.sendBearerMessage(msg);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        });
        TaskManager.getInstance("").submit(properties);
    }

    /**
     * Returns a fixed capability document declaring version attributes, no authentication, and ZIP
     * and GZIP compression support.
     */
    private String getFeatureCapability() {
        Logger.logDebug("FeatureCapability:", "GetFc");
        return "<feature-capability version=\"2.0\" protocol-version=\"1.0\" auth-required=\"false\"><compression supported=\"true\"><item>ZIP</item><item>GZIP</item></compression> </feature-capability> ";
    }

    /**
     * Builds the intent for the permission activity, with a ResultReceiver in the extras so the
     * activity can report back.
     */
    private Intent buildPermsIntent(BearerMessage message) {
        Intent intent = new Intent(this.context, FilePermsActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the context used to start the activity may
        // not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // A null handler means onReceiveResult runs on whichever thread delivers the result, so
        // the alert send is handed to the task pool.
        ResultReceiver receiver2 = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                // Both keys must be present; a result without them sends no alert.
                if (resultData != null && resultData.containsKey("ALERT_TYPE") && resultData.containsKey("ALERT_CODE")) {
                    TaskManager.getInstance("").submit(new Task() {
                        @Override
                        public void run() {
                            FileMgrListener.this.sendAlert(resultData.getShort("ALERT_TYPE"), resultData.getByte("ALERT_CODE"));
                        }
                    });
                }
            }
        };
        Bundle bundle = new Bundle();
        bundle.putParcelable("RESULT_RECEIVER", receiver2);
        intent.putExtra("BUNDLE", bundle);
        return intent;
    }

    /**
     * Sends an alert with the given type and code; code 1 reports access available and clears
     * listFlag so LIST_EX stops repeating it.
     */
    private void sendAlert(short type, byte code) {
        AlertRecords.AlertData objAlertData = new AlertRecords.AlertData();
        objAlertData.setAlertCode(code);
        objAlertData.setAlertType(type);
        this.bearer.sendBearerMessage(objAlertData);
        if (code == 1) {
            this.listFlag.set(false);
        }
    }

    /**
     * Checks the permission for this process's own pid and uid.
     */
    private boolean hasPermission(String permission) {
        return this.context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the permission activity at once, unless privacy mode is active and the UX policy
     * disallows launches; then the launch and the drive reply wait for settings-cache changes.
     */
    private void launchWithPrompt(Intent intent, BearerMessage message) {
        boolean isPrivacyActive = PrivacySettings.INSTANCE.isPrivacyModeActive(this.context);
        // In privacy mode the permission screen waits until the user intervenes
        if (isPrivacyActive && !UxPolicy.isLaunchAllowed(this.context)) {
            // Raising the intervention key is what the handler later waits to see cleared.
            SettingsCache.putInt("REQUEST_USER_INTERVENTION", 40000);
            if (this.pendingHandler != null) {
                SettingsCache.removeListener(this.pendingHandler, null);
                this.pendingHandler = null;
            }
            // The pending message is kept so that clearing the intervention key sends a drive
            // reply for it.
            this.pendingHandler = new InterventionHandler(intent);
            this.pendingHandler.pendingMessage = message;
            SettingsCache.addListener(this.pendingHandler, this.pendingHandler.keys);
            return;
        }
        this.context.startActivity(intent);
    }

    /**
     * Builds the drive-list reply from the original request with a Success flag and the helper's
     * error text, then clears that text; exceptions are logged and no reply is sent.
     */
    private void replySystemDrive(BearerMessage message) {
        try {
            ListCodec.ListEnvelope msg = new ListCodec.ListEnvelope((ListCodec.ListBody) message);
            msg.setItems(this.fileHelper.getSystemDrives());
            msg.setFlags((byte) ResultCode.Success.getCode());
            msg.setLabel(this.fileHelper.lastError);
            this.fileHelper.lastError = "";
            this.bearer.sendBearerMessage(msg);
        } catch (Exception ex) {
            Logger.logInfo(this.tag, "FM.FileMgrListener.OnBearerMessagReceived GET_SYSTEM_DRIVE: " + ex);
            Logger.logException(ex);
        } finally {
            Logger.logDebug(this.tag, "FileMgrListener.OnBearerMessagReceived GET_SYSTEM_DRIVE ends");
        }
    }

    /**
     * On Android 11 and later, tries to obtain all-files access and returns whether it holds
     * afterwards; on older releases it returns false. The AtomicBoolean serves only as a mutable
     * result holder.
     */
    private boolean requestManagerAccess() {
        AtomicBoolean isGranted = new AtomicBoolean(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // With the app-ops permission, the app enables all-files access for itself before any
            // external grant is requested.
            if (hasPermission("android.permission.UPDATE_APP_OPS_STATS")) {
                AppUtil.getInstance(this.context).enableAllFilesAccess(this.context);
            }
            // If the app is already the storage manager, no grant is requested and the result is
            // true.
            if (!Environment.isExternalStorageManager()) {
                ConnectionStatus.Result status = ConfigManager.INSTANCE.requestPermissionGrant();
                try {
                    // A fixed two-second pause on the calling message thread gives the grant time
                    // to apply before access is checked again.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    Logger.logException(e);
                }
                // finishRequest and the recheck run only when the grant request reported 200; the
                // alert with code 1 goes out only if access actually holds.
                if (status.code == 200) {
                    try {
                        ConfigManager.INSTANCE.finishRequest();
                        isGranted.set(Environment.isExternalStorageManager());
                        if (isGranted.get()) {
                            if (AppConfigManager.getRestrictionMode(this.context) == AppConfigManager.unrestrictedMode) {
                                sendAlert((short) 2, (byte) 1);
                            } else {
                                sendAlert((short) 1, (byte) 1);
                            }
                        }
                    } catch (Exception e2) {
                        Logger.logException(e2);
                    }
                }
            } else {
                isGranted.set(true);
            }
        }
        return isGranted.get();
    }

    /**
     * Below Android 11, requests read and write storage through ConfigManager when either is
     * missing and returns whether both are held afterwards; if both are already granted it returns
     * true without a request.
     */
    private boolean requestLegacyPerms() {
        AtomicBoolean isGranted = new AtomicBoolean(false);
        boolean read = hasPermission("android.permission.READ_EXTERNAL_STORAGE");
        if (!hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") || !read) {
            ConnectionStatus.Result status = ConfigManager.INSTANCE.requestPermissionGrant();
            try {
                // Same fixed two-second wait as requestManagerAccess, blocking the message thread
                // before permissions are rechecked.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Logger.logException(e);
            }
            if (status.code == 200) {
                if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") && hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                    isGranted.set(true);
                }
                // The success alert uses type 6 in unrestricted mode and 5 otherwise, with code 1,
                // which also clears listFlag.
                if (isGranted.get()) {
                    sendAlert(AppConfigManager.getRestrictionMode(this.context) == AppConfigManager.unrestrictedMode ? (short) 6 : (short) 5, (byte) 1);
                }
            }
        } else {
            isGranted.set(true);
        }
        return isGranted.get();
    }

    /**
     * Waits on two cache keys for a deferred permission launch. Whichever event fires first
     * removes the handler, so the other key is no longer observed.
     */
    private class InterventionHandler implements SettingsCache.ChangeListener {
        ArrayList<String> keys = new ArrayList<>();
        /**
         * Set by launchWithPrompt after construction; when it is null, clearing the intervention
         * key sends no drive reply.
         */
        BearerMessage pendingMessage = null;

        InterventionHandler(Intent openIntent) {
            this.intent = openIntent;
            this.keys.add("REQUEST_USER_INTERVENTION");
            this.keys.add("RELAUNCH_FM_PERMS");
        }

        Intent intent = null;

        @Override
        public void onUnset(String key) {
            // Clearing the intervention key sends the deferred drive reply and stops listening;
            // the permission activity is not launched on this path.
            if (key.equalsIgnoreCase("REQUEST_USER_INTERVENTION")) {
                if (this.pendingMessage != null) {
                    FileMgrListener.this.replySystemDrive(this.pendingMessage);
                }
                SettingsCache.removeListener(this, null);
            }
        }

        @Override
        public void onSet(String key) {
            // Setting the relaunch key starts the stored intent once, then clears it so a repeated
            // event cannot launch it again.
            if (key.equalsIgnoreCase("RELAUNCH_FM_PERMS")) {
                if (this.intent != null) {
                    FileMgrListener.this.context.startActivity(this.intent);
                    this.intent = null;
                }
                SettingsCache.removeListener(this, null);
            }
        }
    }
}
