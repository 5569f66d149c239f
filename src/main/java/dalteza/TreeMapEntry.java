/*
 * Map entry belonging to a TreeMapBase owner: entries order themselves by key, equal any Map.Entry
 * with equal key and value, and hash by the usual key-XOR-value rule. setValue calls
 * TreeMapBase.checkWritable on the owner before replacing the value, so the owner's rule governs
 * every write made through an entry.
 */
package dalteza;

import java.util.Map;

public final class TreeMapEntry implements Comparable, Map.Entry {
    public final TreeMapBase owner;
    public final Comparable key;
    public Object value;

    public TreeMapEntry(TreeMapBase owner, Map.Entry entry) {
        // The key is cast to Comparable, so a key of any other type throws ClassCastException
        // here.
        this(owner, (Comparable)entry.getKey(), entry.getValue());
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null value.
     */
    public static boolean objectsEqual(Object first, Object object) {
        if (first == null) {
            return object == null;
        }
        return first.equals(object);
    }

    @Override
    public final int compareTo(Object comparable) {
        // Assumes the other object is a TreeMapEntry with a non-null key; anything else throws
        // ClassCastException, and a null key here throws NullPointerException.
        return ((Comparable)this.getKey()).compareTo((Comparable)((TreeMapEntry)comparable).getKey());
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry)object;
        // Compares by content against any Map.Entry, not only TreeMapEntry, matching the Map.Entry
        // equality rule.
        return TreeMapEntry.objectsEqual(this.key, entry.getKey()) && TreeMapEntry.objectsEqual(this.value, entry.getValue());
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final int hashCode() {
        Comparable comparable = this.key;
        int n = comparable == null ? 0 : comparable.hashCode();
        Object obj = this.value;
        // Null key or value counts as 0; for example a key hashing to 3 and a value hashing to 5
        // give 3 ^ 5 = 6.
        return n ^ (obj == null ? 0 : obj.hashCode());
    }

    @Override
    public final Object setValue(Object object) {
        // The owner's check runs first, so a rejected write leaves the old value in place.
        TreeMapBase.checkWritable(this.owner);
        Object value = this.value;
        this.value = object;
        return value;
    }

    @Override
    public final String toString() {
        String string = String.valueOf(this.key);
        String string2 = String.valueOf(this.value);
        // Capacity is the exact length of key, equals sign and value, so the builder never grows.
        StringBuilder stringBuilder = new StringBuilder(string.length() + 1 + string2.length());
        stringBuilder.append(string);
        stringBuilder.append("=");
        stringBuilder.append(string2);
        return stringBuilder.toString();
    }

    public TreeMapEntry(TreeMapBase treeMapBase, Comparable comparable, Object object) {
        this.owner = treeMapBase;
        this.key = comparable;
        this.value = object;
    }
}
