/*
 * Wraps a single supported flag with value equality, a matching hash and a readable string form.
 */
package capability;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Describes whether a capability is supported.
 */
public final class Support {
    private final boolean supported;

    public Support() {
        this(false, 1, null);
    }

    public final boolean getSupported() {
        return this.supported;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Two Support objects are equal exactly when their flags match, and hashCode hashes that
        // same flag.
        return (other instanceof Support) && this.supported == ((Support) other).supported;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(this.supported);
    }

    @Override
    public String toString() {
        return "Support(supported=" + this.supported + ")";
    }

    public Support(boolean supported) {
        this.supported = supported;
    }

    public Support(boolean supported, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask overrides the argument with true, which is how the no-argument constructor
        // ends up with supported=true.
        this((mask & 1) != 0 ? true : supported);
    }
}
