/*
 * Groups fixed int tables: ninety-four index constants and fifteen int arrays, with the arrays
 * filled once in the static initializer. The index values run from 0 to 35, and each one is below
 * the length of at least one array, but no constant is tied to a particular array in the code.
 * Every array lists its values in ascending order. Several arrays repeat or overlap each other, as
 * noted below.
 */
package resources.ids;

public final class StyleableIndices {

    /**
     * Values repeat across constants (styleIndex2 and styleIndex3 are both 3), so a value cannot
     * be mapped back to one constant, and the numbering of the constants does not follow index
     * order.
     */
    public static final int styleIndex1 = 2;
    public static final int styleIndex2 = 3;
    public static final int styleIndex3 = 3;
    public static final int styleIndex4 = 4;
    public static final int styleIndex5 = 1;
    public static final int styleIndex6 = 0;
    public static final int styleIndex7 = 2;
    public static final int styleIndex8 = 1;
    public static final int styleIndex9 = 3;
    public static final int styleIndex10 = 2;
    public static final int styleIndex11 = 4;
    public static final int styleIndex12 = 3;
    public static final int styleIndex13 = 5;
    public static final int styleIndex14 = 6;
    public static final int styleIndex15 = 0;
    public static final int styleIndex16 = 1;
    public static final int styleIndex17 = 0;
    public static final int styleIndex18 = 2;
    public static final int styleIndex19 = 1;
    public static final int styleIndex20 = 3;
    public static final int styleIndex21 = 2;
    public static final int styleIndex22 = 4;
    public static final int styleIndex23 = 3;
    public static final int styleIndex24 = 5;
    public static final int styleIndex25 = 4;
    public static final int styleIndex26 = 6;
    public static final int styleIndex27 = 5;
    public static final int styleIndex28 = 7;
    public static final int styleIndex29 = 6;
    public static final int styleIndex30 = 8;
    public static final int styleIndex31 = 7;
    public static final int styleIndex32 = 9;
    public static final int styleIndex33 = 8;
    public static final int styleIndex34 = 10;
    public static final int styleIndex35 = 9;
    public static final int styleIndex36 = 11;
    public static final int styleIndex37 = 12;
    public static final int styleIndex38 = 0;
    public static final int styleIndex39 = 13;
    public static final int styleIndex40 = 1;
    public static final int styleIndex41 = 14;
    public static final int styleIndex42 = 2;
    public static final int styleIndex43 = 15;
    public static final int styleIndex44 = 3;
    public static final int styleIndex45 = 16;
    public static final int styleIndex46 = 4;
    public static final int styleIndex47 = 17;
    public static final int styleIndex48 = 5;
    public static final int styleIndex49 = 18;
    public static final int styleIndex50 = 6;
    public static final int styleIndex51 = 0;
    public static final int styleIndex52 = 19;
    public static final int styleIndex53 = 7;
    public static final int styleIndex54 = 1;
    public static final int styleIndex55 = 20;
    public static final int styleIndex56 = 8;
    public static final int styleIndex57 = 2;
    public static final int styleIndex58 = 21;
    public static final int styleIndex59 = 9;
    public static final int styleIndex60 = 3;
    public static final int styleIndex61 = 22;
    public static final int styleIndex62 = 4;
    public static final int styleIndex63 = 23;
    public static final int styleIndex64 = 5;
    public static final int styleIndex65 = 24;
    public static final int styleIndex66 = 25;
    public static final int styleIndex67 = 0;
    public static final int styleIndex68 = 26;
    public static final int styleIndex69 = 1;
    public static final int styleIndex70 = 27;
    public static final int styleIndex71 = 2;
    public static final int styleIndex72 = 28;
    public static final int styleIndex73 = 3;
    public static final int styleIndex74 = 29;
    public static final int styleIndex75 = 4;
    public static final int styleIndex76 = 30;
    public static final int styleIndex77 = 5;
    public static final int styleIndex78 = 31;
    public static final int styleIndex79 = 6;
    public static final int styleIndex80 = 32;
    public static final int styleIndex81 = 7;
    public static final int styleIndex82 = 33;
    public static final int styleIndex83 = 8;
    public static final int styleIndex84 = 34;
    public static final int styleIndex85 = 9;
    public static final int styleIndex86 = 35;
    public static final int styleIndex87 = 10;
    public static final int styleIndex88 = 11;
    public static final int styleIndex89 = 0;
    public static final int styleIndex90 = 1;
    public static final int styleIndex91 = 2;
    public static final int styleIndex92 = 0;
    public static final int styleIndex93 = 1;
    public static final int styleIndex94 = 2;

    /**
     * Each is assigned exactly once in the static block below; final fixes only the reference.
     */
    public static final int[] styleableSet1;
    public static final int[] styleableSet2;
    public static final int[] styleableSet3;
    public static final int[] styleableSet4;
    public static final int[] styleableSet5;
    public static final int[] styleableSet6;
    public static final int[] styleableSet7;
    public static final int[] styleableSet8;
    public static final int[] styleableSet9;
    public static final int[] styleableSet10;
    public static final int[] styleableSet11;
    public static final int[] styleableSet12;
    public static final int[] styleableSet13;
    public static final int[] styleableSet14;
    public static final int[] styleableSet15;
    static {
// Two entries, valid positions 0 and 1.
styleableSet1 = new int[]{16843534, 2130969600};
// Six entries; its first three and last three recur in styleableSet14 and styleableSet15 with two
// more entries in between, so the same position can hold a different value there (position 3 here
// is position 5 there).
styleableSet2 = new int[]{16843247, 16843248, 16843249, 2130968982, 2130969700, 2130969701};
// Twelve entries, positions 0 to 11.
styleableSet3 = new int[]{16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130968975, 2130968976, 2130968977, 2130968981, 2130969477, 2130969537};
// One entry, which is also the last entry of styleableSet5.
styleableSet4 = new int[]{2130969896};
// Five entries; its first four are exactly styleableSet6.
styleableSet5 = new int[]{16842930, 16843256, 2130969038, 2130969039, 2130969896};
styleableSet6 = new int[]{16842930, 16843256, 2130969038, 2130969039};
// Thirty-six entries, positions 0 to 35; it is the only array long enough for the index constants
// from 17 up to 35.
styleableSet7 = new int[]{16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130968625, 2130968627, 2130968968, 2130968971, 2130969023, 2130969025, 2130969136, 2130969166, 2130969171, 2130969200, 2130969231, 2130969243, 2130969492, 2130969520, 2130969599, 2130969617, 2130969638, 2130969699, 2130969838, 2130969914};
// Four entries; styleableSet9 holds the same four values in the same order.
styleableSet8 = new int[]{16842994, 16843049, 16843050, 2130968626};
styleableSet9 = new int[]{16842994, 16843049, 16843050, 2130968626};
// Three entries, positions 0 to 2.
styleableSet10 = new int[]{16843239, 2130969194, 2130969493};
// Four entries, positions 0 to 3.
styleableSet11 = new int[]{16843039, 16843040, 2130969397, 2130969402};
// Seventeen entries, positions 0 to 16, the second longest array.
styleableSet12 = new int[]{2130968762, 2130968978, 2130969011, 2130969016, 2130969538, 2130969539, 2130969540, 2130969541, 2130969542, 2130969543, 2130969544, 2130969545, 2130969546, 2130969547, 2130969597, 2130969704, 2130969705};
// Seven entries, positions 0 to 6.
styleableSet13 = new int[]{16842994, 16843062, 2130968620, 2130969411, 2130969596, 2130969626, 2130969891};
// Ten entries; styleableSet15 is an identical copy.
styleableSet14 = new int[]{16843247, 16843248, 16843249, 16843627, 16843628, 2130968982, 2130969700, 2130969701, 2130969708, 2130969709};
styleableSet15 = new int[]{16843247, 16843248, 16843249, 16843627, 16843628, 2130968982, 2130969700, 2130969701, 2130969708, 2130969709};
    }
}
