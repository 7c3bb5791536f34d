package app.audit.store

import com.lannotia.aplistener.messages.Message
import com.lannotia.aplistener.messages.MessageType
import message.MessageType2
import message.MessageStatus
import java.util.UUID

/**
 * Equality and hash cover every constructor field except state, plus messageId, so a status change
 * keeps an instance equal; byte payloads are compared by content.
 */
class ChatMessageData(
    val sessionHandle: String,
    val timeStamp: Long,
    val messageType: Int,
    val from: String,
    val fromId: Int,
    val to: String,
    val toId: Int,
    val messageData: ByteArray,
    var state: Int = 0
) {
    /**
     * Starts as a random UUID; fromMessage replaces it with the incoming message id.
     */
    var messageId: String = UUID.randomUUID().toString()

    companion object {
        fun fromMessage(
            message: Message,
            sessionHandle: String,
            from: String,
            to: String
        ): ChatMessageData {
            val now = System.currentTimeMillis()
            // The stored type is the MessageType2 ordinal, so reordering that enum changes the
            // meaning of stored values.
            val type = MessageType2.entries.getOrElse(message.typeCode) { MessageType2.NONE }.ordinal

            val data = ChatMessageData(
                sessionHandle,
                now,
                type,
                from,
                message.from.toUShort().toInt(),
                to,
                message.to.toUShort().toInt(),
                message.payload
            )

            data.messageId = message.id
            data.state = MessageStatus.RECEIVED.ordinal

            return data
        }
    }


    fun toMessage(messageType: MessageType) = Message().apply {
        // Narrowing back restores the 16 bits, so 65535 round-trips; values above 65535 keep only
        // their low 16 bits.
        from = fromId.toShort()
        to = toId.toShort()
        // The type code comes from the argument, not from the stored messageType.
        typeCode = messageType.ordinal
        id = messageId
        payload = messageData
    }


    //region - Generated Code
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ChatMessageData

        if (sessionHandle != other.sessionHandle) return false
        if (timeStamp != other.timeStamp) return false
        if (messageType != other.messageType) return false
        if (from != other.from) return false
        if (fromId != other.fromId) return false
        if (to != other.to) return false
        if (toId != other.toId) return false
        if (!messageData.contentEquals(other.messageData)) return false
        if (messageId != other.messageId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sessionHandle.hashCode()
        result = 31 * result + timeStamp.hashCode()
        result = 31 * result + messageType
        result = 31 * result + from.hashCode()
        result = 31 * result + fromId
        result = 31 * result + to.hashCode()
        result = 31 * result + toId
        result = 31 * result + messageData.contentHashCode()
        result = 31 * result + messageId.hashCode()
        return result
    }

    override fun toString(): String {
        return "ChatMessageData(sessionHandle=$sessionHandle, timeStamp=$timeStamp, messageType=$messageType, from=$from, fromId=$fromId, to=$to, toId=$toId, messageData=${messageData.contentToString()}, state=$state)"
    }

    //endregion
}
