package com.lannotia.views.v2.fragments

import android.net.ConnectivityManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonParser
import com.lannotia.core.dao.AssistDatabase
import com.lanrilor.rm.agent.R
import app.session2.SessionPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.ZipFile
import com.lannotia.services.forgetInstances

@RunWith(RobolectricTestRunner::class)
class TroubleshootLogsZipTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun forgetSingletons() {
        forgetInstances(AssistDatabase::class.java, SessionPreferences::class.java)
    }

    private fun pressCollect(): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, TroubleshootFragment()).commitNow()
        activity.requireViewById<android.view.View>(R.id.troubleshoot_collect_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun collectOnADeviceThatNeverRanASessionSaysThereAreNoLogs() {
        val screen = pressCollect().window.decorView
        assertEquals("No Logs files available", ShadowToast.getTextOfLatestToast())
        // the retention that LogcatRecorder.purgeOldLogs applies
        val texts = ArrayList<android.view.View>().also { screen.findViewsWithText(it, "kept for 7 days", android.view.View.FIND_VIEWS_WITH_TEXT) }
        assertEquals(1, texts.size)
    }

    @Test
    fun collectButtonZipsTheLogsWithTheTroubleshootingReport() {
        // what LogcatRecorder.startLogging leaves behind
        File(context.filesDir, "assist-logs").apply { mkdirs() }.resolve("logs-1.txt").writeText("a logcat line")
        pressCollect()

        val zip = File(context.getExternalFilesDir(null), "assist-logs.zip")
        assertEquals("Logs collected at " + zip.absolutePath, ShadowToast.getTextOfLatestToast())
        ZipFile(zip).use { z ->
            assertEquals("a logcat line", z.getInputStream(z.getEntry("logs-1.txt")).reader().readText())
            val report = JsonParser.parseString(z.getInputStream(z.getEntry("troubleshooting.json")).reader().readText()).asJsonObject
            assertTrue(report.keySet().containsAll(listOf("device", "android", "network", "pushNotification", "enrollment")))
            val android = report.getAsJsonObject("android")
            assertEquals(context.packageName, android.get("packageName").asString)
            // config_hub_mode is 1 (restricted), so this is no unattended package
            assertEquals(false, android.get("isUnattendedPackage").asBoolean)
        }
        // the report's network section asks for no network once it is written
        assertTrue(shadowOf(context.getSystemService(ConnectivityManager::class.java)).networkCallbacks.isEmpty())
    }
}
