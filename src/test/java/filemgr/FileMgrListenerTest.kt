package filemgr

import android.content.Context
import app.bearer.BearerMessage
import app.bearer.BearerMessageListener
import app.net.GzipUtils
import app.tools.hub.ToolSession
import app.toolstate.ToolState
import app.wire.CompressionStatus
import app.wire.ErrorCode
import app.wire.ResultCode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.lannotia.services.prepareFileStorage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The file-manager tool's session as tool.session.ToolSession runs it: a FileMgrListener built on
 * the session and started, fed the console's requests by type, answering through the session.
 */
@RunWith(RobolectricTestRunner::class)
class FileMgrListenerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val listeners = HashMap<Byte, BearerMessageListener>()
    private val sent = CopyOnWriteArrayList<ByteArray>()
    private var nextId = 1

    private val session = object : ToolSession {
        override val context: Context get() = this@FileMgrListenerTest.context
        override val sessionHandle = "session-1"
        override val state = ToolState.OPEN
        override fun registerMessageListener(messageType: Byte, listener: BearerMessageListener) {
            listeners[messageType] = listener
        }
        override fun unregisterMessageListener(messageType: Byte, listener: BearerMessageListener) {
            listeners.remove(messageType)
        }
        override fun sendBearerMessage(bearerMessage: BearerMessage) {
            sent.add(bearerMessage.toBytes())
        }
        override fun dispose() {}
    }

    /** Sends a console request and returns the reply to it, read past its header. */
    private fun request(type: Int, body: DataOutputStream.() -> Unit): DataInputStream {
        val id = nextId++
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).apply { writeByte(type); writeByte(0); writeShort(id); body() }
        val message = FileMgr.getInstance().parse(bytes.toByteArray())!!
        runBlocking { listeners.getValue(type.toByte()).onMessageReceived(type.toByte(), message) }
        val reply = sent.last { it[0] == type.toByte() && it[1] == 1.toByte() && it[3] == id.toByte() }
        return DataInputStream(reply.inputStream(4, reply.size - 4))
    }

    private fun DataInputStream.flags(): Int = readByte().toInt().also { readUTF() }

    private fun DataInputStream.data(): ByteArray = ByteArray(readInt()).also { readFully(it) }

    private fun md5(data: ByteArray) = MessageDigest.getInstance("MD5").digest(data)

    private fun waitFor(condition: () -> Boolean) {
        repeat(500) { if (!condition()) Thread.sleep(10) }
        assertTrue(condition())
    }

    private fun zipEnded(fileName: String) = sent.any {
        it[0] == 21.toByte() && DataInputStream(it.inputStream(4, it.size - 4)).run {
            readUTF() == fileName && readByte() == ErrorCode.Complete.code.toByte()
        }
    }

    @Test
    fun servesTheConsoleOverTheSession() {
        val root = prepareFileStorage(context)
        val data = ByteArray(150000) { (it % 61 + 32).toByte() }
        File(root, "docs").mkdirs()
        File(root, "docs/a.txt").writeBytes(data)

        val listener = FileMgrListener(session)
        listener.start()
        assertEquals((1..12).map { it.toByte() }.toSet() + setOf<Byte>(14, 17, 19, 20, 22, 23, 24), listeners.keys)

        // drives, then a folder (LIST_EX first tells the console that storage access is held)
        assertEquals(ResultCode.Success.code, request(1) {}.run { flags().also { assertEquals(2, readInt()) } })
        val list = request(23) { writeUTF(root.path) }
        assertEquals(ResultCode.Success.code, list.flags())
        assertEquals(1, list.readInt())
        assertEquals("file://$root/docs", list.readUTF())
        assertTrue(sent.any { it[0] == 18.toByte() && it[6] == 1.toByte() })

        // create, rename and delete a file
        assertEquals(ResultCode.Success.code, request(4) { writeUTF("$root/new.txt"); writeByte(1) }.flags())
        assertEquals(ResultCode.Success.code, request(6) { writeUTF("$root/new.txt"); writeUTF("old.txt") }.flags())
        assertEquals(ResultCode.Success.code, request(5) { writeUTF("$root/old.txt") }.flags())
        assertFalse(File(root, "old.txt").exists())

        // download in gzip segments, with the device's MD5 at the commit
        val get = request(7) { writeUTF("g1"); writeUTF("$root/docs/a.txt") }
        assertEquals(ResultCode.Success.code, get.flags())
        val segmentSize = get.readInt()
        assertEquals(data.size.toLong(), get.readLong())
        assertEquals(1, get.readByte().toInt())
        val received = ByteArrayOutputStream()
        while (received.size() < data.size) {
            val segment = request(9) { writeUTF("g1"); writeLong(received.size().toLong()); writeByte(1); writeInt(0) }
            assertEquals(ResultCode.Success.code, segment.flags())
            received.write(GzipUtils.decompress(segment.data()).also { assertTrue(it.size <= segmentSize) })
        }
        assertArrayEquals(data, received.toByteArray())
        val commit = request(11) { writeUTF("g1"); writeLong(0); writeInt(0) }
        assertEquals(ResultCode.Success.code, commit.flags())
        assertArrayEquals(md5(data), commit.data())

        // upload, gzipped, with a matching MD5
        val up = request(8) { writeUTF("p1"); writeUTF("$root/up.txt"); writeLong(data.size.toLong()) }
        assertEquals(ResultCode.Success.code, up.flags())
        val gz = GzipUtils.compress(data)
        assertEquals(ResultCode.Success.code, request(9) { writeUTF("p1"); writeLong(0); writeByte(1); writeInt(gz.size); write(gz) }.flags())
        val digest = md5(data)
        assertEquals(ResultCode.Success.code, request(11) { writeUTF("p1"); writeLong(0); writeInt(digest.size); write(digest) }.flags())
        assertArrayEquals(data, File(root, "up.txt").readBytes())

        // local copy
        assertEquals(ResultCode.Success.code, request(14) { writeUTF("c1"); writeUTF("$root/up.txt"); writeUTF("$root/copy.txt") }.flags())
        waitFor { File(root, "copy.txt").length() == data.size.toLong() }
        assertEquals(ResultCode.Success.code, request(11) { writeUTF("c1"); writeLong(0); writeInt(0) }.flags())

        // zip a folder, then abort another zip
        fun zip(type: Int, id: String) = request(type) {
            writeUTF(id); writeUTF("docs.zip"); writeUTF("$root/${id}_docs.zip")
            writeInt(1); writeUTF("$root/docs"); writeUTF("rw-------"); writeByte(2); writeLong(0); writeLong(0); writeLong(0)
        }.flags()
        assertEquals(CompressionStatus.InProgress.code, zip(24, "z1"))
        waitFor { zipEnded("z1") }
        assertTrue(File(context.filesDir, "assistcompress/z1_docs.zip").length() > 0)
        assertEquals(CompressionStatus.InProgress.code, zip(19, "z2"))
        waitFor { File(context.filesDir, "assistcompress/z2_docs.zip").exists() }
        assertEquals(app.wire.AbortStatus.Success.code, request(20) { writeUTF("z2") }.flags())
        waitFor { zipEnded("z2") }
        assertFalse(File(context.filesDir, "assistcompress/z2_docs.zip").exists())

        // a path that does not exist
        assertEquals(ResultCode.FileNotFound.code, request(7) { writeUTF("g2"); writeUTF("$root/none.txt") }.flags())
        assertEquals(ResultCode.FileNotFound.code, request(5) { writeUTF("$root/none.txt") }.flags())

        listener.dispose()
        assertTrue(listeners.isEmpty())
    }
}
