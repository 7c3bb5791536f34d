/*
 * Walks the user through each missing setup requirement of the remote-control agent, one at a
 * time, and closes once all are handled or the session ends. onCreate loads the list from
 * SetupRequirements and binds the entry at currentIndex. Action events from the view model then
 * start the request for that entry: screen capture through an activity result, overlay and
 * accessibility through system settings screens, and Knox through an authentication callback.
 * Results are written as a PermissionState into the shared list, and advancePermission moves to
 * the next entry that still needs work. A 30-second timer, onResume re-checks and a retry/cancel
 * dialog cover users who leave or refuse a request.
 */
package com.lannotia.remotecontrol.views

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.DataBindingUtil
import app.binding.ItemRowBinding
import app.binding.ScreenContentBinding
import access.ConfigManager
import com.lanrilor.rm.agent.R
import app.logging.Logger
import app.net.AppUtil
import app.oem.OemServices
import app.permissions.SetupRequirements
import ui.PermissionViewModel
import app.toolstate.ToolState
import com.lannotia.core.accessibility.AssistAccessibility
import com.lannotia.core.remotecontrol.knox.KnoxManager
import com.lannotia.services.MediaProjectionService
import com.lannotia.views.v2.UxActivity
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import permission.PermissionRequest
import permission.PermissionState
import permission.PermissionType

class PermissionConsentActivity : UxActivity() {
    /**
     * Index into permissions of the requirement now on screen; advancePermission, the timeout task
     * and the action handler all read it, so it must stay below permissions.size.
     */
    private var currentIndex: Int = 0
    /**
     * Read from the "ENABLED_FEATURES" intent extra, defaulting to 0, and only handed on to the
     * view model.
     */
    private var enabledFeatures: Int = 0
    /**
     * Assigned in onCreate; any method that reads it before then throws because it is lateinit.
     */
    private lateinit var permissions: List<PermissionRequest>


    private lateinit var viewModel: PermissionViewModel

    /**
     * At most one pending timeout; startPermissionTimeout cancels the previous one before
     * scheduling, and the Knox callback and onResume cancel it when an answer arrives.
     */
    private var timer: Timer? = null

    /**
     * Set in onCreate only when the list is non-empty, so bindPermission relies on onCreate having
     * passed its early return.
     */
    private lateinit var permissionBinding: ItemRowBinding

    /**
     * This method is called at the end of the activity lifecycle
     */
    override fun onDestroy() {
        // Cancelling the timer here keeps its 30-second task from touching a destroyed activity.
        binder?.sendControl(moduleId, 3)
        timer?.cancel()
        timer = null
        super.onDestroy()
    }

    /**
     * This method is called when back button is pressed on device
     */
    override fun onBackPressed() {
        // Back is honoured only once screen capture is granted; if that entry is denied or absent
        // from the list (findPermission returns null), the consent dialog is shown instead, with
        // no permission to retry.
        binder?.sendControl(moduleId, 3)
        val screencast = findPermission(PermissionType.SCREEN_CAST)
        if (screencast?.isGranted == true) {
            super.onBackPressed()
            // super.onBackPressed runs first, and the delayed finish also starts the session
            // through scheduleFinishDelayed.
            scheduleFinishDelayed(1000)
        } else
            postConsentDialog(null)
    }

    /**
     * Shows a dialog that lets the user retry the permission or cancel
     */
    private fun showConsentDialog(permission: PermissionRequest?) {
        // The right button cancels the whole request, and the left button retries the given
        // permission; with a null permission the left button only dismisses the dialog.
        val builder = AlertDialog.Builder(this)
        val content = layoutInflater.inflate(R.layout.dialog_button_left_right, null)
        builder.setView(content)
        val alertDialog = builder.create()

        val subtitle = content.findViewById<View>(R.id.subheading_view) as TextView
        subtitle.text = getString(R.string.unsupported_permission_message)

        // The !! throws if the inflated layout lacks either button id.
        content.findViewById<View>(R.id.btn_right_view)!!.setOnClickListener { onDialogCancelClicked(alertDialog, it) }
        content.findViewById<View>(R.id.btn_left_view)!!.setOnClickListener   { onDialogConfirmClicked(permission, alertDialog, it) }

        alertDialog.show()
    }

    private fun onDialogCancelClicked(dialog: Dialog, view: View) {
        // Cancelling ends the request through cancelRequest, unlike scheduleFinishDelayed, which
        // starts the session.
        binder?.sendControl(moduleId, 3)
        finishActivity()
        dialog.dismiss()
    }

    private fun onDialogConfirmClicked(
        permission: PermissionRequest?,
        dialog: Dialog,
        view: View
    ) {
        // Only screen capture and Knox have a retry path; any other type finishes after 100 ms
        // instead, and a null permission just closes the dialog.
        if (permission != null) {
            when(permission.requiredPermission) {
                PermissionType.SCREEN_CAST -> requestScreencast()
                PermissionType.SAMSUNG_KNOX -> requestKnoxPermission()
                else -> scheduleFinishDelayed(100)
            }
        }
        dialog.dismiss()
    }

    /**
     * This method is called to finish the activity and send a control message to the binder service
     * to end the permission request session
     */
    private fun finishActivity() {
        // This exit cancels the request; scheduleFinishDelayed is the exit that starts a session.
        binder?.cancelRequest(moduleId)
        finish()
    }

    /**
     * This method is called to finish the activity and send a control message to the binder service
     */
    private fun scheduleFinishDelayed(delay: Long) {
        // Sends the control message and starts the session at once, but posts finish to the main
        // looper, so callers on the timer or worker threads can use it; a delay of 0 still
        // finishes on the next main-loop turn.
        binder?.sendControl(moduleId, 3)
        binder?.startSession(moduleId)
        Handler(Looper.getMainLooper()).postDelayed({ finish() }, delay)
    }

    /**
     * This method is called to find a permission by type
     */
    private fun findPermission(type: PermissionType): PermissionRequest? {
        // Linear scan that returns the first entry of the given type, or null when the type is not
        // in the list; the variable name holds whatever type was asked for.
        var screencast: PermissionRequest? = null
        for (permission in permissions) {
            if (permission.requiredPermission == type) {
                screencast = permission
                break
            }
        }
        return screencast
    }

    private fun requestKnoxPermission() {
        Logger.logEntry()
        // The callback is registered before the status is set to Requested and the timeout is
        // started below.
        KnoxManager.getInstance(applicationContext)
            .requestAuthentication { result ->
                if (timer != null) {
                    // An answer arrived, so the pending 30-second timeout is dropped before the
                    // result is applied.
                    timer!!.cancel()
                    timer = null
                }
                val permission = findPermission(PermissionType.SAMSUNG_KNOX)
                if (permission != null) {
                    if (result) {
                        permission.status = PermissionState.Granted
                    } else {
                        permission.status = PermissionState.Denied
                        // Clears the request flag so a denial is not treated as a pending system
                        // screen.
                        permissionRequested.set(false)

                        // If the checked requirements are already satisfied despite the denial,
                        // the code falls through and advances instead of asking again.
                        if (!allPermissionsGranted()) {
                            postConsentDialog(permission)
                            // Returning here leaves currentIndex on the Knox entry, so the
                            // dialog's retry button targets it again.
                            return@requestAuthentication
                        }
                    }
                }
                // Also reached when the Knox entry is not in the list at all.
                advancePermission()
            }
        permissionRequested.set(true)
        val curPermission = findPermission(PermissionType.SAMSUNG_KNOX)
        curPermission?.status = PermissionState.Requested
        startPermissionTimeout()
    }

    /**
     * This method is called to start a timer to check if the user has granted the permission
     */
    private fun startPermissionTimeout() {
        // Replaces any running timeout, so only the most recent request can expire.
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            /**
             * The action to be performed by this timer task.
             */
            override fun run() {
                // Runs on the Timer's own thread 30000 ms after scheduling; the current entry goes
                // back to NotRequested so it can be requested afresh.
                permissions[currentIndex].status = PermissionState.NotRequested
                // allPermissionsGranted checks only screen cast, Knox and Sony device admin, so an
                // expired overlay or accessibility request can still lead straight to finishing.
                if (allPermissionsGranted()) {
                    scheduleFinishDelayed(0)
                } else {
                    postConsentDialog(permissions[currentIndex])
                }
            }
        }, 30000)
    }

    /**
     * This method is called to advance to the next permission
     */
    private fun advancePermission() {
        // The step counter moves when leaving the screen-capture entry; handleScreencastResult
        // also calls updateStep before calling this method.
        if (permissions[currentIndex].requiredPermission == PermissionType.SCREEN_CAST)
            viewModel.updateStep()
        // With the last entry done, the else branch finishes after 500 ms.
        if (currentIndex + 1 < permissions.size) {
            currentIndex += 1
            // Wait briefly before re-checking the next permission
            if (permissions[currentIndex].requiredPermission == PermissionType.APPEAR_ON_TOP) {
                try {
                    Thread.sleep(500)
                } catch (e: InterruptedException) {
                    Logger.logException(e)
                }
                if (AppUtil.canDrawOverlays(applicationContext)) {
                    permissions[currentIndex].status = PermissionState.Granted
                    binder?.closeSession()
                }
            } else if (permissions[currentIndex].requiredPermission == PermissionType.ACCESSIBILITY) {
                try {
                    Thread.sleep(500)
                } catch (e: InterruptedException) {
                    Logger.logException(e)
                }
                if (AssistAccessibility.isEnabled()) {
                    permissions[currentIndex].status = PermissionState.Granted
                    binder?.refreshUi()
                }
            }
            // Granted entries are skipped by recursion, one level per entry, so depth is bounded
            // by the list size. Example: [SCREEN_CAST, APPEAR_ON_TOP, ACCESSIBILITY], with overlay
            // already allowed and accessibility off, goes from index 0 to 1 (Granted), recurses to
            // 2, and shows accessibility.
            if (permissions[currentIndex].isGranted) {
                advancePermission()
            } else {
                // postValue because this method runs on worker threads and the result callbacks as
                // well as the main thread.
                viewModel.buttonsEnabled.postValue(true)
                if (permissions[currentIndex].isEnabled) {
                    viewModel.enableRequest()
                }
                updatePermissionUi(permissions[currentIndex])
            }
        } else {
            scheduleFinishDelayed(500)
        }
    }

    private fun updatePermissionUi(curPermission: PermissionRequest) {
        // Callers include the timer thread and action-handler threads, so binding is marshalled
        // onto the UI thread.
        runOnUiThread { bindPermission(curPermission) }
    }

    private fun bindPermission(permission: PermissionRequest) {
        permissionBinding.item = permission
        // Forces the row to refresh now, then reports the entry's type and status to the binder.
        permissionBinding.executePendingBindings()
        binder?.notifyPermissionGranted(moduleId,permission.requiredPermission,permission.status)
    }

    /**
     * This method is called to request screencast permission
     */
    protected fun requestScreencast() {
        permissionRequested.set(true)

        // OemServices is enabled for Zebra devices or whenever getVendorType returns anything
        // other than -1.
        if (AppUtil.isZebra() || AppUtil.getVendorType(applicationContext) != -1) {
            OemServices.enable(applicationContext)
        }
        // The launcher must be used from the main thread; this method is also called from the
        // action-handler worker thread.
        Handler(Looper.getMainLooper()).post {
            val intent = AppUtil.screenCaptureIntent(applicationContext)
            if (intent != null) {
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                screencastLauncher.launch(intent)
                // Marked Requested only after the capture screen has been launched.
                findPermission(PermissionType.SCREEN_CAST)?.status = PermissionState.Requested
            } else {
                Logger.logDebug("PermissionConsentActivity", "requestScreencast", "media projection is Null")
                // Without a capture intent, screen capture cannot be requested, so the whole
                // request is cancelled.
                binder?.sendControl(moduleId, 3)
                finishActivity()
            }
        }
    }

    /**
     * Set whenever a system screen or prompt is opened and cleared only on a Knox denial; atomic
     * because it is written from worker threads, the main thread and callbacks, and read in
     * onUserLeaveHint.
     */
    private val permissionRequested = AtomicBoolean(false)

    override fun onApServiceConnected() {
        Logger.logDebug("PermissionConsentActivity - onService Connected")
        // Rebinding once the service connects lets bindPermission report the current entry to the
        // now-available binder; the guard skips an empty list.
        if (permissions.isNotEmpty())
            updatePermissionUi(permissions[currentIndex])
    }

    override fun onApServiceUnbound() {
        Logger.logDebug("PermissionConsentActivity - onService Disconnected")
        finish()
    }


    /**
     * This method is called to post a consent dialog
     */
    protected fun postConsentDialog(permission: PermissionRequest?) {
        // Posting to the main looper lets the timer thread and worker threads ask for the dialog.
        Handler(Looper.getMainLooper()).post { this.showConsentDialog(permission) }
    }

    /**
     * This method is called when the session state changes
     */
    override fun onSessionDataReceived(sessionState: ToolState) {
        Logger.logDebug("PermissionConsentActivity - SessionState Changed state: $sessionState")
        if (sessionState.isTerminal) {
            finish()
        }
    }

    /**
     * This method is called when the activity comes out of its preempted state (from another activity)
     */
    fun checkResumedPermissions(): Boolean {
        //Check MediaProjection
        val mediaProjection = findPermission(PermissionType.SCREEN_CAST)
        Logger.logDebug("ViewModel.ActivityResumed: Screencast: ", mediaProjection?.status)

        //Check Appear On Top permission
        val appOnTop = findPermission(PermissionType.APPEAR_ON_TOP)
        Logger.logDebug("ViewModel.ActivityResumed: appearOnTopRequested: ", appOnTop?.status)

        //Check Accessibility Permission
        val accessibility = findPermission(PermissionType.ACCESSIBILITY)
        Logger.logDebug("ViewModel.ActivityResumed: accessibilityRequested: ", accessibility?.status)


        // Only an overlay entry still in Requested is resolved, so a second resume does not
        // advance twice.
        val canDrawOverlaySw = findPermission(PermissionType.APPEAR_ON_TOP)
        if (canDrawOverlaySw != null && canDrawOverlaySw.status == PermissionState.Requested) {
            var status = PermissionState.Denied
            if (AppUtil.canDrawOverlays(applicationContext)) {
                status = PermissionState.Granted
                binder?.closeSession()
            }
            canDrawOverlaySw.status = status
            // Advances whether the overlay ended Granted or Denied.
            advancePermission()
        }

        val accessibilitySw = findPermission(PermissionType.ACCESSIBILITY)
        if (accessibilitySw != null && accessibilitySw.status == PermissionState.Requested) {
            var status = PermissionState.Denied
            if (AssistAccessibility.isEnabled()) {
                status = PermissionState.Granted
                binder?.refreshUi()
            }
            accessibilitySw.status = status
            // Returns true for accessibility whether it ended Granted or Denied, which makes
            // onResume finish after 1 s.
            return true
        }

        return false

    }

    /**
     * This method is called to check if all permissions are granted
     */
    fun allPermissionsGranted(): Boolean {
        // Short-circuits in order: screen cast, then Knox, then Sony device admin; a type missing
        // from the list counts as granted. Example: a list holding only a denied APPEAR_ON_TOP
        // returns true.
        var granted = true
        val screenCast = findPermission(PermissionType.SCREEN_CAST)
        if (screenCast != null) {
            granted = screenCast.status == PermissionState.Granted
        }
        if (!granted) {
            return granted
        }
        val knox = findPermission(PermissionType.SAMSUNG_KNOX)
        var result: Boolean
        result = if (knox != null) {
            (knox.status == PermissionState.Granted)
        } else {
            true
        }
        if (!result) {
            return result
        }
        val restrictions = findPermission(PermissionType.SONY_DEVICE_ADMIN)
        result = if (restrictions != null) {
            restrictions.status == PermissionState.Granted
        } else {
            true
        }
        return result
    }

    private var screencastResultCallback: ActivityResultCallback<ActivityResult> =
        ActivityResultCallback { result -> handleScreencastResult(result) }
    /**
     * registerForActivityResult must run before the activity is started, which a property
     * initializer guarantees.
     */
    private val screencastLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        screencastResultCallback
    )

    protected fun handleScreencastResult(result: ActivityResult) {
        Logger.logDebug("onScreencastActivityResult Resume:", result.resultCode)

        // A cancelled capture screen or a missing result intent marks the entry Denied and offers
        // a retry through the dialog.
        if (result.resultCode != Activity.RESULT_OK || result.data == null) {
            val permission = findPermission(PermissionType.SCREEN_CAST)
            if (permission != null) {
                permission.status = PermissionState.Denied
                postConsentDialog(permission)
            }
            return
        }

        val data: Intent? = result.data

        // The early return above guarantees data is non-null here; the result intent is handed to
        // the service that owns the projection.
        MediaProjectionService.startService(applicationContext, data!!)

        val mediaProjection = findPermission(PermissionType.SCREEN_CAST)
        mediaProjection?.status = PermissionState.Granted
        viewModel.updateStep()
        advancePermission()

    }

    /**
     * Loads the missing permissions and sets up the consent screen
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Example: an empty list leads to the early return below, which finishes before any
        // content view or binding is set up.
        permissions = SetupRequirements.getMissingRequirements(applicationContext)
        enabledFeatures = intent.getIntExtra("ENABLED_FEATURES", 0)

        viewModel = PermissionViewModel(applicationContext, moduleId, enabledFeatures)
        viewModel.buttonsEnabled.postValue(true)
        val actionBar = supportActionBar
        actionBar?.hide()
        permissions = SetupRequirements.getMissingRequirements(applicationContext)
        if (permissions.isEmpty()) {
            // Returning before setContentView leaves permissionBinding unset, so nothing may bind
            // after this point.
            scheduleFinishDelayed(0)
            return
        }
        val currentPermission = permissions[0]
        // Logic to handle permission screen for appear on top and accessibility
        if (currentPermission.requiredPermission == PermissionType.ACCESSIBILITY
            || currentPermission.requiredPermission == PermissionType.APPEAR_ON_TOP
        ) {
            viewModel.updateStep()
        }
        currentIndex = 0
        val binding: ScreenContentBinding = DataBindingUtil.setContentView(this, R.layout.rc_permission_consent)
        binding.viewModel = viewModel
        permissionBinding = binding.itemContent
        updatePermissionUi(permissions[currentIndex])
        val screencast = findPermission(PermissionType.SCREEN_CAST)
        screencast?.let {
            if (it.status == PermissionState.Granted) {
                viewModel.updateStep()
            }
        }
        viewModel.getActionEvents().observe(this) { tag ->
            if (tag != null && tag == 1) {
                // A separate thread is used because the overlay and accessibility checks and
                // advancePermission sleep for seconds.
                Thread(Runnable {
                    val permission = permissions[currentIndex]
                    if (!permission.isGranted) {
                        if (permission.requiredPermission == PermissionType.SCREEN_CAST) {
                            requestScreencast()
                        } else {
                            viewModel.updateStep()
                            // A false check means configuration already allowed the permission and
                            // it was marked Granted, so the flow advances; true means a settings
                            // screen was opened and onResume or the timeout takes over.
                            if ((permission.requiredPermission == PermissionType.APPEAR_ON_TOP && !checkOverlayPermission()) ||
                                (permission.requiredPermission == PermissionType.ACCESSIBILITY && !checkAccessibilityPermission())
                            ) {
                                advancePermission()
                            } else if (permission.requiredPermission == PermissionType.SAMSUNG_KNOX) {
                                requestKnoxPermission()
                            }
                        }
                    }
                }).start()
            } else if (tag != null && tag == 3) {
                binder?.sendControl(moduleId, 3)
                binder?.startSession(moduleId)
                Handler(Looper.getMainLooper())
                    .postDelayed({ this@PermissionConsentActivity.finish() }, 1000)
            } else if (tag != null && tag == 2) {
                postConsentDialog(null)
            } else {
                Logger.logDebug("No Action required for this tag", tag)
            }
        }
    }


    protected fun checkAccessibilityPermission(): Boolean {
        val accessibility = findPermission(PermissionType.ACCESSIBILITY)
        if (accessibility != null) {
            // Shown as Requested before configuration is consulted, so the user sees the pending
            // state during the pauses below.
            accessibility.status = PermissionState.Requested
            updatePermissionUi(accessibility)
        }
        var result = true
        try {
            // Example: status code 200 with accessibility allowed gives false; any other code, a
            // refusal, or an exception leaves true, so the user is sent to settings.
            result = !(ConfigManager.getStatus().code == 200
                    && ConfigManager.isAccessibilityAllowed())

        } catch (e: Exception) {
            // On failure the permission is still requested from the user
        }

        if (result) {
            permissionRequested.set(true)
            // Settings open after 2000 ms on the main thread; the timeout starts at once, so it
            // counts those 2 s as well.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    val intent = Intent("android.settings.ACCESSIBILITY_SETTINGS")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    this@PermissionConsentActivity.startActivity(intent)
                },
                2000
            )
            startPermissionTimeout()
        } else {
            try {
                binder?.refreshUi()
                // The pauses around marking Granted keep each state on screen for 2 s before the
                // caller advances.
                Thread.sleep(2000)
                val accessibility = findPermission(PermissionType.ACCESSIBILITY)
                if (accessibility != null) {
                    accessibility.status = PermissionState.Granted
                    updatePermissionUi(accessibility)
                }
                Thread.sleep(2000)
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
        return result
    }


    protected fun checkOverlayPermission(): Boolean {
        val appOnTop = findPermission(PermissionType.APPEAR_ON_TOP)

        if (appOnTop != null) {
            // Same pattern as the accessibility check, using the overlay flag from ConfigManager.
            appOnTop.status = PermissionState.Requested
            updatePermissionUi(appOnTop)
        }

        var result = true
        try {
            result = !(ConfigManager.getStatus().code == 200
                    && ConfigManager.isOverlayAllowed())
        } catch (e: Exception) {
            // On failure the permission is still requested from the user
        }

        if (result) {
            permissionRequested.set(true)
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    val intent = Intent(
                        "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + this@PermissionConsentActivity.packageName)
                    )
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    this@PermissionConsentActivity.startActivity(intent)
                },
                2000
            )
            startPermissionTimeout()
        } else {
            try {
                Thread.sleep(2000)
                val appOnTop = findPermission(PermissionType.APPEAR_ON_TOP)
                if (appOnTop != null) {
                    appOnTop.status = PermissionState.Granted
                    updatePermissionUi(appOnTop)
                }
                Thread.sleep(2000)
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }

        // Closes the binder session only when configuration granted the overlay without user
        // action.
        if (!result) {
            binder?.closeSession()
        }
        return result
    }

    // This method is called when the activity comes out of its preempted state (from another activity)
    override fun onResume() {
        super.onResume()
        // Returning from a settings screen drops the pending timeout before the state is re-read.
        timer?.cancel()
        if (checkResumedPermissions()) {
            // A resolved accessibility request ends the flow after 1 s.
            scheduleFinishDelayed(1000)
        }
    }

    // This method is called when the user presses the home button
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // The request flag is only logged here; leaving the app does not change any state.
        Logger.logDebug("Home Button Pressed. Resume: isPermissionRequested:", permissionRequested.get())
    }
}
