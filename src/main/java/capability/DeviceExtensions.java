/*
 * Renders a device-extension element with a supported flag, followed by a fixed list of three
 * extension names, each wrapped as an item. Equality and hashing depend only on the flag, since
 * the list is the same for every instance.
 */
package capability;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class DeviceExtensions {
    private final boolean supported;
    private final ArrayList<String> extensions;

    public DeviceExtensions(boolean supported) {
        this.supported = supported;
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("SHORTCUTS");
        arrayList.add("DEVINFO");
        arrayList.add("APPLIST");
        this.extensions = arrayList;
    }

    /**
     * Bit 1 of mask forces supported to true. The no-argument constructor passes false with mask
     * 1, so it ends up supported.
     */
    public DeviceExtensions(boolean supported, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? true : supported);
    }

    private static final CharSequence wrapItem(String str) {
        Intrinsics.checkNotNullParameter(str, "it");
        return "<item>" + str + "</item>";
    }

    public final String toXml() {
        // Items are joined with no separator and no limit. For example, SHORTCUTS, DEVINFO and
        // APPLIST give <item>SHORTCUTS</item><item>DEVINFO</item><item>APPLIST</item>.
        return "<device-extension supported=\"" + this.supported + "\">" + CollectionsKt.joinToString(this.extensions, "", "", "", -1, "...", DeviceExtensions::wrapItem) + "</device-extension>";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DeviceExtensions)) {
            return false;
        }
        return this.supported == ((DeviceExtensions) other).supported;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(this.supported);
    }

    @Override
    public String toString() {
        return "DeviceExtension(supported=" + this.supported + ")";
    }

    public DeviceExtensions() {
        this(false, 1, null);
    }
}
