/*
 * Wraps JCA primitives for AES-CBC decryption, HMAC-SHA256 and SHA256withRSA signature checks,
 * turning their failures into ParseException2. verifyCertificateSignature delegates to
 * verifySignature using the certificate's public key.
 */
package app.net;

import app.error.ParseException2;
import app.logging.Logger;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    /**
     * Unlike Arrays.equals, two nulls count as unequal; a null on either side gives false.
     */
    public static boolean bytesEqual(byte[] bytes1, byte[] bytes2) {
        if (bytes1 == null || bytes2 == null) {
            return false;
        }

        if (bytes1.length != bytes2.length) {
            return false;
        }

        return Arrays.equals(bytes1, bytes2);
    }

    public static byte[] decryptAes(byte[] cipherText, SecretKeySpec key, IvParameterSpec iv)
            throws ParseException2 {
        Cipher cipher;
        try {
            // Bad padding, a wrong key or IV size, or a missing algorithm all surface as
            // ParseException2 carrying the provider's message.
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return cipher.doFinal(cipherText);
        } catch (Exception e) {
            throw new ParseException2(e.getMessage());
        }
    }

    /**
     * Declares no checked exception, yet an unknown algorithm or an unusable key still propagates
     * as ParseException2 through sneakyThrow; only the key failure is logged first.
     */
    public static byte[] hmacSha256(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            // sneakyThrow never returns normally; writing throw in front of it tells the compiler
            // that this path ends.
            throw sneakyThrow(new ParseException2(e.getMessage()));
        } catch (InvalidKeyException e) {
            Logger.logException(e);
            throw sneakyThrow(new ParseException2(e.getMessage()));
        }
    }

    public static boolean verifySignature(PublicKey publicKey, byte[] content, byte[] signature)
            throws ParseException2 {
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(publicKey);
            verifier.update(content);
            // A mismatched signature returns false; only errors such as an unusable key or a
            // malformed signature throw.
            return verifier.verify(signature);
        } catch (Exception e) {
            throw new ParseException2(e.getMessage());
        }
    }

    public static boolean verifyCertificateSignature(
            X509Certificate certificate, byte[] content, byte[] signature
    ) throws ParseException2 {
        // Uses only the certificate's public key; no other certificate field is examined here.
        return verifySignature(certificate.getPublicKey(), content, signature);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so a checked exception leaves without any throws
        // clause at the call site.
        throw (T) thrown;
    }
}
