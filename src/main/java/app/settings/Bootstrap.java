/*
 * Registers Tink's deterministic-AEAD primitives once, when the class is first initialized,
 * through the static block.
 */
package app.settings;

import com.google.crypto.tink.config.TinkFips;
import com.google.crypto.tink.daead.AesSivKeyManager;
import com.google.crypto.tink.daead.DeterministicAeadWrapper;
import com.google.crypto.tink.proto.RegistryConfig;

import java.security.GeneralSecurityException;

public final class Bootstrap {

    /**
     * Holds the type URL of Tink's AES-256-SIV key template, read once at class load.
     */
    public static final String userAgent = AesSivKeyManager.aes256SivTemplate().getTypeUrl();
    @Deprecated
    public static final RegistryConfig primaryOptions = RegistryConfig.getDefaultInstance();
    @Deprecated
    public static final RegistryConfig fallbackOptions = RegistryConfig.getDefaultInstance();

    static {
        try {
            initialize();
        } catch (GeneralSecurityException e) {
            // The checked failure is wrapped, so class initialization fails. Any later use of
            // Bootstrap then raises NoClassDefFoundError instead of retrying.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * This method is public, so it can also be called directly after class initialization has
     * already run it.
     */
    public static void initialize() throws GeneralSecurityException {
        DeterministicAeadWrapper.register();
        // The wrapper is registered even on restricted devices; only registering the AES-SIV key
        // manager is skipped.
        if (TinkFips.useOnlyFips()) return;
        AesSivKeyManager.register(true);

    }
}
