/*
 * Describes the device screen as an XML element for the capability document: width and height
 * become attributes, and the nested ScreenSize element is appended inside. Equality, hashing and
 * the string form use only width and height.
 */
package capability;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Device {
    private final int width;
    private final int height;
    private final ScreenSize screen;

    public Device(int width, int height) {
        this.width = width;
        this.height = height;
        this.screen = new ScreenSize(null, null, 3, null);
    }

    /**
     * Bit 1 of mask replaces width with 0 and bit 2 replaces height with 0. Mask 3, as used by the
     * no-argument constructor, yields a 0 by 0 device.
     */
    public Device(int width, int height, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0 : width, (mask & 2) != 0 ? 0 : height);
    }

    public final String toXml() {
        return "<device screen-width=\"" + this.width + "\" screen-height=\"" + this.height + "\">" + this.screen.toXml() + "</device>";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Device)) {
            return false;
        }
        Device device = (Device) other;
        if (this.width != device.width) {
            return false;
        }
        return this.height == device.height;
    }

    @Override
    public int hashCode() {
        return (Integer.hashCode(this.width) * 31) + Integer.hashCode(this.height);
    }

    @Override
    public String toString() {
        return "Device(width=" + this.width + ", height=" + this.height + ")";
    }

    public Device() {
        this(0, 0, 3, null);
    }
}
