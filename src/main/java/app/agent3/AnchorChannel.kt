package app.agent3

import android.content.Context
import app.audit.store.EnrollmentData
import app.auth2.AuthCodeUpdater
import app.auth2.DeviceInfoUpdater
import app.auth2.SessionHandleFetcher
import app.auth2.SessionTokenFetcher
import app.error.ServiceException
import app.logging.Logger
import app.session2.AnchorTokenStore
import com.lannotia.core.dao.AssistDatabase
import com.lannotia.core.dao.ModuleType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The device's channel to its home anchor: the enrollment counts as valid while the anchor hands
 * out a session token for it; session handles and session auth codes go through that token.
 */
object AnchorChannel {

    private const val TIME_OUT_MILLIS = 120 * 1000

    suspend fun isEnrollmentValid(context: Context): Boolean =
        withContext(Dispatchers.IO) { isEnrollmentValidSync(context) }

    fun isEnrollmentValidSync(context: Context): Boolean {
        val enrollment = homeEnrollment(context) ?: return false
        return fetchToken(context, enrollment, TIME_OUT_MILLIS) != null
    }

    suspend fun getSessionHandle(context: Context): String? =
        getSessionHandleWithTimeout(context, TIME_OUT_MILLIS)

    suspend fun getSessionHandleWithTimeout(context: Context, timeOutMs: Int): String? =
        withContext(Dispatchers.IO) {
            recordedCall(context, ModuleType.GET_HANDLE, "Getting a session handle from ", "Session handle request failed: ", timeOutMs,
                { enrollment, token -> SessionHandleFetcher.fetchHandle(context, enrollment, token, timeOutMs) }) {
                if (it != null) "Session handle received" else "The anchor gave no session handle"
            }
        }

    /**
     * Hands the session's PIN to the anchor as the session auth code of the module.
     */
    fun authenticateSessionSync(context: Context, moduleId: Short, pin: String, handle: String): Boolean {
        val enrollment = homeEnrollment(context) ?: return false
        val token = fetchToken(context, enrollment, TIME_OUT_MILLIS) ?: return false
        return try {
            AuthCodeUpdater.updateAuthCode(context, enrollment.anchorUrl, moduleId.toInt(), pin, handle, token)
        } catch (e: Exception) {
            dropRejectedToken(context, e)
            false
        }
    }

    /** Sends the device's information to the anchor; a failed update leaves the enrollment valid. */
    fun updateDeviceInfoSync(context: Context): Boolean =
        recordedCall(context, ModuleType.DEVICE_INFO_UPDATE, "Updating the device information at ", "Device information update failed: ", TIME_OUT_MILLIS,
            { enrollment, token -> DeviceInfoUpdater.updateDeviceInfo(context, enrollment, TIME_OUT_MILLIS, token) }) {
            if (it) "Device information updated" else "The anchor did not update the device information"
        } == true

    /**
     * One anchor call with the session token, recorded in the enrollment audit: its begin (with the
     * anchor's address) and its end, as the call's result or failure gives it. Null without an
     * enrollment, a token or on a failure.
     */
    private fun <T> recordedCall(context: Context, module: ModuleType, begin: String, failed: String, timeOutMs: Int,
                                 call: (EnrollmentData, ByteArray) -> T, ended: (T) -> String): T? {
        val enrollment = homeEnrollment(context) ?: return null
        module.begin(begin + enrollment.anchorUrl).persist(context)
        val token = fetchToken(context, enrollment, timeOutMs)
            ?: return null.also { module.end("No session token from the anchor").persist(context) }
        return try {
            call(enrollment, token).also { module.end(ended(it)).persist(context) }
        } catch (e: Exception) {
            dropRejectedToken(context, e)
            module.end(failed + e.message).persist(context)
            null
        }
    }

    private fun homeEnrollment(context: Context): EnrollmentData? = try {
        AssistDatabase.getInstance(context).getHomeEnrollmentAsync().get()
    } catch (e: Exception) {
        Logger.logException(e)
        null
    }

    /** Null when the anchor gives no token, or refuses the enrollment (which then is invalidated). */
    private fun fetchToken(context: Context, enrollment: EnrollmentData, timeOutMs: Int): ByteArray? = try {
        SessionTokenFetcher.fetchToken(context, enrollment, timeOutMs).takeIf { it.isNotEmpty() }
    } catch (e: Exception) {
        Logger.logInfo("Session token not available", e.message)
        null
    }

    /** A token the anchor calls invalid is not used again. */
    private fun dropRejectedToken(context: Context, e: Exception) {
        Logger.logInfo("Anchor request failed", e.message)
        if (e is ServiceException) AnchorTokenStore.INSTANCE.clearToken(context)
    }
}
