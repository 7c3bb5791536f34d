/*
 * Reports whether multiple displays are supported, as a multi-display element. When the flag is
 * defaulted, it is detected from the build's manufacturer and platform level. Equality and hashing
 * use only the flag.
 */
package capability;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.os.Build;

import java.util.Locale;

import kotlin.text.StringsKt;

public final class MultiDisplay {
    private final boolean supported;

    public MultiDisplay(boolean supported) {
        this.supported = supported;
    }

    public MultiDisplay(boolean supported, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask ignores the given flag and uses detection instead. The no-argument
        // constructor and RemoteControl's false-with-mask-1 call therefore both get the detected
        // value.
        this((mask & 1) != 0 ? isZebraAndroid11OrNewer() : supported);
    }

    private static final boolean isZebraAndroid11OrNewer() {
        String MANUFACTURER = Build.MANUFACTURER;
        Intrinsics.checkNotNullExpressionValue(MANUFACTURER, "MANUFACTURER");
        Locale ENGLISH = Locale.ENGLISH;
        Intrinsics.checkNotNullExpressionValue(ENGLISH, "ENGLISH");
        String lowerCase = MANUFACTURER.toLowerCase(ENGLISH);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        // The manufacturer is lowercased with the English locale before a case-sensitive substring
        // test, which makes the match case-insensitive. The SDK must also be at least R (API 30).
        return StringsKt.contains(lowerCase, "zebra", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public final String toXml() {
        return "<multi-display supported = \"" + this.supported + "\"/>";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof MultiDisplay) && this.supported == ((MultiDisplay) other).supported;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(this.supported);
    }

    @Override
    public String toString() {
        return "MultiDisplay(supported=" + this.supported + ")";
    }

    public MultiDisplay() {
        this(false, 1, null);
    }
}
