package app.auth2

import android.content.Context
import anchor.AnchorServer
import app.audit.store.EnrollmentData
import app.session2.AnchorTokenStore
import com.lannotia.core.dao.AssistDatabase
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.lannotia.services.forgetInstances

@RunWith(RobolectricTestRunner::class)
class EnrollmentRulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var anchor: AnchorServer
    private val prefs = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE)

    @Before
    fun start() {
        anchor = AnchorServer("stcp://127.0.0.1:4000")
        // The Android keystore behind the encrypted token store is not there under Robolectric.
        AnchorTokenStore::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(null, prefs)
    }

    @After
    fun stop() {
        anchor.close()
        forgetInstances(AssistDatabase::class.java)
    }

    private fun preEnroll() = PreEnrollment.preEnroll(context, EnrollmentData(anchor.url(), "", ""), "udid-1")

    @Test
    fun chainIsSortedLeafFirstAndMustLeadToThePinnedRoot() {
        // The stand-in sends root, leaf, intermediate, issuing CA.
        assertEquals("CN=Anchor Stand-in Server", CertificateLoader.fetch(context, anchor.url())!!.subjectX500Principal.name)

        anchor.rogueLeaf = true
        assertNull(CertificateLoader.fetch(context, anchor.url()))
    }

    @Test
    fun urlSignaturePinProofAndEnrollHashAreChecked() {
        val data = preEnroll()!!
        val issued = anchor.byId.getValue(data.enrollId)
        assertEquals(issued.pin, data.pin)
        assertEquals(anchor.url(), data.anchorUrl)

        anchor.signWithWrongKey = true
        assertNull(preEnroll())

        data.pin = if (issued.pin == "0000") "0001" else "0000"
        assertNull(EnrollmentManager.enroll(context, 5000, data))
        assertTrue(anchor.byUuid.isEmpty())

        data.pin = issued.pin
        anchor.wrongHash = true
        assertNull(EnrollmentManager.enroll(context, 5000, data))
        assertNull(AssistDatabase.getInstance(context).getHomeEnrollmentAsync().get())
    }

    @Test
    fun anchorTokenIsReusedForTwelveHoursThenFetchedAgain() {
        val data = EnrollmentManager.enroll(context, 5000, preEnroll()!!)!!

        val first = SessionTokenFetcher.fetchToken(context, data, 5000)
        assertEquals(32, first.size)
        assertArrayEquals(first, SessionTokenFetcher.fetchToken(context, data, 5000))
        assertEquals(1, anchor.byToken.size)

        val saved = prefs.getLong("anchor.session.token.timestamp", 0)
        prefs.edit().putLong("anchor.session.token.timestamp", saved - 12 * 3600 * 1000 - 1).commit()
        assertFalse(first.contentEquals(SessionTokenFetcher.fetchToken(context, data, 5000)))
        assertEquals(2, anchor.byToken.size)
    }
}
