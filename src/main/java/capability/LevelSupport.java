/*
 * Pairs a supported flag with an integer level. ImageSupport reads both through the getters to
 * build its resize and resolution elements. Equality and hashing use both fields.
 */
package capability;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LevelSupport {
    private final boolean supported;
    private final int level;

    public LevelSupport(boolean supported, int level) {
        this.supported = supported;
        this.level = level;
    }

    public LevelSupport(boolean supported, int level, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask forces supported to true and bit 2 forces level to 0, so the no-argument
        // constructor gives supported true, level 0.
        this((mask & 1) != 0 ? true : supported, (mask & 2) != 0 ? 0 : level);
    }

    public final int getLevel() {
        return this.level;
    }

    public final boolean isSupported() {
        return this.supported;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LevelSupport)) {
            return false;
        }
        LevelSupport levelSupport = (LevelSupport) other;
        if (this.supported != levelSupport.supported) {
            return false;
        }
        return this.level == levelSupport.level;
    }

    @Override
    public int hashCode() {
        // For example, supported true and level 4 hash to 1231 * 31 + 4 = 38165.
        return (Boolean.hashCode(this.supported) * 31) + Integer.hashCode(this.level);
    }

    @Override
    public String toString() {
        return "LevelSupport(supported=" + this.supported + ", level=" + this.level + ")";
    }

    public LevelSupport() {
        this(false, 0, 3, null);
    }
}
