package accesscontrol

import android.app.ActivityOptions
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.bearer.BearerMessage
import app.remotecontrol2.RemoteControlHost
import app.toolstate.ToolState
import com.lannotia.core.accessibility.AssistAccessibility
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

/** The block policy's rules: which screen pauses the stream (onAccessGranted) and which lets it run (onAccessRevoked). */
@RunWith(RobolectricTestRunner::class)
class StreamingApplicationControllerTest {
    private val calls = mutableListOf<String>()
    private val sent = CopyOnWriteArrayList<BearerMessage>()
    private val host = object : RemoteControlHost {
        override fun getContext(): Context = RuntimeEnvironment.getApplication()
        override fun sendBearerMessage(message: BearerMessage) { sent += message }
        override fun applyEncoding(encoding: Byte) {}
        override fun getToolState(): ToolState = ToolState.OPEN
        override fun notifyUxRequestAppLaunch(intent: Intent, message: String, options: ActivityOptions) {}
        override fun onRemoteControlStateChanged() {}
    }
    private val controller = StreamingApplicationController(host, object : Listener {
        override fun onAccessGranted() { calls += "pause" }
        override fun onAccessRevoked() { calls += "resume" }
    })

    private fun policy(behavior: String, module: String = "0x8001") = "<security-policy><policy-block module-id=\"$module\" runtime-behavior=\"$behavior\">" +
        "<rule package=\"com.bank\" action=\"BLACK_LIST\"/>" +
        "<rule package=\"com.bank\" activity=\"com.bank.Help\" action=\"WHITE_LIST\"/>" +
        "<rule package=\"com.mail\" action=\"BLACK_LIST\" enabled=\"false\"/>" +
        "</policy-block></security-policy>"

    private fun front(pkg: String, activity: String): String {
        runBlocking { controller.fetchData(pkg, activity) }
        return calls.last()
    }

    @Test
    fun screenRuleComesBeforeItsAppsRule() {
        controller.applyPolicyXml(policy("ALLOW"))
        assertEquals("pause", front("com.bank", "com.bank.Main"))
        assertEquals("resume", front("com.bank", "com.bank.Help"))
        // a disabled rule and an unlisted app let the stream run
        assertEquals("resume", front("com.mail", "com.mail.Inbox"))
        // a policy-block of another module leaves the policy as it was (under DENY, an unlisted app would pause)
        controller.applyPolicyXml(policy("DENY", "0x8006"))
        assertEquals("resume", front("com.other", "com.other.Main"))
    }

    @Test
    fun anUnregisteredControllerNoLongerHearsTheScreensOfItsRules() {
        controller.applyPolicyXml(policy("ALLOW"))
        controller.unregister()
        AssistAccessibility.onWindowChanged(ComponentName("com.bank", "com.bank.Main"))
        Thread.sleep(500)
        assertEquals(emptyList<String>(), calls)
        assertEquals(emptyList<BearerMessage>(), sent)
    }

    @Test
    fun underDenyOnlyWhiteListedScreensAreStreamed() {
        controller.applyPolicyXml(policy("DENY"))
        assertEquals(listOf("pause"), calls)
        assertEquals("resume", front("com.bank", "com.bank.Help"))
        assertEquals("pause", front("com.other", "com.other.Main"))
    }
}
