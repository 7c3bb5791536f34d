/*
 * Holds an immutable display resolution: an id and a zoom level, plus its width and height.
 * Equality and hashing use the four constructor values. sizeForRotation returns the width and
 * height as an android.util.Size, turned to match a Surface rotation constant.
 */
package app.display;

import android.util.Size;
import android.view.Surface;

public final class Resolution {
    private final int height;
    private final int id;
    private final Size size;
    private final int width;
    private final int zoomLevel;

    public Resolution(int id, int width, int height, int zoomLevel) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.zoomLevel = zoomLevel;
        this.size = new Size(width, height);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Resolution)) {
            return false;
        }
        Resolution resolution = (Resolution) obj;
        // The size field is left out; it is built only from width and height, which are already
        // compared.
        if (this.id != resolution.id || this.width != resolution.width || this.height != resolution.height || this.zoomLevel != resolution.zoomLevel) {
            return false;
        }
        return true;
    }

    public final int getId() {
        return this.id;
    }

    public final int getZoomLevel() {
        return this.zoomLevel;
    }

    public int hashCode() {
        // Each step multiplies by 31 and adds the next field, in the same fields that equals
        // checks, so equal resolutions always hash alike.
        return ((Integer.hashCode(this.id) * 31 + Integer.hashCode(this.width)) * 31 + Integer.hashCode(this.height)) * 31 + Integer.hashCode(this.zoomLevel);
    }

    // ROTATION_90 and ROTATION_270 swap width and height.
    public final Size sizeForRotation(int rotation) {
        // Example: 1920x1080 at ROTATION_90 or ROTATION_270 gives 1080x1920. ROTATION_0,
        // ROTATION_180 or any other value keeps 1920x1080.
        return (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) ? new Size(this.height, this.width) : new Size(this.width, this.height);
    }

    /**
     * Example: Resolution(id=1, width=1920, height=1080, zoomLevel=100).
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("Resolution(id=");
        sb.append(this.id);
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(", zoomLevel=");
        sb.append(this.zoomLevel);
        sb.append(')');
        return sb.toString();
    }
}
