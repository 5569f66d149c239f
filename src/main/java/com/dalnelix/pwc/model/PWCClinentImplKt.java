/*
 * Holds a single static helper that orders dotted version strings numerically, so that for example
 * "1.10" counts as higher than "1.9".
 */
package com.dalnelix.pwc.model;

import java.util.List;

import dalteza.Logger2;
import dalteza.StringSearch;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class PWCClinentImplKt {

    // compares dotted version strings part by part; true when the first one is higher
    public static final boolean isGreaterThan(@NotNull String majorVersion, @NotNull String applicationVersion) {
        Intrinsics.checkParameterIsNotNull(majorVersion, "$this$isGreaterThan");
        Intrinsics.checkParameterIsNotNull(applicationVersion, "applicationVersion");
        boolean retVal = false;
        try {
            List versionArray1 = StringSearch.split$default(majorVersion, new String[]{"."}, false, 0, 6, null);
            List versionArray2 = StringSearch.split$default(applicationVersion, new String[]{"."}, false, 0, 6, null);
            // The shared parts decide first: at the first unequal pair, the result is whether the
            // first string's part is larger, so "2.0" against "1.9" gives true.
            final int min = Math.min(versionArray1.size(), versionArray2.size());
            int i = 0;
            while (i < min) {
                if (Integer.parseInt((String) versionArray1.get(i)) == Integer.parseInt((String) versionArray2.get(i))) {
                    ++i;
                } else {
                    if (Integer.parseInt((String) versionArray1.get(i)) > Integer.parseInt((String) versionArray2.get(i))) {
                        retVal = true;
                    }
                    return retVal;
                }
            }
            // When all shared parts match, only the first string's extra parts matter. "1.2.3"
            // against "1.2" gives true, "1.2.0" against "1.2" gives false, and "1.2" against
            // "1.2.1" gives false.
            while (i < versionArray1.size()) {
                if (Integer.parseInt((String) versionArray1.get(i++)) > 0) {
                    return true;
                }
            }
            return retVal;
        } catch (Exception e) {
            // A part that is not an integer throws NumberFormatException, which is logged, and the
            // method then returns false.
            Logger2.logError("string", e.getMessage(), e);
        }
        return false;
    }

}
