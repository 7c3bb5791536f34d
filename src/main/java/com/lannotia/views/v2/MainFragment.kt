/*
 * Dashboard screen that shows the app version, opens a settings popup leading to other screens,
 * and starts a remote session from its secondary button. The session button is enabled only when
 * enrollment is valid and the service is not running. A tap disables it, requests a network, waits
 * up to three minutes for a session handle, then starts the service, or re-enables the button and
 * shows a brief error. Every status-row change goes through showStatus and resetStatus, which post
 * to the main looper, so the network and coroutine callbacks may call them. A hidden test button
 * authenticates remote control and captures one screen frame.
 */
package com.lannotia.views.v2

import android.content.Context
import android.net.Network
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import app.agent3.AnchorChannel
import app.agent4.CoroutineContexts
import app.audit.store.SessionData
import app.binding.CardItemBinding
import app.display.Screen
import app.logging.Logger
import app.net.AppUtil
import app.net.NetUtils
import app.net.NetworkListener
import app.session2.SessionStore
import app.ux.UxDefaultViewModel
import com.lanrilor.rm.agent.R
import com.lannotia.core.dao.AssistDatabase
import com.lannotia.core.remotecontrol.knox.KnoxManager
import com.lannotia.core.remotecontrol.knox.KnoxRemoteControl
import com.lannotia.services.ApService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MainFragment : Fragment(R.layout.card_item) {

    /**
     * Created in onCreate and scoped to this fragment, so it is ready before onViewCreated hands
     * it to the binding.
     */
    private lateinit var viewModel: UxDefaultViewModel
    /**
     * Assigned in onCreateView; every access below runs after that point.
     */
    private lateinit var binding: CardItemBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(UxDefaultViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CardItemBinding.inflate(layoutInflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Lets the layout's data-binding expressions read the view model.
        binding.model = viewModel
        val context = requireContext()

        binding.subtitle.text = getVersionLabel(context)
        binding.closeButton.setOnClickListener {

            Logger.logDebug("Settings Menu Clicked")

            val popupMenu = PopupMenu(context, it)

            popupMenu.menuInflater.inflate(R.menu.settings_menu, popupMenu.menu)
            popupMenu.setOnMenuItemClickListener { item ->

                val args = Bundle()

                // Each menu item maps to one navigation action; for example, manage_apps opens the
                // manage screen through action_dashboard_to_manageFragment.
                val id = when (item.itemId) {
                    R.id.settings -> R.id.action_MainFragment_to_EnrollmentFragment
                    R.id.manage_apps -> R.id.action_dashboard_to_manageFragment
                    R.id.capability -> R.id.action_dashboard_to_capabilityFragment
                    R.id.audit -> R.id.action_dashboard_to_auditFragment
                    R.id.debug -> R.id.action_dashboard_to_debugFragment
                    else -> 0
                }

                // The args bundle is always empty.
                findNavController().navigate(id, args)

                popupMenu.dismiss()

                // Returning true marks the click as handled.
                true
            }

            // The popup is shown from a coroutine on the main dispatcher.
            MainScope().launch { popupMenu.show() }
        }

        CoroutineScope(Dispatchers.Main).launch {
            // Enable the session button only with a valid enrollment and no running service

            val context = requireContext()
            val isEnrollmentValid = AnchorChannel.isEnrollmentValid(context)
            val handler = Handler(Looper.getMainLooper())

            // The enabled state is worked out once, when the view is created; nothing else in this
            // fragment sets it to true except the failure paths.
            handler.post {
                binding.secondaryAction.isEnabled =
                    isEnrollmentValid && !ApService.isRunning()
            }
        }
        binding.secondaryAction.setOnClickListener {

            // While the service is running, a tap does nothing.
            val isServiceRunning = ApService.isRunning()
            if (!isServiceRunning) {
                // The button is disabled before any async work so a second tap cannot start a
                // parallel request. Only the network-lost, timeout and duplicate-handle paths
                // enable it again.
                binding.secondaryAction.isEnabled = false
                // Get home enrollment details
                CoroutineScope(Dispatchers.Main).launch {

                    val context = requireContext()
                    val assistDatabase = AssistDatabase.getInstance(context)
                    // With no stored home enrollment the coroutine ends here, before any status is
                    // shown or network requested.
                    assistDatabase.getHomeEnrollment() ?: return@launch

                    showStatus(context.getString(R.string.v2_trying_to_make_connection))
                    NetUtils.requestNetwork(context, null, object : NetworkListener {
                        override fun onLost() {

                            // Record the failed attempt
                            AssistDatabase.getInstance(context).saveSessionDataAsync(
                                SessionData(
                                    "",
                                    System.currentTimeMillis() - 180000,
                                    System.currentTimeMillis(),
                                    408,
                                    "No Connectivity While getting Handle",
                                    ""
                                )
                            )

                            val handler = Handler(Looper.getMainLooper())
                            // Posted to the main looper so the toast and button change run on the
                            // UI thread, whichever thread delivers onLost.
                            handler.post {
                                val errStr = "No Connectivity"
                                Toast.makeText(context, errStr, Toast.LENGTH_LONG).show()
                                binding.secondaryAction.isEnabled = true
                                showStatus("No Network Available")
                                // The error status stays visible for 2000 ms, then the row is
                                // hidden.
                                Handler(Looper.getMainLooper()).postDelayed(
                                    { resetStatus() },
                                    2000
                                )
                            }
                        }

                        override fun onAvailable(network: Network) {
                            // The coroutine carries a name for logging and debugging;
                            // getSessionHandle can suspend it for up to three minutes.
                            CoroutineScope(Dispatchers.Main).launch(
                                CoroutineContexts.named("Getting Session Handle")
                            ) {
                                showStatus(context.getString(R.string.v2_failed_please_try_again))
                                getSessionHandle(context)
                            }
                        }
                    })
                }
            }
        }

        // Hide the capture test button
        binding.action.visibility = View.GONE
        binding.action.setOnClickListener {

            // The authentication result flag is ignored; the authenticate call below decides
            // whether capture runs.
            KnoxManager.getInstance(requireContext())
                .requestAuthentication { _: Boolean ->

                    val remoteControl = KnoxRemoteControl.getDefault(requireContext())

                    // A frame is captured only when authenticate returns true with 25000 as its
                    // argument.
                    if (remoteControl.authenticate( 25000 )) {
                        // Captures at the full screen width and height returned for index 0.
                        val size = Screen.getScreenSize(requireContext(), 0)
                        val screen = remoteControl.capture(size.x, size.y, 0f)

                        Logger.logDebug("Knox Capture Test: " + screen?.width + ", " + screen?.height + ", " + screen?.byteCount)

                        // The frame is released right after its size is logged; a null capture is
                        // only logged as nulls.
                        screen?.recycle()
                    } else {
                        Logger.logInfo("Authentication failed")
                    }

                }
        }
    }

    private fun getVersionLabel(context: Context): String {
        // Joins the version label string, " : " and the app's version name.
        return context.getString(R.string.knoxAssist_version) + " : " + AppUtil.getInstance(context)
            .getVersionName()
    }

    private fun startRotation(view: ImageView) {

        // Pivots at half the view's own width and height, so the image spins about its centre.
        val rotateAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )

        rotateAnimation.duration = 1000
        // One full turn every 1000 ms, repeated with no end and at constant speed; resetStatus
        // hides the row but does not cancel this animation.
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.interpolator = LinearInterpolator()

        view.startAnimation(rotateAnimation)
    }


    private fun showStatus(status: String) {
        val handler = Handler(Looper.getMainLooper())
        // Posting lets callers on any thread use this; each call starts the rotation again on the
        // status image.
        handler.post {
            binding.actionRow.visibility = View.VISIBLE
            binding.count.text = status
            val img = binding.mainToasterImage
            startRotation(img)
        }
    }

    private suspend fun getSessionHandle(context: Context) {

        // Waits at most 3 * 60 * 1000 = 180000 ms; a null result means no handle arrived in time.
        val handle = AnchorChannel.getSessionHandleWithTimeout(
            context, timeOutMs = 3 * 60 * 1000
        )

        if (handle != null) {
            // Check with previous handle
            val previousHandle = SessionStore.INSTANCE.getSessionHandle(context)
            // If no handle was stored before, any non-null handle is accepted; one equal to the
            // stored handle is rejected, and the button is enabled again.
            if (previousHandle != null && previousHandle == handle) {
                Logger.logInfo("Possible fake/duplicate handle. Ignoring")
                Handler(Looper.getMainLooper()).post { binding.secondaryAction.isEnabled = true }
                resetStatus()
                return
            }

            // Start session
            ApService.startSession(context, handle, null)
        } else {

            Logger.logInfo("getSessionHandle: Unable to get handle. Ignoring")

            val handler = Handler(Looper.getMainLooper())
            handler.post {
                val errStr = "getSessionHandle: Unable to get handle"
                Toast.makeText(context, errStr, Toast.LENGTH_LONG).show()
                // Re-enables the button, shows the timeout status for 2000 ms, then hides the row.
                binding.secondaryAction.isEnabled = true
                showStatus("Connection Timeout")
                Handler(Looper.getMainLooper()).postDelayed(
                    { resetStatus() },
                    2000
                )
            }
        }
    }

    private fun resetStatus() {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            // Hides the status row through the main looper, so resetStatus may be called from a
            // coroutine or callback thread.
            binding.actionRow.visibility = View.GONE
        }
    }
}
