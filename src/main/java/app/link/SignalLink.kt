package app.link

import android.content.Context
import app.config.AppConfigManager
import app.logging.Logger
import app.media.MediaEncoder
import app.message.BaseMessage
import app.session2.SessionPreferences
import codec.ChannelCodec
import transport.ConnectionState
import transport.TransportChannel
import transport.TransportType
import java.util.Timer
import java.util.TimerTask

/**
 * One framed connection to the console, reported to its listener. While keep-alive runs, an empty
 * frame goes out every interval and an empty frame that comes in only marks the link alive; when
 * nothing has come in for three intervals the listener hears of the inactivity on every tick.
 */
class SignalLink(private val listener: MediaEncoder) {
    @Volatile private var channel: TransportChannel? = null
    @Volatile private var connected = false
    @Volatile private var lastReceived = 0L
    private var keepAliveTimer: Timer? = null

    fun connect(context: Context, host: String?, port: Int, callObject: String, type: TransportType) {
        Logger.logDebug("SignalLink.connect $host:$port $type")
        // Stored SSL mode 2 (the EMM's PinSelfSignedCerts) connects over TLS checked against the stored keys.
        val ch = (if (SessionPreferences.getInstance(context).enrollmentId == 2)
            TransportChannel.createInstanceWithPins(type, ChannelCodec(), true, AppConfigManager.getInstance(context).serviceList)
        else TransportChannel.createInstance(type, ChannelCodec())) as TransportChannel? ?: return
        ch.connectionListener = ConnectionState.ConnectionListener { transport, status ->
            if (status.state == ConnectionState.Connected) {
                connected = true
                lastReceived = System.currentTimeMillis()
                transport.beginDataRead()
                listener.onLinkActivated(callObject)
            } else {
                listener.onSignalLinkFailed(status.state ?: ConnectionState.Failed)
            }
        }
        ch.dataListener = ConnectionState.DataListener { data ->
            lastReceived = System.currentTimeMillis()
            if (data.isNotEmpty()) listener.onDataReceived(data)
        }
        ch.disconnectListener = ConnectionState.DisconnectListener {
            connected = false
            listener.onLinkDeactivated()
        }
        channel = ch
        ch.connectToPort(host, port)
    }

    fun isConnected(): Boolean = connected

    fun send(message: BaseMessage) {
        channel?.send(message.toBytes())
    }

    @Synchronized
    fun startKeepAlive(intervalSeconds: Int) {
        halt()
        val intervalMs = intervalSeconds * 1000L
        keepAliveTimer = Timer("SignalLink.keepAlive", true).apply {
            schedule(object : TimerTask() {
                override fun run() {
                    channel?.send(ByteArray(0))
                    val idle = System.currentTimeMillis() - lastReceived
                    if (idle >= 3 * intervalMs) listener.onLinkInactivityTimeout(idle)
                }
            }, intervalMs, intervalMs)
        }
    }

    /** Stops keep-alive and inactivity checks; the connection stays as it is. */
    @Synchronized
    fun halt() {
        keepAliveTimer?.cancel()
        keepAliveTimer = null
    }

    fun disconnect() {
        channel?.disconnect()
    }

    /** Disposes the connection; it reports nothing more, its disconnect included. */
    fun release() {
        halt()
        channel?.apply {
            connectionListener = null
            dataListener = null
            disconnectListener = null
            dispose()
        }
        channel = null
        connected = false
    }
}
