package dalteza;

import java.io.File;

/** The order FileComparator sorts files in: by name. */
public final class pf2 {
    public static int a(File file, File file1) {
        return file.getName().compareTo(file1.getName());
    }
}
