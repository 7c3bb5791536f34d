/*
 * Holds the authorization mode string that RemoteControl writes into its remote-snapshot and
 * remote-record elements. Equality and hashing compare that string.
 */
package capability;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RemoteAction {
    private final String authMode;

    public RemoteAction(String authMode) {
        Intrinsics.checkNotNullParameter(authMode, "authMode");
        this.authMode = authMode;
    }

    public RemoteAction(String authMode, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask replaces authMode with Auto, which is also what the no-argument
        // constructor produces. A null authMode is rejected by the constructor it delegates to.
        this((mask & 1) != 0 ? "Auto" : authMode);
    }

    public final String getAuthMode() {
        return this.authMode;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof RemoteAction) && Intrinsics.areEqual(this.authMode, ((RemoteAction) other).authMode);
    }

    @Override
    public int hashCode() {
        return this.authMode.hashCode();
    }

    @Override
    public String toString() {
        return "RemoteAction(authMode=" + this.authMode + ")";
    }

    public RemoteAction() {
        this((String) null, 1, (DefaultConstructorMarker) null);
    }
}
