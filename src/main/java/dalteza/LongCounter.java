/*
 * Extends IndexedList with a primitive long read, a setter and index-based derivation.
 */
package dalteza;

public interface LongCounter extends IndexedList<Long> {
    long getValueAt(int i);

    void setValue(long j);

    LongCounter withIndex(int i);
}
