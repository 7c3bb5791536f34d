/*
 * Holds three fixed attribute resource ids as int constants.
 */
package resources.ids2;

//CHECKSTYLE.OFF: AbbreviationAsWordInName
public final class AttrIds {

    public static final int firstAttrId = 2130968629;
    public static final int secondAttrId = 2130969235;
    public static final int thirdAttrId = 2130969479;

    // CHECKSTYLE.ON: AbbreviationAsWordInName
}
