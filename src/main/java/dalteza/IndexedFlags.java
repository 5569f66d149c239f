/*
 * Holds up to ten indexed integer entries, each with a presence bit and two flag bits kept in
 * three int bitmasks. setEntry marks an index present, records flag bit 1 in valueMask and flag
 * bit 2 in extraMask, and stores the value. getFlags rebuilds that flag number from the masks.
 * Reads of absent indexes return fallback values, and clear resets all masks and values together.
 */
package dalteza;

import java.util.Arrays;

public final class IndexedFlags {
    public final int[] values = new int[10];
    public int presentMask;
    public int valueMask;
    public int extraMask;

    public void clear() {
        this.presentMask = 0;
        this.valueMask = 0;
        this.extraMask = 0;
        Arrays.fill(this.values, 0);
    }

    /**
     * Merges rather than replaces: only indexes present in the source are overwritten, and entries
     * present only in this object are kept.
     */
    public void copyFrom(IndexedFlags indexedFlags) {
        for (int i = 0; i < 10; i++) {
            if (indexedFlags.isPresent(i)) {
                setEntry(i, indexedFlags.getFlags(i), indexedFlags.getValue(i));
            }
        }
    }

    public boolean isPresent(int i) {
        return (this.presentMask & (1 << i)) != 0;
    }

    public boolean hasValueFlag(int i) {
        return (this.valueMask & (1 << i)) != 0;
    }

    public boolean hasExtra(int i) {
        return (this.extraMask & (1 << i)) != 0;
    }

    public int getValue(int i) {
        return this.values[i];
    }

    public IndexedFlags setEntry(int i, int i2, int i3) {
        // Indexes of ten or more are ignored and the object is returned unchanged.
        if (i >= this.values.length) {
            return this;
        }
        int i5 = 1 << i;
        this.presentMask |= i5;
        // For example flags 3 sets both bits, while flags 2 clears the valueMask bit and sets the
        // extraMask bit.
        if ((i2 & 1) != 0) {
            this.valueMask |= i5;
        } else {
            this.valueMask &= ~i5;
        }
        if ((i2 & 2) != 0) {
            this.extraMask |= i5;
        } else {
            this.extraMask &= i5 ^ -1;
        }
        this.values[i] = i3;
        return this;
    }

    /**
     * Reverses setEntry's encoding, so both bits set gives 3; an absent index gives 0.
     */
    public int getFlags(int i) {
        int i2;
        if (hasExtra(i)) {
            i2 = 2;
        } else {
            i2 = 0;
        }
        return hasValueFlag(i) ? i2 | 1 : i2;
    }

    public int countSet() {
        return Integer.bitCount(this.presentMask);
    }

    public int getIndex1OrNone() {
        // -1 signals that index 1 was never set.
        return isPresent(1) ? this.values[1] : -1;
    }

    public int getIndex4OrDefault(int i) {
        return isPresent(4) ? this.values[4] : i;
    }

    public int getIndex5OrDefault(int i) {
        return isPresent(5) ? this.values[5] : i;
    }

    public int getIndex7OrDefault(int i) {
        return isPresent(7) ? this.values[7] : i;
    }
}
