/*
 * Renders a navigation-keys element with supported and press-and-hold attributes, followed by a
 * fixed list of nine key names as items. Equality, hashing and the string form use only the two
 * flags, since every instance carries the same key list.
 */
package capability;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class NavigationKeys {
    private final boolean supported;
    private final boolean pressAndHold;
    private final ArrayList<String> keys;

    public NavigationKeys(boolean supported, boolean pressAndHold) {
        this.supported = supported;
        this.pressAndHold = pressAndHold;
        ArrayList<String> arrayList = new ArrayList<>();
        // The items appear in the XML in the same order they are added to this list.
        arrayList.add("LSK");
        arrayList.add("RSK");
        arrayList.add("UP");
        arrayList.add("DOWN");
        arrayList.add("LEFT");
        arrayList.add("RIGHT");
        arrayList.add("CENTER");
        arrayList.add("HOME");
        arrayList.add("BACK");
        this.keys = arrayList;
    }

    public NavigationKeys(boolean supported, boolean pressAndHold, int mask, DefaultConstructorMarker marker) {
        // Each mask bit forces its flag to true: bit 1 for supported, bit 2 for pressAndHold. Keys
        // builds this with false, false and mask 3, so both flags end up true.
        this((mask & 1) != 0 ? true : supported, (mask & 2) != 0 ? true : pressAndHold);
    }

    private static final CharSequence formatKey(String str) {
        Intrinsics.checkNotNullParameter(str, "it");
        return "<item>" + str + "</item>";
    }

    public final String toXml() {
        // Items are concatenated with no separator and no limit. For example, the output begins
        // <navigation-keys supported="true" press-and-hold="true"><item>LSK</item><item>RSK</item>
        // and ends with <item>BACK</item></navigation-keys>.
        return "<navigation-keys supported=\"" + this.supported + "\" press-and-hold=\"" + this.pressAndHold + "\">" + CollectionsKt.joinToString(this.keys, "", "", "", -1, "...", NavigationKeys::formatKey) + "</navigation-keys>";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NavigationKeys)) {
            return false;
        }
        NavigationKeys navigationKeys = (NavigationKeys) other;
        if (this.supported != navigationKeys.supported) {
            return false;
        }
        return this.pressAndHold == navigationKeys.pressAndHold;
    }

    @Override
    public int hashCode() {
        return (Boolean.hashCode(this.supported) * 31) + Boolean.hashCode(this.pressAndHold);
    }

    @Override
    public String toString() {
        return "NavigationKeys(supported=" + this.supported + ", pressAndHold=" + this.pressAndHold + ")";
    }

    public NavigationKeys() {
        this(false, false, 3, null);
    }
}
