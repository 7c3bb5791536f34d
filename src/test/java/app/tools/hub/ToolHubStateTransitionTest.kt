package app.tools.hub

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import app.bearer.BearerLink
import app.bearer.BearerMessageProcessor
import app.message.DataType
import app.message.FieldValue
import app.message.StringParameterValue
import app.protocol.Packet
import app.protocol.Param
import app.protocol.SignalCode
import app.toolstate.ToolState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToolHubStateTransitionTest {

    private val events = mutableListOf<String>()
    private val sent = mutableListOf<Packet>()
    private val request = Packet(0x1234).apply { signal = SignalCode.TOOL_SVC_REQ }

    private val tool = object : SessionEventSink {
        override val sessionHandle = "handle"
        override val bearerMessageProcessor = object : BearerMessageProcessor { override fun parse(data: ByteArray) = null }
        override suspend fun sendSignalMessage(message: Packet) { sent.add(message) }
        override fun notifyUxRequest(intent: Intent, message: String, options: ActivityOptions?, isBlocking: Boolean) {}
        override fun onBearerLinkConnected() {}
        override fun onToolStateChanged(state: ToolState) {}
        override suspend fun sessionSuspended() { events.add("suspended") }
        override suspend fun sessionReleased() { events.add("released") }
        override suspend fun sessionResumed() { events.add("resumed") }
    }

    private val hub = object : SessionContext {
        override val context: Context = RuntimeEnvironment.getApplication()
        override val callback = tool
        override val moduleId: Short = -32762
        override lateinit var sessionState: SessionController
        override val toolState get() = sessionState.toolState
        override var pendingMessage: Packet? = request
        override val requesterId: Short = 0
        override suspend fun sendBosData(bs: ByteArray) {}
        override fun sendBoS(signalMessage: Packet) {}
        override suspend fun sendDescription(pkt: Packet, description: String) {}
        override fun notifyUxRequest(intent: Intent, message: String) {}
        override fun setAckStatus(responseCode: SignalCode) { events.add("ack $responseCode") }
        override fun onToolStateChanged(sessionState: ToolState) { events.add(sessionState.name) }
        override fun dispose() {}
    }

    private val linkEvents = object : BearerLink.BearerLinkListener {
        override fun bearerLinkInactivityTimeoutCallback(timeoutMs: Long) {}
        override fun bearerLinkBearerMessageReceived(data: ByteArray) {}
        override fun bearerLinkConnectedCallback() {}
        override fun bearerLinkConnectionFailedCallback(errMessage: String) {}
        override fun bearerLinkConnectionTerminatedCallback() {}
    }

    private val transition = ToolHubStateTransition(hub, linkEvents).also { hub.sessionState = it }

    @Test
    fun requestWithoutUriOpensAndAcksThenSuspendsResumesAndCleansUp() = runBlocking {
        transition.transitionSetup()
        assertEquals(ToolState.OPEN, transition.toolState)
        assertEquals(SignalCode.ACK, sent.single().signal)
        assertEquals(request.sequence, sent.single().refSequence)
        assertEquals(request.source, sent.single().destination)

        transition.transitionSuspend()
        assertTrue(transition.isBusy())
        transition.transitionResumed()
        assertFalse(transition.isBusy())
        transition.transitionCleanup()
        transition.transitionCleanup()

        assertEquals(listOf("SETUP", "OPEN", "ack ACK", "SUSPEND", "suspended", "resumed", "CLEANUP", "released"), events)
    }

    @Test
    fun bearerLinkIsRetriedThreeTimesAfterTheFirstAttempt() = runBlocking {
        request.addParam(Param<FieldValue>(DataType.STRING_ASCII).apply {
            name = "URI"
            (value as StringParameterValue).setValue("stcp://127.0.0.1:1/tool")
        })
        transition.transitionSetup()
        assertEquals(ToolState.SETUP, transition.toolState)
        assertTrue(sent.isEmpty())

        assertEquals(listOf(true, true, true, false), List(4) { transition.initiateBearerLink() })
    }
}
