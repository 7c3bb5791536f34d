package app.inject

import android.content.Context
import app.net.AppUtil
import app.session2.SessionPreferences

/**
 * How remote-control input reaches the device. ApService detects it once per session start;
 * capability reporting and the logged device config read the current mode.
 */
enum class InjectMode {
    INJECT_EVENTS, REMOTE_CONTROL, ZEBRA_SERVICE, ACCESSIBILITY_API;

    fun isAccessibilityApi(): Boolean = this == ACCESSIBILITY_API

    companion object {
        @Volatile
        private var current = ACCESSIBILITY_API

        /** The system permission wins, then the vendor remote-control permission, then Zebra's service. */
        @JvmStatic
        fun detectAndSetMode(context: Context) {
            current = when {
                AppUtil.hasInjectEventsPermission(context) -> INJECT_EVENTS
                AppUtil.hasRemoteControlPermission(context) -> REMOTE_CONTROL
                AppUtil.isZebra() && SessionPreferences.getInstance(context).isEventInjectionEnabled() -> ZEBRA_SERVICE
                else -> ACCESSIBILITY_API
            }
        }

        @JvmStatic
        fun getCurrentMode(): InjectMode = current
    }
}
