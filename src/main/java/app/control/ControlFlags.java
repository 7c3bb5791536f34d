package app.control;

/**
 * Tool features as bits of one feature mask: the mask a device reports, the features enabled in a
 * remote-control session, and the feature id of a feature request are all these bits.
 */
public enum ControlFlags {
    RC,
    XRC,
    RV,
    WB,
    AS,
    FM,
    RS,
    SS,
    SR;

    private final int mask = 1 << ordinal();

    public int getMask() {
        return mask;
    }

    /** The feature id in feature requests and revokes. */
    public int getValue() {
        return mask;
    }

    public int getFeatureId() {
        return mask;
    }

    public boolean hasFlag(int features) {
        return (features & mask) != 0;
    }

    public boolean isSet(int features) {
        return hasFlag(features);
    }

    public boolean isForPriority(int features) {
        return hasFlag(features);
    }

    /** The flag's name for a feature id, or the id itself when no flag has it. */
    public static String describe(int featureId) {
        for (ControlFlags flag : values()) {
            if (flag.mask == featureId) {
                return flag.name();
            }
        }
        return String.valueOf(featureId);
    }
}
