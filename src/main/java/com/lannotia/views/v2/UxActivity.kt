/*
 * Serves as a base for dialog-style activities. In onCreate it copies the launching intent's
 * extras into read-only properties, and it closes its task when no module id is supplied. The
 * companion keeps a process-wide registry of ServiceListener lists per ComponentName and tracks
 * which UxActivity is resumed. onResume and onPause update that top activity on the main thread.
 * This tells listeners of the affected component that it was attached or detached.
 */
package com.lannotia.views.v2

import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.agent4.CoroutineContexts
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.logging.Logger
import message.DialogRequest
import app.ux.ApServiceActivity
import app.ux.ServiceListener
import app.ux.UxEvent

abstract class UxActivity : ApServiceActivity() {
  var moduleId: Short = 0
    private set
  var featureId: Int = 0
    private set
  var dialogRequest: DialogRequest? = null
    private set
  var dialogReference: Short = 0
    private set
  var sessionHandle: String = ""
    private set
  var dialogType: UxEvent = UxEvent.NONE
    private set

  /**
   * Missing extras fall back as follows: moduleId -1, sessionHandle empty, dialogType NONE,
   * featureId 0, dialogReference 0.
   */
  private fun readIntentExtras(source: String?, intent: Intent) {
    Logger.logDebug("UxActivity - Source, $source")
    moduleId = intent.getShortExtra("module_id", -1)
    sessionHandle = intent.getStringExtra("session_handle") ?: ""
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      dialogType = intent.getSerializableExtra("dialog_type", UxEvent::class.java) ?: UxEvent.NONE
    } else {
      @Suppress("DEPRECATION")
      val serializable = intent.getSerializableExtra("dialog_type")
      // The safe cast turns an extra of any other type into NONE instead of throwing.
      dialogType = (serializable as? UxEvent) ?: UxEvent.NONE
    }
    dialogRequest =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          intent.getParcelableExtra("dialog_request", DialogRequest::class.java)
        } else {
          @Suppress("DEPRECATION")
          intent.getParcelableExtra("dialog_request")
        }
    featureId = intent.getIntExtra("feature_id", 0)
    dialogReference = intent.getShortExtra("dialog_reference", 0)
    Logger.logDebug(
        "UxActivity, moduleId:" +
            moduleId +
            ", handle:" +
            sessionHandle +
            ", featureId:" +
            featureId +
            ", dialogType:" +
            dialogType +
            ", dialogRequest:" +
            dialogRequest)

    // -1 must be converted to Short to compare with moduleId. finishAndRemoveTask also removes the
    // task from recents.
    if (moduleId == (-1).toShort()) {
      Logger.logDebug("Unknown Module Id: $moduleId")
      finishAndRemoveTask()
    }
  }

  override fun onBindFailed() {
    finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val intent = getIntent()
    readIntentExtras("onCreate", intent)
  }

  override fun onPause() {
    super.onPause()
    // Clearing on pause and setting on resume both post coroutines to Main, so they run in the
    // order the lifecycle calls them.
    setTopActivity(null)
  }

  override fun onResume() {
    super.onResume()
    setTopActivity(this)
  }

  companion object {
    /**
     * Lists are copied on every add and remove and then swapped in whole, so a list fetched for
     * iteration is never modified underneath the loop.
     */
    private val componentListeners =
        ConcurrentHashMap<ComponentName, MutableList<ServiceListener>>()
    /**
     * Only read and written inside setTopActivity's Main-dispatched coroutine.
     */
    private var topActivity: UxActivity? = null

    fun addComponentListener(componentName: ComponentName, listener: ServiceListener) {
      val listeners: MutableList<ServiceListener> = ArrayList()
      val currentListeners = componentListeners.get(componentName)
      if (currentListeners != null) listeners.addAll(currentListeners)
      listeners.add(listener)
      componentListeners.put(componentName, listeners)
    }

    fun setTopActivity(newTopActivity: UxActivity?) {
      // If the new activity has listeners, they get onAttached and it becomes top; the old top is
      // not detached on that path. Otherwise, the old top's listeners get onDetached and top
      // becomes the new value. For example, when A resumes, A's listeners are attached. When A
      // then pauses, null is passed, A's listeners are detached, and top becomes null.
      CoroutineScope(Dispatchers.Main)
          .launch(CoroutineContexts.named("Setting Top Activity")) {
            if (newTopActivity != null) {
              val component = newTopActivity.getComponentName()
              val listeners = component?.let { componentListeners.get(it) }
              if (component != null && listeners != null) {
                for (l in listeners) {
                  l.onAttached(component)
                }
                topActivity = newTopActivity
                return@launch
              }
            }

            // Notify previous top activity services that they are detached
            if (topActivity != null) {
              val componentName = topActivity?.getComponentName()
              val listeners = componentName?.let { componentListeners.get(it) }
              if (componentName != null && listeners != null) {
                for (l in listeners) {
                  l.onDetached(componentName)
                }
              }
            }
            topActivity = newTopActivity
          }
    }

    /**
     * Does nothing when the component has no list. When the listener is absent, an unchanged copy
     * still replaces the stored list.
     */
    fun removeComponentListener(componentName: ComponentName, listener: ServiceListener) {
      val listeners: MutableList<ServiceListener> = ArrayList()
      val currentListeners = componentListeners.get(componentName)
      if (currentListeners != null) {
        listeners.addAll(currentListeners)
        listeners.remove(listener)
        componentListeners.put(componentName, listeners)
      }
    }
  }
}
