/*
 * Keeps one list of throwables per key throwable and creates the list on first request. Before
 * each lookup it drains the reference queue and removes each polled reference from the map.
 */
package dalteza;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class ThrowableSuppressionCache {

    /**
     * Concurrency level 10 lets several threads update the map at once.
     */
    public final ConcurrentHashMap<ThrowableKey, List<Throwable>> suppressedMap = new ConcurrentHashMap<>(16, 0.75f, 10);

    public final ReferenceQueue<Throwable> referenceQueue = new ReferenceQueue<>();

    public final List<Throwable> getSuppressedExceptions(Throwable key, boolean z) {
        while (true) {
            // Drop entries whose throwables have been garbage collected.
            Reference poll = referenceQueue.poll();
            if (poll != null) {
                this.suppressedMap.remove(poll);
            } else {
                // The lookup key is built without the queue; only the key stored by putIfAbsent is
                // built with referenceQueue.
                List<Throwable> list = this.suppressedMap.get(new ThrowableKey(key, null));
                if (list != null) {
                    return list;
                }
                Vector<Throwable> vector = new Vector<>(2);
                // If another thread stored a list first, that list is returned and the new Vector
                // is dropped, so callers share one list per key.
                List<Throwable> list2 = this.suppressedMap.putIfAbsent(new ThrowableKey(key, this.referenceQueue), vector);
                if (list2 != null) {
                    return list2;
                }
                return vector;
            }
        }
    }
}
