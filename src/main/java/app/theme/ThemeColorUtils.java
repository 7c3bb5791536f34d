/*
 * Static helpers that resolve colors from theme attributes and blend them. Attributes are looked
 * up through MaterialAttributes, and resolveTypedColor turns each result into a color: it loads
 * the referenced resource when there is one and otherwise takes the inline data. The OrThrow-based
 * methods fail on an unresolved attribute, while findThemeColor returns null and getThemeColor
 * returns the given default.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public class ThemeColorUtils {
    public static int applyAlphaFraction(int color, int alphaFraction) {
        // Scales the existing alpha by alphaFraction out of 255 using integer division; for
        // example, alpha 200 with fraction 128 gives 25600 / 255 = 100.
        return ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alphaFraction) / 255);
    }

    public static int getThemeColor(Context context, int attributeResourceId, int defaultColor) {
        Integer themeColor = findThemeColor(context, attributeResourceId);
        return themeColor != null ? themeColor.intValue() : defaultColor;
    }

    public static int resolveColorByName(Context context, int colorReference, String attributeName) {
        return resolveTypedColor(context, MaterialAttributes.resolveTypedValueOrThrow(context, colorReference, attributeName));
    }

    public static int resolveViewColor(View view, int attributeResourceId) {
        return resolveTypedColor(view.getContext(), MaterialAttributes.resolveTypedValueOrThrow(view, attributeResourceId));
    }

    public static int resolveViewColorOrDefault(View view, int attributeResourceId, int fallbackColor) {
        return getThemeColor(view.getContext(), attributeResourceId, fallbackColor);
    }

    public static Integer findThemeColor(Context context, int attributeResourceId) {
        TypedValue resolvedValue = MaterialAttributes.resolve(context, attributeResourceId);
        if (resolvedValue != null) {
            return Integer.valueOf(resolveTypedColor(context, resolvedValue));
        }
        return null;
    }

    public static ColorStateList findThemeColorStateList(Context context, int attributeResourceId) {
        TypedValue resolvedValue = MaterialAttributes.resolve(context, attributeResourceId);
        if (resolvedValue == null) {
            return null;
        }
        // A resource reference is loaded as a full state list; an inline color becomes a
        // single-color list.
        if (resolvedValue.resourceId != 0) {
            return ContextCompat.getColorStateList(context, resolvedValue.resourceId);
        }
        // Inline data of 0 counts as no color and returns null.
        if (resolvedValue.data != 0) {
            return ColorStateList.valueOf(resolvedValue.data);
        }
        return null;
    }

    public static boolean isLightColor(int color) {
        // Color 0 is never light; any other color counts as light when its luminance is above 0.5.
        return color != 0 && ColorUtils.calculateLuminance(color) > 0.5d;
    }

    public static int compositeColors(int backgroundColor, int foregroundColor) {
        // The arguments are swapped because ColorUtils takes the foreground first.
        return ColorUtils.compositeColors(foregroundColor, backgroundColor);
    }

    public static int blendWithAlpha(int backgroundColor, int colorToBlend, float alpha) {
        // alpha multiplies the color's own alpha before compositing over the background; for
        // example, 255 × 0.4 rounds to 102.
        return compositeColors(backgroundColor, ColorUtils.setAlphaComponent(colorToBlend, Math.round(Color.alpha(colorToBlend) * alpha)));
    }

    public static int blendViewColors(View view, int backgroundColorAttr, int colorToBlendAttr, float alpha) {
        return blendWithAlpha(resolveViewColor(view, backgroundColorAttr), resolveViewColor(view, colorToBlendAttr), alpha);
    }

    private static int resolveTypedColor(Context context, TypedValue typedValue) {
        // A nonzero resourceId means the attribute points to a color resource rather than holding
        // the color inline.
        return typedValue.resourceId != 0 ? ContextCompat.getColor(context, typedValue.resourceId) : typedValue.data;
    }
}
