/*
 * Renders a self-closing mask element with supported and enabled attributes. Equality and hashing
 * use both flags.
 */
package capability;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MaskSupport {
    private final boolean supported;
    private final boolean enabled;

    public MaskSupport(boolean supported, boolean enabled) {
        this.supported = supported;
        this.enabled = enabled;
    }

    public MaskSupport(boolean supported, boolean enabled, int mask, DefaultConstructorMarker marker) {
        // Unlike LevelSupport, both mask bits here default to false: bit 1 clears supported and
        // bit 2 clears enabled. RemoteControl's mask 3 call and the no-argument constructor
        // therefore both give supported false, enabled false.
        this((mask & 1) != 0 ? false : supported, (mask & 2) != 0 ? false : enabled);
    }

    public final String toXml() {
        return "<mask supported=\"" + this.supported + "\" enabled=\"" + this.enabled + "\"/>";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MaskSupport)) {
            return false;
        }
        MaskSupport maskSupport = (MaskSupport) other;
        if (this.supported != maskSupport.supported) {
            return false;
        }
        return this.enabled == maskSupport.enabled;
    }

    @Override
    public int hashCode() {
        // With both flags false the hash is 1237 * 31 + 1237 = 39584.
        return (Boolean.hashCode(this.supported) * 31) + Boolean.hashCode(this.enabled);
    }

    @Override
    public String toString() {
        return "MaskSupport(supported=" + this.supported + ", enabled=" + this.enabled + ")";
    }

    public MaskSupport() {
        this(false, false, 3, null);
    }
}
