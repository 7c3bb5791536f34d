/*
 * Holds a routed message (sender, receiver, type code, id and raw payload) that Gson can
 * serialize, and converts it to and from a protocol Packet. toSignalMessage writes the fields as
 * named params and createFromSignalMessage reads the same names back, so the name strings in both
 * must match. resolveMessageType maps the stored code back to a MessageType.
 */
package com.lannotia.aplistener.messages

import com.google.gson.annotations.Expose as Serialized
import app.message.ByteArrayValue
import app.message.DataType
import app.message.FieldValue
import app.message.MessageParamList
import app.message.StringParameterValue
import app.logging.Logger
import app.protocol.Packet
import app.protocol.Param
import app.protocol.SignalCode
import com.google.gson.annotations.SerializedName as FieldKey
import util.unsigned.UnsignedShort

class Message {

    @Serialized @FieldKey("from")    var from: Short = 0
    @Serialized @FieldKey("to")      var to: Short = 0
    /**
     * Stores an ordinal, so reordering MessageType entries changes which type a saved or received
     * code means.
     */
    @Serialized @FieldKey("type")    var typeCode: Int = MessageType.NONE.ordinal // MessageType.ordinal
    @Serialized @FieldKey("id")      var id: String = ""
    @Serialized @FieldKey("message") var payload: ByteArray = ByteArray(0) // The actual serialized message payload

    // Helpers
    fun toSignalMessage(seqNo: Short): Packet {
        val signalMessage = Packet(seqNo)

        // Every packet gets signal MESSAGE and destination 0, whatever the to field holds.
        signalMessage.signal = SignalCode.MESSAGE
        signalMessage.destination = 0

        // Each param's value holder is cast to the class used for its DataType before being
        // filled; from, to and typeCode go in as UnsignedShort.
        var param = Param<FieldValue>(DataType.UINT_16)
        param.name = "FROM"
        (param.value as MessageParamList).setValue(UnsignedShort(from))
        signalMessage.addParam(param)

        param = Param(DataType.UINT_16)
        param.name = "TO"
        (param.value as MessageParamList).setValue(UnsignedShort(to))
        signalMessage.addParam(param)

        param = Param(DataType.UINT_16)
        param.name = "MESSAGE_TYPE"
        (param.value as MessageParamList).setValue(UnsignedShort(typeCode))
        signalMessage.addParam(param)

        param = Param(DataType.STRING_UNICODE)
        param.name = "MESSAGE_ID"
        (param.value as StringParameterValue).setValue(id)
        signalMessage.addParam(param)

        param = Param(DataType.ARRAY_RAWBYTE)
        param.name = "PAYLOAD"
        (param.value as ByteArrayValue).setValue(payload)
        signalMessage.addParam(param)

        return signalMessage
    }

    /**
     * Recomputed on every read, so it follows later changes to typeCode.
     */
    val messageType: MessageType
        get() = resolveMessageType()

    companion object {
        // Missing params keep the defaults (0, the NONE ordinal, empty id and payload); any
        // exception, such as a failed cast, is logged and gives null instead of a partial Message.
        fun createFromSignalMessage(signalMessage: Packet): Message? {
            Logger.logDebug("Message", "createFromSignalMessage")
            try {
                val message = Message()
                if(signalMessage.hasParam("MESSAGE_TYPE")) {
                    message.typeCode = (signalMessage.getParam("MESSAGE_TYPE").value as MessageParamList).getValue().toInt()
                }
                if(signalMessage.hasParam("FROM"))
                {
                    message.from = (signalMessage.getParam("FROM").value as MessageParamList).getValue().toShort()
                }
                if(signalMessage.hasParam("TO"))
                {
                    message.to = (signalMessage.getParam("TO").value as MessageParamList).getValue().toShort()
                }
                if(signalMessage.hasParam("MESSAGE_ID")) {
                    message.id = (signalMessage.getParam("MESSAGE_ID").value as StringParameterValue).getValue()
                }
                if(signalMessage.hasParam("PAYLOAD")) {
                    message.payload = (signalMessage.getParam("PAYLOAD").value as ByteArrayValue).getValue()
                }
                return message
            } catch (ex: Exception) {
                Logger.logException(ex)
            }
            return null
        }
    }

    fun resolveMessageType(): MessageType {
        try {
            // first throws when no entry has this ordinal, for example a code of 99 with fewer
            // entries; the catch logs it and NONE is returned.
            return MessageType.entries.first { it.ordinal == typeCode }
        } catch (ex: Exception) {
            Logger.logDebug("Message", "getType","Unknown Message type: ${typeCode}")
        }
        return MessageType.NONE
    }

    /**
     * Unknown codes resolve to NONE, so they take NONE's isChatRelated value.
     */
    val isTypeFlagged : Boolean
        get() =
            resolveMessageType().isChatRelated

}
