/*
 * Guard helpers: checkNotNull returns its argument so it can be used inline, and checkState builds
 * its message with Strings.lenientFormat only when the condition fails.
 */
package util.describe;

import com.google.common.base.Strings;

public final class Checks {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        } else {
            return reference;
        }
    }

    public static void checkState(boolean expression, String template, Object o1) {
        if (!expression) {
            throw new IllegalStateException(Strings.lenientFormat(template, o1));
        }
    }
}
