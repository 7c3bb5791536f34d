/*
 * Holds three int constants named for a banner, a content view and an icon.
 */
package app.res;

public final class ResourceIds {
    public static final int bannerId = 2131362098;
    public static final int contentViewId = 2131362676;

    public static final int iconId = 2131362535;
}
