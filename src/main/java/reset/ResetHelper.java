package reset;

import android.content.Context;

import app.audit.store.EnrollmentData;
import app.auth2.EnrollmentRevoker;
import app.session2.SessionStore;
import com.lannotia.core.dao.AssistDatabase;
import errors.ResetException;

/**
 * Resets the device's registration: its home enrollment is revoked at its anchor, and then the
 * session store is cleared.
 */
public final class ResetHelper {

    private ResetHelper() {
    }

    public static void reset(Context context, SessionStore store, int timeoutMillis) throws ResetException {
        EnrollmentData enrollment;
        try {
            enrollment = AssistDatabase.Companion.getInstance(context).getHomeEnrollmentAsync().get();
        } catch (Exception e) {
            throw new ResetException(String.valueOf(e.getMessage()));
        }
        if (enrollment == null || !EnrollmentRevoker.revoke(context, enrollment, timeoutMillis)) {
            throw new ResetException("The enrollment was not revoked");
        }
        store.clearAll(context);
    }
}
