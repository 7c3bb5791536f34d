/*
 * Keeps a byte-array token, Base64-encoded, in an encrypted shared-preferences file along with the
 * time it was saved, and expires it after twelve hours. getPreferences builds the encrypted
 * preferences once, under a lock, and caches them in a static field that every other method reads
 * through. saveToken writes the token and then the timestamp. getToken checks the timestamp before
 * touching the token and clears both keys when the timestamp is absent or stale, so a token
 * without a timestamp is never returned.
 */
package app.session2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Encrypted store for the anchor session token.
 */
public final class AnchorTokenStore {

    public static final AnchorTokenStore INSTANCE = new AnchorTokenStore();

    private static SharedPreferences prefs;

    private AnchorTokenStore() {}

    /**
     * Only the first call creates the master key and the "APP_DATA" file; later calls return the
     * cached instance whatever context they pass. Checked security or I/O failures during setup
     * propagate unchanged as unchecked exceptions.
     */
    public synchronized SharedPreferences getPreferences(Context context) {

        if (prefs == null) try {

            MasterKey masterKey = new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            prefs = EncryptedSharedPreferences.create(
                    context,
                    "APP_DATA",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException e) {
            throw sneakyThrow(e);
        }

        return prefs;
    }

    /**
     * Returns the stored anchor token.
     * - Returns null if no timestamp is stored or the token is older than 12 hours;
     *   in that case the stored token is cleared.
     */
    public byte[] getToken(Context context) {

        SharedPreferences p = getPreferences(context);

        long timestamp = p != null ? p.getLong("anchor.session.token.timestamp", 0) : 0L;

        // A missing timestamp reads as 0 and counts as expired. For example, a token saved at time
        // T is returned up to T + 43,200,000 ms and cleared one millisecond later.
        if (timestamp == 0 || System.currentTimeMillis() - timestamp > 43200000L) { // 12 hours
            clearToken(context);
            return null;
        }

        SharedPreferences tokenPrefs = getPreferences(context);

        String encoded = tokenPrefs != null
                ? tokenPrefs.getString("anchor.session.token", null)
                : null;

        return encoded != null 
                ? Base64.decode(encoded, Base64.DEFAULT)
                : null;
    }

    public void clearToken(Context context) {
        SharedPreferences p = getPreferences(context);
        // Each key is removed in its own apply call, so the two removals are written
        // independently.
        if (p != null) p.edit().remove("anchor.session.token").apply();
        p = getPreferences(context);
        if (p != null) p.edit().remove("anchor.session.token.timestamp").apply();
    }

    public boolean isValidToken(byte[] token) {
        // This checks only that the token is non-null and at least 16 bytes long; it does not
        // check expiry.
        return token != null && token.length >= 16;
    }

    public void saveToken(Context context, byte[] token) {

        SharedPreferences p = getPreferences(context);

        if (p != null) {
            // The DEFAULT flag may wrap the output in line breaks, and the matching decode in
            // getToken accepts them.
            p.edit().putString(
                    "anchor.session.token",
                    Base64.encodeToString(token, Base64.DEFAULT)
            ).apply();
        }

        p = getPreferences(context);

        if (p != null) {
            // The saved time is wall-clock time, so changing the device clock moves the
            // twelve-hour expiry.
            p.edit().putLong(
                    "anchor.session.token.timestamp",
                    System.currentTimeMillis()
            ).apply();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The type parameter erases the cast, so the original checked exception is thrown; the
        // RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
