/*
 * Asks the user for Android screen-capture permission and, on approval, starts
 * MediaProjectionService with the returned intent. Once the service connects, the activity reports
 * Requested and posts the system capture intent. On approval the result callback reports Granted
 * and finishes. On refusal it shows a dialog that either retries the request or reports Denied and
 * cancels. Exits through endSession show a cancellation toast, call binder.cancelRequest and
 * finish. That path runs on service unbind, on a terminal session state, on a missing capture
 * intent, or when the dialog's cancel button is pressed.
 */
package com.lannotia.views.v2

import android.app.AlertDialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import app.net.AppUtil
import app.toolstate.ToolState
import app.logging.Logger.logDebug
import app.logging.Logger.logInfo
import com.lanrilor.rm.agent.R
import messages.ToolStoppedReason
import com.lannotia.services.MediaProjectionService
import permission.PermissionState
import permission.PermissionType

class ScreenShareConsent : UxActivity() {

    /**
     * Forwards results from the system capture screen to onScreencastResult.
     */
    private var resultCallback =
        ActivityResultCallback<ActivityResult> {
            onScreencastResult(it)
        }

    /**
     * Registered in a property initializer, so registration happens before the activity reaches
     * STARTED, which registerForActivityResult requires.
     */
    private val screencastLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), resultCallback)

    private fun endSession() {
        logDebug("ScreenShareConsent endSession")
        // Callers include binder callbacks and dialog clicks, so the toast and finish are moved
        // onto the UI thread.
        runOnUiThread {
            notifyCancelled()
        }
    }

    private fun notifyCancelled() {
        Toast
            .makeText(
                applicationContext,
                ToolStoppedReason.APP_CANCELLED.getMessage(applicationContext),
                Toast.LENGTH_LONG,
            )
            .show()
        // The same fixed handle value is passed here and in sendPermissionStatus.
        binder?.cancelRequest(-32767)
        finish()
    }

    override fun onApServiceConnected() {
        logDebug("ScreenShareConsent onServiceConnected")
        // The request waits for the service because every status report goes through binder.
        requestScreencast()
    }

    override fun onApServiceUnbound() {
        logDebug("ScreenShareConsent onServiceDisconnected")
        endSession()
    }

    override fun onSessionDataReceived(sessionState: ToolState) {
        logDebug("ScreenShareConsent onSessionStateChange State: $sessionState")
        if (sessionState.isTerminal()) {
            endSession()
        }
    }

    private fun onScreencastResult(result: ActivityResult) {
        logDebug("ScreenShareConsent onScreencastActivityResult Resume:", result.resultCode)
        val screencastIntent: Intent? = result.data
        // Success needs both RESULT_OK and a non-null data intent, since that intent is what the
        // service receives. Any other result, such as the user declining, leads to the confirm
        // dialog.
        if (result.resultCode == RESULT_OK && (screencastIntent != null)) {
            MediaProjectionService.startService(applicationContext, screencastIntent)
            sendPermissionStatus(PermissionState.Granted)
            logDebug("ScreenShareConsent MediaProjectionService started - sent permission")
            finish()
        } else {
            showDisconnectConfirm()
        }
    }

    private fun requestScreencast() {
        logDebug("ScreenShareConsent requestScreencast")
        sendPermissionStatus(PermissionState.Requested)
        // Posting to the main looper defers the launch to a later message instead of starting it
        // inside the service callback or a dialog click.
        Handler(Looper.getMainLooper()).post {
            launchScreencastIntent()
        }
    }

    private fun launchScreencastIntent() {
        val screencastIntent = AppUtil.screenCaptureIntent(applicationContext)
        if (null != screencastIntent) {
            // REORDER_TO_FRONT brings an existing instance of the capture activity forward instead
            // of stacking another one.
            screencastIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            screencastLauncher.launch(screencastIntent)
        } else {
            // Without an intent capture cannot be requested, so the session is cancelled.
            logInfo("ScreenShareConsent", "requestScreencast", "media projection is Null")
            endSession()
        }
    }

    private fun sendPermissionStatus(permissionState: PermissionState) {
        logDebug("ScreenShareConsent sendPermissionStatus")
        // Used for every status here: Requested, Granted and Denied. With no binder the report is
        // skipped.
        binder?.notifyPermissionRevoked(
            handle = -32767,
            permission = PermissionType.SCREEN_CAST,
            status = permissionState,
        )
    }

    private fun showDisconnectConfirm() {
        logDebug("ScreenShareConsent showConfirmDisconnect")
        Handler(Looper.getMainLooper()).post {
            showConfirmDialog()
        }
    }

    private fun showConfirmDialog() {
        val builder = AlertDialog.Builder(this)
        // The root is null because the AlertDialog supplies the parent. The layout must contain
        // dialog_text, confirmButton and cancelButton, or the !! lookups throw.
        val dialogView = layoutInflater.inflate(R.layout.popup_layout, null)
        builder.setView(dialogView)
        val alertDialog = builder.create()

        val dialogTxt: TextView = dialogView.findViewById(R.id.dialog_text)!!
        dialogTxt.text = getString(R.string.dialog_text)
        dialogView.findViewById<Button>(R.id.confirmButton)!!.text = getString(R.string.Yes_TAG)
        dialogView.findViewById<Button>(R.id.cancelButton)!!.text = getString(R.string.No_TAG)
        // The button labelled No_TAG reports Denied and ends the session, which also cancels the
        // request.
        dialogView.findViewById<View>(R.id.cancelButton)!!.setOnClickListener { view: View ->
            sendPermissionStatus(PermissionState.Denied)
            logDebug("ScreenShareConsent Disconnect Yes")

            endSession()
            alertDialog.dismiss()
        }

        // The button labelled Yes_TAG retries: it reports Requested again and relaunches the
        // capture intent.
        dialogView.findViewById<View>(R.id.confirmButton)!!.setOnClickListener {
            logDebug("ScreenShareConsent Disconnect No")
            requestScreencast()
            alertDialog.dismiss()
        }

        alertDialog.show()
    }
}
