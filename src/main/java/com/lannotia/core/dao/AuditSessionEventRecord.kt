/*
 * Holds one audit event of an assist session and turns it into the forms other code needs: a
 * display string, an icon resource, an eventlog EventRecord, a formatted time and a database row.
 * getAuditAction maps the event kind and phase to a concrete EventRecord, or to null for kinds
 * with none. post converts the record with AuditSessionEventData.fromRecord and saves it on the IO
 * dispatcher without waiting. Equality and hashing use only the five constructor values.
 */
package com.lannotia.core.dao

import android.content.Context
import eventlog.EventRecord
import eventlog.EventRecord.AuthEvent
import eventlog.EventRecord.CommandEvent
import eventlog.EventRecord.FileEvent
import eventlog.EventRecord.SessionEvent
import java.sql.Date
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Properties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.agent4.CoroutineContexts
import com.lanrilor.rm.agent.R

/**
 * A single audit event of an assist session, stored through [post].
 */
class AuditSessionEventRecord(
    val timestamp: Long,
    val event: AuditSessionEvent,
    val type: EventPhase,
    val desc: String,
    val sessionHandle: String
) {

    /**
     * Event name, a space, then the phase name unless the phase is NONE, always ending in a space:
     * FILE_COPY with BEGIN gives "FILE_COPY BEGIN ", and with NONE gives "FILE_COPY  " with two
     * spaces.
     */
    fun describe() = "${event.name} ${if(type == EventPhase.NONE) "" else type.name} "

    fun getDescription(): String {
        return desc
    }

    /**
     * Returns null for kinds with no EventRecord. For two-phase kinds, only BEGIN picks the Begin
     * variant; any other phase, NONE included, picks the End variant. The when has no else branch,
     * so every new AuditSessionEvent value needs a branch here.
     */
    fun getAuditAction(): EventRecord? {
        return when (event) {
            AuditSessionEvent.NONE, AuditSessionEvent.SESSION, AuditSessionEvent.STREAMING_STATE, AuditSessionEvent.REMOTE_CAPTURE, AuditSessionEvent.REMOTE_RECORD, AuditSessionEvent.FOLDER_COPY -> null
            AuditSessionEvent.ENROLLMENT -> SessionEvent.Enrollment.createEvent(desc)
            AuditSessionEvent.SESSION_HANDLE -> SessionEvent.SessionHandle.createEvent(desc)
            AuditSessionEvent.SESSION_PARTICIPATION -> SessionEvent.SessionParticipation.createEvent(desc)
            AuditSessionEvent.PIN_AUTH ->
                if (type == EventPhase.BEGIN) AuthEvent.PinAuthBegin.createEvent(desc) else AuthEvent.PinAuthEnd.createEvent(desc)
            AuditSessionEvent.TOOL_AUTH -> {
                // Tool ids: -32767 remote control, -32762 file manager, -32761 CL
                val eventType = event.code.toInt()
                if (type == EventPhase.BEGIN) {
                    when (eventType) {
                        -32767 -> AuthEvent.RCAuthBegin.createEvent(desc)
                        -32762 -> AuthEvent.FMAuthBegin.createEvent(desc)
                        -32761 -> AuthEvent.CLAuthBegin.createEvent(desc)
                        else -> null
                    }
                } else {
                    when (eventType) {
                        -32767 -> AuthEvent.RCAuthEnd.createEvent(desc)
                        -32762 -> AuthEvent.FMAuthEnd.createEvent(desc)
                        -32761 -> AuthEvent.CLAuthEnd.createEvent(desc)
                        else -> null
                    }
                }
            }
            AuditSessionEvent.FILE_COPY ->
                if (type == EventPhase.BEGIN) FileEvent.FileCopyBegin.createEvent(desc) else FileEvent.FileCopyEnd.createEvent(desc)
            AuditSessionEvent.FILE_DELETE ->
                if (type == EventPhase.BEGIN) FileEvent.FileDeleteBegin.createEvent(desc) else FileEvent.FileDeleteEnd.createEvent(desc)
            AuditSessionEvent.FILE_RENAME ->
                if (type == EventPhase.BEGIN) FileEvent.FileRenameBegin.createEvent(desc) else FileEvent.FileRenameEnd.createEvent(desc)
            AuditSessionEvent.FILE_CREATE ->
                if (type == EventPhase.BEGIN) FileEvent.FileCreateBegin.createEvent(desc) else FileEvent.FileCreateEnd.createEvent(desc)
            AuditSessionEvent.FILE_DOWNLOAD ->
                if (type == EventPhase.BEGIN) FileEvent.FileDownloadBegin.createEvent(desc) else FileEvent.FileDownloadEnd.createEvent(desc)
            AuditSessionEvent.FILE_UPLOAD ->
                if (type == EventPhase.BEGIN) FileEvent.FileUploadBegin.createEvent(desc) else FileEvent.FileUploadEnd.createEvent(desc)
            AuditSessionEvent.FOLDER_DELETE ->
                if (type == EventPhase.BEGIN) FileEvent.FolderDeleteBegin.createEvent(desc) else FileEvent.FolderDeleteEnd.createEvent(desc)
            AuditSessionEvent.FOLDER_RENAME ->
                if (type == EventPhase.BEGIN) FileEvent.FolderRenameBegin.createEvent(desc) else FileEvent.FolderRenameEnd.createEvent(desc)
            AuditSessionEvent.FOLDER_CREATE ->
                if (type == EventPhase.BEGIN) FileEvent.FolderCreateBegin.createEvent(desc) else FileEvent.FolderCreateEnd.createEvent(desc)
            AuditSessionEvent.FOLDER_DOWNLOAD ->
                if (type == EventPhase.BEGIN) FileEvent.FolderDownloadBegin.createEvent(desc) else FileEvent.FolderDownloadEnd.createEvent(desc)
            AuditSessionEvent.FOLDER_UPLOAD ->
                if (type == EventPhase.BEGIN) FileEvent.FolderUploadBegin.createEvent(desc) else FileEvent.FolderUploadEnd.createEvent(desc)
            // Navigation has a single EventRecord, so the phase is ignored, as for the three
            // session kinds above.
            AuditSessionEvent.FOLDER_NAVIGATE -> FileEvent.FolderNavigated.createEvent(desc)
            AuditSessionEvent.FILES_COMPRESS ->
                if (type == EventPhase.BEGIN) FileEvent.FilesCompressBegin.createEvent(desc) else FileEvent.FilesCompressEnd.createEvent(desc)
            AuditSessionEvent.COMMAND_EXEC ->
                if (type == EventPhase.BEGIN) CommandEvent.CommandExecBegin.createEvent(desc) else CommandEvent.CommandExecEnd.createEvent(desc)
        }
    }

    fun getFormattedTimestamp(): String {
        // Uses the device's default time zone; SS prints milliseconds with at least two digits and
        // ZZZZZ an offset such as +0000. A new formatter is built on each call, so no
        // SimpleDateFormat is shared between threads.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS ZZZZZ", Locale.ENGLISH)

        return df.format(Date(timestamp))
    }

    /**
     * Not part of equals, hashCode or toString, so two records that differ only here compare
     * equal.
     */
    var properties = Properties()

    fun getIconResId(): Int {
        // Same code ids as TOOL_AUTH above; any other code falls back to the laptop icon.
        return when (this.event.code.toInt()) {
            -32767 -> R.drawable.remote_control
            -32762 -> R.drawable.files
            -32761 -> R.drawable.perms
            else -> R.drawable.laptop
        }
    }

    fun post(context: Context) {
        // Starts a new scope tied to no lifecycle, so the call returns at once, the save may
        // finish after the caller is gone, and a failure is not reported back to the caller.
        CoroutineScope(Dispatchers.IO).launch(CoroutineContexts.named("Saving Audit Session Data")) {
            AssistDatabase.getInstance(context).saveSession(
                AuditSessionEventData.Companion.fromRecord(this@AuditSessionEventRecord)
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other === this -> true
            other !is AuditSessionEventRecord -> false
            other.timestamp != this.timestamp -> false
            other.event != this.event -> false
            other.type != this.type -> false
            other.desc != this.desc -> false
            other.sessionHandle != this.sessionHandle -> false
            else -> true
        }
    }

    /**
     * Combines the same five values as equals with the usual 31 multiplier, so equal records hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = timestamp.hashCode()
        result = 31 * result + event.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + desc.hashCode()
        result = 31 * result + sessionHandle.hashCode()
        return result
    }

    override fun toString(): String {
        // Joins name and phase with an underscore, for example "<timestamp>: <wireId>
        // FILE_DELETE_END <desc>".
        return "$timestamp: ${event.wireId} ${event.name}_${type.name} $desc"
    }
}
