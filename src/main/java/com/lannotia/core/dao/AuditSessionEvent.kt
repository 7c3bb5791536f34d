package com.lannotia.core.dao

import app.errors.ModuleNames
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Kinds of session audit events, each tied to the module (tool id) it belongs to. Stored JSON
 * refers to them by ordinal, so new kinds go at the end.
 */
enum class AuditSessionEvent(val code: Short) {
    NONE(-32768),
    SESSION(-32768),
    STREAMING_STATE(-32767),
    REMOTE_CAPTURE(-32767),
    REMOTE_RECORD(-32767),
    FOLDER_COPY(-32762),
    ENROLLMENT(-32768),
    SESSION_HANDLE(-32768),
    SESSION_PARTICIPATION(-32768),
    PIN_AUTH(-32768),
    TOOL_AUTH(-32768),
    FILE_COPY(-32762),
    FILE_DELETE(-32762),
    FILE_RENAME(-32762),
    FILE_CREATE(-32762),
    FILE_DOWNLOAD(-32762),
    FILE_UPLOAD(-32762),
    FOLDER_DELETE(-32762),
    FOLDER_RENAME(-32762),
    FOLDER_CREATE(-32762),
    FOLDER_DOWNLOAD(-32762),
    FOLDER_UPLOAD(-32762),
    FOLDER_NAVIGATE(-32762),
    FILES_COMPRESS(-32762),
    COMMAND_EXEC(-32761);

    val wireId: Short get() = ordinal.toShort()
    val label: String get() = ModuleNames.getDisplayName(code)

    fun toJson(): String = gson().toJson(this)

    private fun createEvent(phase: EventPhase, desc: String, sessionHandle: String) =
        AuditSessionEventRecord(System.currentTimeMillis(), this, phase, desc, sessionHandle)

    fun createEvent(desc: String, sessionHandle: String) = createEvent(EventPhase.NONE, desc, sessionHandle)

    fun begin(desc: String, sessionHandle: String) = createEvent(EventPhase.BEGIN, desc, sessionHandle)

    fun end(desc: String, sessionHandle: String) = createEvent(EventPhase.END, desc, sessionHandle)

    companion object {
        fun gson(): Gson = GsonBuilder().registerTypeAdapter(AuditSessionEvent::class.java, ModuleKindAdapter()).create()
    }
}
