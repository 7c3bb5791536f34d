/*
 * Holds a supported flag and a fixed list of eight shape names, and renders them as a shapes XML
 * element with one item per shape.
 */
package capability;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * Describes the whiteboard shapes capability.
 */
public final class WhiteboardShapes {
    /**
     * Built in the constructor with the same eight names, Oval through DrawnImage, in the same
     * order for every instance.
     */
    private final ArrayList<String> items;
    private final boolean supported;

    public WhiteboardShapes() {
        this(false, 1, null);
    }

    /**
     * Wraps one shape name in item tags; used as the transform for joinToString in toXml.
     */
    private static final CharSequence wrapItem(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return "<item>" + it + "</item>";
    }

    public final String toXml() {
        // Items are concatenated with no separator and no limit, so the output is <shapes
        // supported="..."> followed by eight item elements, Oval first and DrawnImage last, then
        // </shapes>.
        return "<shapes supported=\"" + this.supported + "\">" + CollectionsKt.joinToString(this.items, "", "", "", -1, "...", new Function1() {
            @Override
            public final Object invoke(Object obj) {
                return WhiteboardShapes.wrapItem((String) obj);
            }
        }) + "</shapes>";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WhiteboardShapes)) {
            return false;
        }
        // Only supported is compared; the shape list never differs between instances, so equal
        // objects produce identical XML.
        return this.supported == ((WhiteboardShapes) other).supported;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(this.supported);
    }

    @Override
    public String toString() {
        return "WhiteboardShapes(supported=" + this.supported + ")";
    }

    public WhiteboardShapes(boolean supported) {
        this.supported = supported;
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("Oval");
        arrayList.add("Circle");
        arrayList.add("Arc");
        arrayList.add("Point");
        arrayList.add("Line");
        arrayList.add("Rectangle");
        arrayList.add("FreeHand");
        arrayList.add("DrawnImage");
        this.items = arrayList;
    }

    public WhiteboardShapes(boolean supported, int mask, DefaultConstructorMarker marker) {
        // When bit 1 of mask is set, supported becomes true whatever was passed; WhiteboardSupport
        // builds its shapes this way with mask 1.
        this((mask & 1) != 0 ? true : supported);
    }
}
