/*
 * Picks the screen capture backend for the device and keeps it as one shared default, which starts
 * as CAPTURE_MODE_CAST_API until initCaptureMode runs. initCaptureMode tries the options in order:
 * framebuffer permission, then an error-free stub service, then vendor checks. On Samsung devices
 * that are not hub-managed, Knox availability decides the mode. If the Knox license is not
 * activated in unrestricted mode, a background coroutine may replace the default after
 * initCaptureMode has returned.
 */
package streaming

import android.content.Context
import android.os.Build
import app.agent4.CoroutineContexts
import app.config.AppConfigManager
import app.logging.Logger
import app.net.AppUtil
import app.session2.SessionPreferences
import app.alert.AndroidStubServiceAlert.StubServiceError
import configuration.ConfigManager
import com.lannotia.core.remotecontrol.knox.KnoxManager
import com.lannotia.core.remotecontrol.knox.KnoxRemoteControl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

enum class CaptureMode (val code: Int, val label: String){

    CAPTURE_MODE_UNDEFINED(-1, "Capture Mode Undefined"),

    CAPTURE_MODE_IMPOSSIBLE(0, "Capture Mode Impossible"),

    CAPTURE_MODE_SIGNED_API(1, "Capture Mode Signed API"),

    CAPTURE_MODE_STUB_API(2, "Capture Mode Stub API"),

    CAPTURE_MODE_KNOX_API(3, "Capture Mode Knox API"),

    CAPTURE_MODE_CAST_API(5, "Capture Mode Cast API"),

    CAPTURE_MODE_MOTO_ENTERPRISE_API(6, "Capture Mode Moto Enterprise API"),

    CAPTURE_MODE_ZEBRA_API(7, "Capture Mode Zebra API"),

    CAPTURE_MODE_MOTO_LEX_API(8, "Capture Mode Moto Lex API");

    override fun toString(): String {
        return "CaptureMode { name = ${this.name}, value = ${this.code} }"
    }

    companion object {

        /**
         * Read by the getters. Written by initCaptureMode on the caller's thread and later by
         * authenticateKnox from an IO coroutine.
         */
        private var defaultMode: CaptureMode = CAPTURE_MODE_CAST_API

        private val remoteModes = listOf(CAPTURE_MODE_MOTO_LEX_API, CAPTURE_MODE_MOTO_ENTERPRISE_API,
            CAPTURE_MODE_CAST_API, CAPTURE_MODE_ZEBRA_API, CAPTURE_MODE_KNOX_API)

        /**
         * Unlike remoteModes, this list leaves out Knox, so isAllowedMode is false for Knox as
         * well as for the signed, stub, undefined and impossible modes.
         */
        private val allowedModes = listOf( CAPTURE_MODE_MOTO_LEX_API, CAPTURE_MODE_MOTO_ENTERPRISE_API,
            CAPTURE_MODE_CAST_API, CAPTURE_MODE_ZEBRA_API)

        private fun authenticateKnox(context: Context) {
            val control = KnoxRemoteControl.getDefault(context)
            val authenticated = try {
                // Any exception counts as not authenticated, so the default falls back to the cast
                // mode.
                control.authenticate(25000)
            } catch (e: Exception) {
                Logger.logException(e)
                false
            }
            Logger.logDebug("Samsung UnAttended: KnoxLicenseStatus: $authenticated")
            // Overwrites the Knox mode that initCaptureMode already stored for this device.
            defaultMode = if (authenticated) {
                CAPTURE_MODE_KNOX_API
            } else {
                CAPTURE_MODE_CAST_API
            }
        }

        private fun initSamsungNonCopeCaptureMode(context: Context): CaptureMode {
            val control = KnoxRemoteControl.getDefault(context)
            val licenseActivator = KnoxManager.getInstance(context)
            val isUnrestrictedMode = AppConfigManager.isUnrestrictedModeActive(context)
            return if (control.isKnoxCaptureAvailable) {
                if (isUnrestrictedMode && !licenseActivator.isActivated()) {
                    Logger.logDebug("Samsung UnAttended: KnoxLicenseActivator is not activated")
                    // Authenticate the Knox license in the background; the mode is updated once it completes
                    CoroutineScope(Dispatchers.IO).launch(CoroutineContexts.named("Authenticating Knox Authentication")) {
                        authenticateKnox(context)
                    }
                } else {
                    Logger.logDebug("Samsung ${if (isUnrestrictedMode) { "UnAttended" } else { "Attended" }}: KnoxLicenseStatus: ${licenseActivator.isActivated()}")
                }
                // Returned even while authentication is still pending, so callers see Knox until
                // authenticateKnox settles it.
                CAPTURE_MODE_KNOX_API
            } else {
                Logger.logDebug("Samsung Knox is not available")
                CAPTURE_MODE_CAST_API
            }
        }

        /**
         * Never returns null despite its name. The value can change later if a Knox authentication
         * is still running.
         */
        fun getDefaultModeOrNull(): CaptureMode {
            return defaultMode
        }

        fun isAllowedMode(): Boolean {
            return allowedModes.contains(getDefaultModeOrNull())
        }

        fun initCaptureMode(context: Context) {
            defaultMode = if (AppUtil.hasFrameBufferPermission(context)) {
                CAPTURE_MODE_SIGNED_API
            } else if (ConfigManager.getInstance.stubResult.second == StubServiceError.NO_ERROR) {
                CAPTURE_MODE_STUB_API
            } else {
                val vt = AppUtil.getVendorType(context)
                // Compared without regard to case. Samsung is checked before the vendor type, so a
                // Samsung device never reaches the Moto or Zebra branches.
                if(Build.MANUFACTURER.equals("samsung", true)) {
                    if (!SessionPreferences.getInstance(context).isHubManaged()) {
                        initSamsungNonCopeCaptureMode(context)
                    } else {
                        Logger.logDebug("Samsung Cope Mode")
                        CAPTURE_MODE_CAST_API
                    }
                } else if (vt == 1) {
                    CAPTURE_MODE_MOTO_LEX_API
                } else if (vt == 2) {
                    CAPTURE_MODE_MOTO_ENTERPRISE_API
                } else if (AppUtil.isZebra()) {
                    CAPTURE_MODE_ZEBRA_API
                } else {
                    CAPTURE_MODE_CAST_API
                }
            }
        }
    }

}
