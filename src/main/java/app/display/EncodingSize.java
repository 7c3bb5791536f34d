package app.display;

import kotlin.jvm.internal.Intrinsics;

import android.util.Size;
import android.view.Surface;

/**
 * Encoded frame size plus the orientation it belongs to. Equality and hash use both.
 */
public final class EncodingSize {
    private final int orientation;
    private final Size size;

    public EncodingSize(Size size, int orientation) {
        this.size = size;
        this.orientation = orientation;
    }

    /**
     * For ROTATION_0 or ROTATION_180, the height is compared with the screen's rotation-zero y.
     * For other orientations it is compared with x, because the axes are swapped. Example: height 540
     * against y 1080 gives 0.5.
     */
    public final double heightRatio(int screenId) {
        Screen screen = Screen.Companion.findByDisplayId(screenId);
        int orientation = this.orientation;
        return ((double) this.size.getHeight()) / ((orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) ? screen.getRotationZeroSize().y : screen.getRotationZeroSize().x);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EncodingSize)) {
            return false;
        }
        EncodingSize encodingSize = (EncodingSize) obj;
        return Intrinsics.areEqual(this.size, encodingSize.size) && this.orientation == encodingSize.orientation;
    }

    public int hashCode() {
        // Built from the same two fields as equals, so equal objects hash alike.
        return Integer.hashCode(this.orientation) + (this.size.hashCode() * 31);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("EncodingSize(size=");
        sb.append(this.size);
        sb.append(", orientation=");
        sb.append(this.orientation);
        sb.append(')');
        return sb.toString();
    }

    /**
     * Mirror of heightRatio. Width 960 against a rotation-zero x of 1920 at ROTATION_0 gives
     * 0.5.
     */
    public final double widthRatio(int screenId) {
        Screen screen = Screen.Companion.findByDisplayId(screenId);
        int orientation = this.orientation;
        return ((double) this.size.getWidth()) / ((orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) ? screen.getRotationZeroSize().x : screen.getRotationZeroSize().y);
    }
}
