/*
 * Renders the keys element: ascii and unicode attributes, then navigation keys, hard keys,
 * shortcut keys and a key-mapping flag, in that order. Only ascii and unicode take part in
 * equality, hashing and the string form. The nested objects are fixed at construction.
 */
package capability;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Keys {
    private final boolean ascii;
    private final boolean unicode;
    private final NavigationKeys navigationKeys;
    private final ControlKeys hardKeys;
    private final ShortcutKeys shortcutKeys;
    private final Support keyMapping;

    public Keys(boolean ascii, boolean unicode) {
        this.ascii = ascii;
        this.unicode = unicode;
        // Mask 3 makes both NavigationKeys flags true.
        this.navigationKeys = new NavigationKeys(false, false, 3, null);
        this.hardKeys = new ControlKeys(false, 1, null);
        this.shortcutKeys = new ShortcutKeys(false, 1, null);
        this.keyMapping = new Support(false, 1, null);
    }

    public Keys(boolean ascii, boolean unicode, int mask, DefaultConstructorMarker marker) {
        // Each mask bit forces its flag to true: bit 1 for ascii, bit 2 for unicode. The
        // no-argument constructor and RemoteControl both pass false, false with mask 3, so both
        // flags come out true.
        this((mask & 1) != 0 ? true : ascii, (mask & 2) != 0 ? true : unicode);
    }

    public final String toXml() {
        return "<keys ascii=\"" + this.ascii + "\" unicode=\"" + this.unicode + "\">" + this.navigationKeys.toXml() + this.hardKeys.toXml() + this.shortcutKeys.toXml() + "<key-mapping supported=\"" + this.keyMapping.getSupported() + "\"/></keys>";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Keys)) {
            return false;
        }
        Keys keys = (Keys) other;
        if (this.ascii != keys.ascii) {
            return false;
        }
        return this.unicode == keys.unicode;
    }

    @Override
    public int hashCode() {
        return (Boolean.hashCode(this.ascii) * 31) + Boolean.hashCode(this.unicode);
    }

    @Override
    public String toString() {
        return "Keys(ascii=" + this.ascii + ", unicode=" + this.unicode + ")";
    }

    public Keys() {
        this(false, false, 3, null);
    }
}
