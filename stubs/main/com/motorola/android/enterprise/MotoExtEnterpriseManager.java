package com.motorola.android.enterprise;

import android.content.Context;

/**
 * Stand-in for the device vendor's enterprise framework, which only that vendor's devices carry.
 * This host has none: it reports no framework version, so AppUtil.isMotoFrameworkSupported is
 * false, as on any other device.
 */
public class MotoExtEnterpriseManager {
    public MotoExtEnterpriseManager(Context context) {
    }

    public String getThinkshieldMobileVersion() {
        return null;
    }
}
