package app.oem

import android.content.Context
import app.logging.Logger
import app.net.AppUtil
import app.zebra.ZebraReceiver

/**
 * The device maker's services that remote control uses. On Zebra devices these are the MX
 * framework's event-injection and remote-display services, connected through ZebraReceiver.
 */
object OemServices {
    fun enable(context: Context) {
        Logger.logDebug("OemServices.enable vendor: ${AppUtil.getVendorType(context)}, zebra: ${AppUtil.isZebra()}")
        if (!AppUtil.isZebra()) return
        try {
            ZebraReceiver.INSTANCE.connectServices(context)
        } catch (e: Exception) {
            Logger.logInfo("OemServices.enable: ${e.message}")
        }
    }
}
