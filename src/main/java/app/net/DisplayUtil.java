/*
 * Reads a display's physical resolution through the AppUtil singleton and scales sizes by a
 * percentage.
 */
package app.net;

import android.content.Context;
import android.graphics.Point;
import android.util.Size;
import android.view.Display;

public class DisplayUtil {
    public static Point getPhysicalDisplaySize(Context context, int displayId) {
        // The id must name an existing display; otherwise getDisplayById returns null and reading
        // the mode throws NullPointerException.
        Display dm = AppUtil.getInstance(context).getDisplayById(displayId);
        return new Point(
                dm.getMode().getPhysicalWidth(),
                dm.getMode().getPhysicalHeight()
        );
    }

    /**
     * Integer arithmetic truncates: 1080x2400 at 50 gives 540x1200, and a width of 1001 at 33
     * gives 330.
     */
    public static Size scaleSize(Size size, int percentage) {
        return new Size(
                size.getWidth() * percentage / 100, size.getHeight() * percentage / 100
        );
    }
}
