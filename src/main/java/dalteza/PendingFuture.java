/*
 * Marker interface: a Future that adds no members of its own.
 */
package dalteza;

import java.util.concurrent.Future;

public interface PendingFuture<V> extends Future<V> {

}
