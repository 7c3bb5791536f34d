/*
 * Combines a supported flag with a WhiteboardShapes and a WhiteboardImages part and nests their
 * XML inside a whiteboard element.
 */
package capability;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Describes the whiteboard capability.
 */
public final class WhiteboardSupport {
    /**
     * Both parts are created in the constructor through the mask constructors with mask 1, so each
     * always has supported=true, independent of this object's flag.
     */
    private final WhiteboardImages images;
    private final WhiteboardShapes shapes;
    private final boolean supported;

    public WhiteboardSupport() {
        this(false, 1, null);
    }

    public final String toXml() {
        // Output order is the whiteboard start tag, then the shapes element, then the images
        // element, then the closing tag.
        return "<whiteboard supported=\"" + this.supported + "\">" + this.shapes.toXml() + this.images.toXml() + "</whiteboard>";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Only the top-level flag is compared; the nested parts are built the same way in every
        // instance.
        return (other instanceof WhiteboardSupport) && this.supported == ((WhiteboardSupport) other).supported;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(this.supported);
    }

    @Override
    public String toString() {
        return "WhiteboardSupport(supported=" + this.supported + ")";
    }

    public WhiteboardSupport(boolean supported) {
        this.supported = supported;
        this.shapes = new WhiteboardShapes(false, 1, null);
        this.images = new WhiteboardImages(false, 1, null);
    }

    public WhiteboardSupport(boolean supported, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask overrides the argument with true; the no-argument constructor passes mask
        // 1 and gets supported=true.
        this((mask & 1) != 0 ? true : supported);
    }
}
