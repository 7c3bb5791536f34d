package com.lannotia.aplistener

import android.app.job.JobParameters
import android.content.Context
import android.content.RestrictionsManager
import android.os.Bundle
import android.os.PersistableBundle
import androidx.work.ListenableWorker
import anchor.AnchorServer
import app.session2.AnchorTokenStore
import com.lannotia.core.dao.AssistDatabase
import com.lannotia.services.ApService
import enrollment.EnrollmentManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.lannotia.services.runHealthCheck
import com.lannotia.services.waitFor
import com.lannotia.services.forgetInstances

/** The older job service: a job with a session handle starts the session, one without refreshes the enrollment. */
@RunWith(RobolectricTestRunner::class)
class ApListenerJobServiceTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /** The database and the enrollment manager are process singletons; each test starts a new app. */
    @Before
    @After
    fun freshSingletons() {
        forgetInstances(AssistDatabase::class.java, EnrollmentManager::class.java)
    }

    private fun job(extras: PersistableBundle) = JobParameters::class.java.constructors.single { it.parameterCount == 13 }.newInstance(
        null, null, 1, extras, Bundle(), null, 0, false, false, false, null, null, null) as JobParameters

    @Test
    fun jobWithHandleStartsTheSessionWithItsNetworkConfig() {
        val network = PersistableBundle().apply {
            putIntArray("NetworkCapability", intArrayOf(12))
            putIntArray("TransportType", intArrayOf(1))
            putString("NetworkSpecifier", "wifi-1")
        }
        val extras = PersistableBundle().apply {
            putString("SESSION_HANDLE", "stcp://127.0.0.1:4000/j1")
            putPersistableBundle("APLISTENER_CONNECT_CONFIG", PersistableBundle().apply {
                putPersistableBundle("NetworkConfig", network)
                putInt("timeout", 30)
            })
        }
        assertTrue(Robolectric.buildService(ApListenerJobService::class.java).create().get().onStartJob(job(extras)))

        var started: android.content.Intent? = null
        waitFor("session start") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService?.also { started = it } != null }
        assertEquals(ApService::class.java.name, started!!.component!!.className)
        assertEquals("stcp://127.0.0.1:4000/j1", started!!.getStringExtra("handle"))
        val config = started!!.getBundleExtra("apservice.connect.config")!!
        assertEquals(30, config.getInt("timeout"))
        assertArrayEquals(intArrayOf(1), config.getBundle("NetworkConfig")!!.getIntArray("TransportType"))
        assertEquals("wifi-1", config.getBundle("NetworkConfig")!!.getString("NetworkSpecifier"))
    }

    @Test
    fun jobWithoutHandleRefreshesTheEnrollment() {
        val anchor = AnchorServer("stcp://127.0.0.1:4000")
        shadowOf(context.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(Bundle().apply {
            putString("EnrollmentUrl", anchor.url())
            putBoolean("EnrollmentEnabled", true)
            putString("DeviceUdid", "udid-1")
        })
        AnchorTokenStore::class.java.getDeclaredField("prefs").apply { isAccessible = true }
            .set(null, context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE))
        // The device enrolls with the anchor as the health check does.
        assertEquals(ListenableWorker.Result.retry(), runHealthCheck(context))
        waitFor("enrollment") { AssistDatabase.getInstance(context).getHomeEnrollmentAsync().get() != null }
        val state = context.getSharedPreferences("enrollment.state", Context.MODE_PRIVATE)
        state.edit().clear().commit()

        assertTrue(Robolectric.buildService(ApListenerJobService::class.java).create().get().onStartJob(job(PersistableBundle())))
        waitFor("refresh") { state.getBoolean("health.status", false) }
        anchor.close()
    }
}
