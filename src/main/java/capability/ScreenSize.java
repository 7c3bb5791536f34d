package capability;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Emits the screen element inside the device element: the physical width and height of the
 * display in inches. Device always builds it with the defaults, which come from the system display
 * metrics, with one decimal and a dot whatever the locale.
 */
public final class ScreenSize {
    private final String width;
    private final String height;

    public ScreenSize(String width, String height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Default-argument bridge: bit 1 replaces width and bit 2 replaces height with the measured
     * value.
     */
    public ScreenSize(String width, String height, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? inches(metrics().widthPixels, metrics().xdpi) : width, (mask & 2) != 0 ? inches(metrics().heightPixels, metrics().ydpi) : height);
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    private static String inches(int pixels, float dpi) {
        return String.format(Locale.US, "%.1f", pixels / dpi);
    }

    public final String toXml() {
        return "<screen width-inches=\"" + this.width + "\" height-inches=\"" + this.height + "\"/>";
    }
}
