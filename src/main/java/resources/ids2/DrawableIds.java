/*
 * Holds three fixed drawable resource ids as int constants.
 */
package resources.ids2;

public final class DrawableIds {

    public static final int firstDrawableId = 2131230917;
    public static final int secondDrawableId = 2131230919;
    public static final int thirdDrawableId = 2131230921;
}
