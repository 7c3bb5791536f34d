/*
 * Holds a supported flag and a one-entry list of image names, and renders them as an images XML
 * element with one item per name.
 */
package capability;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * Describes the whiteboard images capability.
 */
public final class WhiteboardImages {
    /**
     * Built in the constructor with the single entry Arrow, the same for every instance.
     */
    private final ArrayList<String> items;
    private final boolean supported;

    public WhiteboardImages() {
        this(false, 1, null);
    }

    /**
     * Wraps one image name in item tags; used as the transform for joinToString in toXml.
     */
    private static final CharSequence wrapItem(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return "<item>" + it + "</item>";
    }

    public final String toXml() {
        // With empty separator, prefix and postfix and no limit, a supported instance renders as
        // <images supported="true"><item>Arrow</item></images>.
        return "<images supported=\"" + this.supported + "\">" + CollectionsKt.joinToString(this.items, "", "", "", -1, "...", new Function1() {
            @Override
            public final Object invoke(Object obj) {
                return WhiteboardImages.wrapItem((String) obj);
            }
        }) + "</images>";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WhiteboardImages)) {
            return false;
        }
        // Only supported is compared; items is the same in every instance, so equal objects render
        // identical XML.
        return this.supported == ((WhiteboardImages) other).supported;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(this.supported);
    }

    @Override
    public String toString() {
        return "WhiteboardImages(supported=" + this.supported + ")";
    }

    public WhiteboardImages(boolean supported) {
        this.supported = supported;
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("Arrow");
        this.items = arrayList;
    }

    public WhiteboardImages(boolean supported, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask forces supported to true; WhiteboardSupport builds its images through this
        // constructor with mask 1.
        this((mask & 1) != 0 ? true : supported);
    }
}
