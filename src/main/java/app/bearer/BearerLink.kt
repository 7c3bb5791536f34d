package app.bearer

import android.content.Context
import android.net.Uri
import app.link.SignalLink
import app.logging.Logger
import app.media.MediaEncoder
import transport.ConnectionState
import transport.TransportType
import java.util.Locale

/**
 * A tool's data link to the URI that its TOOL_SVC_REQ names (scheme, host and port, as for the
 * signal link), carrying bearer messages. With keepAlive, updateKeepAlive(true) starts the link's
 * keep-alive at the signal link's default interval.
 */
class BearerLink(
    private val moduleId: Short,
    private val listener: BearerLinkListener,
    private val keepAlive: Boolean
) {
    interface BearerLinkListener {
        fun bearerLinkInactivityTimeoutCallback(timeoutMs: Long)
        fun bearerLinkBearerMessageReceived(data: ByteArray)
        fun bearerLinkConnectedCallback()
        fun bearerLinkConnectionFailedCallback(errMessage: String)
        fun bearerLinkConnectionTerminatedCallback()
    }

    private val link = SignalLink(object : MediaEncoder {
        override fun onDataReceived(data: ByteArray) = listener.bearerLinkBearerMessageReceived(data)
        override fun onLinkInactivityTimeout(period: Long) = listener.bearerLinkInactivityTimeoutCallback(period)
        override fun onLinkActivated(callObject: String) = listener.bearerLinkConnectedCallback()
        override fun onLinkDeactivated() = listener.bearerLinkConnectionTerminatedCallback()
        override fun onSignalLinkFailed(errMessageResult: ConnectionState) =
            listener.bearerLinkConnectionFailedCallback(errMessageResult.name)
    })

    fun connect(context: Context, uri: String?) {
        Logger.logDebug("BearerLink.connect $moduleId $uri")
        try {
            val parsed = Uri.parse(uri)
            val type = TransportType.valueOf(parsed.scheme!!.trim().uppercase(Locale.ROOT))
            link.connect(context, parsed.host, parsed.port, uri!!, type)
        } catch (e: Exception) {
            listener.bearerLinkConnectionFailedCallback(e.toString())
        }
    }

    fun updateKeepAlive(enabled: Boolean) {
        if (enabled && keepAlive) link.startKeepAlive(10) else link.halt()
    }

    fun sendMessage(message: BearerMessage) {
        link.send(message)
    }

    fun close() {
        link.halt()
        link.disconnect()
        link.release()
    }
}
