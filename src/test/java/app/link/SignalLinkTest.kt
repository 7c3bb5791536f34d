package app.link

import app.media.MediaEncoder
import app.protocol.Packet
import app.protocol.SignalCode
import codec.ChannelCodec
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import transport.ConnectionState
import transport.TransportType
import java.io.DataInputStream
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SignalLinkTest {

    private val events = LinkedBlockingQueue<Any>()

    private val link = SignalLink(object : MediaEncoder {
        override fun onDataReceived(data: ByteArray) { events.add(data) }
        override fun onLinkInactivityTimeout(period: Long) { events.add(period) }
        override fun onLinkActivated(callObject: String) { events.add("activated $callObject") }
        override fun onLinkDeactivated() { events.add("deactivated") }
        override fun onSignalLinkFailed(errMessageResult: ConnectionState) { events.add(errMessageResult) }
    })

    private fun next(): Any? = events.poll(10, TimeUnit.SECONDS)

    private fun connect(port: Int) =
        link.connect(RuntimeEnvironment.getApplication(), "127.0.0.1", port, "stcp://127.0.0.1:$port/s", TransportType.STCP)

    @Test
    fun framesTravelKeepAliveIsSentAndSilenceThenCloseAreReported() {
        ServerSocket(0).use { server ->
            connect(server.localPort)
            val console = server.accept()
            assertEquals("activated stcp://127.0.0.1:${server.localPort}/s", next())

            val packet = Packet(0).apply { signal = SignalCode.ACK }
            link.send(packet)
            val input = DataInputStream(console.getInputStream())
            val sent = ByteArray(input.readInt()).also { input.readFully(it) }
            assertArrayEquals(packet.toBytes(), sent)

            val codec = ChannelCodec()
            console.getOutputStream().write(codec.encode(ByteArray(0)) + codec.encode(byteArrayOf(7)))
            assertArrayEquals(byteArrayOf(7), next() as ByteArray)

            link.startKeepAlive(1)
            assertEquals(0, input.readInt())
            assertTrue((next() as Long) >= 3000)

            link.halt()
            console.close()
            assertEquals("deactivated", next())
        }
    }

    @Test
    fun releasedLinkClosesWithoutReportingIt() {
        ServerSocket(0).use { server ->
            connect(server.localPort)
            val console = server.accept()
            assertTrue(next().toString().startsWith("activated"))
            link.release()
            assertEquals(-1, console.getInputStream().read())
            assertEquals(null, events.poll(500, TimeUnit.MILLISECONDS))
            assertFalse(link.isConnected())
        }
    }

    @Test
    fun refusedConnectionIsReportedAsFailed() {
        val port = ServerSocket(0).use { it.localPort }
        connect(port)
        assertEquals(ConnectionState.Failed, next())
    }
}
