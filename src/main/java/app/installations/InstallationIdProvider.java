/*
 * Contract for getting an installation ID and an auth token as asynchronous Tasks.
 */
package app.installations;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.InstallationTokenResult;

public interface InstallationIdProvider {
    Task<InstallationTokenResult> getAuthToken(boolean forceRefresh);

    Task<String> getInstallationId();
}
