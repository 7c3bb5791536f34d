package com.lannotia.services

import android.content.Context
import android.content.RestrictionsManager
import android.os.Bundle
import app.session2.SessionPreferences
import app.toolstate.ToolState
import console.ConsoleStandIn
import java.io.FileInputStream
import java.security.MessageDigest
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import transport.PinningTrustManager

/** The console link over TLS when the managed configuration pins the console's key (PinSelfSignedCerts). */
@RunWith(RobolectricTestRunner::class)
class PinnedConsoleLinkTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val console = ConsoleStandIn(true)

    @Before
    fun device() = prepareSessionDevice(app)

    @After
    fun close() {
        console.close()
        // Later tests keep the plain link.
        SessionPreferences.getInstance(app).setEnrollmentSettings(0, "")
        forgetInstances(SessionPreferences::class.java)
    }

    /** The EMM pins the keys, the health check stores them; then the session starts as a push starts it. */
    private fun startPinned(keys: String) = run {
        shadowOf(app.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(Bundle().apply {
            putBoolean("PinSelfSignedCerts", true)
            putString("B64SelfSignedServerPubKeys", keys)
        })
        runHealthCheck(app)
        startSession(app, console.handle("t1")).also { answerNetwork(app) }
    }

    @Test
    fun theConsoleKeysPinOpensTheSessionOverTls() {
        // Base64 SHA-256 of leaf.pem's public key, the console stand-in's certificate.
        val (controller, binder) = startPinned("c2VydmVyLWtleQ==;QlgrmxRytuazP1YIJszQ2+ujrw6XwBdatHiCpMPhisM=")
        waitFor("OPEN") { binder.sessionLiveData.value?.sessionState == ToolState.OPEN }
        console.sendDisconnect()
        waitFor("session end") { !ApService.isRunning() && shadowOf(controller.get()).isStoppedBySelf }
    }

    @Test
    fun aPinnedCertificateThatDidNotSignTheLeafIsRejected() {
        fun cert(path: String) = FileInputStream(path).use {
            CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate
        }
        val leaf = cert("stubs/test/anchor/leaf.pem")
        val root = cert("src/main/res/raw/update_root.pem")
        val pin = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(root.publicKey.encoded))
        val trust = PinningTrustManager(listOf(pin))
        assertThrows(CertificateException::class.java) { trust.checkServerTrusted(arrayOf(leaf, root), "RSA") }
        trust.checkServerTrusted(
            arrayOf(leaf, cert("stubs/test/anchor/issuing-ca.pem"), cert("src/main/res/raw/update_inter.pem"), root), "RSA")
    }

    @Test
    fun aWrongPinEndsTheSessionWithoutRetrying() {
        val (controller, binder) = startPinned("c2VydmVyLWtleQ==")
        // A security failure ends the session at once; any other link failure would retry after 15 s.
        waitFor("session end") { !ApService.isRunning() && shadowOf(controller.get()).isStoppedBySelf }
        assertEquals(ToolState.IDLE, binder.sessionLiveData.value!!.sessionState)
        assertTrue(console.received.isEmpty())
    }
}
