package x2;

/**
 * State of a consent the older screens ask for, stored as its ordinal in SettingsCache.
 */
public enum ConsentState {
    Requested,
    Granted,
    Denied
}
