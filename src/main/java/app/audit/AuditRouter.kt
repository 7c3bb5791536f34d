package app.audit

import eventlog.EventRecord

/**
 * Hands each audit action of one tool to its callback, which sends it to the console. The console
 * learns from getEnabledTools which tools report audit actions.
 */
class AuditRouter(private val toolId: Short, private val callback: AuditCallback) {

    interface AuditCallback {
        fun onAudit(toolId: Short, eventRecord: EventRecord)
    }

    fun route(event: EventRecord) {
        callback.onAudit(toolId, event)
    }

    companion object {
        /** The module ids whose actions AuditSessionEventRecord maps: remote control, file manager, command line. */
        @JvmStatic
        fun getEnabledTools(): String = "-32767,-32762,-32761"
    }
}
