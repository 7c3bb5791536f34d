/*
 * Holds one keyboard's name and numeric value and renders them as a self-closing keyboard element.
 * Equality and hashing cover both fields.
 */
package capability;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Keyboard {
    private final String name;
    private final int value;

    public Keyboard(String name, int value) {
        // A null name is rejected here, which is why the defaulting constructor substitutes a
        // string before delegating.
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.value = value;
    }

    public Keyboard(String name, int value, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask replaces name with default and bit 2 replaces value with -1, so mask 3
        // gives <keyboard name="default" value="-1"/>.
        this((mask & 1) != 0 ? "default" : name, (mask & 2) != 0 ? -1 : value);
    }

    public final String toXml() {
        return "<keyboard name=\"" + this.name + "\" value=\"" + this.value + "\"/>";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Keyboard)) {
            return false;
        }
        Keyboard keyboard = (Keyboard) other;
        if (!Intrinsics.areEqual(this.name, keyboard.name)) {
            return false;
        }
        return this.value == keyboard.value;
    }

    @Override
    public int hashCode() {
        return (this.name.hashCode() * 31) + Integer.hashCode(this.value);
    }

    @Override
    public String toString() {
        return "Keyboard(name=" + this.name + ", value=" + this.value + ")";
    }

    public Keyboard() {
        this(null, 0, 3, null);
    }
}
