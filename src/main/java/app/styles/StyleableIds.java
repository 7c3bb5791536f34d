package app.styles;

// Styleable attribute arrays and the indices of their entries.
public final class StyleableIds {
    /**
     * Each constant named after an array plus "Index" is a position in that array. Reordering or
     * inserting entries means renumbering the matching index constants.
     */
    public static final int[] mainAttrs = {16842960, 2130968973, 2130969037, 2130969050, 2130969242, 2130969528, 2130969529, 2130969530, 2130969531, 2130969532, 2130969577};
    /**
     * iconAttrsIndex0 and buttonAttrsIndex* point into iconAttrs and buttonAttrs, which are
     * declared at the end of the class.
     */
    public static final int iconAttrsIndex0 = 0;
    public static final int buttonAttrsIndex0 = 0;
    public static final int buttonAttrsIndex1 = 1;
    public static final int buttonAttrsIndex2 = 2;
    public static final int mainAttrsIndex0 = 0;
    public static final int mainAttrsIndex1 = 1;
    public static final int mainAttrsIndex2 = 2;
    public static final int mainAttrsIndex3 = 3;
    public static final int mainAttrsIndex4 = 4;
    public static final int mainAttrsIndex5 = 5;
    public static final int mainAttrsIndex6 = 6;
    public static final int mainAttrsIndex7 = 7;
    public static final int mainAttrsIndex8 = 8;
    public static final int mainAttrsIndex9 = 9;
    public static final int mainAttrsIndex10 = 10;
    public static final int[] panelAttrs = {16842755, 16843245, 2130968642, 2130969481};
    public static final int panelAttrsIndex0 = 0;
    public static final int panelAttrsIndex1 = 1;
    public static final int panelAttrsIndex2 = 2;
    public static final int panelAttrsIndex3 = 3;
    /**
     * rowAttrs has no constant for position 0, only for positions 1 to 3.
     */
    public static final int[] rowAttrs = {16844014, 2130968578, 2130969410, 2130969892};
    public static final int rowAttrsIndex1 = 1;
    public static final int rowAttrsIndex2 = 2;
    public static final int rowAttrsIndex3 = 3;
    public static final int[] iconAttrs = {2130969662};
    public static final int[] buttonAttrs = {16842753, 16842960, 2130969583};
}
