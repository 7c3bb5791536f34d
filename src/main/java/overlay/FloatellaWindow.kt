package overlay

import android.content.Context
import android.graphics.PixelFormat
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.binding.ControlBarBinding
import app.toolstate.ToolState
import com.lanrilor.rm.agent.R

/**
 * The session's floating control bar: shown over other apps while the session is open and the
 * overlay permission is granted. Its buttons end the session, revoke the remote-control consent,
 * and pause or resume remote control through the controller.
 */
class FloatellaWindow(
    context: Context,
    owner: LifecycleOwner,
    private val session: LiveData<*>,
    private val controller: FlagController
) {
    private val context = context.applicationContext
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val viewModel = BindingViewModel()
    private val binding = ControlBarBinding(object : DataBindingComponent {},
        LayoutInflater.from(context).inflate(R.layout.floatella_layout, null))
    private var shown = false
    private val observer = Observer<Any?> { update() }

    init {
        binding.setViewModel(viewModel)
        binding.nextButton.setOnClickListener { controller.onStop() }
        binding.infoButton.setOnClickListener { controller.onStart() }
        binding.shuffleButton.setOnClickListener { controller.setActive(false) }
        binding.forwardButton.setOnClickListener { controller.setActive(true) }
        session.observe(owner, observer)
    }

    private fun update() {
        val open = controller.handle == ToolState.OPEN
        val visibility = if (open) View.VISIBLE else View.GONE
        viewModel.firstCounter.set(visibility)
        viewModel.secondCounter.set(visibility)
        viewModel.busyFlag.set(open)
        if (open) show() else hide()
    }

    private fun show() {
        if (shown || !Settings.canDrawOverlays(context)) return
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        ).apply { gravity = Gravity.TOP or Gravity.END }
        windowManager.addView(binding.root, params)
        shown = true
    }

    private fun hide() {
        if (!shown) return
        windowManager.removeView(binding.root)
        shown = false
    }

    /** The overlay permission has just been granted: the bar shows if the session is open. */
    fun onOverlayPermissionGranted() = update()

    fun dispose() {
        session.removeObserver(observer)
        hide()
    }
}
