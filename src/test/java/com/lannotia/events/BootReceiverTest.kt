package com.lannotia.events

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.session2.SessionStore
import app.zebra.ZebraReceiver
import com.lannotia.core.dao.AssistDatabase
import com.symbol.mxmf.MxFramework
import healthcheck.HealthCheckScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import com.lannotia.services.forgetInstances

@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @After
    fun closeDatabase() {
        forgetInstances(AssistDatabase::class.java)
    }

    @Test
    fun bootRegistersZebraReceiverAndSchedulesTheHealthCheck() {
        ShadowBuild.setManufacturer("Zebra Technologies")
        // The Android keystore behind the encrypted session store is not there under Robolectric.
        SessionStore::class.java.getDeclaredField("prefs").apply { isAccessible = true }
            .set(null, context.getSharedPreferences("SESSION_DATA", Context.MODE_PRIVATE))
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.lanrilor.rm.agent.androidx-startup")

        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(shadowOf(context).getReceiversForIntent(Intent(MxFramework.ACTION_READY))
            .contains(ZebraReceiver.INSTANCE))
        // The check is scheduled in the background.
        val work = WorkManager.getInstance(context)
        val scheduled = (1..50).firstNotNullOfOrNull {
            work.getWorkInfosForUniqueWork(HealthCheckScheduler.WORK_NAME).get().singleOrNull() ?: null.also { Thread.sleep(100) }
        }!!
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.state)
    }
}
