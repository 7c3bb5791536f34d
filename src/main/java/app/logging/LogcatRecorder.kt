/*
 * Runs logcat as a child process that writes the device log into timestamped files under an
 * app-private directory, and packs that directory into a zip in the external files directory for
 * collection. startLogging holds the process in a shared field until it exits, and stopLogging
 * ends it through that same field. purgeOldLogs deletes log files older than seven days and an
 * archive older than three. createLogsZip first writes a troubleshooting JSON into the log
 * directory so that it is included in the archive.
 */
package app.logging

import android.content.Context
import android.os.Build
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import java.io.BufferedOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal object LogcatRecorder
{
    private var process: Process? = null

    suspend fun startLogging(context: Context, pb: ProcessBuilder)
    {
        // Only one recorder is kept: a call made while a process is still held just logs a
        // message.
        if(process == null)
        {
            withContext(Dispatchers.IO)
            {
                val logDir = File(context.filesDir, "assist-logs")
                if(!logDir.exists())
                {
                    logDir.mkdirs()
                }

                val myDateObj = Date()
                val fileNameFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH)
                val logFile = File(logDir, "logs-" + fileNameFormat.format(myDateObj) + ".txt")
                // logcat writes to the file and rotates it after 2048 kilobytes.
                val command = listOf("logcat", "-r", "2048", "-f", logFile.absolutePath)
                pb.command(command);
                process = pb.start()
                process?.apply {
                    // The error stream is drained on its own thread while this coroutine blocks in
                    // waitFor; the field is cleared only after logcat exits, for example when
                    // stopLogging destroys it.
                    Thread{
                        logErrorStream(this)
                    }.start()
                    val exitValue = waitFor()
                    Log.d("Test", "Logging process exit value: $exitValue")
                    process = null
                } ?: Log.d("LoggingProcess", "Not Started")
            }
        }
        else
        {
            Log.d("LoggingProcess", "Already logging into the file")
        }
    }

    /**
     * This function will read the error stream from process and log into
     * Android logs. For debugging Logcat Command's errors.
     */
    private fun logErrorStream(process: Process) {
        val errorStream = process.errorStream
        val reader = errorStream.bufferedReader()
        // readText returns only at end of stream, so this logs once, after the process closes its
        // error output.
        Log.d("LoggingProcess", "Error: ${reader.use { it.readText() }}")
    }

    fun stopLogging()
    {
        process?.apply {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // destroyForcibly exists only from API 26; older releases fall back to destroy.
                this.destroyForcibly() }
            else{ this.destroy() }
        }
    }

    fun purgeOldLogs(context: Context)
    {
        // Setting it to 7 days
        val fileLivePeriod = 604800000L
        val logDir = File(context.filesDir, "assist-logs")
        // Clean up old log directory
        if(logDir.exists()) {

            val children = logDir.listFiles()
            children?.forEach { file ->
                //Files older than 7 days will be deleted
                if (file != null && file.lastModified() + fileLivePeriod < System.currentTimeMillis()) {
                    // Example: a file last modified eight days ago has lastModified plus 604800000
                    // ms (7 × 24 × 3600 × 1000) below the current time, so it is removed;
                    // subdirectories go with all their contents.
                    val purged = if (file.isDirectory) {
                        file.deleteRecursively()
                    } else {
                        file.delete()
                    }
                    Log.d("LoggingProcess", "$file is purged? = " + purged)
                }
            }
        }

        // Delete the collected log zip file.
        val logsZipFile = File(context.getExternalFilesDir(null), "assist-logs.zip")
        if(logsZipFile.exists())
        {
            // Files collected over 3 days ago will be deleted
            val fileExpTime = 259200000L
            // 259200000 ms is 3 × 24 × 3600 × 1000, so an archive made two days ago survives.
            if(logsZipFile.lastModified() + fileExpTime < System.currentTimeMillis()){
                Log.d("LoggingProcess", "Collected logs zip file is purged?: " + logsZipFile.delete())
            }
        }
    }

    fun createLogsZip(context: Context): String
    {
        val logDir = File(context.filesDir, "assist-logs")
        val zipFile = File(context.getExternalFilesDir(null), "assist-logs.zip")

        if(zipFile.exists())
        {
            if(zipFile.delete())
            {
                Log.d("LoggingProcess", "Existing logs zip file is deleted")
            }
        }

        // When the log directory is missing, no archive is written and the empty string is
        // returned.
        if(logDir.exists())
        {
            writeTroubleshootingLog(context)
            ZipOutputStream(BufferedOutputStream(zipFile.outputStream())).use {
                out ->
                logDir.walk().forEach{ file ->
                    // Essential to trim the first part of the file path to be relative in the zip
                    val zipFileName = file.absolutePath.removePrefix(logDir.absolutePath).removePrefix("/")
                    // Example: logDir/logs-a.txt becomes the entry "logs-a.txt"; directories get a
                    // trailing slash so readers treat them as folders, and only files have content
                    // copied.
                    val entry = ZipEntry( "$zipFileName${(if (file.isDirectory) "/" else "" )}")
                    out.putNextEntry(entry)
                    if (file.isFile)
                    {
                        file.inputStream().use{
                            input -> input.copyTo(out)
                        }
                    }
                }
            }

            return zipFile.absolutePath
        }
        return ""
    }

    private fun writeTroubleshootingLog(context: Context)
    {
        val logDir = File(context.filesDir, "assist-logs")
        val session = DeviceReport(context)
        val log = File(logDir, "troubleshooting.json")
        // A device hides the framework's private fields (e.g. NetworkCallback's request) from
        // reflection; the JVM host shows them, so they are skipped here too.
        val skipFramework = object : ExclusionStrategy {
            // Skips every field declared in a class under the android. package, whatever object
            // holds it.
            override fun shouldSkipField(f: FieldAttributes) = f.declaringClass.name.startsWith("android.")
            override fun shouldSkipClass(clazz: Class<*>) = false
        }
        log.writeText(GsonBuilder().setPrettyPrinting().setExclusionStrategies(skipFramework).create().toJson(session))
        // release runs only after the JSON is written, so the report is serialized in its
        // pre-release state.
        session.release()
    }
}
