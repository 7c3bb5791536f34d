package app.storage;

import android.os.Environment;

import java.io.File;

/**
 * The hidden Environment directories of the OEM and vendor partitions.
 */
public final class OemDirectory {

    private OemDirectory() {
    }

    public static File path() throws ReflectiveOperationException {
        return (File) Environment.class.getMethod("getOemDirectory").invoke(null);
    }

    public static File vendorPath() throws ReflectiveOperationException {
        return (File) Environment.class.getMethod("getVendorDirectory").invoke(null);
    }
}
