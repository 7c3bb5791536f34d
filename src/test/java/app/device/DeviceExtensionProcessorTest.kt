package app.device

import android.app.ActivityManager
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.provider.Settings
import app.bearer.BearerMessage
import app.message.IntValue
import app.message.StringParameterValue
import app.message.TextProvider
import app.remotecontrol2.RemoteControlHost
import app.toolstate.ToolState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class DeviceExtensionProcessorTest {

    private val sent = mutableListOf<BearerMessage>()
    private val launched = mutableListOf<Intent>()

    private val host = object : RemoteControlHost {
        override fun getContext(): Context = RuntimeEnvironment.getApplication()
        override fun sendBearerMessage(message: BearerMessage) { sent.add(message) }
        override fun applyEncoding(encoding: Byte) {}
        override fun getToolState(): ToolState = ToolState.OPEN
        override fun notifyUxRequestAppLaunch(intent: Intent, message: String, options: ActivityOptions?) { launched.add(intent) }
        override fun onRemoteControlStateChanged() {}
    }

    private val processor = DeviceExtensionProcessor(host)

    /** A console request as the wire carries it: type, request flag, id 0x0102, body. */
    private fun request(message: BearerMessage, type: Int, vararg body: ByteArray): BearerMessage {
        message.fromBytes(byteArrayOf(type.toByte(), 0, 1, 2) + body.fold(ByteArray(0)) { a, b -> a + b })
        runBlocking { processor.onMessageReceived(type.toByte(), message) }
        return sent.single()
    }

    private fun text(value: String) = StringParameterValue().apply { setValue(value) }.toBytes()

    @Test
    fun launchAppRequestOpensTheSettingsAndAnswersLaunched() {
        val response = request(TextProvider().createBody(), 32, text("Settings"), text("settings"), text(""), IntValue().toBytes())

        assertEquals(Settings.ACTION_SETTINGS, launched.single().action)
        assertArrayEquals(byteArrayOf(32, 1, 1, 2, 1), response.toBytes())
    }

    @Test
    fun browserLinkIsOpenedWithItsQueryAsGiven() {
        val link = "https://maps.example.org/find?q=pump+7&lang=de#top"
        request(TextProvider().createBody(), 32, text("Browser"), text("browser"), text(link), IntValue().toBytes())

        assertEquals(link, launched.single().dataString)
    }

    @Test
    fun processListRequestIsAnsweredWithTheRunningProcessesAndTheirChecksum() {
        val process = ActivityManager.RunningAppProcessInfo("com.example.worker", 4242, null)
        process.uid = 12345
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        shadowOf(host.context.getSystemService(ActivityManager::class.java)).setProcesses(listOf(process))

        val response = ByteBuffer.wrap(request(TextData(), 27, text("PROC_LIST")).toBytes())

        assertEquals(27, response.get().toInt())
        assertEquals(1, response.get().toInt())
        assertEquals(0x0102, response.getShort().toInt())
        val xml = ByteArray(response.getInt()).also { response.get(it) }
        assertEquals(1, response.get().toInt())
        assertArrayEquals(app.net.Checksum.compute(xml), ByteArray(response.getShort().toInt()).also { response.get(it) })
        val text = String(xml)
        assertTrue(text, text.contains("name = \"PROC_LIST\"") && text.contains("<row><cell name=\"com.example.worker\"/><cell name=\"4242\"/><cell name=\"\"/><cell name=\"IMPORTANCE_FOREGROUND\"/><cell name=\"12345\"/><cell name=\"true\"/>"))
    }

    @Test
    fun killOfAListedProcessThatIsGoneAfterwardsIsASuccess() {
        val activityManager = shadowOf(host.context.getSystemService(ActivityManager::class.java))
        activityManager.setProcesses(listOf(ActivityManager.RunningAppProcessInfo("com.example.worker", 4242, null)))
        request(TextData(), 27, text("PROC_LIST"))

        activityManager.setProcesses(emptyList())
        assertEquals(ResultCode.Success.code, processor.killProcess(host.context, "com.example.worker", 4242))
    }

    @Test
    fun wifiStateItemNamesTheStateOfEnabledWifi() {
        @Suppress("DEPRECATION")
        host.context.getSystemService(WifiManager::class.java)!!.isWifiEnabled = true

        assertEquals("WIFI_STATE_ENABLED", DeviceInfoCollector.wifiInfo(host.context).first { it.id == 1701 }.value)
    }
}
