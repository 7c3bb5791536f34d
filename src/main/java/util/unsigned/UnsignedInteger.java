package util.unsigned;

/**
 * A class for unsigned four-bytes java-int. Integers here are handled as unsigned integers, i.e.
 * their range is always non-negative. Internally this class is implemented as a java-int.
 */
public class UnsignedInteger {
    /**
     * Values above Integer.MAX_VALUE can only come through the long constructor and are stored as
     * negative ints. getValue maps them back.
     */
    private int value; // units are not signed, all integers are handled as if they were unsigned

    public UnsignedInteger() {
        this.value = 0;
    }

    public UnsignedInteger(int value) {
        if (value < 0 || value > 0xffffffffL) {
            throw new RuntimeException("Exception in UnsignedInteger. Attempt to assign value beyond maximum range of an unsigned int, value=" + value );
        } else {
            this.value = value;
        }
    }

    /**
     * Constructor
     * @param longValue - a java-long number.
     */
    public UnsignedInteger(long longValue) {
        if (longValue > 0xffffffffL || longValue < 0) {
            throw new RuntimeException("Exception in UnsignedInteger. Attempt to assign value beyond maximum range of an unsigned int.");
        } else {
            // The cast keeps the low 32 bits, so 3000000000 is stored as -1294967296.
            this.value = (int)longValue;
        }
    }

    /**
     * Returns the value as a java-long
     * @return Value as a java-long
     */
    public long getValue() {
        if(value >= 0) {
            return (long)value;
        } else {
            // A stored -1 becomes 0x100000000 - 1, which is 4294967295.
            return 0x100000000L + value;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // The classes must match exactly, so a subclass instance is never equal to this one.
        if ((obj == null) || (this.getClass() != obj.getClass())) {
            return false;
        } else {
            return this.getValue() == ((UnsignedInteger)obj).getValue();
        }
    }

    @Override
    public String toString() {
        return ((Long)getValue()).toString();
    }

}
