package app.logging

import android.content.Context
import com.lannotia.core.dao.AssistDatabase
import kotlinx.coroutines.runBlocking
import r4.c_2

data class Session(@c_2("handle") private val sessionId: String = "",
                   @c_2("timestamp") private val timestamp: Long = 0,
                   @c_2("statusCode") private val statusCode: Int = 0,
                   @c_2("description") private val description: String = "")
{
    companion object {
        fun getSessions(context: Context): List<Session>
        {
            val sessions: ArrayList<Session> = ArrayList()
            // runBlocking holds the calling thread until the database read finishes, so this must
            // not be called on the main thread.
            runBlocking {
                val db = AssistDatabase.getInstance(context)
                // Each stored row becomes one Session; sessionHandle is serialized under "handle".
                db.getAllSessions().forEach { sessions.add(Session(it.sessionHandle, it.sessionStart, it.statusCode, it.message)) }
            }
            return sessions
        }
    }
}
