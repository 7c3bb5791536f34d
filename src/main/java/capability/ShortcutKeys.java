/*
 * Renders a shortcut-keys element with a supported flag, followed by the fixed modifier names
 * CTRL, ALT and SHIFT as items. Equality and hashing use only the flag, since the list never
 * differs between instances.
 */
package capability;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class ShortcutKeys {
    private final boolean supported;
    private final ArrayList<String> keys;

    public ShortcutKeys(boolean supported) {
        this.supported = supported;
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("CTRL");
        arrayList.add("ALT");
        arrayList.add("SHIFT");
        this.keys = arrayList;
    }

    public ShortcutKeys(boolean supported, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask forces supported to true. The no-argument constructor and Keys'
        // false-with-mask-1 call therefore both render supported true.
        this((mask & 1) != 0 ? true : supported);
    }

    private static final CharSequence formatKey(String str) {
        Intrinsics.checkNotNullParameter(str, "it");
        return "<item>" + str + "</item>";
    }

    public final String toXml() {
        // For example: <shortcut-keys
        // supported="true"><item>CTRL</item><item>ALT</item><item>SHIFT</item></shortcut-keys>.
        return "<shortcut-keys supported=\"" + this.supported + "\">" + CollectionsKt.joinToString(this.keys, "", "", "", -1, "...", ShortcutKeys::formatKey) + "</shortcut-keys>";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof ShortcutKeys) && this.supported == ((ShortcutKeys) other).supported;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(this.supported);
    }

    @Override
    public String toString() {
        return "ShortcutKeys(supported=" + this.supported + ")";
    }

    public ShortcutKeys() {
        this(false, 1, null);
    }
}
