package resource;

/**
 * Resource id constants.
 */
public final class ResourceIds {

    /**
     * Compile-time constant, so callers inline it and must be recompiled when it changes.
     */
    public static final int LAYOUT_ID = 2131362601;
}
