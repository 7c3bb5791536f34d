package com.lannotia.services

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.RestrictionsManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.widget.Button
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import anchor.AnchorServer
import app.session2.AnchorTokenStore
import app.session2.SessionStore
import app.session3.SessionBinder
import app.toolstate.ToolState
import com.lannotia.core.dao.AssistDatabase
import com.lannotia.enrollment.health.EnrollmentHealthCheckWorker
import com.lanrilor.rm.agent.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors

// What the tests that run the app's session and enrollment share.

/** Waits up to 10 s for what the app does on its own threads, running the main looper meanwhile. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/**
 * The device a session runs on: the session store in plain preferences (the Android keystore
 * behind the encrypted one is not there under Robolectric), notifications allowed, and the SIM:
 * the default subscription's telephony manager, on which ApService listens.
 */
fun prepareSessionDevice(app: Context) {
    SessionStore::class.java.getDeclaredField("prefs").apply { isAccessible = true }
        .set(null, app.getSharedPreferences("SESSION_DATA", Context.MODE_PRIVATE))
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    val telephony = app.getSystemService(TelephonyManager::class.java)
    shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultSubscriptionId(), telephony)
}

/** ApService, started as ApService.startSession starts it, and its binder. */
fun startSession(app: Context, handle: String): Pair<ServiceController<ApService>, SessionBinder> {
    ApService.startSession(app, handle, null)
    val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
    val controller = Robolectric.buildService(ApService::class.java, intent).create().startCommand(0, 1)
    return controller to controller.get().onBind(intent) as SessionBinder
}

/** The app's pending network requests, answered by the device: a network comes up, or none does. */
fun answerNetwork(app: Context, available: Boolean = true) {
    val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
    waitFor("network request") { connectivity.networkCallbacks.isNotEmpty() }
    connectivity.networkCallbacks.toList().forEach {
        if (available) it.onAvailable(ShadowNetwork.newInstance(1)) else it.onUnavailable()
    }
}

/**
 * The managed configuration pointed at the anchor stand-in, and the token store in plain
 * preferences (no Android keystore under Robolectric).
 */
fun pointEnrollmentAt(context: Context, anchor: AnchorServer) {
    shadowOf(context.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(Bundle().apply {
        putString("EnrollmentUrl", anchor.url())
        putBoolean("EnrollmentEnabled", true)
        putString("DeviceUdid", "udid-1")
        putString("DeviceIdentityJson", """{"tenant":"t-1"}""")
    })
    AnchorTokenStore::class.java.getDeclaredField("prefs").apply { isAccessible = true }
        .set(null, context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE))
}

/**
 * One run of the enrollment health check, on a background thread as WorkManager runs it; only the
 * context is used, WorkManager's helpers stay unset.
 */
fun runHealthCheck(context: Context): ListenableWorker.Result {
    val background = Executors.newSingleThreadExecutor()
    val params = WorkerParameters::class.java.constructors.single().newInstance(UUID.randomUUID(), Data.EMPTY,
        emptyList<String>(), WorkerParameters.RuntimeExtras(), 0, 0, background, null, null, null, null) as WorkerParameters
    return background.submit<ListenableWorker.Result> { EnrollmentHealthCheckWorker(context, params).doWork() }.get()
}

/** The device enrolled with the anchor stand-in, as the health check does it at the app's start. */
fun enrollWith(context: Context, anchor: AnchorServer) {
    pointEnrollmentAt(context, anchor)
    runHealthCheck(context)
    waitFor("enrollment") { AssistDatabase.getInstance(context).getHomeEnrollmentAsync().get() != null }
    runHealthCheck(context)
}

/**
 * The home screen's Start session pressed as a user does (the device enrolled, the console
 * answering): ApService started and bound as the app starts and binds it, the session OPEN at the
 * console and the home screen handed over. Gives the service and the session screen's intent.
 */
fun pressStartSession(home: ActivityController<out Activity>): Pair<ServiceController<ApService>, Intent> {
    val app = RuntimeEnvironment.getApplication()
    val button = home.get().findViewById<Button>(R.id.secondary_action)!!
    waitFor("session button enabled") { button.isEnabled }
    button.performClick()
    answerNetwork(app)

    var started: Intent? = null
    waitFor("session start") { started = shadowOf(app).nextStartedService?.takeIf { it.hasExtra("handle") }; started != null }
    val service = Robolectric.buildService(ApService::class.java, started!!).create().startCommand(0, 1)
    val binder = service.get().onBind(started!!) as SessionBinder
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ApService::class.java), binder)
    home.pause().resume()
    answerNetwork(app)

    waitFor("OPEN") { binder.sessionLiveData.value?.sessionState == ToolState.OPEN }
    waitFor("hand-over") { home.get().isFinishing }
    return service to shadowOf(app).nextStartedActivity
}

/** Forgets the instance that each of these singletons keeps in its static `instance`, so the next test opens its own. */
fun forgetInstances(vararg singletons: Class<*>) =
    singletons.forEach { it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null) }

/** Mounted external storage with free space and the all-files access that the file manager asks for; gives its folder "fm". */
fun prepareFileStorage(context: Context): File {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    ShadowEnvironment.addExternalDir("sdcard")
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000)
    shadowOf(context.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.packageName, AppOpsManager.MODE_ALLOWED)
    return File(context.filesDir, "fm").apply { mkdirs() }
}
