package messages;

import android.content.Context;

import com.lanrilor.rm.agent.R;

/**
 * Localized texts for tool stops, consent toasts and the file-manager status broadcasts.
 */
public enum ToolStoppedReason {
    CLI_STOPPED(R.string.reason_cli_stopped),
    RC_STOPPED(R.string.reason_rc_stopped),
    FM_STOPPED(R.string.reason_fm_stopped),
    APP_CANCELLED(R.string.reason_app_cancelled),
    LAUNCHER_PRIVACY_ACCEPT_TOAST(R.string.reason_privacy_accept_toast),
    LAUNCHER_PRIVACY_ACCEPT_TOAST_NOTIFICATION(R.string.reason_privacy_accept_toast_notification),
    FM_RENAME(R.string.fm_rename),
    FM_SUCCESS(R.string.fm_success),
    FM_NOT_RENAME(R.string.fm_not_rename),
    FM_FAILED(R.string.fm_failed),
    FM_SENDING(R.string.fm_sending),
    FM_FILE(R.string.fm_file),
    FM_ABORTED(R.string.fm_aborted),
    FM_COPY_LOCAL(R.string.fm_copy_local),
    FM_RECEIVING(R.string.fm_receiving),
    FM_COMPLETED(R.string.fm_completed),
    FM_RESUMED(R.string.fm_resumed),
    FM_STARTED(R.string.fm_started),
    FM_NOT_CREATE(R.string.fm_not_create),
    FM_FOLDER(R.string.fm_folder),
    FM_CREATING(R.string.fm_creating),
    FM_NOT_DELETE(R.string.fm_not_delete),
    FM_DELETING(R.string.fm_deleting);

    private final int resId;

    ToolStoppedReason(int resId) {
        this.resId = resId;
    }

    public String getMessage(Context context) {
        return context.getString(resId);
    }
}
