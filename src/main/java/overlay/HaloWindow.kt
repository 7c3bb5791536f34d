package overlay

import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.toolstate.ToolState
import com.lanrilor.rm.agent.R

/**
 * A border around the whole screen while the session is open, so the user sees that the device
 * is in a support session. It takes no touches.
 */
class HaloWindow(
    context: Context,
    owner: LifecycleOwner,
    private val session: LiveData<*>,
    private val source: ProviderSource
) {
    private val context = context.applicationContext
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val view = LayoutInflater.from(context).inflate(R.layout.halo_border_view, null)
    private var shown = false
    private val observer = Observer<Any?> { update() }

    init {
        session.observe(owner, observer)
    }

    private fun update() {
        if (source.handle == ToolState.OPEN) show() else hide()
    }

    private fun show() {
        if (shown || !Settings.canDrawOverlays(context)) return
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            PixelFormat.TRANSLUCENT
        )
        windowManager.addView(view, params)
        shown = true
    }

    private fun hide() {
        if (!shown) return
        windowManager.removeView(view)
        shown = false
    }

    fun onOverlayPermissionGranted() = update()

    /** Callable from any thread (the session ends on the link's): the observer and the window are the main thread's. */
    fun dispose() {
        Handler(Looper.getMainLooper()).post {
            session.removeObserver(observer)
            hide()
        }
    }
}
