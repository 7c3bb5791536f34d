package app.tools.hub

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import app.bearer.BearerMessageProcessor
import app.message.ByteArrayValue
import app.message.DataType
import app.message.FieldValue
import app.message.IntValue
import app.message.MessageParamList
import app.message.StringParameterValue
import app.message.UInt8Value
import app.auth.ConsentChoice
import app.auth.PrivacySettings
import app.protocol.Packet
import app.protocol.Param
import app.protocol.SignalCode
import app.session2.SessionStore
import app.toolstate.ToolState
import com.lannotia.views.v2.PinAuthActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import util.unsigned.UnsignedShort
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * A console's tool request on an unauthorized session: the hub answers with a PIN challenge, the
 * console's answer opens the PIN screen, and the user's PIN is refused (a new challenge) or, when
 * right, acknowledged and the tool session opens.
 */
@RunWith(RobolectricTestRunner::class)
class ToolHubAuthTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val module: Short = -32762
    private val console: Short = 16384
    private val sent = LinkedBlockingQueue<Packet>()
    private val screens = mutableListOf<String>()

    private val tool = object : SessionEventSink {
        override val sessionHandle = "stcp://127.0.0.1:4000/s2"
        override val bearerMessageProcessor = object : BearerMessageProcessor { override fun parse(data: ByteArray) = null }
        override suspend fun sendSignalMessage(message: Packet) { sent.add(message) }
        override fun notifyUxRequest(intent: Intent, message: String, options: ActivityOptions?, isBlocking: Boolean) {
            screens += intent.component!!.className
        }
        override fun onBearerLinkConnected() {}
        override fun onToolStateChanged(state: ToolState) {}
        override suspend fun sessionSuspended() {}
        override suspend fun sessionReleased() {}
        override suspend fun sessionResumed() {}
    }

    private fun <V : FieldValue> param(type: DataType, name: String, set: (V) -> Unit) =
        Param<FieldValue>(type).apply { this.name = name; @Suppress("UNCHECKED_CAST") set(value as V) }

    private fun next(): Packet = sent.poll(5, TimeUnit.SECONDS)!!

    private fun pinAnswer(challenge: Packet, pin: String) = Packet(console).apply {
        signal = SignalCode.AUTH
        destination = module
        addParam(challenge.getParam("AUTHENTICATE")!!)
        addParam(challenge.getParam("PAYLOADENCODING")!!)
        addParam(param<ByteArrayValue>(DataType.ARRAY_RAWBYTE, "PAYLOAD") { it.value = pin.toByteArray() })
    }

    @Test
    fun pinRequestIsChallengedPromptedAndAcknowledgedForTheRightPin() = runBlocking {
        SessionStore::class.java.getDeclaredField("prefs").apply { isAccessible = true }
            .set(null, app.getSharedPreferences("SESSION_DATA", Context.MODE_PRIVATE))
        // The device has accepted the privacy policy before.
        PrivacySettings.setPrivacyPolicyShown(app, true)
        val hub = ToolHub(app, tool, module)
        val request = Packet(console).apply {
            signal = SignalCode.TOOL_SVC_REQ
            destination = module
            addParam(param<UInt8Value>(DataType.UINT_8, "VERSION") { it.setValue(1.toByte()) })
            addParam(param<MessageParamList>(DataType.UINT_16, "ORIGINMODID") { it.setValue(UnsignedShort(console)) })
        }
        hub.processSignalMessage(request)
        val challenge = next()
        assertEquals(SignalCode.ALERT, challenge.signal)
        assertEquals(console, challenge.destination)
        assertEquals("PIN;Console", (challenge.getParam("AUTHENTICATE")!!.value as StringParameterValue).value)

        val answer = pinAnswer(challenge, "4821")
        hub.processSignalMessage(answer)
        assertEquals(0, (next().getParam("USERNOTIFICATIONTYPE")!!.value as IntValue).value)
        assertEquals(listOf(PinAuthActivity::class.java.name), screens)

        hub.onPinAuthAcceptance(module, tool.sessionHandle, ConsentChoice.Accept, "4812")
        val again = next()
        assertEquals(SignalCode.ALERT, again.signal)
        assertEquals("PIN;Console", (again.getParam("AUTHENTICATE")!!.value as StringParameterValue).value)

        val second = pinAnswer(again, "4821")
        hub.processSignalMessage(second)
        next()
        hub.onPinAuthAcceptance(module, tool.sessionHandle, ConsentChoice.Accept, "4821")
        val ack = next()
        assertEquals(SignalCode.ACK, ack.signal)
        assertEquals(second.sequence, ack.refSequence)
        val opened = next()
        assertEquals(SignalCode.ACK, opened.signal)
        assertEquals(request.sequence, opened.refSequence)
        // The state is set just after the ACK is sent, on the hub's own coroutine.
        repeat(50) { if (hub.toolState != ToolState.OPEN) Thread.sleep(100) }
        assertEquals(ToolState.OPEN, hub.toolState)
    }
}
