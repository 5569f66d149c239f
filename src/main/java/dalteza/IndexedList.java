package dalteza;

import java.util.List;
import java.util.RandomAccess;

/**
 * A list with random access.
 */
public interface IndexedList<E> extends List<E>, RandomAccess {

    /**
     * As a RandomAccess list, index-based loops are the expected way to iterate.
     */
    IndexedList<E> sliceFrom(int startIndex);

    void trim();

    boolean isLocked();
}
