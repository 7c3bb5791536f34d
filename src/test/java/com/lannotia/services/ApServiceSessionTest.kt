package com.lannotia.services

import android.content.Context
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import app.protocol.SignalCode
import app.session.ParticipantStateHolder
import app.toolstate.ToolState
import com.lannotia.core.dao.AssistDatabase
import console.ConsoleStandIn
import java.util.concurrent.Executors
import app.audit.store.SessionData
import kotlinx.coroutines.runBlocking
import app.protocol.Packet
import app.message.ByteArrayValue
import app.message.MessageParamList
import app.wire.ResultCode
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.security.MessageDigest
import codec.ChannelCodec
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowSettings
import messages.ToolStoppedReason
import android.app.Activity
import android.content.ComponentName
import android.view.View
import androidx.databinding.DataBindingUtil
import app.binding.SettingsBinding
import app.message.DataType
import app.message.StringParameterValue
import app.protocol.Param
import com.lannotia.views.v2.PinAuthActivity
import com.lannotia.views.v2.PrivacyActivity
import app.auth.PrivacySettings
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import com.lanrilor.rm.agent.R

/** The session engine end to end: ApService, started as startSession starts it, against the console stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApServiceSessionTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val console = ConsoleStandIn()

    @Before
    fun device() = prepareSessionDevice(app)

    @After
    fun close() = console.close()

    /** Room refuses the main thread. */
    private fun stored(handle: String, id: String) =
        Executors.newSingleThreadExecutor().submit<Boolean> { AssistDatabase.getInstance(app).getChatMessage(handle, id) != null }.get()

    @Test
    fun consoleOpensChatsAndEndsSession() {
        val handle = console.handle("s1")
        val (controller, binder) = startSession(app, handle)
        answerNetwork(app)

        waitFor("OPEN") { binder.sessionLiveData.value?.sessionState == ToolState.OPEN }
        assertEquals(handle, binder.sessionLiveData.value!!.sessionHandle)
        assertTrue(ApService.isRunning())
        // The service created the channels that its notifications are posted on.
        assertEquals(mapOf("assist.service.channel" to NotificationManager.IMPORTANCE_DEFAULT, "assist.chat.channel" to NotificationManager.IMPORTANCE_HIGH,
            "assist.ux.launch.channel" to NotificationManager.IMPORTANCE_HIGH),
            app.getSystemService(NotificationManager::class.java)!!.notificationChannels.associate { it.id to it.importance })
        assertEquals("assist.service.channel", shadowOf(controller.get()).lastForegroundNotification.channelId)

        console.sendParticipants(0, "Device", 7, "Console agent")
        waitFor("participants") {
            ParticipantStateHolder.getParticipants().value?.participants?.any { it.id == 7 && it.name == "Console agent" } == true
        }

        val id = console.sendChat(7, "hello")
        waitFor("chat stored") { stored(handle, id) }
        waitFor("chat notification") {
            shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
                .any { it.channelId == "assist.chat.channel" }
        }

        console.sendDisconnect()
        waitFor("session end") { !ApService.isRunning() && shadowOf(controller.get()).isStoppedBySelf }
    }

    private var fileRequestId = 0

    /** Sends a request to the file-manager tool in a BoS signal; returns the tool's reply past its header and flags. */
    private fun fileRequest(type: Int, body: DataOutputStream.() -> Unit): DataInputStream {
        val id = ++fileRequestId
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).apply { writeByte(type); writeByte(0); writeShort(id); body() }
        console.sendBos(-32762, bytes.toByteArray())
        while (true) {
            val reply = (console.next(SignalCode.BoS, 10_000)!!.getParam("BOS")!!.value as ByteArrayValue).value
            if (reply[0] == type.toByte() && reply[1] == 1.toByte() && ByteBuffer.wrap(reply, 2, 2).short == id.toShort()) {
                return DataInputStream(reply.inputStream(4, reply.size - 4)).apply {
                    assertEquals(ResultCode.Success.code, readByte().toInt()); readUTF()
                }
            }
        }
    }

    @Test
    fun consoleOpensTheFileManagerListsGetsAndPutsAFileAndClosesIt() {
        val root = prepareFileStorage(app)
        val data = "a file on the device".toByteArray()
        File(root, "a.txt").writeBytes(data)
        val (controller, binder) = startSession(app, console.handle("s4"))
        answerNetwork(app)
        waitFor("OPEN") { binder.sessionLiveData.value?.sessionState == ToolState.OPEN }

        console.received.clear()
        console.sendToolSessionRequest(-32762, null)
        val ack = console.next(SignalCode.ACK, 10_000)!!
        assertEquals(-32762, (ack.getParam("MODULEID")!!.value as MessageParamList).value.toShort().toInt())

        val list = fileRequest(23) { writeUTF(root.path) }
        assertEquals(1, list.readInt())
        assertEquals("file://$root/a.txt", list.readUTF())

        val get = fileRequest(7) { writeUTF("g1"); writeUTF("$root/a.txt") }
        get.readInt()
        assertEquals(data.size.toLong(), get.readLong())
        val segment = fileRequest(9) { writeUTF("g1"); writeLong(0); writeByte(0); writeInt(0) }
        assertArrayEquals(data, ByteArray(segment.readInt()).also { segment.readFully(it) })
        fileRequest(11) { writeUTF("g1"); writeLong(0); writeInt(0) }

        fileRequest(8) { writeUTF("p1"); writeUTF("$root/b.txt"); writeLong(data.size.toLong()) }
        fileRequest(9) { writeUTF("p1"); writeLong(0); writeByte(0); writeInt(data.size); write(data) }
        val digest = MessageDigest.getInstance("MD5").digest(data)
        fileRequest(11) { writeUTF("p1"); writeLong(0); writeInt(digest.size); write(digest) }
        assertArrayEquals(data, File(root, "b.txt").readBytes())

        console.received.clear()
        console.sendToolDisconnect(-32762)
        assertNotNull(console.next(SignalCode.ACK, 10_000))
        waitFor("tool stopped") { ShadowToast.getTextOfLatestToast() == ToolStoppedReason.FM_STOPPED.getMessage(app) }

        console.sendDisconnect()
        waitFor("session end") { !ApService.isRunning() && shadowOf(controller.get()).isStoppedBySelf }
    }

    @Test
    fun aConsoleToolRequestShowsThePrivacyPolicyThenIsChallengedForAPinAndOpensOnceTheUserEntersIt() {
        // The app may draw over others, so it starts its screens rather than notify.
        ShadowSettings.setCanDrawOverlays(true)
        fun screen(cls: Class<out Activity>): Activity {
            var intent: Intent? = null
            waitFor(cls.simpleName) { intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == cls.name }; intent != null }
            return Robolectric.buildActivity(cls, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
        }
        /** A session on a device that has not accepted the policy; the console's first tool request shows it. */
        lateinit var service: ServiceController<ApService>
        fun policyOnToolRequest(session: String): Activity {
            PrivacySettings.setPrivacyPolicyShown(app, false)
            // An earlier run's screens started ApService too; the session's start is the one to take.
            while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedService != null) Unit
            val (controller, binder) = startSession(app, console.handle(session))
            service = controller
            answerNetwork(app)
            waitFor("OPEN") { binder.sessionLiveData.value?.sessionState == ToolState.OPEN }
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(ComponentName(app, ApService::class.java), binder)
            console.received.clear()
            console.sendToolSessionRequest(-32762, null, 1)
            return screen(PrivacyActivity::class.java)
        }

        policyOnToolRequest("s6").findViewById<View>(R.id.troubleshoot_back_button)!!.performClick()
        // The policy's own alert comes first, then the PIN challenge.
        console.next(SignalCode.ALERT, 10_000)!!
        val challenge = console.next(SignalCode.ALERT, 10_000)!!
        assertEquals("PIN;Console", (challenge.getParam("AUTHENTICATE")!!.value as StringParameterValue).value)

        console.send(Packet(16384).apply {
            signal = SignalCode.AUTH
            destination = -32762
            addParam(challenge.getParam("AUTHENTICATE")!!)
            addParam(challenge.getParam("PAYLOADENCODING")!!)
            addParam(Param<ByteArrayValue>(DataType.ARRAY_RAWBYTE).apply { name = "PAYLOAD"; value.value = "4821".toByteArray() })
        })
        val pin = screen(PinAuthActivity::class.java)
        val binding = DataBindingUtil.findBinding<SettingsBinding>(pin.findViewById<View>(R.id.auth_button_row)!!)!!
        binding.pinInput.setText("4821")
        shadowOf(Looper.getMainLooper()).idle()
        binding.executePendingBindings()
        binding.saveButton.performClick()
        waitFor("tool open") {
            console.received.any { it.signal == SignalCode.ACK && (it.getParam("MODULEID")?.value as? MessageParamList)?.value?.toShort() == (-32762).toShort() }
        }
        console.sendDisconnect()
        // This session's own end: the running flag alone may be another session's.
        waitFor("session end") { !ApService.isRunning() && shadowOf(service.get()).isStoppedBySelf }

        // A second run in which the user declines the policy (back on its page): the tool is refused.
        val declined = policyOnToolRequest("s7") as FragmentActivity
        declined.supportFragmentManager.fragments.single().requireView().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val nak = console.next(SignalCode.NAK, 10_000)!!
        assertEquals(403, (nak.getParam("AUTHENTICATE")!!.value as MessageParamList).value.toInt())
        console.sendDisconnect()
    }

    @Test
    fun silentConsoleLinkIsDroppedAndReconnected() {
        console.keepAliveSeconds = 1
        val (controller, binder) = startSession(app, console.handle("s5"))
        answerNetwork(app)
        waitFor("OPEN") { binder.sessionLiveData.value?.sessionState == ToolState.OPEN }

        console.received.clear()
        console.echoKeepAlive = false
        // Three silent keep-alive intervals: the session asks for the network again and reconnects.
        answerNetwork(app)
        console.echoKeepAlive = true
        assertNotNull(console.next(SignalCode.AUTH, 10_000))
        assertNotNull(console.next(SignalCode.ACK, 10_000))
        waitFor("OPEN again") { binder.sessionLiveData.value?.sessionState == ToolState.OPEN }

        console.sendDisconnect()
        waitFor("session end") { !ApService.isRunning() && shadowOf(controller.get()).isStoppedBySelf }
    }

    @Test
    fun unreachableLinkEndsInFailure() {
        val handle = console.handle("s2")
        val (controller, binder) = startSession(app, handle)
        answerNetwork(app, false)
        waitFor("failure") { !ApService.isRunning() && shadowOf(controller.get()).isStoppedBySelf }
        assertTrue(console.received.isEmpty())
        assertEquals(ToolState.IDLE, binder.sessionLiveData.value!!.sessionState)
        val ended = Executors.newSingleThreadExecutor().submit<List<SessionData>> {
            runBlocking { AssistDatabase.getInstance(app).getAllSessions() }
        }.get()
        assertEquals(504, ended.single { it.sessionHandle == handle }.statusCode)
    }

    @Test
    fun refusedAuthEndsSession() {
        // A console that refuses the app's AUTH with a NAK.
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        val refused = CountDownLatch(1)
        Thread {
            server.accept().use { socket ->
                val codec = ChannelCodec()
                val buffer = ByteArray(8192)
                while (refused.count > 0) {
                    val n = socket.getInputStream().read(buffer)
                    if (n <= 0) break
                    codec.decode(buffer.copyOf(n)) { frame ->
                        val packet = Packet(16384).apply { parse(frame) }
                        if (packet.signal == SignalCode.AUTH) {
                            val nak = Packet.createReply(packet, 16384).apply { signal = SignalCode.NAK }
                            socket.getOutputStream().write(codec.encode(nak.toBytes()))
                            refused.countDown()
                        }
                    }
                }
                Thread.sleep(1000)
            }
        }.start()
        val (controller, binder) = startSession(app, "stcp://127.0.0.1:${server.localPort}/s3")
        answerNetwork(app)
        assertTrue(refused.await(10, TimeUnit.SECONDS))
        waitFor("session end") { !ApService.isRunning() && shadowOf(controller.get()).isStoppedBySelf }
        assertEquals(ToolState.IDLE, binder.sessionLiveData.value!!.sessionState)
        server.close()
    }
}
