package permission

import android.widget.ImageView
import com.lanrilor.rm.agent.R

/**
 * A device permission or capability that a remote-control session may need, with the texts and
 * icon that the permission screens show for it.
 */
enum class PermissionType(val titleResId: Int, val summaryResId: Int, val drawableResId: Int) {
    SCREEN_CAST(
        R.string.permission_screen_cast_title, R.string.permission_screen_cast_summary,
        R.drawable.ic_permission_screen_cast
    ),
    SAMSUNG_KNOX(
        R.string.permission_samsung_knox_title, R.string.permission_samsung_knox_summary,
        R.drawable.ic_permission_samsung_knox
    ),
    APPEAR_ON_TOP(
        R.string.permission_appear_on_top_title, R.string.permission_appear_on_top_summary,
        R.drawable.ic_permission_appear_on_top
    ),
    ACCESSIBILITY(
        R.string.permission_accessibility_title, R.string.permission_accessibility_summary,
        R.drawable.ic_permission_accessibility
    ),
    SONY_DEVICE_ADMIN(
        R.string.permission_sony_device_admin_title, R.string.permission_sony_device_admin_summary,
        R.drawable.ic_permission_sony_device_admin
    );

    companion object {
        /** Shows the request's state indicator; no request clears the image. */
        @JvmStatic
        fun bindIcon(view: ImageView, request: PermissionRequest?) {
            view.setImageResource(request?.status?.indicatorResource ?: 0)
        }
    }
}
