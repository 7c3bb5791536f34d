/*
 * Runs the screen for an active remote-control session and relays events between the connected
 * service and a UxViewModel. Session data inherited from ApServiceActivity is pushed into the view
 * model. The view model's LiveData events flow back out to the binder (chat, mute, disconnect) or
 * open dialogs through two result launchers. Observers that call the binder are attached only
 * after the service connects. A Deny answer from either dialog re-posts the current session data
 * to the view model. The activity finishes when the service unbinds, binding fails, or the
 * reported state is IDLE or CLEANUP.
 */
package com.lannotia.views.v2

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupActionBarWithNavController
import binding.ActivitySessionBinding
import com.lanrilor.rm.agent.R
import app.audit.store.ChatMessageData
import app.auth.ConsentChoice
import app.control.ControlFlags
import app.logging.Logger
import app.errors.ModuleNames
import app.remotecontrol.RemoteControlSession
import app.toolstate.ToolState
import app.ux.ApServiceActivity
import app.ux.UxViewModel

class SessionActivity : ApServiceActivity() {
  private lateinit var navController: NavController
  val tag2: String = "SessionActivity"

  /**
   * The callbacks are held in fields so both launchers can be registered during construction,
   * before the activity is started, as registerForActivityResult requires.
   */
  private var disconnectResultCallback =
      androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult> {
          handleDisconnectResult(it)
      }
  private val dialogLauncher =
      registerForActivityResult(ActivityResultContracts.StartActivityForResult(), disconnectResultCallback)

  private var revokeResultCallback =
      androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult> {
          handleRevokeResult(it)
      }
  private val consentLauncher =
      registerForActivityResult(ActivityResultContracts.StartActivityForResult(), revokeResultCallback)

  private val viewModel: UxViewModel by viewModels()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val binding = ActivitySessionBinding.inflate(layoutInflater)
    setContentView(binding.root)
    val navHostFragment =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    navController = navHostFragment.navController
    setupActionBarWithNavController(navController)
    supportActionBar?.hide()

    sessionData.observe(this) { b: RemoteControlSession -> viewModel.setSessionData(b) }
    // Each launch bundle is expected to carry an "intent" extra; if it is absent, nothing happens.
    // The message falls back to the session-terminated string and the module id falls back to
    // -32767.
    viewModel.launchBundle.observe(this) { bundle: Bundle ->
      val intent: Intent?
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        intent = bundle.getParcelable("intent", Intent::class.java)
      } else {
        @Suppress("DEPRECATION") intent = bundle.getParcelable("intent")
      }
      if (intent != null) {
        val msg = bundle.getString("message", getString(R.string.session_terminated_for_security))
        val id = bundle.getShort("module_id", -32767)
        binder?.launchUx(id, intent, msg, null, false)
      }
    }
  }

  override fun onApServiceConnected() {
    Logger.logDebug("ApService connected")
    // These observers are registered here rather than in onCreate because each of them calls into
    // the binder.
    viewModel.chatMessage.observe(this) { message: ChatMessageData -> this.sendChatMessage(message) }
    // The pair carries the module id first and the feature id second.
    viewModel.featureState.observe(this) { s: Pair<Short, Int> ->
      this.requestFeatureConsent(s.first, s.second.toInt())
    }
    viewModel.consent.observe(this) { f: Boolean -> this.setMuted(f) }
    // The emitted flag is ignored, so any emission disconnects the session.
    viewModel.unlocked.observe(this) { b: Boolean -> this.clearSession() }
    viewModel.moduleId.observe(this) { s: Short -> this.showModuleDialog(s) }
  }

  override fun onApServiceUnbound() {
    Logger.logDebug("ApService disconnected")
    finish()
  }

  override fun onSessionDataReceived(sessionState: ToolState) {
    // Enum constants are singletons, so the identity comparison matches exactly these two states.
    if (sessionState === ToolState.IDLE || sessionState === ToolState.CLEANUP) {
      Logger.logDebug(this.tag2, "onNoActiveSession", "Navigate back to home screen")
      finish()
    }
  }

  override fun onBindFailed() {
    Logger.logDebug("ApService is not running")
    finish()
  }

  fun setMuted(b: Boolean) {
    binder?.setSessionCancelled(b)
  }

  fun showModuleDialog(moduleId: Short) {
    val context = applicationContext
    val intent = ApDialogActivity.createEndSessionIntent(context, moduleId)
    intent.putExtra("module_id", moduleId)
    // Pinning the package keeps the intent inside this app. No task flags are set, so the dialog
    // opens over this screen and its result comes back here.
    intent.setPackage(getApplicationContext().getPackageName())
    intent.setFlags(0)
    dialogLauncher.launch(intent)
  }

  fun requestFeatureConsent(moduleId: Short, featureId: Int) {
    val context = applicationContext
    // With no session data yet, an empty handle is passed to the dialog factory.
    val sessionHandle = sessionData.getValue()?.sessionHandle ?: ""
    val intent =
        ApDialogActivity.createToolRevokeFeatureIntent(context, moduleId, sessionHandle, featureId)
    // A null intent means no dialog can be shown; the failure is logged with readable module and
    // feature names instead.
    if (intent != null) {
      // If the dialog activity is already in the task, CLEAR_TOP drops whatever sits above it, and
      // the dialog is kept out of the recents list.
      intent.setFlags(
          Intent.FLAG_ACTIVITY_CLEAR_TOP or
              Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
      consentLauncher.launch(intent)
    } else {
      Logger.logInfo(
          "Requesting tool(" +
              ModuleNames.getDisplayName(moduleId) +
              ") feature(" +
              ControlFlags.describe(featureId) +
              ") consent failed")
    }
  }

  fun sendChatMessage(chatMessage: ChatMessageData) {
    binder?.sendMessage(chatMessage)
  }

  fun clearSession() {
    binder?.disconnect()
  }

  /**
   * Only RESULT_OK with data is handled. The response extra is used as an ordinal into
   * ConsentChoice.entries. On Deny, the current session value is sent to the view model again, so
   * its observers receive it anew.
   */
  private fun handleDisconnectResult(result: androidx.activity.result.ActivityResult) {
    if (result.resultCode == RESULT_OK) {
      val data = result.getData()
      if (data != null) {
        val id = data.getShortExtra("module_id", -1)
        val response =
            ConsentChoice.entries[data.getIntExtra("dialog_response", -1)]
        Logger.logDebug("Disconnect result", "Module ID: $id, Response: $response")

        if (response == ConsentChoice.Deny) {
          val sessionData = sessionData.getValue()
          if (sessionData != null) viewModel.setSessionData(sessionData)
        }
      }
    }
  }

  /**
   * Mirrors handleDisconnectResult but reads feature_id instead of module_id. Deny likewise
   * re-posts the current session data.
   */
  private fun handleRevokeResult(result: androidx.activity.result.ActivityResult) {
    if (result.resultCode == RESULT_OK) {
      val data = result.getData()
      if (data != null) {
        val response =
            ConsentChoice.entries[data.getIntExtra("dialog_response", -1)]
        val feature = data.getIntExtra("feature_id", -1)
        Logger.logDebug("Revoke feature result", "Feature ID: $feature, Response: $response")

        if (response == ConsentChoice.Deny) {
          val sessionData = sessionData.getValue()
          if (sessionData != null) viewModel.setSessionData(sessionData)
        }
      }
    }
  }
}
