/*
 * Answers capability messages arriving on the bearer. A get request is answered with the device
 * feature XML. An encode message is parsed with CapabilityParser to record uninstall support and
 * choose the video encoding, then acknowledged. A user-capability message gets the same XML in a
 * data message. onMessageReceived dispatches on the one-byte codes in the companion; under an
 * Arabic default locale, Arabic-Indic digits in the XML are converted to ASCII digits before
 * sending.
 */
package capability

import app.bearer.BearerMessage
import app.logging.Logger
import app.message.EnumCodec
import app.message.StringProvider
import app.bearer.BearerMessageListener
import app.remotecontrol2.RemoteControlHost
import app.session2.SessionPreferences
import java.util.Locale

class CapabilityHandler(private val rcContext: RemoteControlHost) : BearerMessageListener {

    private fun setEncoding(encoding: Byte) {
        rcContext.applyEncoding(encoding)
    }

    private suspend fun sendCapabilityXml(bearerMessage: BearerMessage) {
        // Non-requests are ignored. A request with this code is cast to StringEmpty, and the
        // header reply is built from it so that the two pair up.
        if (bearerMessage.toRequest() != null) {
            val capabilityRequest = bearerMessage as StringProvider.StringEmpty
            val capabilityResponse = StringProvider.StringHeader(capabilityRequest)
            capabilityResponse.text =
                if (Locale.getDefault().language == "ar") {
                    FeatureCapability.INSTANCE.toXml(rcContext.context).toWesternArabicNumerals()
                } else {
                    FeatureCapability.INSTANCE.toXml(rcContext.context)
                }
            Logger.logDebug("Capability XML : ${capabilityResponse.text}")
            rcContext.sendBearerMessage(capabilityResponse)
        }
    }

    private suspend fun acceptCapability(bearerMessage: BearerMessage) {
        val capabilityRequest = bearerMessage.toRequest() as EnumCodec.TextRequest?

        capabilityRequest?.let {
            // parse must run before isUninstallSupported and codec are read, because apply reads
            // them from the same shared parser. A codec of "H264" selects encoding 7, and any
            // other value selects 5.
            CapabilityParser.INSTANCE.apply {
                parse(it.capability)
                SessionPreferences.getInstance(rcContext.context).setUninstallSupported(isUninstallSupported)
                setEncoding(if (codec == "H264") 7.toByte() else 5.toByte())
            }

            // Once a request has been parsed, the reply always carries the accepted code.
            val capabilityResponse = EnumCodec.CodeReply(capabilityRequest)
            capabilityResponse.code = EnumCodec.CodeReply.CodeValue.Accpeted
            rcContext.sendBearerMessage(capabilityResponse)
        }
    }

    // Replaces Arabic-Indic digits with ASCII digits
    private fun String.toWesternArabicNumerals(): String {
        return replace(Regex("\u0661"), "1")
            .replace(Regex("\u0662"), "2")
            .replace(Regex("\u0663"), "3")
            .replace(Regex("\u0664"), "4")
            .replace(Regex("\u0665"), "5")
            .replace(Regex("\u0666"), "6")
            .replace(Regex("\u0667"), "7")
            .replace(Regex("\u0668"), "8")
            .replace(Regex("\u0669"), "9")
            .replace(Regex("\u0660"), "0")
    }

    override suspend fun onMessageReceived(messageCode: Byte, bearerMessage: BearerMessage) {
        when (messageCode) {
            MSG_GET -> sendCapabilityXml(bearerMessage)
            MSG_ENCODE -> acceptCapability(bearerMessage)
            MSG_GET_USER_CAPABILITY -> {
                // Unlike MSG_GET, this branch also answers responses, and it sends a new
                // StringData that is not built from the incoming message.
                if (bearerMessage.toRequest() != null || bearerMessage.isResponse) {
                    val capabilityResponse = StringProvider.StringData()
                    capabilityResponse.content =
                        if (Locale.getDefault().language == "ar") {
                            FeatureCapability.INSTANCE.toXml(rcContext.context).toWesternArabicNumerals()
                        } else {
                            FeatureCapability.INSTANCE.toXml(rcContext.context)
                        }
                    Logger.logDebug("Capability XML : ${capabilityResponse.content}")
                    rcContext.sendBearerMessage(capabilityResponse)
                }
            }

            else -> Logger.logDebug("CapabilityMessageListener", "onRemoteControlMessageReceived", "UnknownMessage: $messageCode")
        }
    }

    companion object {
        /**
         * The three codes handled by onMessageReceived; messageCodes collects them into one list
         * for callers.
         */
        const val MSG_GET = 0x11.toByte()
        const val MSG_ENCODE = 0x2e.toByte()
        const val MSG_GET_USER_CAPABILITY = 0x52.toByte()

        val messageCodes: List<Byte> = listOf(MSG_GET, MSG_ENCODE, MSG_GET_USER_CAPABILITY)
    }
}
