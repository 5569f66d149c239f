/*
 * Wraps android.os.Trace sections and calls them only on API 18 and above, doing nothing on older
 * devices. Each beginTrace must be paired with an endTrace.
 */
package dalteza;

import android.os.Build;
import android.os.Trace;

public final class TraceCompat {
    public static void beginTrace(String sectionName) {
        if (Build.VERSION.SDK_INT >= 18) {
            Trace.beginSection(sectionName);
        }
    }
    public static void endTrace() {
        if (Build.VERSION.SDK_INT >= 18) {
            Trace.endSection();
        }
    }
}
