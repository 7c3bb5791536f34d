package s1

import android.content.Context
import com.lannotia.core.dao.AssistDatabase
import kotlinx.coroutines.runBlocking

/**
 * Loads the session history (the device's session logs) for the older logs page: each listener
 * gets the list when it is added.
 */
class LogManager private constructor(private val context: Context) {

    interface LogListener {
        fun onLogsLoaded(list: java.util.ArrayList<*>)
        fun onLogError(logFailure: LogFailure)
    }

    private val listeners = mutableListOf<LogListener>()

    fun addListener(listener: LogListener) {
        synchronized(listeners) { listeners.add(listener) }
        try {
            listener.onLogsLoaded(ArrayList(runBlocking { AssistDatabase.getInstance(context).getAllSessions() }))
        } catch (e: Exception) {
            listener.onLogError(LogFailure(e))
        }
    }

    fun removeListener(listener: LogListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    companion object {
        private var instance: LogManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): LogManager =
            instance ?: LogManager(context.applicationContext).also { instance = it }
    }
}
