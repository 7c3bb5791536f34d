/*
 * Holds a supported flag and a fixed list of four key names, and renders them as a control-keys
 * XML element with one item per key.
 */
package capability;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * Describes the control keys capability.
 */
public final class ControlKeys {
    /**
     * Filled in the constructor with the same four names, in the same order, for every instance.
     */
    private final ArrayList<String> keys;
    private final boolean supported;

    public ControlKeys() {
        this(false, 1, null);
    }

    /**
     * Wraps one key name in item tags; used as the transform for joinToString in toXml.
     */
    private static final CharSequence wrapItem(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return "<item>" + it + "</item>";
    }

    public final String toXml() {
        // joinToString runs with an empty separator, prefix and postfix and a limit of -1 (no
        // truncation), so the result is, for example, <control-keys
        // supported="true"><item>ENTER</item><item>TAB</item><item>BACK</item><item>ESC</item></control-keys>.
        return "<control-keys supported=\"" + this.supported + "\">" + CollectionsKt.joinToString(this.keys, "", "", "", -1, "...", new Function1() {
            @Override
            public final Object invoke(Object obj) {
                return ControlKeys.wrapItem((String) obj);
            }
        }) + "</control-keys>";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ControlKeys)) {
            return false;
        }
        // Only supported is compared; since keys is identical in every instance, equal objects
        // also produce identical XML.
        return this.supported == ((ControlKeys) other).supported;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(this.supported);
    }

    @Override
    public String toString() {
        return "ControlKeys(supported=" + this.supported + ")";
    }

    public ControlKeys(boolean supported) {
        this.supported = supported;
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("ENTER");
        arrayList.add("TAB");
        arrayList.add("BACK");
        arrayList.add("ESC");
        this.keys = arrayList;
    }

    public ControlKeys(boolean supported, int mask, DefaultConstructorMarker marker) {
        // When bit 1 of mask is set the argument is ignored and supported becomes true, so the
        // no-argument constructor, which passes mask 1, yields supported=true.
        this((mask & 1) != 0 ? true : supported);
    }
}
