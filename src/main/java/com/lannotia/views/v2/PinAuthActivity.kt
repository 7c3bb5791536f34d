/*
 * Hosts a PIN-authentication screen inside a navigation host and passes the user's decision to the
 * bound service through binder.startPinAuth. Observers on the activity-scoped view model decide
 * the outcome. Any featureState emission counts as a denial. Any responseState emission forwards
 * its choice and PIN. After either one, and also when the service is lost or the session leaves
 * OPEN, the task is removed.
 */
package com.lannotia.views.v2

import androidx.activity.viewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupActionBarWithNavController
import app.assist.viewmodel.SessionActionViewModel
import app.auth.ConsentChoice
import app.binding.ActivityPinAuthBinding
import app.logging.Logger.logDebug
import app.toolstate.ToolState
import android.os.Bundle
import com.lanrilor.rm.agent.R

class PinAuthActivity : UxActivity() {

    private val viewModel: SessionActionViewModel by viewModels()
    private lateinit var navController: NavController

    override fun onApServiceConnected() {
        logDebug("PinAuth - Service Connected")
    }

    override fun onApServiceUnbound() {
        logDebug("PinAuth - Service Disconnected")
        // Without the service no answer can be delivered, so the task closes instead of waiting.
        finishAndRemoveTask()
    }

    override fun onSessionDataReceived(sessionState: ToolState) {
        if (sessionState != ToolState.OPEN) {
            finishAndRemoveTask()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val pinAuthBinding: ActivityPinAuthBinding = ActivityPinAuthBinding.inflate(layoutInflater)
        val rootView = pinAuthBinding.root
        setContentView(rootView)

        val host: NavHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_pin_auth_host) as NavHostFragment
        navController = host.navController
        // The action bar is wired to the nav graph first and then hidden.
        setupActionBarWithNavController(navController)
        supportActionBar?.hide()

        logDebug("ModuleId: $moduleId")
        // Hands the module id to the view model before the observers are attached.
        viewModel.moduleId = moduleId

        // The emitted value is ignored, so any featureState change denies.
        viewModel.featureState.observe(this) { denyPin() }
        // The emitted value is a pair: first is the ConsentChoice, second is the PIN text.
        viewModel.responseState.observe(this) { sendResponse(it.first, it.second) }
    }

    fun denyPin() {
        // A denial sends an empty PIN. If binder is null nothing is sent, but the task still
        // closes.
        binder?.startPinAuth(moduleId, sessionHandle, ConsentChoice.Deny, "")

        finishAndRemoveTask()
    }

    fun sendResponse(response: ConsentChoice, pin: String = "") {
        logDebug("ModuleId $moduleId, handle:$sessionHandle, response:$response")
        binder?.startPinAuth(moduleId, sessionHandle, response, pin)
        finishAndRemoveTask()
    }

}
