package app.device

import app.bearer.BearerMessage
import app.bearer.BearerResponseMessage
import app.message.IntValue
import app.message.StringParameterValue
import protocol.MessageBody
import java.nio.ByteBuffer
import java.util.Date

/** Results of the kill-process request (34) and of the profile and stats requests. */
enum class ResultCode(val code: Byte) { Success(1), Failed(2) }

/** Results of the uninstall request (35). */
enum class UninstallResult(val code: Byte) { Success(1), Failed(2) }

/** A request whose body is one string. */
open class TextRequest(type: Int) : MessageBody() {
    protected val string = StringParameterValue()

    init {
        messageId = type.toByte()
    }

    val text: String
        get() = string.value

    override fun encode(): ByteArray = string.toBytes()

    override fun decode(data: ByteArray?) {
        if (data != null) string.parse(data, 0, data.size)
    }
}

/** Device-extension request (27): the extension's name (PROC_LIST, APPLIST, DEVINFO, SHORTCUTS). */
class TextData : TextRequest(27)

/** Uninstall request (35): the package name. */
class StringData : TextRequest(35)

/** Kill-process request (34): the process name, then its pid. */
class NameRequest : TextRequest(34) {
    private val pid = IntValue()

    val value: Int
        get() = pid.value

    override fun encode(): ByteArray = super.encode() + pid.toBytes()

    override fun decode(data: ByteArray?) {
        super.decode(data)
        if (data != null) pid.parse(data, string.size, 4)
    }
}

/** A request without a body. */
open class EmptyRequest(type: Int) : MessageBody() {
    init {
        messageId = type.toByte()
    }

    override fun encode(): ByteArray? = null
}

/** Device-time request (39). */
class TimeRequest : EmptyRequest(39)

/** Profile request (62). */
class ProfileRequest : EmptyRequest(62)

/** Stats request (63). */
class StatsRequest : EmptyRequest(63)

/** A response that carries one result byte. */
class ResultResponse(request: BearerMessage) : BearerResponseMessage(request) {
    var header: Byte = 0

    override fun encode(): ByteArray = byteArrayOf(header)
}

typealias NameResponse = ResultResponse
typealias StringMessageImpl = ResultResponse

/**
 * The answer to a device-extension request: the XML as a four-byte length and its UTF-8 bytes
 * (a process or app list can outgrow a two-byte length), the flag byte, then the checksum as a
 * two-byte length and its bytes.
 */
class TextFlag(request: TextData) : BearerResponseMessage(request) {
    var text = ""
    var flag: Byte = 0
    var bytes = ByteArray(0)

    override fun encode(): ByteArray {
        val xml = text.toByteArray()
        return ByteBuffer.allocate(7 + xml.size + bytes.size).putInt(xml.size).put(xml).put(flag)
            .putShort(bytes.size.toShort()).put(bytes).array()
    }
}

/** The device's time as milliseconds since the epoch, eight bytes. */
class TimeResponse(request: TimeRequest) : BearerResponseMessage(request) {
    private var time = 0L

    fun setDate(date: Date) {
        time = date.time
    }

    override fun encode(): ByteArray = ByteBuffer.allocate(8).putLong(time).array()
}
