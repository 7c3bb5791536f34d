package app.remotecontrol2

import com.lannotia.services.answerNetwork
import com.lannotia.services.startSession
import com.lannotia.services.prepareSessionDevice
import com.lannotia.services.runHealthCheck
import com.lannotia.services.waitFor
import android.app.Activity
import android.content.ComponentName
import android.view.View
import com.lanrilor.rm.agent.R
import com.lannotia.services.MediaProjectionService
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlertDialog
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.RestrictionsManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.util.DisplayMetrics
import app.auth.PrivacySettings
import app.message.IntValue
import app.message.StringParameterValue
import app.session2.SessionPreferences
import app.session2.SessionStore
import app.tools.hub.SignalTool
import app.session3.SessionBinder
import app.toolstate.ToolState
import com.lannotia.services.ApService
import com.lannotia.views.v2.ScreenShareConsent
import console.BearerStandIn
import console.ConsoleStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import android.graphics.BitmapFactory
import android.graphics.Color
import app.encoder.SurfaceSource
import app.session3.SurfaceBinder
import org.junit.Assert.assertNull
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBuild
import streaming.StreamingState
import android.content.pm.PackageInfo
import app.remotecontrol.RemoteControlToolDataModel
import com.lannotia.core.accessibility.AssistAccessibility
import security.SecurityEventType
import com.lannotia.services.forgetInstances

/** The console opens the remote-control tool of an open session and works it over the tool's data link. */
@RunWith(RobolectricTestRunner::class)
class RemoteControlToolSessionTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val console = ConsoleStandIn()
    private val bearer = BearerStandIn()
    private val rc: Short = -32767

    @Before
    fun plainPreferences() {
        prepareSessionDevice(app)
    }

    @After
    fun close() {
        // Each test ends its session, so that nothing of it runs on into the next one.
        console.sendDisconnect()
        waitFor("session end") { !ApService.isRunning() }
        // The tool registry outlives a test, as it outlives a session in the app's process.
        SignalTool.removeTool(app, rc, console.handle("rc1"))
        bearer.close()
        console.close()
        // The stored settings (the managed configuration's values) are a singleton's; the next test starts without them.
        forgetInstances(SessionPreferences::class.java)
    }

    /** An open session whose user has passed the PIN and allowed remote control, with the tool's data link up. */
    private fun openTool(): SessionBinder {
        val handle = console.handle("rc1")
        val binder = startSession(app, handle).second
        answerNetwork(app)
        waitFor("session OPEN") { binder.sessionLiveData.value?.sessionState == ToolState.OPEN }
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true)
        PrivacySettings.setPrivacyPolicyShown(app, true)
        PrivacySettings.setEnabled(app, handle, rc)
        PrivacySettings.setEnabledFor(app, handle, rc, true)

        console.sendToolSessionRequest(rc, bearer.uri("rc1"))
        waitFor("data link") { bearer.isConnected() }
        session = binder
        return binder
    }

    private lateinit var session: SessionBinder

    private fun text(value: String) = StringParameterValue().apply { setValue(value) }.toBytes()

    /** Sends a console request (type, request flag, id, body) and returns the tool's answer after its header. */
    private fun request(type: Int, id: Int, vararg body: ByteArray): ByteBuffer {
        bearer.send(byteArrayOf(type.toByte(), 0, 0, id.toByte()) + body.fold(ByteArray(0)) { a, b -> a + b })
        val answer = bearer.next(type, 10_000)!!
        assertEquals(1, answer[1].toInt())
        assertEquals(id, ByteBuffer.wrap(answer, 2, 2).short.toInt())
        return ByteBuffer.wrap(answer, 4, answer.size - 4)
    }

    private fun ByteBuffer.string() = String(ByteArray(short.toInt()).also { get(it) })

    @Test
    fun consoleOpensToolAndIsAnsweredFromTheDevice() {
        openTool()

        // the data link up, the user is asked for screen-share consent
        waitFor("consent screen") {
            shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className == ScreenShareConsent::class.java.name
        }
        assertEquals(rc, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getShortExtra("module_id", 0))

        // the capability query is answered with the device's XML
        val metrics: DisplayMetrics = app.resources.displayMetrics
        val xml = request(17, 5).string()
        assertTrue(xml, xml.startsWith("<feature-capability") && xml.contains("screen-width=\"${metrics.widthPixels}\""))

        // the console's own capability is taken and accepted
        val consoleXml = "<feature-capability><rc><codecs><codec>H264</codec></codecs></rc></feature-capability>"
        assertEquals(1, request(0x2e, 8, text(consoleXml)).get().toInt())

        // the process list comes from the device's running processes
        val process = ActivityManager.RunningAppProcessInfo("com.example.worker", 4242, null).apply { uid = 12345 }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(process))
        val procList = request(27, 6, text("PROC_LIST"))
        val list = String(ByteArray(procList.int).also { procList.get(it) })
        assertTrue(list, list.contains("name = \"PROC_LIST\"") && list.contains("<cell name=\"com.example.worker\"/><cell name=\"4242\"/>"))

        // a launch-app request opens the settings and is answered "launched"
        assertEquals(1, request(32, 7, text("Settings"), text("settings"), text(""), IntValue().toBytes()).get().toInt())
        waitFor("settings launched") {
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.action == Settings.ACTION_SETTINGS
        }
    }

    @Test
    fun onASamsungDeviceTheManagedHubEnrollmentModeLeadsToTheScreenCastConsent() {
        ShadowBuild.setManufacturer("samsung")
        // The managed configuration as the EMM sets it: a hub-managed enrollment (5), whose capture is
        // screen cast; the health check stores it. Without it the Knox licence would be asked for.
        shadowOf(app.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(Bundle().apply { putInt("HubEnrollmentMode", 5) })
        runHealthCheck(app)
        consent()
    }

    /** The consent screen that the opened tool asks for, bound to the session, with the system's capture prompt it opens. */
    private fun consent(): Pair<ScreenShareConsent, ShadowActivity.IntentForResult> {
        val binder = openTool()
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(ComponentName(app, ApService::class.java), binder)
        lateinit var request: Intent
        waitFor("consent screen") {
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { request = it }?.component?.className == ScreenShareConsent::class.java.name
        }
        val activity = Robolectric.buildActivity(ScreenShareConsent::class.java, request).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to shadowOf(activity).nextStartedActivityForResult
    }

    private lateinit var projection: MediaProjectionService

    /** Consent granted in the system's capture prompt; the capture service is there for the streamer to bind. */
    private fun grant(): Pair<ScreenShareConsent, Intent> {
        val (activity, prompt) = consent()
        projection = Robolectric.buildService(MediaProjectionService::class.java).create().get()
        val component = ComponentName(app, MediaProjectionService::class.java)
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            Intent().setComponent(component), component, SurfaceBinder(projection))
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, Intent().putExtra("projection", 7))
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
            .first { it.component!!.className == MediaProjectionService::class.java.name }
        return activity to started
    }

    /** The next message of the type that the tool sends, or null after the wait; the main looper runs meanwhile. */
    private fun fromTool(type: Int, ms: Long = 10_000): ByteArray? {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            bearer.received.poll()?.let { if (it[0] == type.toByte()) return it } ?: Thread.sleep(20)
        }
        return null
    }

    /** The display draws a frame of one colour into the surface that the streamer attached to the capture service. */
    private fun drawFrame(color: Int) {
        val source = MediaProjectionService::class.java.getDeclaredField("surfaceProvider").apply { isAccessible = true }
        waitFor("surface attached") { source.get(projection) != null }
        val surface = (source.get(projection) as SurfaceSource).surface
        surface.unlockCanvasAndPost(surface.lockCanvas(null).apply { drawColor(color) })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun grantedConsentStartsTheCaptureServiceAndFramesReachTheConsole() {
        val (activity, started) = grant()
        assertEquals(7, started.getIntExtra("projection", 0))
        assertTrue(activity.isFinishing)

        // the streamer tells the rotation, then a frame the display draws reaches the console as an image of the
        // display's size (Robolectric's ImageReader carries no pixels, so its content is not checked)
        assertEquals(0, ByteBuffer.wrap(fromTool(RemoteControlMessages.ROTATION.toInt())!!, 4, 4).int)
        drawFrame(Color.RED)
        val frame = fromTool(RemoteControlMessages.IMAGE_FRAME.toInt())!!
        val image = BitmapFactory.decodeByteArray(frame, 4, frame.size - 4)
        assertEquals(app.resources.displayMetrics.widthPixels, image.width)
        assertEquals(app.resources.displayMetrics.heightPixels, image.height)

        // the console closes the tool: the capture service is stopped with it
        console.sendToolDisconnect(rc)
        waitFor("capture service stopped") {
            shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService?.component?.className == MediaProjectionService::class.java.name
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pauseAndResumeFromTheConsoleAndTheUserAreObeyed() {
        grant()
        drawFrame(Color.BLUE)
        assertTrue(fromTool(RemoteControlMessages.IMAGE_FRAME.toInt()) != null)

        // the console pauses: frames stop; it resumes and is answered "resumed" (0): frames flow again
        bearer.send(byteArrayOf(RemoteControlMessages.PAUSE_STREAMING, 0, 0, 21))
        waitFor("paused") { SessionStore.INSTANCE.getRcStreamingState(app) == StreamingState.PAUSED_BY_BEARER }
        drawFrame(Color.GREEN)
        assertNull(fromTool(RemoteControlMessages.IMAGE_FRAME.toInt(), 500))
        bearer.send(byteArrayOf(RemoteControlMessages.RESUME_STREAMING, 0, 0, 22))
        val resumed = fromTool(RemoteControlMessages.RESUME_STREAMING.toInt())!!
        assertEquals(listOf<Byte>(1, 0, 22, 0), resumed.drop(1))
        drawFrame(Color.GREEN)
        assertTrue(fromTool(RemoteControlMessages.IMAGE_FRAME.toInt()) != null)

        // the user pauses from the session screen: the console is told, and frames stop; the user resumes
        session.setActive(false)
        assertTrue(fromTool(RemoteControlMessages.PAUSE_STREAMING.toInt()) != null)
        drawFrame(Color.GREEN)
        assertNull(fromTool(RemoteControlMessages.IMAGE_FRAME.toInt(), 500))
        session.setActive(true)
        assertTrue(fromTool(RemoteControlMessages.RESUME_STREAMING.toInt()) != null)
        drawFrame(Color.GREEN)
        assertTrue(fromTool(RemoteControlMessages.IMAGE_FRAME.toInt()) != null)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aBlockedAppInFrontPausesTheStream() {
        grant()
        drawFrame(Color.BLUE)
        assertTrue(fromTool(RemoteControlMessages.IMAGE_FRAME.toInt()) != null)

        // the console's policy blocks an app; the tool listens for it coming to the front
        val policy = "<security-policy><policy-block module-id=\"0x8001\"><rule package=\"com.example.bank\" action=\"BLACK_LIST\"/></policy-block></security-policy>"
        bearer.send(byteArrayOf(RemoteControlMessages.SECURITY_POLICY, 0, 0, 31) + text(policy))
        val appListeners = AssistAccessibility::class.java.getDeclaredField("appListeners").apply { isAccessible = true }
        waitFor("policy applied") { (appListeners.get(null) as Map<*, *>).containsKey("com.example.bank") }

        // the app comes to the front: the console is told it is blocked (flag 2, BLOCK, the app), and frames stop
        AssistAccessibility.onWindowChanged(ComponentName("com.example.bank", "com.example.bank.Main"))
        val blocked = fromTool(RemoteControlMessages.SECURITY_EXCEPTION.toInt())!!
        assertEquals("com.example.bank", String(blocked, 6, blocked.size - 6))
        assertEquals(listOf<Byte>(2, SecurityEventType.BLOCK.code), blocked.slice(4..5))
        assertEquals(StreamingState.PAUSED_BY_ACL, SessionStore.INSTANCE.getRcStreamingState(app))
        drawFrame(Color.GREEN)
        assertNull(fromTool(RemoteControlMessages.IMAGE_FRAME.toInt(), 500))

        // it leaves the front: the console is told (NONE) and frames flow again
        AssistAccessibility.onWindowChanged(ComponentName("com.example.home", "com.example.home.Launcher"))
        assertEquals(SecurityEventType.NONE.code, fromTool(RemoteControlMessages.SECURITY_EXCEPTION.toInt())!![5])
        waitFor("resumed") { SessionStore.INSTANCE.getRcStreamingState(app) == StreamingState.STREAMING }
        drawFrame(Color.GREEN)
        assertTrue(fromTool(RemoteControlMessages.IMAGE_FRAME.toInt()) != null)
    }

    @Test
    fun repeatedPausesAndResumesOfTheSyncCaptureAreAllReported() {
        // A capture mode without projection (the signed one: frame-buffer permission), so the streamer's sync thread runs.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply {
            val asked = requestedPermissions ?: emptyArray()
            requestedPermissionsFlags = (requestedPermissionsFlags ?: IntArray(asked.size)) + PackageInfo.REQUESTED_PERMISSION_GRANTED
            requestedPermissions = asked + android.Manifest.permission.READ_FRAME_BUFFER
        }
        openTool()
        fun shown() = session.sessionLiveData.value?.tools?.filterIsInstance<RemoteControlToolDataModel>()?.firstOrNull()?.streamingState
        waitFor("streaming") { shown() == StreamingState.STREAMING }
        // each pause and resume is shown, more times than the shared dispatcher has threads
        repeat(Runtime.getRuntime().availableProcessors() + 2) { i ->
            bearer.send(byteArrayOf(RemoteControlMessages.PAUSE_STREAMING, 0, 0, (40 + 2 * i).toByte()))
            waitFor("pause $i") { shown() == StreamingState.PAUSED_BY_BEARER }
            bearer.send(byteArrayOf(RemoteControlMessages.RESUME_STREAMING, 0, 0, (41 + 2 * i).toByte()))
            waitFor("resume $i") { shown() == StreamingState.STREAMING }
        }
    }

    @Test
    fun aToolTheUserCancelsIsNoLongerShown() {
        openTool()
        fun shown() = session.sessionLiveData.value?.tools?.filterIsInstance<RemoteControlToolDataModel>()
        waitFor("tool shown") { shown()?.isNotEmpty() == true }
        // the user cancels the tool: it goes idle, and the session no longer shows it
        session.cancelRequest(rc)
        waitFor("tool no longer shown") { shown()?.isEmpty() == true }
    }

    @Test
    fun deniedConsentEndsTheTool() {
        val (activity, prompt) = consent()
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        // asked whether to disconnect, the user says yes
        ShadowAlertDialog.getLatestDialog().findViewById<View>(R.id.cancelButton)!!.performClick()
        waitFor("data link closed") { !bearer.isConnected() }
        waitFor("tool removed") { SignalTool.getActiveTools().none { it.moduleId == rc } }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aConsentScreenLeftOpenWhenTheSessionEndsDoesNotEndTheNextSession() {
        consent()
        console.sendDisconnect()
        waitFor("session end") { !ApService.isRunning() }
        // The screen cancels its request on the ended session; the next session outlasts that session's cleanup time (5 s).
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedService != null) Unit
        val next = startSession(app, console.handle("rc2")).second
        answerNetwork(app)
        waitFor("next session OPEN") { next.sessionLiveData.value?.sessionState == ToolState.OPEN }
        val end = System.currentTimeMillis() + 7_000
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertTrue(ApService.isRunning())
        console.sendDisconnect()
    }
}
