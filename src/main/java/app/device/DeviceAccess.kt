package app.device

/** What the app may do on a rooted device. */
object DeviceAccess {

    /** Reboots through su; false where that is not possible. */
    fun tryReboot(): Boolean = try {
        Runtime.getRuntime().exec(arrayOf("su", "-c", "reboot")).waitFor() == 0
    } catch (e: Exception) {
        false
    }
}
