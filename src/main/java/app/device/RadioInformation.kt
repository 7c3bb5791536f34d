package app.device

import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyCallback

/**
 * The latest radio readings, kept by the listeners that ApService registers: a PhoneStateListener
 * below Android 12, TelephonyCallbacks from Android 12 (null below it, so ApService registers none).
 */
object RadioInformation {
    @Volatile
    private var signalLevel = 0
    @Volatile
    private var serviceState: ServiceState? = null

    /** Signal strength in dBm of the first reported cell, 0 until one is reported. */
    @JvmStatic
    fun getSignalLevel(): Int = signalLevel

    @JvmStatic
    fun getServiceState(): ServiceState? = serviceState

    private fun onSignalStrengths(strength: SignalStrength) {
        signalLevel = if (Build.VERSION.SDK_INT >= 29) strength.cellSignalStrengths.firstOrNull()?.dbm ?: 0 else 0
    }

    @Suppress("DEPRECATION")
    val phoneStateListener = object : PhoneStateListener() {
        @Deprecated("Deprecated in Java")
        override fun onSignalStrengthsChanged(signalStrength: SignalStrength) = onSignalStrengths(signalStrength)

        @Deprecated("Deprecated in Java")
        override fun onServiceStateChanged(state: ServiceState) {
            serviceState = state
        }
    }

    val serviceStateCallback: Any? = if (Build.VERSION.SDK_INT >= 31) object : TelephonyCallback(), TelephonyCallback.ServiceStateListener {
        override fun onServiceStateChanged(state: ServiceState) {
            serviceState = state
        }
    } else null

    val signalStrengthCallback: Any? = if (Build.VERSION.SDK_INT >= 31) object : TelephonyCallback(), TelephonyCallback.SignalStrengthsListener {
        override fun onSignalStrengthsChanged(signalStrength: SignalStrength) = onSignalStrengths(signalStrength)
    } else null
}
