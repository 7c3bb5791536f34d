/*
 * Renders a self-closing mouse element with supported and right-click attributes. Equality and
 * hashing use both flags.
 */
package capability;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MouseSupport {
    private final boolean supported;
    private final boolean rightClick;

    public MouseSupport(boolean supported, boolean rightClick) {
        this.supported = supported;
        this.rightClick = rightClick;
    }

    public MouseSupport(boolean supported, boolean rightClick, int mask, DefaultConstructorMarker marker) {
        // Bit 1 clears supported and bit 2 clears rightClick. Mask 3, as used by RemoteControl and
        // the no-argument constructor, therefore renders both supported and right-click as false.
        this((mask & 1) != 0 ? false : supported, (mask & 2) != 0 ? false : rightClick);
    }

    public final String toXml() {
        // The output keeps a space before the closing slash, for example <mouse supported="false"
        // right-click="false" />.
        return "<mouse supported=\"" + this.supported + "\" right-click=\"" + this.rightClick + "\" />";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MouseSupport)) {
            return false;
        }
        MouseSupport mouseSupport = (MouseSupport) other;
        if (this.supported != mouseSupport.supported) {
            return false;
        }
        return this.rightClick == mouseSupport.rightClick;
    }

    @Override
    public int hashCode() {
        // With supported true and rightClick false the hash is 1231 * 31 + 1237 = 39398.
        return (Boolean.hashCode(this.supported) * 31) + Boolean.hashCode(this.rightClick);
    }

    @Override
    public String toString() {
        return "MouseSupport(supported=" + this.supported + ", rightClick=" + this.rightClick + ")";
    }

    public MouseSupport() {
        this(false, false, 3, null);
    }
}
