package app.permissions

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import app.logging.Logger
import app.net.AppUtil
import app.session2.SessionPreferences
import access.ConnectionStatus
import com.lannotia.core.accessibility.AssistAccessibility
import com.lannotia.core.remotecontrol.knox.KnoxManager
import com.lannotia.core.remotecontrol.knox.KnoxRemoteControl
import com.lannotia.services.MediaProjectionService
import permission.PermissionRequest
import permission.PermissionType

/**
 * Determines which permissions or system capabilities are still missing on the device.
 *
 * Produces a list of [PermissionRequest] objects describing each missing requirement (e.g.,
 * accessibility, screen capture, Knox support). An empty list means nothing is missing.
 */
object SetupRequirements {

    private val className = SetupRequirements::class.java.name

    /**
     * Checks whether screen capture is needed and returns it if missing.
     *
     * Uses Knox remote control on Samsung devices where it is available;
     * falls back to MediaProjection otherwise.
     */
    private fun collectScreenRequirements(context: Context): ArrayList<PermissionRequest> {
        val result = ArrayList<PermissionRequest>()

        val isSamsungDevice = Build.MANUFACTURER.equals("samsung", ignoreCase = true)

        if (isSamsungDevice && KnoxRemoteControl.getDefault(context).isKnoxInjectAvailable()) {
            val sessionPreferences = SessionPreferences.getInstance(context)

            // On this path a capture is requested only for hub-managed sessions; outside hub
            // management no SCREEN_CAST entry is added, even with no active capture.
            val screenCaptureMissing = sessionPreferences.isHubManaged() && !MediaProjectionService.isProjectionActive()
            if (screenCaptureMissing) {
                result.add(PermissionRequest(PermissionType.SCREEN_CAST, true))
            }

            // When KnoxManager is available the list ends here. Otherwise SAMSUNG_KNOX is appended
            // after any SCREEN_CAST entry, so that order is fixed.
            if (KnoxManager.getInstance(context).isAvailable()) return result

            result.add(PermissionRequest(PermissionType.SAMSUNG_KNOX, true))
            return result
        }

        // Fallback path: capture is required whenever no capture is active, with no hub-managed
        // condition.
        if (!MediaProjectionService.isProjectionActive()) {
            result.add(PermissionRequest(PermissionType.SCREEN_CAST, true))
        }

        return result
    }

    /**
     * Evaluates the current device state and returns a list of missing requirements.
     *
     * @param context Application context for permission checks.
     * @return List of missing [PermissionRequest]s in the order they were checked.
     */
    fun getMissingRequirements(context: Context): ArrayList<PermissionRequest> {

        val result = ArrayList<PermissionRequest>()

        val connectionStatus = ConnectionStatus.query(context)
        // Only the exact code 200 counts as connected; 0, other 2xx codes or any other code still
        // run the screen checks.
        val isConnected = connectionStatus.code == 200

        // Screen capture requirements are only checked while the status code is not 200
        if (!isConnected) {
            result.addAll(collectScreenRequirements(context))
        }

        if (!AppUtil.canDrawOverlays(context)) {
            result.add(PermissionRequest(PermissionType.APPEAR_ON_TOP, false))
        }

        // Accessibility service is only required when no work profile is active
        val isWorkProfile = isWorkProfileActive(context)
        val needsAccessibility = !isWorkProfile && !AssistAccessibility.isEnabled()

        if (needsAccessibility) {
            result.add(PermissionRequest(PermissionType.ACCESSIBILITY, false))
        }

        return result
    }

    /**
     * Detects whether a work profile is currently active on the device.
     *
     * Logs the profile owner and device owner state of each active admin and
     * reports a work profile when any of them is a profile owner.
     *
     * @param context Application context.
     * @return `true` if a work profile is active, `false` otherwise.
     */
    fun isWorkProfileActive(context: Context): Boolean {
        val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        // A null list of active admins is treated like an empty one and yields false.
        val admins: List<ComponentName>? = dpm.activeAdmins

        if (admins != null) {
            for (admin in admins) {
                // The loop variable is shadowed by its package name because the owner checks take
                // a package name.
                val admin = admin.packageName
                Logger.logDebug(className, "isWorkProfileActive", "admin:$admin")
                Logger.logDebug(className, "isWorkProfileActive", "profile:${dpm.isProfileOwnerApp(admin)}")
                Logger.logDebug(className, "isWorkProfileActive", "device:${dpm.isDeviceOwnerApp(admin)}")

                // The first admin that is a profile owner returns true at once; an admin that is
                // only a device owner never counts as a work profile.
                if (dpm.isProfileOwnerApp(admin)) {
                    return true
                }
            }
        }
        return false
    }
}
