package com.lannotia.enrollment.health

import android.content.Context
import android.content.RestrictionsManager
import android.os.Bundle
import androidx.startup.InitializationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import anchor.AnchorServer
import app.agent3.AnchorChannel
import app.session2.AnchorTokenStore
import com.lannotia.core.dao.AssistDatabase
import healthcheck.HealthCheckScheduler
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class EnrollmentHealthCheckWorkerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var anchor: AnchorServer

    @Before
    fun pointManagedConfigAtStandIn() {
        anchor = AnchorServer("stcp://127.0.0.1:4000")
        val config = Bundle().apply {
            putString("EnrollmentUrl", anchor.url())
            putBoolean("EnrollmentEnabled", true)
            putString("DeviceUdid", "udid-1")
            putString("DeviceIdentityJson", """{"tenant":"t-1"}""")
        }
        shadowOf(context.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(config)
        // The Android keystore behind the encrypted token store is not there under Robolectric.
        AnchorTokenStore::class.java.getDeclaredField("prefs").apply { isAccessible = true }
            .set(null, context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE))
    }

    @After
    fun stop() {
        anchor.close()
        AssistDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun runWorker(): ListenableWorker.Result {
        // Only the context is used by the worker; WorkManager's own helpers stay unset.
        val params = WorkerParameters::class.java.constructors.single().newInstance(UUID.randomUUID(), Data.EMPTY,
            emptyList<String>(), WorkerParameters.RuntimeExtras(), 0, 0, Executors.newSingleThreadExecutor(), null, null, null, null) as WorkerParameters
        return EnrollmentHealthCheckWorker(context, params).doWork()
    }

    private fun home() = AssistDatabase.getInstance(context).getHomeEnrollmentAsync().get()

    @Test
    fun workerEnrollsTheDeviceAndTheAnchorThenHandsOutASessionHandle() {
        // As at the app's start: the manifest's startup provider initializes WorkManager.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.lanrilor.rm.agent.androidx-startup")
        HealthCheckScheduler.schedule(context, false)
        val scheduled = WorkManager.getInstance(context).getWorkInfosForUniqueWork(HealthCheckScheduler.WORK_NAME).get()
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.single().state)

        assertEquals(ListenableWorker.Result.retry(), runWorker())

        // The enrollment is saved in the background.
        val home = (1..50).firstNotNullOfOrNull { home() ?: null.also { Thread.sleep(100) } }!!
        val issued = anchor.byUuid.getValue(home.token)
        assertEquals(anchor.url(), home.anchorUrl)
        assertEquals(issued.id, home.enrollId)
        assertEquals("udid-1", home.altId)
        assertEquals("udid-1", issued.deviceIdentifier)

        assertEquals(ListenableWorker.Result.success(), runWorker())
        val handle = runBlocking { AnchorChannel.getSessionHandle(context) }
        assertTrue(handle, handle!!.startsWith("stcp://127.0.0.1:4000/"))
        // The agent's PIN for that session reaches the anchor as its auth code.
        assertTrue(AnchorChannel.authenticateSessionSync(context, (-32767).toShort(), "0123", handle))
        assertEquals("0123", anchor.authCodes[handle])
    }

    @Test
    fun badUrlSignatureLeavesTheDeviceUnenrolled() {
        anchor.signWithWrongKey = true

        assertEquals(ListenableWorker.Result.retry(), runWorker())
        assertNull(home())
        assertFalse(runBlocking { AnchorChannel.isEnrollmentValid(context) })
    }
}
