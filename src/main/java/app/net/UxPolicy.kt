package app.net

import android.content.Context
import android.os.Build
import android.provider.Settings

/**
 * Whether the agent may start its screens directly from the background: always below Android 10,
 * from Android 10 on only with the overlay permission.
 */
object UxPolicy {

    @JvmStatic
    fun isLaunchAllowed(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Settings.canDrawOverlays(context)
}
