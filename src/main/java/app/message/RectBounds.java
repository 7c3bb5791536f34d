/*
 * Holds a rectangle as four double edges, converts it to an Android RectF, and builds a rescaled
 * copy for a screen. rescale divides the horizontal edges by the width ratio and the vertical
 * edges by the height ratio for the given display id, then moves both vertical edges up by the
 * status bar height. The original bounds are left unchanged and the new instance is returned.
 */
package app.message;

import android.graphics.RectF;

import app.message.DoubleValue;
import app.display.EncodingSize;
import app.logging.Logger;

public final class RectBounds {

    public DoubleValue left = new DoubleValue();
    public DoubleValue top = new DoubleValue();
    public DoubleValue right = new DoubleValue();
    public DoubleValue bottom = new DoubleValue();

    public RectF toRectF() {
        return new RectF(
                (float) left.getValue().doubleValue(),
                (float) top.getValue().doubleValue(),
                (float) right.getValue().doubleValue(),
                (float) bottom.getValue().doubleValue()
        );
    }

    /**
     * E.g. top 200 and bottom 600 with height ratio 2 and status bar 24 give 76 and 276, and left
     * 90 with width ratio 1.5 gives 60.
     */
    public RectBounds rescale(int displayId, final EncodingSize screenSize, int statusBarHeight) {

        double widthRatio = screenSize.widthRatio(displayId);
        double heightRatio = screenSize.heightRatio(displayId);
        RectBounds rectBounds = new RectBounds();
        rectBounds.left.setValue(left.getValue() / widthRatio);
        rectBounds.right.setValue(right.getValue() / widthRatio);
        rectBounds.top.setValue(top.getValue() / heightRatio - statusBarHeight);
        rectBounds.bottom.setValue(bottom.getValue() / heightRatio - statusBarHeight);
        Logger.logDebug("StatusBarHeight: " + statusBarHeight + ", xDiv: " + widthRatio + ", yDiv: " + heightRatio + ", displayId: " + displayId + ", EncodingSize: " + screenSize);
        Logger.logDebug("Before Resize: " + this + ", After Resize: " + rectBounds);
        return rectBounds;
    }

    @Override
    public String toString() {
        // Prints the top-left and bottom-right points; rescale's debug log uses it to show the
        // bounds before and after scaling.
        return "(X1, Y1): (" + left.getValue() + ", " + top.getValue() + "), (X2, Y2): (" + right.getValue() + ", " + bottom.getValue() + ")";
    }

}
