package com.lannotia.aplistener

import com.lannotia.services.answerNetwork
import com.lannotia.services.prepareSessionDevice
import com.lannotia.services.waitFor
import android.content.Context
import android.content.Intent
import android.view.WindowManager
import androidx.startup.InitializationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.Executors
import app.net.SettingsCache
import app.session3.SessionBinder
import app.toolstate.ToolState
import com.lannotia.aplistener.overlay.RecordOverlayView
import com.lannotia.services.ApService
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
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow

/** The older session starter: ApListener hands a session request to ApService (through SessionWorker) and starts its overlay. */
@RunWith(RobolectricTestRunner::class)
class ApListenerTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val console = ConsoleStandIn()

    @Before
    fun setUp() {
        prepareSessionDevice(app)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.lanrilor.rm.agent.androidx-startup")
    }

    @After
    fun close() = console.close()

    private fun nextStarted(type: Class<*>): Intent? {
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: return null
            if (intent.component?.className == type.name) return intent
        }
    }

    @Test
    fun sessionRequestStartsTheSessionAndItsOverlay() {
        val handle = console.handle("l1")
        val request = Intent(app, ApListener::class.java)
            .putExtra("APLISTENER_MODE", ApListener.StartMode.TECHiNICIAN_INIT.ordinal)
            .putExtra("SESSION_HANDLE", handle)
        val listener = Robolectric.buildService(ApListener::class.java, request).create().startCommand(0, 1).get()
        assertTrue(shadowOf(listener).isLastForegroundNotificationAttached)

        // The overlay service, started beside the session; it shows its bar once the overlay is consented.
        val overlayIntent = nextStarted(RecordOverlayView::class.java)!!
        ShadowSettings.setCanDrawOverlays(true)
        Robolectric.buildService(RecordOverlayView::class.java, overlayIntent).create().startCommand(0, 1)
        SettingsCache.putInt("overlay.permission.consent", 1)
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
        waitFor("overlay windows") { windows.views.size == 5 }

        // WorkManager runs SessionWorker, which starts ApService with the handle; the session opens with the console.
        // The start is queued as SessionWorker work; the worker (run here as WorkManager runs it) starts ApService with the
        // handle, and the session opens with the console.
        val work = WorkManager.getInstance(app).getWorkInfosByTag(SessionWorker::class.java.name).get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        val input = Data.Builder().putString("SESSION_HANDLE", handle).build()
        val params = WorkerParameters::class.java.constructors.single().newInstance(work.id, input, emptyList<String>(),
            WorkerParameters.RuntimeExtras(), 0, 0, Executors.newSingleThreadExecutor(), null, null, null, null) as WorkerParameters
        assertEquals(ListenableWorker.Result.success(), SessionWorker(app, params).doWork())
        var sessionIntent: Intent? = null
        waitFor("session start") { nextStarted(ApService::class.java)?.also { sessionIntent = it } != null }
        assertEquals(handle, sessionIntent!!.getStringExtra("handle"))
        val service = Robolectric.buildService(ApService::class.java, sessionIntent).create().startCommand(0, 1)
        val binder = service.get().onBind(sessionIntent!!) as SessionBinder
        answerNetwork(app)
        waitFor("OPEN") { binder.sessionLiveData.value?.sessionState == ToolState.OPEN }
        console.sendDisconnect()
        waitFor("session end") { !ApService.isRunning() }
    }
}
