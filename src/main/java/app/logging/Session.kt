/*
 * Carries a stored session record under Gson names and builds the full list of them from the app
 * database.
 */
package app.logging

import android.content.Context
import com.lannotia.core.dao.AssistDatabase
import kotlinx.coroutines.runBlocking
import com.google.gson.annotations.SerializedName

data class Session(@SerializedName("handle") private val sessionId: String = "",
                   @SerializedName("timestamp") private val timestamp: Long = 0,
                   @SerializedName("statusCode") private val statusCode: Int = 0,
                   @SerializedName("description") private val description: String = "")
{
    companion object {
        fun getSessions(context: Context): List<Session>
        {
            val sessions: ArrayList<Session> = ArrayList()
            // runBlocking holds the calling thread until the query finishes; a null list or row
            // makes the !! operators throw NullPointerException.
            runBlocking {
                val db = AssistDatabase.getInstance(context)
                db.getAllSessions()!!.forEach { sessions.add(Session(it!!.sessionHandle, it.sessionStart, it.statusCode, it.message)) }
            }
            return sessions
        }
    }
}
