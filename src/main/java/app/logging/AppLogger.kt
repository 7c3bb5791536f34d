/*
 * Formats messages with the process id and the calling class, method and line, and writes them to
 * Android's log under one tag, at the fixed priority of each shared instance. Output below INFO is
 * gated by a process-wide flag. enable sets that flag from its argument or a stored preference,
 * keeps it in step with later preference changes and starts the logcat recorder; disable clears
 * the flag and stops the recorder.
 */
package app.logging

import android.content.Context
import android.content.SharedPreferences
import android.os.Process
import android.util.Log
import app.session2.SessionPreferences
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.future.future
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.concurrent.atomic.AtomicBoolean

class AppLogger private constructor(private val level: Int)
{
    fun log(vararg msgs: Any?)
    {
        // VERBOSE and DEBUG instances stay silent unless debug output is enabled; INFO and above
        // always write.
        if (!debugEnabled.get() && level < Log.INFO)
            return

        val sb = StringBuilder()
        // Frame 0 is log itself and frame 1 its direct caller, so index 2 names the caller one
        // level further up; when called through logException, that is logException's caller.
        val ste = Exception().stackTrace[2]
        val methodName = ste.methodName
        val className = ste.className
        val simpleClassName = className.substring(className.lastIndexOf('.') + 1)
        val lineNumber = ste.lineNumber

        sb.append(Process.myPid()).append(":")
            .append(simpleClassName).append("/").append(methodName).append(":")
            .append(lineNumber).append(" - ")

        for (msg in msgs)
        {
            if (null == msg)
            {
                sb.append(NULL)
            }
            else
                sb.append(msg)
            sb.append(" ")
        }

        // Any level not matched here, such as VERBOSE, falls through to Log.v.
        when (level)
        {
            Log.DEBUG ->
                {
                    Log.d(TAG, sb.toString())
                }

            Log.INFO ->
                {
                    Log.i(TAG, sb.toString())
                }
            Log.WARN ->
                {
                    Log.w(TAG, sb.toString())
                }

            Log.ERROR ->
                {
                    Log.e(TAG, sb.toString())
                }

            Log.ASSERT -> {
                Log.wtf(TAG, sb.toString())
            }

            else ->
                {
                    Log.v(TAG, sb.toString())
                }
        }
    }

    companion object {
        private const val NULL = "NULL"
        private const val TAG = "RemoteSupport"

        @JvmField
        val debugLogger: AppLogger = AppLogger(Log.DEBUG)
        @JvmField
        val infoLogger: AppLogger = AppLogger(Log.INFO)
        @JvmField
        val warnLogger: AppLogger = AppLogger(Log.WARN)
        @JvmField
        val errorLogger: AppLogger = AppLogger(Log.ERROR)
        @JvmField
        val wtfLogger: AppLogger = AppLogger(Log.ASSERT)

        private val debugEnabled = AtomicBoolean(false)

        @JvmStatic
        fun disable()
        {
            debugEnabled.set(false)
            LogcatRecorder.stopLogging()
        }

        @JvmStatic
        fun enable(context: Context, logcat: Boolean)
        {
            debugEnabled.set(logcat || (SessionPreferences.getInstance(context).isDebugEnabled))
            // startLogging suspends until the logcat process exits, so it runs in a GlobalScope
            // future instead of blocking enable.
            GlobalScope.future {
                LogcatRecorder.startLogging(context, ProcessBuilder())
            }
            SessionPreferences
                .getInstance(context).registerListener(
                ) { sharedPreferences: SharedPreferences, key: String? ->
                    onPreferenceChanged(
                        sharedPreferences,
                        key
                    )
                }
        }

        private fun onPreferenceChanged(sharedPreferences: SharedPreferences, key: String?)
        {
            if (null != key)
            {
                // The key is matched without regard to case, but the value is always read under
                // the exact lowercase key, defaulting to false.
                if (key.equals("app.debug.enabled", ignoreCase = true))
                {
                    debugEnabled.set(
                        sharedPreferences.getBoolean(
                            "app.debug.enabled",
                            false
                        )
                    )
                }
            }
        }

        @JvmStatic
        fun logException(e: Throwable)
        {
            try
            {
                val os = ByteArrayOutputStream()
                // The autoflushing stream collects the whole trace, including causes, in memory
                // before it is logged as one debug message, so traces are dropped while debug
                // output is off.
                e.printStackTrace(PrintStream(os, true))

                debugLogger.log(os.toString())
            }
            catch (ex: Exception)
            {
                errorLogger.log(
                    "Failed to write the stack trace ",
                    e.message
                )
            }
        }
    }
}
