/*
 * Shows the privacy consent screen as a PrivacyFragment and reports accept or deny to the bound
 * service through binder.startPrivacy. The activity is the fragment's callback, so the answer
 * arrives in onPrivacyAccepted, which then finishes the activity. Back presses are swallowed with
 * a toast, so making a choice is the normal way out. The activity also finishes when the service
 * unbinds or the session state is anything other than OPEN.
 */
package com.lannotia.views.v2

import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast
import app.auth.ConsentChoice
import app.logging.Logger.logDebug
import app.toolstate.ToolState
import com.lanrilor.rm.agent.R
import messages.ToolStoppedReason
import com.lannotia.views.v2.fragments.PrivacyFragment
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class PrivacyActivity : UxActivity(), PrivacyFragment.PrivacyCallback {

    override fun onApServiceConnected() {
        logDebug("Privacy - Service Connected")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_privacy)

        // replace, rather than add, keeps a single fragment in the container even when onCreate
        // runs again.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_privacy,
                PrivacyFragment(this, true)
            )
            .commit()
        supportActionBar?.hide()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // Returning true consumes the back key, so the screen stays until a choice is made.
            // Other keys keep their default handling.
            KeyEvent.KEYCODE_BACK -> {
                val toolStoppedReason = ToolStoppedReason.LAUNCHER_PRIVACY_ACCEPT_TOAST
                Toast.makeText(this, toolStoppedReason.getMessage(applicationContext), Toast.LENGTH_LONG).show()
                true
            }

            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onApServiceUnbound() {
        logDebug("Privacy - Service Disconnected")
        finish()
    }

    override fun onSessionDataReceived(sessionState: ToolState) {
        if (sessionState != ToolState.OPEN) finish()
    }

    override fun onPrivacyAccepted(accepted: Boolean) {
        if (accepted) {
            // With no service bound the choice is dropped, yet finish still runs.
            binder?.startPrivacy(moduleId, sessionHandle, ConsentChoice.Accept)
        } else {
            binder?.startPrivacy(moduleId, sessionHandle, ConsentChoice.Deny)
        }
        // MainScope dispatches on the main thread, so finish runs after this callback returns
        // rather than inline.
        MainScope().launch {
            finish()
        }
    }

    /**
     * This runs when the user leaves, for example with Home. The toast only informs and the
     * activity is not finished here.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        val toolStoppedReason = ToolStoppedReason.LAUNCHER_PRIVACY_ACCEPT_TOAST_NOTIFICATION
        Toast.makeText(this, toolStoppedReason.getMessage(applicationContext), Toast.LENGTH_LONG).show()
    }

}
