package app.settings;

import M3.ConfigOptions;

import D3.DeviceCapabilities;

import java.security.GeneralSecurityException;

public final class Bootstrap {

    public static final String userAgent = new SettingsHelper().buildUserAgent();
    @Deprecated
    public static final ConfigOptions primaryOptions = ConfigOptions.getDefaultInstance();
    @Deprecated
    public static final ConfigOptions fallbackOptions = ConfigOptions.getDefaultInstance();

    static {
        try {
            // Runs once when the class loads, after userAgent is built; a GeneralSecurityException
            // here makes the class fail to initialize.
            initialize();
        } catch (GeneralSecurityException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static void initialize() throws GeneralSecurityException {
        MediaEncoder.register();
        // MediaEncoder is registered even on restricted devices; only enabling SettingsHelper is
        // skipped.
        if (DeviceCapabilities.isRestricted()) return;
        SettingsHelper.setEnabled(true);

    }
}
