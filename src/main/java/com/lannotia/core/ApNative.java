package com.lannotia.core;

import android.os.Build;

import app.logging.Logger;

public class ApNative {
    private static native int checkRootStatus(int sdk_int);

    /**
     * Native results from 1 through 4 count as rooted. Zero, negative values, and 5 or above do
     * not.
     */
    public static boolean isRooted() {
        int resp = checkRootStatus(Build.VERSION.SDK_INT);
        if (resp > 0 && resp < 5) {
            return true;
        } else {
            return false;
        }
    }

    static {
        // A load failure is only logged, so isRooted() will then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("lannotia");
        } catch (UnsatisfiedLinkError  ex1) {
            Logger.logDebug(ex1.getMessage());
        } catch (Exception ex2) {
            Logger.logException(ex2);
        }
    }
}
