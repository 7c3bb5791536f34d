package app.resources4;

/**
 * Holds an Android resource id.
 */
public final class ResourceIds {
    public static final int resourceId;

    static {
        // Assigned in a static block, so it is not a compile-time constant and reads go through
        // the field.
        resourceId = 2132017470;
    }
}
