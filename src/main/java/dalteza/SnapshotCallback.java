/*
 * Handles completion of a task whose result is a map keyed by ApiKey, updating a
 * ConnectionCoordinator's per-client connection results while holding the coordinator's lock. On
 * success every client is recorded as connected. On an AvailabilityFailure the results come from
 * the failure, either per client or as a whole, and on any other failure the results are cleared
 * and code 8 is set. Early results then override, and the coordinator either clears pending work
 * and notifies it is connected, or stops connecting and reports its failure, before waking waiting
 * threads.
 */
package dalteza;

import androidx.collection.ArrayMap;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.Task;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Records the connection result of each client once the availability task completes.
 */
public final class SnapshotCallback implements CompletionListener<Map<ApiKey<?>, String>> {
    public final ConnectionCoordinator owner;

    public SnapshotCallback(ConnectionCoordinator owner) {
        this.owner = owner;
    }

    @Override
    public final void onComplete(Task<Map<ApiKey<?>, String>> task) {
        ConnectionCoordinator.getLock(owner).lock();
        try {
            // A completion arriving once connecting has stopped changes nothing, and the finally
            // block still releases the lock.
            if (!ConnectionCoordinator.isConnecting(owner)) {
                return;
            }
            if (task.isSuccessful()) {
                // A fresh map sized to the client count replaces any earlier results before it is
                // filled.
                ConnectionCoordinator.setConnectionResults(owner, new ArrayMap<>(ConnectionCoordinator.getClients(owner).size()));
                // Every client is marked as connected.
                Iterator<GoogleApi<?>> it = ConnectionCoordinator.getClients(owner).values().iterator();
                while (it.hasNext()) {
                    GoogleApi<?> client = it.next();
                    ConnectionCoordinator.getConnectionResults(owner).put(client.getApiKey(), ConnectionResult.RESULT_SUCCESS);
                }
            } else {
                if (task.getException() instanceof AvailabilityFailure) {
                    AvailabilityFailure failure = (AvailabilityFailure) task.getException();
                    // In per-client mode, a result that shouldMask flags is stored as
                    // ConnectionResult(16) instead.
                    if (ConnectionCoordinator.checksEachClient(owner)) {
                        ConnectionCoordinator.setConnectionResults(owner, new ArrayMap<>(ConnectionCoordinator.getClients(owner).size()));
                        // Records the result of each client.
                        for (GoogleApi<?> next : (Collection<GoogleApi<?>>) ConnectionCoordinator.getClients(owner).values()) {
                            ApiKey<?> key = next.getApiKey();
                            ConnectionResult result = failure.getResult(next);
                            // Whether a result is masked is decided per client, given both the
                            // client and its own result.
                            if (ConnectionCoordinator.shouldMask(owner, next, result)) {
                                ConnectionCoordinator.getConnectionResults(owner).put(key, new ConnectionResult(16));
                            } else {
                                ConnectionCoordinator.getConnectionResults(owner).put(key, result);
                            }
                        }
                    } else {
                        // Outside per-client mode, the failure's whole result map is taken as it
                        // is.
                        ConnectionCoordinator.setConnectionResults(owner, failure.getResults());
                    }
                    // The overall result is rebuilt from the per-client map once that map is
                    // complete.
                    ConnectionCoordinator.setConnectionResult(owner, ConnectionCoordinator.buildConnectionResult(owner));
                } else {
                    task.getException();
                    ConnectionCoordinator.setConnectionResults(owner, Collections.emptyMap());
                    ConnectionCoordinator.setConnectionResult(owner, new ConnectionResult(8));
                }
            }
            // Early results are put after the task results, so for a key present in both, the
            // early result wins, and the overall result is rebuilt to reflect it.
            if (ConnectionCoordinator.getEarlyResults(owner) != null) {
                ConnectionCoordinator.getConnectionResults(owner).putAll(ConnectionCoordinator.getEarlyResults(owner));
                ConnectionCoordinator.setConnectionResult(owner, ConnectionCoordinator.buildConnectionResult(owner));
            }
            // Connection is notified only when no failure is set after all the updates above.
            if (ConnectionCoordinator.getFailure(owner) == null) {
                ConnectionCoordinator.clearPending(owner);
                ConnectionCoordinator.notifyConnected(owner);
            } else {
                // Connecting is set false before the failure listener is called, so later
                // completions are ignored by the check at the top.
                ConnectionCoordinator.setConnecting(owner, false);
                ConnectionCoordinator.getFailureListener(owner).onConnectionFailed(ConnectionCoordinator.getFailure(owner));
            }
            // Waiting threads are signalled in every path that gets this far, while the lock is
            // still held.
            ConnectionCoordinator.getCondition(owner).signalAll();
        } finally {
            ConnectionCoordinator.getLock(owner).unlock();
        }
    }

    /**
     * The marker argument is ignored; this constructor only delegates to the one-argument
     * constructor.
     */
    public SnapshotCallback(ConnectionCoordinator owner, AccessMarker marker) {
        this(owner);
    }
}
