/*
 * Extension functions on DeviceInfoCollector that build the Bluetooth, radio and Wi-Fi item lists
 * for its sections. Each one reads system services from the application context, turns raw
 * platform values into display text, and returns a new list of InfoItem entries with fixed numeric
 * ids. Text that may carry markup goes through the collector's formatValue, which escapes it and
 * replaces empty text with "Not Available". Integer states for Wi-Fi and radio service are turned
 * into labels by finding the matching public constant name through reflection.
 */
package app.device

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import app.logging.Logger

fun DeviceInfoCollector.bluetoothInfo(context: Context): List<InfoItem> {
    val list = mutableListOf<InfoItem>()
    val adapter = (context.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    // A device without Bluetooth has no adapter, and the section then comes back empty.
    if (adapter != null) {
        list.add(InfoItem(1601, "Bluetooth Enabled", adapter.isEnabled.toString()))
        list.add(InfoItem(1607, "Bluetooth State", bluetoothStateLabel(adapter.state)))
    }
    return list
}

fun DeviceInfoCollector.radioInfo(context: Context): List<InfoItem> {
    val list = mutableListOf<InfoItem>()
    list.add(InfoItem(1404, "Signal Strength", "${RadioInformation.getSignalLevel()} dBm"))
    val connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val telephonyManager = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // The Network Type row is produced only below Android Q; from Q on the row is left out rather
    // than shown as unknown.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        list.add(InfoItem(1410, "Network Type", connectivityManager.activeNetworkInfo?.typeName ?: "Unknown"))
    }
    list.add(InfoItem(1417, "Service State", RadioInformation.getServiceState()?.let { radioStateLabel(it.state) } ?: "Not Available"))
    list.add(InfoItem(1418, "Roaming", telephonyManager.isNetworkRoaming.toString()))

    val operator = telephonyManager.networkOperator
    val mcc: String
    val mnc: String
    // The operator string is split after its first three characters, e.g. "310260" gives MCC "310"
    // and MNC "260"; blank text or text shorter than six characters shows "Not Available" for
    // both.
    if (!operator.isNullOrBlank() && operator.length >= 6) {
        mcc = operator.substring(0, 3)
        mnc = operator.substring(3)
    } else {
        mcc = "Not Available"
        mnc = "Not Available"
    }

    list.add(InfoItem(1419, "Mobile Country Code (MCC)", mcc))
    list.add(InfoItem(1420, "Mobile Network Code (MNC)", mnc))
    list.add(InfoItem(1421, "Mobile Network Name", formatValue(telephonyManager.networkOperatorName ?: "Not Available")))
    return list
}

fun DeviceInfoCollector.wifiInfo(context: Context): List<InfoItem> {
    val list = mutableListOf<InfoItem>()
    val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    list.add(InfoItem(1701, "Wi-Fi State", wifiStatusLabel(wifiManager.wifiState) ?: "Unknown"))

    // With Wi-Fi disabled no connection details are read, so only the state row is returned.
    val wifiInfo = if (wifiManager.isWifiEnabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q on, the connection info comes from the active network's capabilities; when
            // the active network is not Wi-Fi, the transport info is not a WifiInfo and the safe
            // cast yields null.
            val transportInfo = connectivityManager.activeNetwork
                ?.let(connectivityManager::getNetworkCapabilities)
                ?.transportInfo
            if (transportInfo != null) {
                Logger.logDebug("DeviceInfo", "Transport Info: $transportInfo")
            }
            transportInfo as? WifiInfo
        } else {
            @Suppress("DEPRECATION")
            wifiManager.connectionInfo
        }
    } else {
        null
    }

    if (wifiInfo != null) {
        list.add(InfoItem(1702, "BSSID", formatValue(wifiInfo.bssid)))
        list.add(InfoItem(1704, "Link Speed", "${wifiInfo.linkSpeed} ${formatValue("Mbps")}"))
        list.add(InfoItem(1705, "Scanning", if (wifiInfo.supplicantState == SupplicantState.SCANNING) "Yes" else "No"))
        list.add(InfoItem(1707, "Signal Strength", "${wifiInfo.rssi} dBm"))
        // The SSID is read only on Android O and below; later levels show "Not Available".
        list.add(
            InfoItem(
                1708,
                "SSID",
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) formatValue(wifiInfo.ssid) else "Not Available"
            )
        )
        list.add(InfoItem(1709, "Hotspot", if (wifiInfo.hiddenSSID) "On" else "Off"))
    }

    return list
}

private fun bluetoothStateLabel(state: Int): String {
    return when (state) {
        BluetoothAdapter.STATE_OFF -> "Off"
        BluetoothAdapter.STATE_TURNING_ON -> "Turning On"
        BluetoothAdapter.STATE_ON -> "On"
        BluetoothAdapter.STATE_TURNING_OFF -> "Turning Off"
        else -> "Not Available"
    }
}

// Looks up the name of the public ServiceState constant whose value matches the state.
private fun radioStateLabel(state: Int): String? {
    // ServiceState fields whose names start with STATE_ are checked in the order reflection
    // returns them, and the first whose static value equals the state wins; a null result makes
    // the caller show "Not Available".
    return ServiceState::class.java.fields
        .filter { it.name.startsWith("STATE_") }
        .firstOrNull { it.get(null) == state }
        ?.name
}

/**
 * Returns null when no WIFI_STATE_ field matches, and the caller then shows "Unknown".
 */
private fun wifiStatusLabel(state: Int): String? {
    // Only int fields can equal the state, e.g. 3 matches WIFI_STATE_ENABLED, and the label is
    // that constant's name.
    return WifiManager::class.java.fields
        .filter { it.name.startsWith("WIFI_STATE_") }
        .firstOrNull { it.get(null) == state }
        ?.name
}
