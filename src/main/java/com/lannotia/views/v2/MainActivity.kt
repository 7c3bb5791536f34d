/*
 * Hosts a navigation graph and sends the user on to a remote-control session once the service
 * reports an open session. onCreate must run first, because it sets navController, which every
 * callback below reads. Session updates and the destination listener both launch the session only
 * while the connecting destination is on screen. A failed service bind sends the user to the
 * privacy agreement instead, if the policy has not yet been shown.
 */
package com.lannotia.views.v2

import android.content.Intent
import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.auth.PrivacySettings
import app.binding.ActivityMainBinding
import com.lanrilor.rm.agent.R
import app.logging.Logger
import androidx.navigation.ui.NavigationUI as NavigationUiSetup
import app.remotecontrol.RemoteControlSession
import app.toolstate.ToolState
import app.ux.ApServiceActivity

class MainActivity : ApServiceActivity() {
    private lateinit var navController: NavController

    override fun onApServiceUnbound() {
        Logger.logDebug("Main - Service Disconnected")
    }

    override fun onSessionDataReceived(sessionState: ToolState) {
        Logger.logDebug("Session State Changed $sessionState")

        if (sessionState != ToolState.IDLE) {
            // if there is a session open, we trigger the launch of the session
            navController.currentDestination?.let {
                if (it.id == R.id.connectingToLannoTia && sessionState == ToolState.OPEN) {
                    // Uses the intent supplied with the service's session info first; if it is
                    // null or names no component, the local SessionActivity is started instead.
                    val intent = binder?.getSessionInfo()?.intent
                    if (intent?.component != null) {
                        startActivity(intent)
                    } else
                        launchSession()
                    finish()
                }
            }
        }
    }

    private fun launchSession() {
        val intent = Intent(
            applicationContext,
            SessionActivity::class.java
        )
        intent.setPackage(applicationContext.packageName)
        // These flags bring an already running SessionActivity forward rather than stacking a
        // second one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

        startActivity(intent)
        finish()
    }

    override fun onBackPressed() {
        // navigateUp returns false at the graph's start destination, so only then does the default
        // back behaviour close the activity.
        if (!navController.navigateUp()) {
            super.onBackPressed()
        }
    }

    override fun onBindFailed() {
        if (!PrivacySettings.isPrivacyPolicyShown(applicationContext)) {
            val args = Bundle()
            // The privacy agreement destination receives "accept" set to true as an argument.
            args.putBoolean("accept", true)

            navController.currentDestination?.let {
                if (it.id != R.id.adkPrivacyPolicy) {
                    navController.currentDestination?.let {
                        // we only navigate if the current destination is connecting to device
                        if (it.id == R.id.connectingToLannoTia) {
                            navController.navigate(R.id.privacyAgreement, args)
                        }
                    }
                }
            }
        }
    }

    override fun onApServiceConnected() {
        Logger.logDebug("Main - Service Connected")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        Logger.logDebug("Getting Navigation Host Fragment " + supportFragmentManager.findFragmentById(R.id.nav_host_fragment))
        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHostFragment.navController

        NavigationUiSetup.setupActionBarWithNavController(this, navController)
        supportActionBar?.hide()

        // Handles a session that opened before the connecting screen appeared, because
        // onSessionDataReceived only acts while that destination is current.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id == R.id.connectingToLannoTia) {
                // A null sessionData value fails the OPEN check, so no session is launched.
                if ((sessionData.value as RemoteControlSession?)?.sessionState == ToolState.OPEN)
                    launchSession()
            }
        }
    }
}
