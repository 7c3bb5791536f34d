package permission

import com.lanrilor.rm.agent.R

/** Where a permission request stands, with the indicator icon the permission rows show. */
enum class PermissionState(val indicatorResource: Int) {
    NotRequested(R.drawable.ic_permission_state_not_requested),
    Requested(R.drawable.ic_permission_state_requested),
    Granted(R.drawable.ic_permission_state_granted),
    Denied(R.drawable.ic_permission_state_denied)
}
