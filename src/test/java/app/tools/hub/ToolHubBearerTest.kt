package app.tools.hub

import android.app.ActivityOptions
import android.content.Intent
import app.bearer.BearerMessage
import app.bearer.BearerMessageListener
import app.bearer.BearerMessageProcessor
import app.bearer.BearerResponseMessage
import app.message.ByteArrayValue
import app.message.MessageParamList
import app.protocol.Packet
import app.protocol.SignalCode
import app.toolstate.ToolState
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking

/** A tool's bearer: requests matched to their answers by id, and what a lost or silent link does to the tool. */
@RunWith(RobolectricTestRunner::class)
class ToolHubBearerTest {
    private val sent = mutableListOf<Packet>()
    private var arriving: BearerMessage? = null
    private val done = mutableListOf<BearerMessage?>()
    private val received = mutableListOf<BearerMessage>()

    private val tool = object : SessionEventSink {
        override val sessionHandle = "handle"
        override val bearerMessageProcessor = object : BearerMessageProcessor { override fun parse(data: ByteArray) = arriving }
        override suspend fun sendSignalMessage(message: Packet) { sent.add(message) }
        override fun notifyUxRequest(intent: Intent, message: String, options: ActivityOptions?, isBlocking: Boolean) {}
        override fun onBearerLinkConnected() {}
        override fun onToolStateChanged(state: ToolState) {}
        override suspend fun sessionSuspended() {}
        override suspend fun sessionReleased() {}
        override suspend fun sessionResumed() {}
    }

    private val listener = object : BearerMessageListener {
        override suspend fun onMessageReceived(type: Byte, message: BearerMessage) { received.add(message) }
        override fun onRequestDone(message: BearerMessage?) { done.add(message) }
    }

    private fun request() = object : BearerMessage() {
        init { messageId = 5 }
        override fun encode(): ByteArray? = null
    }

    private fun answer(request: BearerMessage) = object : BearerResponseMessage(request) {
        override fun encode(): ByteArray? = null
    }

    private fun arrive(message: BearerMessage) {
        arriving = message
        hub.bearerLinkBearerMessageReceived(message.toBytes())
    }

    private val hub = ToolHub(RuntimeEnvironment.getApplication(), tool, -32762)

    @Test
    fun aResponseReachesTheListenerOfItsRequestOnce() {
        hub.registerBearerListener(5, listener)
        val request = request()
        hub.sendBearerMessage(request)
        // No data link: the request travels as a BoS signal.
        assertEquals(SignalCode.BoS, sent.single().signal)
        assertArrayEquals(request.toBytes(), (sent.single().getParam("BOS")!!.value as ByteArrayValue).value)

        arrive(answer(request()))
        assertEquals(0, done.size)
        val response = answer(request)
        arrive(response)
        arrive(response)
        assertEquals(listOf(response), done)

        val consoleRequest = request()
        arrive(consoleRequest)
        assertEquals(listOf(consoleRequest), received)
    }

    private fun linkDown() = (sent.single().getParam("LINKSTATE")!!.value as MessageParamList).value.toInt() == 7

    @Test
    fun silenceOf30sSuspendsAToolThatIsNotOpenAndLossSuspendsAnOpenOne() {
        hub.bearerLinkInactivityTimeoutCallback(29_999)
        assertTrue(sent.isEmpty())
        hub.bearerLinkInactivityTimeoutCallback(30_000)
        assertEquals(ToolState.SUSPEND, hub.toolState)
        assertTrue(linkDown())

        // A console request without a data link reopens the suspended tool.
        sent.clear()
        runBlocking { hub.processSignalMessage(Packet(16384).apply { signal = SignalCode.TOOL_SVC_REQ; destination = -32762 }) }
        assertEquals(ToolState.OPEN, hub.toolState)
        assertEquals(SignalCode.ACK, sent.single().signal)
        sent.clear()
        hub.bearerLinkInactivityTimeoutCallback(60_000)
        assertEquals(ToolState.OPEN, hub.toolState)
        assertTrue(sent.isEmpty())
        hub.bearerLinkConnectionTerminatedCallback()
        assertEquals(ToolState.SUSPEND, hub.toolState)
        assertTrue(linkDown())
    }
}
