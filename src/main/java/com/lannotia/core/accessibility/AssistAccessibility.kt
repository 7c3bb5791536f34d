package com.lannotia.core.accessibility

import android.content.ComponentName
import app.agent4.CoroutineContexts
import app.logging.Logger
import app.sync.RemoteDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * What the accessibility service reports, handed to the listeners that asked for it. A listener
 * hears fetchData(package, activity) when its app, activity or a password field comes to the
 * front and sendRequest(package, activity) when its app or activity leaves it. Activities are
 * keyed by the flattened component name.
 */
class AssistAccessibility {

    companion object {
        @Volatile
        private var connected = false
        private val appListeners = ConcurrentHashMap<String, MutableSet<RemoteDataSource>>()
        private val activityListeners = ConcurrentHashMap<String, MutableSet<RemoteDataSource>>()
        private val passwordFieldListeners = CopyOnWriteArraySet<RemoteDataSource>()
        @Volatile
        private var front: ComponentName? = null

        /** True while the accessibility service of this app is bound by the system. */
        fun isEnabled(): Boolean = connected

        /** False, keeping nothing, while the service is not connected. */
        fun addPasswordFieldListener(listener: RemoteDataSource): Boolean {
            if (!connected) return false
            passwordFieldListeners.add(listener)
            return true
        }

        fun removePasswordFieldListener(listener: RemoteDataSource) {
            passwordFieldListeners.remove(listener)
        }

        fun addAppListener(packageName: String, listener: RemoteDataSource) {
            appListeners.getOrPut(packageName) { CopyOnWriteArraySet() }.add(listener)
        }

        fun addActivityListener(activityName: String, listener: RemoteDataSource) {
            activityListeners.getOrPut(activityName) { CopyOnWriteArraySet() }.add(listener)
        }

        fun removeListener(listener: RemoteDataSource) {
            (appListeners.values + activityListeners.values).forEach { it.remove(listener) }
        }

        fun onServiceConnected() {
            connected = true
        }

        fun onServiceDisconnected() {
            connected = false
            front = null
        }

        /** A window of another activity came to the front. */
        fun onWindowChanged(component: ComponentName) {
            val previous = front
            if (previous == component) return
            front = component
            val leaving = HashSet<RemoteDataSource>()
            if (previous != null) {
                activityListeners[previous.flattenToString()]?.let { leaving.addAll(it) }
                if (previous.packageName != component.packageName) {
                    appListeners[previous.packageName]?.let { leaving.addAll(it) }
                }
                leaving.forEach { notify(it, previous, false) }
            }
            val entering = HashSet<RemoteDataSource>()
            activityListeners[component.flattenToString()]?.let { entering.addAll(it) }
            if (previous?.packageName != component.packageName) {
                appListeners[component.packageName]?.let { entering.addAll(it) }
            }
            entering.forEach { notify(it, component, true) }
        }

        /** A password field in the front window took the focus. */
        fun onPasswordFieldFocused(component: ComponentName) {
            passwordFieldListeners.forEach { notify(it, component, true) }
        }

        private fun notify(listener: RemoteDataSource, component: ComponentName, entry: Boolean) {
            CoroutineScope(Dispatchers.Default).launch(CoroutineContexts.named("Accessibility ${component.className}")) {
                try {
                    if (entry) {
                        listener.fetchData(component.packageName, component.className)
                    } else {
                        listener.sendRequest(component.packageName, component.className)
                    }
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            }
        }
    }
}
