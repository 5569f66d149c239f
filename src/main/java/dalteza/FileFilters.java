package dalteza;

import java.io.File;

/** The file filter that DelegatingFilenameFilter hands on to: plain files, not hidden ones. */
public final class FileFilters {
    public static boolean accept(File dir, String name) {
        return !name.startsWith(".") && new File(dir, name).isFile();
    }
}
