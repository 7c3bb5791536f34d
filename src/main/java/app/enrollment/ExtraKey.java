package app.enrollment;

/**
 * Keys of the identifiers an enrollment keeps in its extras (as the enrollment migration stores
 * them).
 */
public enum ExtraKey {
    TENANT("tenantid"),
    EMM("emmid");

    public final String prefix;

    ExtraKey(String prefix) {
        this.prefix = prefix;
    }
}
