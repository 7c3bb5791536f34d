/*
 * Clears or tests bit 15, the top bit of the low 16 bits.
 */
package bits;

public class ShortBits {

    public static short clear_msb_bit(int value)
    {
        return (short)(value & -32769);
    }

    public static boolean is_msb_bit(int value)
    {
        return ((short)(value & 65535) & 32768) == 32768;
    }

}
