/*
 * Builds ComponentName values from a package and class name, expanding a class name that starts
 * with a dot and returning null for an empty class name.
 */
package app.net;

import android.content.ComponentName;

public final class ComponentNameBuilder {
    public static final ComponentNameBuilder INSTANCE = new ComponentNameBuilder();

    private ComponentNameBuilder() {
    }

    public final ComponentName createComponentName(CharSequence pkg, CharSequence cls) {
        return createComponentNameFromStrings(pkg.toString(), cls.toString());
    }

    public final ComponentName createComponentNameFromStrings(String pkg, String cls) {
        if (cls.length() == 0) {
            return null;
        }
        // A leading dot makes the class relative to the package: "a.b" with ".Main" gives
        // "a.b.Main".
        return new ComponentName(pkg, cls.charAt(0) == '.' ? pkg + cls : cls);
    }
}
