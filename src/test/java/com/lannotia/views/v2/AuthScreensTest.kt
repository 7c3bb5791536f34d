package com.lannotia.views.v2

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.assist.viewmodel.DialogViewModel
import app.audit.store.ChatMessageData
import app.auth.ConsentChoice
import app.auth.PrivacySettings
import app.binding.DetailBarBinding
import app.binding.SettingsBinding
import app.remotecontrol.RemoteControlSession
import app.session3.ConnectionManager
import app.session3.SessionBinder
import app.ux.UxEvent
import com.lannotia.services.ApService
import com.lanrilor.rm.agent.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import permission.PermissionState
import permission.PermissionType

/**
 * The authentication screens answer through ApService's SessionBinder: what reaches the session
 * is what its ConnectionManager (SessionManager's part) is handed.
 */
@RunWith(RobolectricTestRunner::class)
class AuthScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val told = ArrayList<String>()
    private val session = object : ConnectionManager {
        override fun getContext(): Context = app
        override fun getState(): RemoteControlSession = throw UnsupportedOperationException()
        override fun sendChatMessage(chatMessageData: ChatMessageData) {}
        override fun sendStatus(handle: Short, status: Byte) {}
        override fun updatePermission(handle: Short, permissionType: PermissionType, newStatus: PermissionState) {}
        override fun updatePermissionStatus(handle: Short, permissionType: PermissionType, newStatus: PermissionState) { told.add("permission $handle $permissionType $newStatus") }
        override fun onPermissionAccepted(code: Short) {}
        override fun acknowledgeRequest(message: Short, handle: String, response: ConsentChoice) { told.add("privacy $message $handle $response") }
        override fun handleUpdate(code: Short, handle: String, response: ConsentChoice) { told.add("consent $code $handle $response") }
        override fun resume() {}
        override fun disconnect(tool: Short) { told.add("end $tool") }
        override fun setRemoteControl(active: Boolean) { told.add("remote control $active") }
        override fun stopSession() {}
        override fun onReset() {}
        override fun verifyPin(handle: Short, id: String, queryResult: ConsentChoice, msg: String) { told.add("pin $handle $id $queryResult $msg") }
        override fun sendResponse(id: Short, code: Int, choice: ConsentChoice, userId: Short) { told.add("revoke $id $code $choice $userId") }
        override fun handleResponse(id: Short, code: Int, choice: ConsentChoice, userId: Short) { told.add("feature $id $code $choice $userId") }
    }
    private val binder = SessionBinder(session)

    @Before
    fun bindApService() {
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ApService::class.java), binder)
    }

    private fun screen(cls: Class<*>) = Intent(app, cls).putExtra("module_id", (-32767).toShort()).putExtra("session_handle", "h1")

    private fun content(activity: android.app.Activity): View =
        activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)

    @Test
    fun acceptingThePrivacyPolicyLetsTheRequestGoOn() {
        val activity = Robolectric.buildActivity(PrivacyActivity::class.java, screen(PrivacyActivity::class.java)).setup().get()
        ShadowLooper.idleMainLooper()
        activity.findViewById<View>(R.id.troubleshoot_back_button)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("privacy -32767 h1 Accept"), told)
        assertTrue(PrivacySettings.isPrivacyPolicyShown(app))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theEnteredPinIsSentOnlyOnceItIsValid() {
        val activity = Robolectric.buildActivity(PinAuthActivity::class.java, screen(PinAuthActivity::class.java)).setup().get()
        ShadowLooper.idleMainLooper()
        val binding = DataBindingUtil.findBinding<SettingsBinding>(activity.findViewById<View>(R.id.auth_button_row)!!)!!
        for (pin in listOf("", "12", "0042")) {
            binding.pinInput.setText(pin)
            ShadowLooper.idleMainLooper()
            binding.executePendingBindings()
            assertEquals(pin, pin.length == 4, binding.saveButton.isEnabled)
        }
        binding.saveButton.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("pin -32767 h1 Accept 0042"), told)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun allowAndDenyOfAServiceRequestReachTheSession() {
        for (choice in listOf(ConsentChoice.Accept, ConsentChoice.Deny)) {
            val intent = ApDialogActivity.createSvcConsentIntent(app, (-32767).toShort(), "h1")
            val activity = Robolectric.buildActivity(ApDialogActivity::class.java, intent).setup().get()
            ShadowLooper.idleMainLooper()
            val binding = DataBindingUtil.findBinding<DetailBarBinding>(content(activity))!!
            assertEquals(app.getString(R.string.auth_consent_rc), binding.titleText.text.toString())
            (if (choice == ConsentChoice.Accept) binding.firstButton else binding.secondButton).performClick()
            assertTrue(activity.isFinishing)
        }
        assertEquals(listOf("consent -32767 h1 Accept", "consent -32767 h1 Deny"), told)
    }

    @Test
    fun backOnAServiceRequestDeniesIt() {
        val intent = ApDialogActivity.createSvcConsentIntent(app, (-32767).toShort(), "h1")
        val activity = Robolectric.buildActivity(ApDialogActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        activity.onBackPressed()
        assertEquals(listOf("consent -32767 h1 Deny"), told)
        assertEquals(ConsentChoice.Deny.ordinal, shadowOf(activity).resultIntent.getIntExtra("dialog_response", -1))
    }

    @Test
    fun cancellingTheSessionSwitchesRemoteControlOff() {
        binder.setSessionCancelled(true)
        assertEquals(listOf("remote control false"), told)
    }

    @Test
    fun eachDialogTypeAnswersThroughItsSessionCall() {
        val vm = DialogViewModel(app)
        vm.handleResponse(ConsentChoice.Deny, UxEvent.TOOL_REQUEST_FEATURE, 1, 4, "h1", 7, binder)
        vm.handleResponse(ConsentChoice.Accept, UxEvent.TOOL_REVOKE_FEATURE, 1, 4, "h1", 7, binder)
        vm.handleResponse(ConsentChoice.Deny, UxEvent.END_SESSION, 1, 0, "h1", 0, binder)
        vm.handleResponse(ConsentChoice.Accept, UxEvent.END_SESSION, 1, 0, "h1", 0, binder)
        vm.handleResponse(ConsentChoice.Accept, UxEvent.NONE, 1, 0, "h1", 0, binder)
        assertEquals(listOf("feature 1 4 Deny 7", "revoke 1 4 Accept 7", "end 1"), told)
    }

    @Test
    fun overlayGrantedInSettingsIsReportedThoughSettingsAnswersCanceled() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(OverlayPermissionActivity::class.java, screen(OverlayPermissionActivity::class.java)).setup().get()
        ShadowLooper.idleMainLooper()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.intent.action)
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("permission -32767 APPEAR_ON_TOP Requested", "permission -32767 APPEAR_ON_TOP Granted"), told)
        assertTrue(activity.isFinishing)
    }
}
