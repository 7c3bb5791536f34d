/*
 * Exposes one resource id as a static compile-time constant.
 */
package resources.ids;

public final class ResIdHolder3 {
    public static final int resourceId = 2132017797;
}
