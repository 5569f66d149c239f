package dalteza;

import java.util.AbstractList;

/**
 * Base of the lists that stay mutable until makeImmutable: mutators call ensureMutable first.
 */
public abstract class AbstractMutableList<E> extends AbstractList<E> implements IndexedList<E> {
    public boolean isMutable = true;

    public final void makeImmutable() {
        isMutable = false;
    }

    public final void ensureMutable() {
        if (!isMutable) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void trim() {
        makeImmutable();
    }

    @Override
    public final boolean isLocked() {
        return !isMutable;
    }
}
