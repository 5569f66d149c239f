/*
 * Tracks ListenerHolder objects in a weak set and builds new holders after checking their
 * arguments. clearListeners clears every tracked holder and then empties the set. The static
 * factories reject nulls, and createBuilder also rejects an empty type, before constructing.
 */
package dalteza;

import android.os.Looper;

import com.google.android.gms.common.internal.Preconditions;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps weakly referenced {@link ListenerHolder}s and creates new ones.
 */
public class ListenerRegistry {
    /**
     * Backed by a WeakHashMap, so a holder drops out once nothing else strongly references it and
     * it is collected.
     */
    public final Set<ListenerHolder<?>> listeners = Collections.newSetFromMap(new WeakHashMap());

    /**
     * Each holder is cleared before the set is emptied; emptying first would lose the references
     * needed to clear them.
     */
    public final void clearListeners() {
        for(ListenerHolder<?> listenerHolder : this.listeners) {
            listenerHolder.clear();
        }

        listeners.clear();
    }

    /**
     * Creates a {@link ListenerHolder} from the given {@code listener}.
     */
    public static <L> ListenerHolder<L> create(L listener, Looper looper, String listenerType) {
        Preconditions.checkNotNull(listener, "Listener must not be null");
        Preconditions.checkNotNull(looper, "Looper must not be null");
        Preconditions.checkNotNull(listenerType, "Listener type must not be null");
        return new ListenerHolder<>(looper, listener, listenerType);
    }

    public static <L> ListenerHolder.ListenerHolderBuilder<L> createBuilder(L listener, String listenerType) {
        Preconditions.checkNotNull(listener, "Listener must not be null");
        Preconditions.checkNotNull(listenerType, "Listener type must not be null");
        Preconditions.checkNotEmpty(listenerType, "Listener type must not be empty");
        return new ListenerHolder.ListenerHolderBuilder<>(listener, listenerType);
    }
}
