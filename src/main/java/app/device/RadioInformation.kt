package app.device

import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyCallback

/**
 * The last signal strength (dBm) and service state that the telephony listeners, registered by
 * ApService, reported.
 */
@Suppress("DEPRECATION")
object RadioInformation {
    @Volatile
    private var dbm = 0

    @Volatile
    private var state: ServiceState? = null

    fun getSignalLevel(): Int = dbm

    fun getServiceState(): ServiceState? = state

    private fun onSignalStrengths(strength: SignalStrength) {
        dbm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            strength.cellSignalStrengths.firstOrNull()?.dbm ?: 0
        } else {
            strength.gsmSignalStrength * 2 - 113
        }
    }

    /** Below Android 12. */
    val phoneStateListener: PhoneStateListener by lazy {
        object : PhoneStateListener() {
            override fun onSignalStrengthsChanged(signalStrength: SignalStrength) = onSignalStrengths(signalStrength)

            override fun onServiceStateChanged(serviceState: ServiceState) {
                state = serviceState
            }
        }
    }

    /** From Android 12; null before. */
    val serviceStateCallback: Any? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        object : TelephonyCallback(), TelephonyCallback.ServiceStateListener {
            override fun onServiceStateChanged(serviceState: ServiceState) {
                state = serviceState
            }
        }
    } else null

    val signalStrengthCallback: Any? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        object : TelephonyCallback(), TelephonyCallback.SignalStrengthsListener {
            override fun onSignalStrengthsChanged(signalStrength: SignalStrength) = onSignalStrengths(signalStrength)
        }
    } else null
}
