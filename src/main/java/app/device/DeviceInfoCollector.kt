/*
 * Collects device, storage, memory, battery and connectivity facts into labelled sections of
 * InfoItem rows for display. sections is the entry point: it calls one builder per section in a
 * fixed order and wraps each result in an InfoSection with a numeric id. Builders read Build
 * fields, system properties, system services and the sticky battery broadcast, then pass most text
 * through formatValue, which HTML-escapes it and maps empty text to "Not Available". Temperature
 * text carries a degree entity that escapeHtml recognises and leaves intact.
 */
package app.device

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.SystemProperties
import android.provider.Settings
import app.display.Screen
import app.logging.Logger
import app.net.AppUtil
import com.lannotia.core.ApNative
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale

object DeviceInfoCollector {
    /**
     * Example: "A&B" becomes "A&amp;B", and "" becomes "Not Available".
     */
    fun formatValue(data: String): String {
        return if (data.isNotEmpty()) {
            escapeHtml(data)
        } else {
            "Not Available"
        }
    }

    /**
     * Sections are returned in call order, not id order, so 1800 comes before 1300; the
     * connectivity builders are extension functions resolved on this object.
     */
    fun sections(context: Context): List<InfoSection> {
        val sections = mutableListOf<InfoSection>()
        sections.add(InfoSection(1000, "Device Info", deviceInfo(context)))
        sections.add(InfoSection(1100, "Internal Storage", getStorageInfo(context)))
        sections.add(InfoSection(1200, "Internal Memory", memoryInfo(context)))
        sections.add(InfoSection(1800, "Internal SD Card", getInternalStorageEntries(context)))
        sections.add(InfoSection(1300, "SD Card", getStorageEntries(context)))
        sections.add(InfoSection(1500, "Battery", batteryInfo(context)))
        sections.add(InfoSection(1400, "Radio", radioInfo(context)))
        sections.add(InfoSection(1600, "Bluetooth", bluetoothInfo(context)))
        sections.add(InfoSection(1700, "Wi-Fi", wifiInfo(context)))
        return sections
    }

    private fun deviceInfo(context: Context): List<InfoItem> {
        val items = mutableListOf<InfoItem>()
        items.add(InfoItem(1001, "Model Number", formatValue(Build.MODEL)))
        items.add(InfoItem(1004, "Manufacturer Name", formatValue(Build.MANUFACTURER)))
        items.add(InfoItem(1005, "OS Version", formatValue("Android ${Build.VERSION.RELEASE}")))
        // The two-argument getProperty returns the default when os.version is unset, so the Kernel
        // Version row is always added.
        System.getProperty("os.version", "Not Available")?.let { kernelVersion ->
            items.add(InfoItem(1006, "Kernel Version", formatValue(kernelVersion)))
        }
        items.add(InfoItem(1007, "Software Version", formatValue(AppUtil.getFirmwareVersion())))
        items.add(InfoItem(1008, "Operating System", "Android"))
        items.add(InfoItem(1018, "Device Modified", if (ApNative.isRooted()) "Yes" else "No"))
        items.add(InfoItem(1013, "Build ID", formatValue(Build.ID)))

        // The vendor-specific baseband property is tried first; only when it is empty does the
        // generic gsm.version.baseband key, with its "Not Available" default, apply.
        var baseband = SystemProperties.get("ro.lge.basebandversion", "")
        if (baseband.isEmpty()) {
            baseband = SystemProperties.get("gsm.version.baseband", "Not Available")
        }
        items.add(InfoItem(1019, "Baseband Version", formatValue(baseband)))

        val screen = Screen.getDefaultScreen()
        // The size is taken for rotation zero, so width and height do not swap as the screen
        // turns.
        items.add(InfoItem(1002, "Screen Size", formatValue("${screen.getRotationZeroSize().x} x ${screen.getRotationZeroSize().y}")))
        items.add(InfoItem(1003, "Pixel Format", "RGBA_8888"))
        items.add(InfoItem(1025, "Language", formatValue(Locale.getDefault().displayLanguage)))
        items.add(InfoItem(1026, "Time Zone", formatValue(Calendar.getInstance().timeZone.displayName)))
        items.add(InfoItem(1027, "Screen Timeout", screenTimeout(context)))
        // A null versionName becomes an empty string, which formatValue shows as "Not Available".
        items.add(
            InfoItem(
                1028,
                "Application Version",
                formatValue(context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""),
            ),
        )

        // These optional properties add a row only when non-empty, and their values are added as
        // they are, without escaping.
        SystemProperties.get("ro.config.device.partnumber")?.let { value ->
            if (value.isNotEmpty()) {
                items.add(InfoItem(1052, "Part Number", value))
            }
        }
        SystemProperties.get("ro.config.device.formfactor")?.let { value ->
            if (value.isNotEmpty()) {
                items.add(InfoItem(1054, "Form Factor", value))
            }
        }
        SystemProperties.get("ro.config.device.keyboard")?.let { value ->
            if (value.isNotEmpty()) {
                items.add(InfoItem(1055, "Device Keyboard", value))
            }
        }
        SystemProperties.get("ro.hardware.model")?.let { value ->
            if (value.isNotEmpty()) {
                items.add(InfoItem(1055, "Hardware Model", value))
            }
        }
        return items
    }

    private fun memoryInfo(context: Context): List<InfoItem> {
        val items = mutableListOf<InfoItem>()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // getMemoryInfo fills MemoryInfo in place; the values are bytes, e.g. total 4000 and avail
        // 1500 give In Use 2500 B.
        val output = ActivityManager.MemoryInfo().also(manager::getMemoryInfo)
        items.add(InfoItem(1201, "Total", "${output.totalMem} B"))
        items.add(InfoItem(1202, "Free", "${output.availMem} B"))
        items.add(InfoItem(1203, "In Use", "${output.totalMem - output.availMem} B"))
        return items
    }

    private fun batteryInfo(context: Context): List<InfoItem> {
        val items = mutableListOf<InfoItem>()
        // Registering a null receiver for the sticky battery intent returns the last battery
        // broadcast without subscribing; if there is none, the section stays empty.
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        if (intent != null) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0)
            // Integer division truncates: level 1 of scale 3 gives 33; a missing or zero scale
            // gives -1 instead of dividing by zero.
            val percentage = if (scale > 0) {
                (level * 100) / scale
            } else {
                -1
            }
            val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)
            val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
            val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
            val health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)
            val technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)
            // When the invalid_charger extra is absent the default -1000 applies, so only an
            // explicit 0 shows Valid.
            val invalidCharger = intent.getIntExtra("invalid_charger", -1000)
            items.add(InfoItem(1501, "Current Level", formatValue(level.toString())))
            items.add(InfoItem(1502, "Maximum Level", formatValue(scale.toString())))
            items.add(InfoItem(1503, "Percentage", formatValue("$percentage %")))
            items.add(InfoItem(1504, "Voltage", formatValue("$voltage mV")))
            items.add(InfoItem(1505, "Temperature", formatValue(temperatureText(temperature))))
            items.add(InfoItem(1506, "Status", formatValue(statusLabel(status))))
            items.add(InfoItem(1507, "Plugged", formatValue(plugLabel(plugged))))
            items.add(InfoItem(1508, "Health", formatValue(healthLabel(health))))
            items.add(InfoItem(1509, "Technology", formatValue(technology.toString())))
            items.add(InfoItem(1510, "Charger", if (invalidCharger == 0) "Valid" else "Invalid"))
        }
        return items
    }

    /**
     * Any other value, including 0 when the extra is missing, shows Unplugged.
     */
    private fun plugLabel(plugged: Int): String {
        return when (plugged) {
            BatteryManager.BATTERY_PLUGGED_AC -> "AC"
            BatteryManager.BATTERY_PLUGGED_USB -> "USB"
            else -> "Unplugged"
        }
    }

    /**
     * A missing extra defaults to 0, which matches none of these constants and shows Not
     * Available.
     */
    private fun healthLabel(health: Int): String {
        return when (health) {
            BatteryManager.BATTERY_HEALTH_GOOD -> "Good"
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> "Over Heat"
            BatteryManager.BATTERY_HEALTH_DEAD -> "Dead"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "Over Voltage"
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "Unspecified Failure"
            BatteryManager.BATTERY_HEALTH_UNKNOWN -> "Unknown"
            else -> "Not Available"
        }
    }

    /**
     * A missing extra defaults to 0, which matches none of these constants and shows Not
     * Available.
     */
    private fun statusLabel(status: Int): String {
        return when (status) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "Charging"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "Discharging"
            BatteryManager.BATTERY_STATUS_FULL -> "Full"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> " Not Charging"
            BatteryManager.BATTERY_STATUS_UNKNOWN -> "Unknown"
            else -> "Not Available"
        }
    }

    private fun temperatureText(temperature: Int): String {
        // The value is in tenths of a degree Celsius: 315 gives 31.5 C, and 9*31.5/5+32 gives 88.7
        // F, each formatted to at most two decimals.
        val celsius = temperature.toDouble() / 10
        val format = DecimalFormat("#.##")
        val fahrenheit = ((9.0 * celsius) / 5.0) + 32
        // The degree sign is written as an HTML entity; formatValue later keeps its '&' because
        // escapeHtml detects the entity.
        return "${format.format(fahrenheit)} &#x00B0;F / ${format.format(celsius)} &#x00B0;C"
    }

    private fun screenTimeout(context: Context): String {
        return try {
            // The setting is in milliseconds: 30000 gives "30 Seconds", while Int.MAX_VALUE means
            // the screen never times out.
            val timeout = Settings.System.getInt(context.contentResolver, "screen_off_timeout")
            if (timeout == Int.MAX_VALUE) {
                "Always On"
            } else {
                "${timeout / 1000} Seconds"
            }
        } catch (exception: Settings.SettingNotFoundException) {
            // A missing setting is logged and reported as Not Available instead of failing the
            // whole section.
            exception.message?.let { message ->
                Logger.logInfo("RemoteControl-DeviceInformation", "getScreenTimeout", message)
            }
            "Not Available"
        }
    }

    // Text that already holds the degree entity keeps its '&' unescaped.
    private fun escapeHtml(s: String): String {
        val out = StringBuilder()
        // The check covers the whole string: "a<b" becomes "a&lt;b", and '&' becomes "&amp;" only
        // when no degree entity appears anywhere.
        if (s.indexOf("&#x00B0;") == -1) {
            for (c in s) {
                if (c == '&') out.append("&amp;")
                else if (c == '<') out.append("&lt;")
                else if (c == '>') out.append("&gt;")
                else if (c == '"') out.append("&quot;")
                else out.append(c)
            }
        } else {
            // This branch still escapes angle brackets and quotes; only '&' passes through
            // unchanged.
            for (c in s) {
                if (c == '<') out.append("&lt;")
                else if (c == '>') out.append("&gt;")
                else if (c == '"') out.append("&quot;")
                else out.append(c)
            }
        }
        return out.toString()
    }
}
