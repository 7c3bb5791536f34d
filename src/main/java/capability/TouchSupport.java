/*
 * Holds a supported flag plus four gesture flags and renders them as a self-closing touch XML
 * element with one attribute per flag.
 */
package capability;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Describes the touch capability.
 */
public final class TouchSupport {
    /**
     * The four gesture flags are set to true by the constructor in every instance; only supported
     * varies.
     */
    private final boolean doubleTap;
    private final boolean gesture;
    private final boolean pressAndHold;
    private final boolean supported;
    private final boolean tap;

    public TouchSupport() {
        this(false, 1, null);
    }

    public final String toXml() {
        // For a supported instance this yields <touch supported="true" tap="true"
        // double-tap="true" press-and-hold="true" gesture="true"/>.
        return "<touch supported=\"" + this.supported + "\" tap=\"" + this.tap + "\" double-tap=\"" + this.doubleTap + "\" press-and-hold=\"" + this.pressAndHold + "\" gesture=\"" + this.gesture + "\"/>";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TouchSupport)) {
            return false;
        }
        // Comparing supported alone is enough because the gesture flags are always true.
        return this.supported == ((TouchSupport) other).supported;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(this.supported);
    }

    @Override
    public String toString() {
        return "TouchSupport(supported=" + this.supported + ")";
    }

    public TouchSupport(boolean supported) {
        this.supported = supported;
        this.tap = true;
        this.doubleTap = true;
        this.pressAndHold = true;
        this.gesture = true;
    }

    public TouchSupport(boolean supported, int mask, DefaultConstructorMarker marker) {
        // When bit 1 of mask is set, supported becomes true regardless of the argument; the
        // no-argument constructor passes mask 1.
        this((mask & 1) != 0 ? true : supported);
    }
}
