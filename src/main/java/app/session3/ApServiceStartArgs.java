package app.session3;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;

/**
 * Value holder; handle and config may both be null.
 */
public final class ApServiceStartArgs {
    private final Bundle config;
    private final String handle;

    public ApServiceStartArgs(String handle, Bundle config) {
        this.handle = handle;
        this.config = config;
    }

    public final Bundle getConfig() {
        return this.config;
    }

    public final String getHandle() {
        return this.handle;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ApServiceStartArgs)) {
            return false;
        }
        ApServiceStartArgs that = (ApServiceStartArgs) other;
        if (!Intrinsics.areEqual(this.handle, that.handle)) {
            return false;
        }
        // Bundle does not override equals. Two args whose configs hold the same entries in
        // different Bundle instances are therefore unequal.
        return Intrinsics.areEqual(this.config, that.config);
    }

    @Override
    public int hashCode() {
        String str = this.handle;
        // A null field contributes 0, so a null handle and null config hash to 0.
        int result = (str == null ? 0 : str.hashCode()) * 31;
        Bundle bundle = this.config;
        return result + (bundle != null ? bundle.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ApServiceStartArgs(handle=" + this.handle + ", config=" + this.config + ")";
    }
}
