package app.net;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

public class PinMatcher {
    /**
     * A pin is the Base64 SHA-256 digest of the certificate's encoded public key.
     */
    public static boolean matches(X509Certificate certificate, String pin) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getPublicKey().getEncoded());
        return Base64.encodeToString(digest, Base64.NO_WRAP).equals(pin);
    }
}
