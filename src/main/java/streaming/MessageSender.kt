package streaming

import app.alert.AlertData
import app.message.AlertPostCodec
import app.remotecontrol2.RemoteControlHost

/**
 * Sends the streamer's alerts to the console and keeps the last raised one (with its data) until
 * it is cleared, when the console is told (code 6) that it is over.
 */
class MessageSender(private val rcContext: RemoteControlHost) {
    private var pendingPost: AlertPostCodec.AlertPost? = null

    var pendingAlert: AlertData? = null
        private set

    fun sendAlert(alert: AlertPostCodec.AlertPost, data: AlertData?) {
        rcContext.sendBearerMessage(alert)
        if (data != null) {
            pendingPost = alert
            pendingAlert = data
        }
    }

    fun clearAlert(data: AlertData) {
        val raised = pendingPost ?: return
        if (data != pendingAlert) return
        rcContext.sendBearerMessage(AlertPostCodec.AlertPost().apply {
            alertCode = 6
            alertType = raised.alertType
            metaData = 2
            payload = raised.payload
        })
        pendingPost = null
        pendingAlert = null
    }
}
