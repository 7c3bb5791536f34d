/*
 * Stores session data in an encrypted "SESSION_DATA" preferences file: a session handle, user
 * consents for each handle saved as HandleRegistry JSON, an rc features bitmask, a streaming state
 * ordinal, and two streaming-initiated flags. getPreferences builds the file once and caches it in
 * a static field, and every accessor goes through it. Each consent entry is keyed "UserConsents-"
 * plus the handle. setAuthCompleted writes an entry, updateUserConsent edits an existing one, and
 * isConsentAuthCompleted and hasUserConsent read entries back. hasUserConsent also requires an
 * active SignalTool with the matching module id. clearStreamingKeys removes only the streaming
 * keys, while clearAll erases everything.
 */
package app.session2;

import app.logging.Logger;

import streaming.StreamingState;

import app.auth.HandleRegistry;

import app.tools.hub.SignalTool;

import app.control.ControlFlags;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

import java.util.Arrays;
import java.util.List;

/**
 * Persistent session data store using EncryptedSharedPreferences.
 * Stores session handle, user consents (auth per module), rcEnabledFeatures,
 * rcStreamingState, and the streaming initiated modes.
 */
public final class SessionStore {

    public static final SessionStore INSTANCE = new SessionStore();

    /**
     * Shared by all callers once created; it is never reset.
     */
    private static SharedPreferences prefs;

    /** Keys removed by clearStreamingKeys. Session handle and user consents are preserved. */
    private static final List<String> STREAMING_CLEARABLE_KEYS = Arrays.asList(
            "rc_enabled_features",
            "rc_streaming_state",
            "knox.streaming.initiated_mode.portrait",
            "knox.streaming.initiated_mode.landscape"
    );

    private SessionStore() {}

    /** Key of the user consents stored for a handle. */
    private String consentKey(String handle) {
        // For example, handle "abc" gives "UserConsents-abc". A null handle becomes
        // "UserConsents-null" through string concatenation.
        return "UserConsents-" + handle;
    }

    public void clearStreamingKeys(Context context) {
 
         // Each key is removed in its own apply call, and removing a key that is absent does
         // nothing.
         for (String key : STREAMING_CLEARABLE_KEYS) {

            INSTANCE.getPreferences(context).edit().remove(key).apply();
        }
    }

    public void clearAll(Context context) {
        // Unlike clearStreamingKeys, this also removes the session handle and every stored
        // consent.
        getPreferences(context)
                .edit()
                .clear()
                .apply();
    }

    public String getSessionHandle(Context context) {
        return getPreferences(context).getString("SESSION_HANDLE", null);
    }

    public boolean isConsentAuthCompleted(
            Context context,
            String handle
    ) {

        Logger.logDebug("check auth completed for handle:", handle);

        String user_consent = getPreferences(context).getString(
                consentKey(handle),
                null
        );

        boolean auth = false;

        // When no entry exists the result is false and no parsing takes place.
        if (user_consent != null) {

            HandleRegistry registry = HandleRegistry.DEFAULT.parse(user_consent);

            Logger.logDebug("UserConsent: " + registry);

            // Completion depends only on a nonzero primary id; the id list is not checked here.
            if (registry.getPrimaryId() != 0) {
                auth = true;
            }

            Logger.logDebug(
                    "check tool contains the initial tool(handle):",
                    registry.getPrimaryId(),
                    " auth:",
                    auth
            );
        }

        return auth;
    }

    public boolean hasUserConsent(
            Context context,
            String handle,
            short moduleId
    ) {

        Logger.logDebug("get user consent for module id:", moduleId);

        // Serves as the default value, so a missing entry is parsed as a registry built from the
        // handle with id 0 instead of failing on null.
        String registry_with_handle = new HandleRegistry(handle, (short) 0).toJson();

        String user_consent = getPreferences(context).getString(
                consentKey(handle),
                registry_with_handle
        );

        if (user_consent == null) {
            user_consent = registry_with_handle;
        }

        boolean user_consent_result =
                HandleRegistry.DEFAULT.parse(user_consent).getIds()
                        .contains(moduleId);

        // A stored consent counts only when an active tool also has this module id. For example,
        // if the stored ids include 4 but no active tool has module id 4, the result is false.
        if (user_consent_result) {

            List<SignalTool> tools = SignalTool.Companion.getActiveTools();

            boolean tool_contains = false;

            for (SignalTool tool : tools) {

                if (tool.getModuleId() == moduleId) {
                    tool_contains = true;
                    break;
                }
            }

            user_consent_result = tool_contains;
        }

        Logger.logDebug("check user constent:", user_consent_result);

        return user_consent_result;
    }

    public boolean isLandscapeInitiated(Context context) {
        return getPreferences(context).getBoolean("knox.streaming.initiated_mode.landscape", false);
    }

    public boolean isPortraitInitiated(Context context) {
        return getPreferences(context).getBoolean("knox.streaming.initiated_mode.portrait", false);
    }

    /**
     * The first call creates the master key and the encrypted file; later calls reuse the cached
     * instance. Checked setup failures are rethrown as unchecked exceptions.
     */
    public synchronized SharedPreferences getPreferences(Context context) {

        if (prefs == null) try {

            MasterKey masterKey = new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            prefs = EncryptedSharedPreferences.create(
                    context,
                    "SESSION_DATA",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException e) {
            throw sneakyThrow(e);
        }

        return prefs;
    }

    public int getRcFeatures(Context context) {
        return getPreferences(context).getInt("rc_enabled_features", 0);
    }

    /**
     * Get streaming state
     * 
     * @return StreamingState enum
     */
    public StreamingState getRcStreamingState(Context context) {

        // The index is an ordinal written by setRcStreamingState. The default of 0 maps to the
        // first enum entry, and an index past the end of the entries throws
        // IndexOutOfBoundsException.
        int index = getPreferences(context).getInt("rc_streaming_state", 0);

        return StreamingState.getEntries().get(index);
    }

    public boolean isRcFeatureEnabled(Context context) {
        // When no value is stored, the mask passed in is 0.
        return ControlFlags.RC.isSet(getRcFeatures(context));
    }

    /**
     * Remove the persisted session handle.
     *
     * @param context application/activity context
     */
    public void clearSessionHandle(Context context) {
        getPreferences(context)
                .edit()
                .remove("SESSION_HANDLE")
                .apply();
    }

    public void setRcFeatures(Context context, int features) {
        getPreferences(context)
                .edit()
                .putInt("rc_enabled_features", features)
                .apply();
    }

    /**
     * Set streaming state 
     * 
     * @param context context
     * @param state StreamingState enum value
     */
    public void setRcStreamingState(Context context, StreamingState state) {

        getPreferences(context)
                .edit()
                .putInt("rc_streaming_state", state.ordinal())
                .apply();
    }

    /**
     * Save the session handle.
     *
     * @param context application/activity context
     * @param value   session handle string to persist
     */
    public void setSessionHandle(Context context, String value) {
        getPreferences(context)
                .edit()
                .putString("SESSION_HANDLE", value)
                .apply();
    }

    public void setAuthCompleted(Context context, String handle, short id) {

        Logger.logDebug("set auth completed for moduleId:", id);

        // Nothing is read from storage first, so the new entry holding only this id replaces any
        // ids already stored for the handle.
        HandleRegistry registry = new HandleRegistry(handle, id);

        registry.addId(id);

        String updated_consent = registry.toJson();

        getPreferences(context)
                .edit()
                .putString(consentKey(handle), updated_consent)
                .apply();
    }

    public void updateUserConsent(
            Context context,
            String handle,
            short moduleId,
            boolean add
    ) {

        SharedPreferences prefs = getPreferences(context);

        String current = prefs.getString(INSTANCE.consentKey(handle), null);

        // Without an existing entry nothing is written; an entry has to be created by
        // setAuthCompleted first.
        if (current == null) {
            return;
        }

        HandleRegistry registry = HandleRegistry.DEFAULT.parse(current);

        if (add) {
            registry.addId(moduleId);
        } else {
            registry.removeId(moduleId);
        }

        prefs.edit()
                .putString(INSTANCE.consentKey(handle), registry.toJson())
                .apply();
    }

    public void setLandscapeInitiated(Context context, boolean value) {

        getPreferences(context)
                .edit()
                .putBoolean("knox.streaming.initiated_mode.landscape", value)
                .apply();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The type parameter erases the cast, so the original checked exception is thrown; the
        // RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
