/*
 * Holds one numeric resource id as a constant, assigned in a static initializer.
 */
package app.resources5;

public final class ResourceIds {
    public static final int resourceId;

    static {
        resourceId = 2_132_083_874;
    }
}
