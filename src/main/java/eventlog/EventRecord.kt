package eventlog

/**
 * One audit-log action as the console receives it (serialized with Gson into the AUDIT_JSON
 * param). The nested enums are the actions of each category; createEvent pairs one with its text.
 */
class EventRecord(val category: String, val action: String, val description: String) {

    override fun toString() = "$category.$action: $description"

    enum class SessionEvent {
        Enrollment, SessionHandle, SessionParticipation;

        fun createEvent(desc: String) = EventRecord("Session", name, desc)
    }

    enum class AuthEvent {
        PinAuthBegin, PinAuthEnd, RCAuthBegin, RCAuthEnd, FMAuthBegin, FMAuthEnd, CLAuthBegin, CLAuthEnd;

        fun createEvent(desc: String) = EventRecord("Auth", name, desc)
    }

    enum class FileEvent {
        FileCopyBegin, FileCopyEnd, FileDeleteBegin, FileDeleteEnd, FileRenameBegin, FileRenameEnd,
        FileCreateBegin, FileCreateEnd, FileDownloadBegin, FileDownloadEnd, FileUploadBegin, FileUploadEnd,
        FolderDeleteBegin, FolderDeleteEnd, FolderRenameBegin, FolderRenameEnd, FolderCreateBegin, FolderCreateEnd,
        FolderDownloadBegin, FolderDownloadEnd, FolderUploadBegin, FolderUploadEnd, FolderNavigated,
        FilesCompressBegin, FilesCompressEnd;

        fun createEvent(desc: String) = EventRecord("File", name, desc)
    }

    enum class CommandEvent {
        CommandExecBegin, CommandExecEnd;

        fun createEvent(desc: String) = EventRecord("Command", name, desc)
    }
}
