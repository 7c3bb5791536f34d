/*
 * Decides, for each foreground app or activity, whether screen streaming may continue, using rules
 * held in an AccessControlPolicy loaded from a security-policy XML. It reports each decision to a
 * local Listener and to the remote side over the bearer channel. Accessibility callbacks
 * (fetchData on activity entry, onRequest on app entry, sendRequest on activity exit) and the
 * password-field listener take the shared ReentrantLock, look up AccessControlData and run
 * processAccessControlData. That method stores the data, picks a SecurityEventType and a result,
 * fires a callback and sends a flags message. applyPolicyXml must succeed before per-app and
 * per-activity listeners are registered, and unregister undoes the registrations and clears the
 * policy.
 */
package accesscontrol

import android.content.ComponentName
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.agent4.CoroutineContexts
import app.logging.Logger
import app.message.FlagsCodec
import app.message.SwitchPacket
import app.remotecontrol2.RemoteControlHost
import app.sync.DataListener
import com.lanrilor.rm.agent.R
import app.sync.RemoteDataSource
import app.ux.ServiceListener
import security.SecurityEventType
import com.lannotia.core.accessibility.AssistAccessibility
import com.lannotia.core.accessibility.LockScreenGuard
import com.lannotia.views.v2.UxActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.io.StringReader
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class StreamingApplicationController(private val rcContext: RemoteControlHost,
                                     private val callback: Listener
) :
    DataListener,
    RemoteDataSource,
    ServiceListener {

    companion object {
        private const val tag = "StreamingApplicationController"
    }

    private val policy = AccessControlPolicy(rcContext)
    /**
     * Holds the data from the most recent processAccessControlData call, so that canResume can
     * re-evaluate it later; it starts as an empty AccessControlData.
     */
    private val accessControlData: AtomicReference<AccessControlData> =
        AtomicReference(AccessControlData())
    /**
     * Serialises policy lookups and processing across the accessibility callbacks and the
     * password-field listener, so that decisions and stored data do not interleave.
     */
    private val lock = ReentrantLock()
    private inner class PasswordFieldListener: LockScreenGuard() {

        private fun showPasswordToast(controller: StreamingApplicationController) {
            Toast.makeText(controller.rcContext.context, R.string.stop_streaming_for_password, Toast.LENGTH_LONG).show()
        }

        // On password-field entry, calls onAccessGranted and shows a toast, which must be posted
        // to the main looper. It then launches a coroutine that sends a SwitchBody with state true
        // after 300 ms; the lock is released before that send runs.
        override suspend fun handleLockScreenCheck() {
            lock.lock()
            Logger.logDebug("PasswordFieldListener", "onPasswordFieldEntry - Entry")
            callback.onAccessGranted()
            Logger.logDebug("PasswordFieldListener", "onPasswordFieldEntry - Paused by ACL")
            Handler(Looper.getMainLooper()).post {
                showPasswordToast(this@StreamingApplicationController)
            }
            Logger.logDebug("PasswordFieldListener", "onPasswordFieldEntry - Toasted")

            CoroutineScope(Dispatchers.Default).launch(CoroutineContexts.named("Sending Password Field Entry") ) {
                delay(300)
                val body = SwitchPacket.SwitchBody().apply {
                    setState(true)
                }
                Logger.logWarning("Sending BearerMessage: $body")
                rcContext.sendBearerMessage(body)
            }
            lock.unlock()
            Logger.logDebug("PasswordFieldListener", "onPasswordFieldEntry - Sent")
            Logger.logDebug("PasswordFieldListener", "onPasswordFieldEntry - End")
        }

        // On leaving the password field, sends a SwitchBody with state false at once, then
        // re-evaluates the policy for the activity that resumed, so the normal rule for that
        // screen applies again.
        override suspend fun handleActivityResumed(packageName: String, activityName: String) {
            lock.lock()
            Logger.logDebug("PasswordFieldListener", "onPasswordFieldExit - Entry")
            // Report that the password field was left
            val body = SwitchPacket.SwitchBody().apply {
                setState(false)
            }
            Logger.logWarning("Sending BearerMessage: $body")
            rcContext.sendBearerMessage(body)
            Logger.logDebug("PasswordFieldListener", "onPasswordFieldExit - Sent")
            val data: AccessControlData = policy.dataFor(packageName, activityName)
            processAccessControlData(data)
            lock.unlock()
            Logger.logDebug("PasswordFieldListener", "onPasswordFieldExit - End")
        }

    }

    private val passwordFieldListener = PasswordFieldListener()

    /**
     * Registers the password listener, which may report failure, and a component listener for each
     * lock activity name within this app's own package; those components are handled by onAttached
     * and onDetached.
     */
    init {
        if (!AssistAccessibility.addPasswordFieldListener(passwordFieldListener)) {
            Logger.logWarning(tag, "init", "Password protection is not available")
        }
        AccessControlPolicy.lockActivityNames().forEach {
            UxActivity.addComponentListener(ComponentName(rcContext.context.packageName, it), this)
        }
    }

    /**
     * Returns false only when parsing throws; the exception is logged. A document whose root is
     * not security-policy fails in require and so returns false. If no matching policy-block is
     * found, the policy is left unchanged and the method still returns true.
     */
    private fun updateSecurityPolicy(context: Context, policyXml: String): Boolean {
        try {

            Logger.logDebug(tag, "updateSecurityPolicy", "policyXml: $policyXml")
            StringReader(policyXml).use {
                val factory = XmlPullParserFactory.newInstance()
                factory.isNamespaceAware = true
                val parser = factory.newPullParser()
                parser.setInput(it)

                var event = parser.nextTag()
                parser.require(XmlPullParser.START_TAG, null, "security-policy")

                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG) {
                        if (parser.name.equals("policy-block", true)) {
                            // Integer.decode accepts hex, so module-id "0x8001" gives 32769.
                            // toShort gives -32767, and toUShort gives 32769 again, which equals
                            // 0x8001u and matches.
                            val id = Integer.decode(parser.getAttributeValue(null, "module-id"))
                            // Only the block of module 0x8001 is applied
                            if (id.toShort().toUShort() == 0x8001u.toUShort()) {
                                // Reset existing policy
                                policy.reset()
                                // Now it is safe to parse new Policy
                                policy.parse(context, parser)
                                // Terminate the loop
                                break
                            }
                        }
                    }
                    event = parser.next()
                }
            }
        } catch (ex: Exception) {
            Logger.logException(ex)
            return false
        }

        return true
    }

    // Called by Accessibility
    override suspend fun fetchData(packageName: String, activityName: String) {
        Logger.logDebug(tag, "onActivityEntry", "Before Lock: packageName: $packageName, activityName: $activityName")
        lock.lock()
        Logger.logDebug(tag, "onActivityEntry", "packageName: $packageName, activityName: $activityName")
        val data = policy.dataFor(packageName, activityName)
        Logger.logDebug(tag, "onActivityEntry", "accessControlData: $data")
        processAccessControlData(data)
        lock.unlock()
        Logger.logDebug(tag, "onActivityEntry", "accessControlData: $data")
    }

    /**
     * Runs on app entry; an empty activity name asks the policy for the package-level rule.
     */
    override suspend fun onRequest(packageName: String) {
        lock.lock()
        Logger.logDebug(tag, "onAppEntry", "packageName: $packageName")
        val data = policy.dataFor(packageName, "")
        Logger.logDebug(tag, "onAppEntry", "accessControlData: $data")
        processAccessControlData(data)
        lock.unlock()
    }

    /**
     * Returns true for the WHITE and NONE outcomes, where onAccessRevoked is called, and false for
     * BLOCK and ACL, where onAccessGranted is called. The remote notification for BLOCK and ACL is
     * delayed by 300 ms; WHITE and NONE are sent at once. When runtime behavior is DENY, only
     * whitelisted apps pass; otherwise only grey, black and MY_APP_BLACK actions stop.
     */
    private fun processAccessControlData(data: AccessControlData): Boolean {
        setAccessControlData(data)

        val runtimeBehavior = policy.runtimeBehavior()
        Logger.logDebug(tag, "processAccessControlData", "Runtime Streaming Behavior: $runtimeBehavior")
        val event = if (runtimeBehavior == AccessAction.DENY) {

            // Under DENY, anything not whitelisted gets onAccessGranted. GREY_LIST reports ACL,
            // and every other action, including ACTION_NONE, reports BLOCK.
            when (data.action) {
                ActionType.WHITE_LIST, ActionType.MY_APP_WHITE -> {
                    /** Let already ongoing streaming continue. ActionForView does not affect this logic */
                    CoroutineScope(Dispatchers.Default).launch(CoroutineContexts.named("Sending Security Exception WHITE") ) {
                        sendSecurityException(SecurityEventType.WHITE, data)
                    }
                    callback.onAccessRevoked()
                    Pair(SecurityEventType.WHITE, true)
                }
                else -> {
                    callback.onAccessGranted()
                    if (data.action != ActionType.GREY_LIST) {
                        CoroutineScope(Dispatchers.Default).launch(CoroutineContexts.named("Sending Security Exception Block") ) {
                            delay(300)
                            sendSecurityException(SecurityEventType.BLOCK, data)
                        }
                        Pair(SecurityEventType.BLOCK, false)
                    } else {
                        CoroutineScope(Dispatchers.Default).launch(CoroutineContexts.named("Sending Security Exception GREY") ) {
                            delay(300)
                            sendSecurityException(SecurityEventType.ACL, data)
                        }
                        Pair(SecurityEventType.ACL, false)
                    }

                }
            }
        } else {
            Logger.logDebug(tag, "processAccessControlData","Action: ${data.action}")
            // Under non-DENY behavior, actions not named here, such as ACTION_NONE or WHITE_LIST,
            // report NONE and let streaming continue.
            when (data.action) {
                ActionType.GREY_LIST, ActionType.MY_APP_BLACK -> {
                    callback.onAccessGranted()
                    CoroutineScope(Dispatchers.Default).launch(CoroutineContexts.named("Sending Security Exception GREY") ) {
                        delay(300)
                        sendSecurityException(SecurityEventType.ACL, data)
                    }
                    Pair(SecurityEventType.ACL, false)
                }
                ActionType.BLACK_LIST -> {
                    callback.onAccessGranted()
                    CoroutineScope(Dispatchers.Default).launch(CoroutineContexts.named("Sending Security Exception BLOCK") ) {
                        delay(300)
                        sendSecurityException(SecurityEventType.BLOCK, data)
                    }
                    Pair(SecurityEventType.BLOCK, false)
                }
                else -> {
                    CoroutineScope(Dispatchers.Default).launch(CoroutineContexts.named("Sending Security Exception NONE") ) {

                        sendSecurityException(SecurityEventType.NONE, data)
                    }
                    callback.onAccessRevoked()
                    Pair(SecurityEventType.NONE, true)
                }
            }
        }

        Logger.logDebug(tag,"processAccessControlData", "Action: ${event.first}", "Result: ${event.second}")
        return event.second
    }

    /**
     * Registers this controller for each package rule whose packageName is non-null and for each
     * activity-rule key. It is called after a successful policy load and when accessibility is
     * enabled.
     */
    private fun registerListeners() {
        // Register listener for data change
        // Using packageName
        policy.packageRules().values.forEach { rule ->
            rule.packageName?.let {
                AssistAccessibility.addAppListener(it, this)
            }
        }

        // Using activityName
        policy.appRules().keys.forEach { activityName ->
            AssistAccessibility.addActivityListener(activityName, this)
        }
    }

    /**
     * Message layout is the event type code byte, then UTF-8 "app/view" bytes with flag 3 when the
     * rule targets a view, or appName bytes with flag 2 otherwise. A null appName sends zero name
     * bytes with flag 2.
     */
    private suspend fun sendSecurityException(type: SecurityEventType, data: AccessControlData) {
        val message = FlagsCodec.FlagsMessage()

        message.appendByte(type.code)

        Logger.logDebug(tag, "sendSecurityException", "Sending Security Notification: ${type.name}: ${data.appName} / ${data.viewName}")

        val flag: Int
        if (data.actionForView) {
            // action view
            message.appendBytes(("${data.appName}/${data.viewName}").toByteArray())
            flag = 3
        } else {
            message.appendBytes((data.appName?.toByteArray() ?: "".toByteArray()))
            flag = 2
        }

        message.appendFlag(flag.toByte())

        Logger.logWarning("Sending BearerMessage: $message")
        rcContext.sendBearerMessage(message)
    }

    /**
     * Same layout as sendSecurityException, but always uses "package/class" from the component
     * name with flag 3.
     */
    private suspend fun sendComponentSecurityException(type: SecurityEventType, componentName: ComponentName) {
        val message = FlagsCodec.FlagsMessage()

        message.appendByte(type.code)

        Logger.logDebug(tag, "sendSecurityException", "Sending Security Notification: ${type.name}: ${componentName.packageName} / ${componentName.className}")

        val flag: Int = componentName.className.let { className ->
            message.appendBytes(("${componentName.packageName}/${componentName.className}").toByteArray())
            3
        }

        message.appendFlag(flag.toByte())
        Logger.logWarning("Sending BearerMessage: $message")
        rcContext.sendBearerMessage(message)
    }

    /**
     * One of this app's own lock activities came to the front: onAccessGranted is called, and ACL
     * is reported after 300 ms.
     */
    override fun onAttached(componentName: ComponentName) {
        callback.onAccessGranted()
        CoroutineScope(Dispatchers.Default).launch(
            CoroutineContexts.named("Sending UxActivity Entry ${componentName.className}") ) {
            delay(300)
            sendComponentSecurityException(SecurityEventType.ACL, componentName)
        }
    }

    /**
     * The lock activity went away: NONE is reported immediately and onAccessRevoked is called.
     */
    override fun onDetached(componentName: ComponentName) {
        CoroutineScope(Dispatchers.Default).launch(
            CoroutineContexts.named("Sending UxActivity Exit ${componentName.className}") ) {
            sendComponentSecurityException(SecurityEventType.NONE, componentName)
        }
        callback.onAccessRevoked()
    }

    /**
     * On activity exit, processes a copy of the rule's target with ACTION_NONE. Under non-DENY
     * behavior this reports NONE and returns true. Under DENY, ACTION_NONE falls to the else
     * branch and reports BLOCK.
     */
    override suspend fun sendRequest(packageName: String, activityName: String) {
        lock.lock()
        Logger.logDebug(tag, "onActivityExit", "packageName: $packageName, activityName: $activityName")
        val fetchedValue = policy.dataFor(packageName, activityName)
        Logger.logDebug(tag, "onActivityExit", "accessControlData: $fetchedValue")
        // Same target as the fetched data, but without an action
        val data = AccessControlData().apply {
            action = ActionType.ACTION_NONE
            appName = fetchedValue.appName
            viewName = fetchedValue.viewName
            this.packageName = fetchedValue.packageName
            actionForView = fetchedValue.actionForView
        }

        processAccessControlData(data)
        lock.unlock()
        Logger.logDebug(tag, "onActivityExit", "accessControlData: $fetchedValue")
    }

    /**
     * Listeners are registered only when parsing did not throw. Under DENY behavior,
     * onAccessGranted is called right after loading, before any app has been evaluated.
     */
    @Synchronized
    fun applyPolicyXml(policyXml: String) {
        if (updateSecurityPolicy(rcContext.context, policyXml)) {
            if (policy.runtimeBehavior() == AccessAction.DENY) {
                callback.onAccessGranted()
            }
            // Register listener for these changes
            registerListeners()
        }
    }

    /**
     * Blocks the calling thread while running processAccessControlData again when the stored
     * action needs an access check. This also fires the callbacks and sends a notification, and
     * the method returns that result. A null action or one needing no check returns true.
     */
    fun canResume(): Boolean {
        return runBlocking {
            when {
                getAccessControlData().action?.needsAccessCheck() == true -> {
                    processAccessControlData(getAccessControlData())
                }
                else -> {
                    true
                }
            }
        }
    }
    /**
     * Removes the password and accessibility listeners and the lock-activity component listeners,
     * and resets the policy; applyPolicyXml is needed again before any rules apply.
     */
    fun unregister(){
        AssistAccessibility.removePasswordFieldListener(passwordFieldListener)
        AssistAccessibility.removeListener(this)
        policy.reset()
        AccessControlPolicy.lockActivityNames().forEach {
            UxActivity.removeComponentListener(ComponentName(rcContext.context.packageName, it), this)
        }
    }
    @Synchronized
    override fun onError(packageName: String) {
        // Do Nothing
    }

    /**
     * Retries the password listener and re-registers rule listeners only if the accessibility
     * service reports it is enabled.
     */
    fun onAccessibilityEnabled() {
        if (!AssistAccessibility.addPasswordFieldListener(passwordFieldListener)) {
            Logger.logWarning(tag, "onAccessibilityEnabled", "Password protection is not available")
        }

        if (AssistAccessibility.isEnabled()) {

            registerListeners()
        } else {
            Logger.logInfo("Assist Accessibility is not enabled, not listening activity changes")
        }
    }

    private fun getAccessControlData(): AccessControlData = accessControlData.get()
    private fun setAccessControlData(accessControlData: AccessControlData) = this.accessControlData.set(accessControlData)
}
