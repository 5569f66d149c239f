/*
 * Singleton FilenameFilter that passes every accept call straight on to FileFilters.accept.
 */
package dalteza;

import java.io.File;
import java.io.FilenameFilter;

public final class DelegatingFilenameFilter implements FilenameFilter {

    public static final DelegatingFilenameFilter INSTANCE = new DelegatingFilenameFilter();

    public static FilenameFilter getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean accept(File dir, String name) {
        // The result depends only on FileFilters, so one shared instance serves all callers.
        return FileFilters.accept(dir, name);
    }
}
