package permission

/**
 * One missing permission that the session needs, as SetupRequirements lists it. isEnabled turns
 * on the screen's request action for it (set for screen capture and Knox).
 */
data class PermissionRequest(val requiredPermission: PermissionType, val isEnabled: Boolean) {
    var status: PermissionState = PermissionState.NotRequested

    val isGranted: Boolean
        get() = status == PermissionState.Granted
}
