/*
 * Holds one resource id as a compile-time constant for other code.
 */
package resources.ids;

public final class ResIdHolder1 {
    public static final int resourceId = 2131362564;
}
