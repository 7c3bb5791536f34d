package com.lannotia.enrollment.health

import android.content.Context
import android.content.RestrictionsManager
import android.os.Bundle
import androidx.startup.InitializationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import anchor.AnchorServer
import app.agent3.AnchorChannel
import app.session2.SessionPreferences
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
import com.lannotia.services.pointEnrollmentAt
import com.lannotia.services.runHealthCheck
import com.lannotia.services.forgetInstances

@RunWith(RobolectricTestRunner::class)
class EnrollmentHealthCheckWorkerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var anchor: AnchorServer

    @Before
    fun pointManagedConfigAtStandIn() {
        anchor = AnchorServer("stcp://127.0.0.1:4000")
        pointEnrollmentAt(context, anchor)
    }

    @After
    fun stop() {
        anchor.close()
        // The stored pinning would take later tests' console links over TLS.
        SessionPreferences.getInstance(context).setEnrollmentSettings(0, "")
        forgetInstances(AssistDatabase::class.java, SessionPreferences::class.java)
    }

    private fun home() = AssistDatabase.getInstance(context).getHomeEnrollmentAsync().get()

    @Test
    fun workerEnrollsTheDeviceAndTheAnchorThenHandsOutASessionHandle() {
        // As at the app's start: the manifest's startup provider initializes WorkManager.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.lanrilor.rm.agent.androidx-startup")
        HealthCheckScheduler.schedule(context, false)
        val scheduled = WorkManager.getInstance(context).getWorkInfosForUniqueWork(HealthCheckScheduler.WORK_NAME).get()
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.single().state)

        assertEquals(ListenableWorker.Result.retry(), runHealthCheck(context))

        // The enrollment is saved in the background.
        val home = (1..50).firstNotNullOfOrNull { home() ?: null.also { Thread.sleep(100) } }!!
        val issued = anchor.byUuid.getValue(home.token)
        assertEquals(anchor.url(), home.anchorUrl)
        assertEquals(issued.id, home.enrollId)
        assertEquals("udid-1", home.altId)
        assertEquals("udid-1", issued.deviceIdentifier)

        assertEquals(ListenableWorker.Result.success(), runHealthCheck(context))
        val handle = runBlocking { AnchorChannel.getSessionHandle(context) }
        assertTrue(handle, handle!!.startsWith("stcp://127.0.0.1:4000/"))
        // The agent's PIN for that session reaches the anchor as its auth code.
        assertTrue(AnchorChannel.authenticateSessionSync(context, (-32767).toShort(), "0123", handle))
        assertEquals("0123", anchor.authCodes[handle])
    }

    @Test
    fun badUrlSignatureLeavesTheDeviceUnenrolled() {
        anchor.signWithWrongKey = true

        assertEquals(ListenableWorker.Result.retry(), runHealthCheck(context))
        assertNull(home())
        assertFalse(runBlocking { AnchorChannel.isEnrollmentValid(context) })
    }

    @Test
    fun pinnedServerKeysOfTheManagedConfigurationAreStored() {
        shadowOf(context.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(Bundle().apply {
            putBoolean("PinSelfSignedCerts", true)
            putString("B64SelfSignedServerPubKeys", "c2VydmVyLWtleQ==")
        })

        runHealthCheck(context)
        assertEquals(2, SessionPreferences.getInstance(context).enrollmentId)
        assertEquals("c2VydmVyLWtleQ==", SessionPreferences.getInstance(context).enrollmentSettingString)
    }
}
