/*
 * Holds two fixed string resource ids as int constants.
 */
package resources.ids2;

public final class StringIds {

    public static final int firstStringId = 2131099692;
    public static final int secondStringId = 2131099693;
}
