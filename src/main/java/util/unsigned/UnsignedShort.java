/*
 * Holds a value from 0 to 65535 in a signed short: values above 32767 are stored as negatives and
 * recovered by adding 0x10000. For example, 65535 is stored as -1, and intValue returns 0x10000 +
 * (-1) = 65535. Each Number conversion repeats this mapping, and toString and equals use the
 * unsigned int form.
 */
package util.unsigned;

/*
 * unsigned short class
 */
public class UnsignedShort extends Number {

    private short value; // units are not signed, all are handled as if they were unsigned

    public UnsignedShort() {
        this.value = 0;
    }

    public UnsignedShort(int value) {
        if (value < 0 || value > 0xffff) {
            throw new RuntimeException("Exception in UnsignedShort. Attempt to assign value beyond maximum range of an unsigned short, value=" + value );
        } else {
            this.value = (short) value;
        }
    }

    public UnsignedShort(short value) {
        // Masking with 0xffff reinterprets the raw bits as unsigned, so (short) -1 becomes 65535
        // and passes the range check in the int constructor.
        this(value & 0xffff);
    }

    @Override
    public double doubleValue() {
        if(value >= 0) {
            return (double)value;
        } else {
            return (double)(0x10000 + value);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equality requires the exact same class and compares unsigned values, so an UnsignedShort
        // never equals an Integer holding the same number.
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        } else {
            return this.intValue() == ((UnsignedShort)obj).intValue();
        }
    }

    @Override
    public float floatValue() {
        if(value >= 0) {
            return (float)value;
        } else {
            return (float)(0x10000 + value);
        }
    }

    @Override
    public int intValue() {
        if(value >= 0) {
            return (int)value;
        } else {
            return 0x10000 + value;
        }
    }

    @Override
    public long longValue() {
        if(value >= 0) {
            return (long)value;
        } else {
            return (long)(0x10000 + value);
        }
    }

    @Override
    public String toString() {
        return ((Integer)intValue()).toString();
    }
}
