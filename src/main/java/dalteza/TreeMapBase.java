package dalteza;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sorted map storage: its first entries in a list, the rest in a backing map. Once immutable,
 * writes through its entries are refused.
 */
public class TreeMapBase {
    public final List<TreeMapEntry> entryList = new ArrayList<>();
    public final Map<Comparable, Object> backingMap = new TreeMap<>();
    public boolean isImmutable;

    public static void checkWritable(TreeMapBase map) {
        if (map.isImmutable) {
            throw new UnsupportedOperationException();
        }
    }

    public static List<TreeMapEntry> getEntryList(TreeMapBase map) {
        return map.entryList;
    }

    public static Map<Comparable, Object> getBackingMap(TreeMapBase map) {
        return map.backingMap;
    }
}
