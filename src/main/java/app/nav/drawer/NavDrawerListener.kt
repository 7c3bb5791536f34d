package app.nav.drawer

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.navigation.NavController
import androidx.customview.widget.Openable
import androidx.navigation.FloatingWindow
import androidx.navigation.NavDestination
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.R
import java.lang.ref.WeakReference

/**
 * Navigation [NavController.OnDestinationChangedListener] that:
 *
 * - sets the toolbar title to the destination's `android:label`
 * - animates the nav icon between the hamburger ([R.string.nav_app_bar_open_drawer_description])
 *   and the back arrow ([R.string.nav_app_bar_navigate_up_description]) based on whether the
 *   destination is a top-level destination
 * - unregisters itself once the openable layout has been collected
 *
 * Title and nav-icon writes go through abstract methods that
 * subclasses implement against their concrete ActionBar.
 */
abstract class NavDrawerListener(
    private val context: Context,
    private val configuration: AppBarConfiguration
) : NavController.OnDestinationChangedListener {

    /**
     * Held weakly so this listener never keeps the layout alive. It is null when the configuration
     * has no openable layout, which is not the same as a cleared reference.
     */
    private val hostRef: WeakReference<Openable>? =
        configuration.openableLayout?.let { WeakReference(it) }

    private var arrowDrawable: DrawerArrowDrawable? = null
    /**
     * Kept so that a new transition can cancel one that is still running.
     */
    private var progressAnimator: ValueAnimator? = null

    @SuppressLint("ObjectAnimatorBinding")
    private fun animateArrow(isDrawer: Boolean) {
        // Only animate when an existing drawable is reused; a fresh one jumps straight to the end state.
        val current = arrowDrawable
        val canUpdate = current != null
        val arrow: DrawerArrowDrawable =
            current ?: DrawerArrowDrawable(context).also { arrowDrawable = it }

        val contentDesc = if (isDrawer) R.string.nav_app_bar_open_drawer_description else R.string.nav_app_bar_navigate_up_description
        setNavIcon(arrow, contentDesc)

        // Progress 0 draws the hamburger and 1 draws the back arrow.
        val end = if (isDrawer) 0f else 1f
        if (canUpdate) {
            // Starting from the current progress lets a reversal mid-animation continue from where
            // it is instead of snapping.
            val start = arrow.progress
            progressAnimator?.cancel()
            progressAnimator = ObjectAnimator.ofFloat(arrow, "progress", start, end)
                .also { it.start() }
        } else {
            arrow.progress = end
        }
    }

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        args: Bundle?
    ) {
        // These destinations change neither the title nor the nav icon.
        if (destination is FloatingWindow) return

        val host = hostRef?.get()
        // A cleared reference means the layout was collected, so the listener detaches. A null
        // hostRef means no layout was configured, and the listener stays.
        if (hostRef != null && host == null) {
            controller.removeOnDestinationChangedListener(this)
            return
        }

        destination.fillInLabel(context, args)?.let { setTitle(it) }

        val isDrawer = configuration.isTopLevelDestination(destination)
        // Below the top level the back arrow shows whether or not there is a drawer. The hamburger
        // shows only when a drawer exists.
        when {
            // Top-level destination without a drawer: clear the nav icon.
            host == null && isDrawer -> setNavIcon(null, 0)
            else -> animateArrow(host != null && isDrawer)
        }
    }

    /** Update the toolbar title. */
    protected abstract fun setTitle(title: CharSequence)

    /** Update the toolbar navigation icon + its content description. */
    protected abstract fun setNavIcon(icon: Drawable?, contentDescRes: Int)
}
