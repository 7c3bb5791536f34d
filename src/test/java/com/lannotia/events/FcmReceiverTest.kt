package com.lannotia.events

import android.content.Context
import anchor.AnchorServer
import com.google.firebase.messaging.RemoteMessage
import com.lannotia.core.dao.AssistDatabase
import com.lannotia.services.ApService
import com.lanrilor.rm.agent.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.lannotia.services.enrollWith
import com.lannotia.services.forgetInstances

@RunWith(RobolectricTestRunner::class)
class FcmReceiverTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var anchor: AnchorServer

    @Before
    fun enrollWithTheAnchorStandIn() {
        anchor = AnchorServer("stcp://127.0.0.1:4000")
        enrollWith(context, anchor)
    }

    @After
    fun stop() {
        anchor.close()
        forgetInstances(AssistDatabase::class.java)
    }

    private fun push(body: String) = Robolectric.buildService(FcmReceiver::class.java).create().get()
        .onMessageReceived(RemoteMessage.Builder("sender@fcm").addData("body", body).build())

    private fun startedService() = (1..30).firstNotNullOfOrNull {
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: null.also { Thread.sleep(100) }
    }

    @Test
    fun aPushNamingTheSenderIdStartsTheSessionAndAnyOtherStartsNone() {
        push("wake up")
        assertNull(startedService())

        push("connect " + context.getString(R.string.fcm_project_number))
        val started = startedService()!!
        assertEquals(ApService::class.java.name, started.component!!.className)
        assertTrue(started.getStringExtra("handle")!!.startsWith("stcp://127.0.0.1:4000/"))
    }
}
