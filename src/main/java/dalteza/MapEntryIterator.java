package dalteza;

import java.util.Iterator;
import java.util.Map;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Iterator over the owner's entries: first those of its backing map,
 * then those of its entry list from last to first.
 */
public final class MapEntryIterator implements Iterator {
    /**
     * An iterator over the entrySet map.
     */
    public Iterator entrySetIterator;
    public int index;
    public final TreeMapBase owner;

    public MapEntryIterator(TreeMapBase owner) {
        this.owner = owner;
        // Starts past the end of the entry list so next() walks it backwards.
        index = TreeMapBase.getEntryList(owner).size();
    }

    public Iterator getEntryIterator() {
        // The backing map iterator is created lazily on first use.
        if (entrySetIterator == null) {
            entrySetIterator = TreeMapBase.getBackingMap(owner).entrySet().iterator();
        }
        return entrySetIterator;
    }

    @Override
    public boolean hasNext() {
        // The upper bound stops list reads if the list shrank below the saved index.
        return (index > 0 && index <= TreeMapBase.getEntryList(owner).size()) ||
                getEntryIterator().hasNext();
    }

    @Override
    public Object next() {
        // Backing map entries are drained first; the list is read only after.
        if (getEntryIterator().hasNext()) {
            return (Map.Entry) getEntryIterator().next();
        }
        return (Map.Entry) TreeMapBase.getEntryList(owner).get(--index);
    }

    @Override
    public void remove() {
        // Iteration is read-only.
        throw new UnsupportedOperationException();
    }

    public MapEntryIterator(TreeMapBase owner, DefaultConstructorMarker marker) {
        this(owner);
    }
}
