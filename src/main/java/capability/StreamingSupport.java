/*
 * Holds a supported flag and a fixed list of four streaming commands, and renders them as a
 * streaming XML element with one item per command.
 */
package capability;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * Describes the streaming capability.
 */
public final class StreamingSupport {
    /**
     * Filled in the constructor with START, STOP, PAUSE and RESUME, in that order, for every
     * instance.
     */
    private final ArrayList<String> items;
    private final boolean supported;

    public StreamingSupport() {
        this(false, 1, null);
    }

    /**
     * Wraps one command in item tags; used as the transform for joinToString in toXml.
     */
    private static final CharSequence wrapItem(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return "<item>" + it + "</item>";
    }

    public final String toXml() {
        // With empty separator, prefix and postfix and no limit, a supported instance renders as
        // <streaming
        // supported="true"><item>START</item><item>STOP</item><item>PAUSE</item><item>RESUME</item></streaming>.
        return "<streaming supported=\"" + this.supported + "\">" + CollectionsKt.joinToString(this.items, "", "", "", -1, "...", new Function1() {
            @Override
            public final Object invoke(Object obj) {
                return StreamingSupport.wrapItem((String) obj);
            }
        }) + "</streaming>";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StreamingSupport)) {
            return false;
        }
        // Only supported is compared; items never differs between instances, so this matches
        // objects that render the same XML.
        return this.supported == ((StreamingSupport) other).supported;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(this.supported);
    }

    @Override
    public String toString() {
        return "StreamingSupport(supported=" + this.supported + ")";
    }

    public StreamingSupport(boolean supported) {
        this.supported = supported;
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("START");
        arrayList.add("STOP");
        arrayList.add("PAUSE");
        arrayList.add("RESUME");
        this.items = arrayList;
    }

    public StreamingSupport(boolean supported, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask forces supported to true; the no-argument constructor passes mask 1 and so
        // produces supported=true.
        this((mask & 1) != 0 ? true : supported);
    }
}
