/*
 * Deletes a directory tree depth first, children before their parent.
 */
package app.net;

import java.io.File;

public class FileUtil {
    /**
     * Returns false when the path cannot be listed (it is not a directory, or an I/O error occurs)
     * or a subdirectory fails to delete; a failed file delete is ignored here but leaves the
     * directory non-empty, so the final delete returns false.
     */
    public static boolean deleteRecursively(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (!deleteRecursively(file)) {
                    return false;
                }
            } else {
                file.delete();
            }
        }
        return directory.delete();
    }
}
