package dalteza;

import java.util.AbstractList;

/**
 * Base of the int lists: mutable until makeImmutable, and mutators call ensureIsMutable first.
 */
public abstract class AbstractIntList extends AbstractList<Integer> {
    public boolean isMutable = true;

    public final void makeImmutable() {
        isMutable = false;
    }

    public final void ensureIsMutable() {
        if (!isMutable) {
            throw new UnsupportedOperationException();
        }
    }

    public final void trim() {
        makeImmutable();
    }

    public final boolean isLocked() {
        return !isMutable;
    }
}
