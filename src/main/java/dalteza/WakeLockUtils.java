/*
 * Static helpers: one builds a string id for a wake lock, and the other two map the GMS package
 * name to null and pass other values through.
 */
package dalteza;

import android.os.PowerManager;
import android.text.TextUtils;

import java.util.List;

public class WakeLockUtils {
    // Process id in the high bits, lock identity in the low bits, followed by the tag.
    public static String buildWakeLockId(PowerManager.WakeLock wakeLock, String tag) {
        // Example: pid 5 and hash 7 give (5 << 32) | 7 = 21474836487, and then the tag is
        // appended.
        String id = String.valueOf(String.valueOf((long) android.os.Process.myPid() << 32
                | System.identityHashCode(wakeLock)));
        String suffix = String.valueOf(TextUtils.isEmpty(tag) ? "" : tag);
        if (suffix.length() != 0) {
            return id.concat(suffix);
        }
        return new String(id);
    }

    public static List<String> filterGmsPackages(List<String> list) {
        // Only a list with exactly one entry equal to that name becomes null; null, empty and
        // longer lists come back unchanged.
        if (list == null || list.size() != 1 || !"com.google.android.gms".equals(list.get(0))) {
            return list;
        }
        return null;
    }

    public static String filterGmsPackage(String str) {
        if ("com.google.android.gms".equals(str)) {
            return null;
        }
        return str;
    }

}
