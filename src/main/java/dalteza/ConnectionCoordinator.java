package dalteza;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.ApiKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Connects a set of APIs as one (SnapshotCallback records the outcome): under its lock it holds
 * the clients by key, each one's connection result, results known early, and the failure that
 * ends the connecting; waiters on its condition are woken when it ends. Calls queued meanwhile
 * run once all are connected.
 */
public final class ConnectionCoordinator {
    public final Lock lock = new ReentrantLock();
    public final Condition condition = lock.newCondition();
    public final Map<ApiKey<?>, GoogleApi<?>> clients;
    public final boolean checksEachClient;
    public final boolean signInRequested;
    public final GoogleApiClient.OnConnectionFailedListener failureListener;
    public final List<Runnable> pending = new ArrayList<>();
    public Map<ApiKey<?>, ConnectionResult> connectionResults = Collections.emptyMap();
    public Map<ApiKey<?>, ConnectionResult> earlyResults;
    public ConnectionResult failure;
    public boolean connecting = true;
    public boolean connected;

    public ConnectionCoordinator(Map<ApiKey<?>, GoogleApi<?>> clients, boolean checksEachClient, boolean signInRequested,
                                 GoogleApiClient.OnConnectionFailedListener failureListener) {
        this.clients = clients;
        this.checksEachClient = checksEachClient;
        this.signInRequested = signInRequested;
        this.failureListener = failureListener;
    }

    public static Lock getLock(ConnectionCoordinator c) { return c.lock; }
    public static Condition getCondition(ConnectionCoordinator c) { return c.condition; }
    public static boolean isConnecting(ConnectionCoordinator c) { return c.connecting; }
    public static void setConnecting(ConnectionCoordinator c, boolean connecting) { c.connecting = connecting; }
    public static Map<ApiKey<?>, GoogleApi<?>> getClients(ConnectionCoordinator c) { return c.clients; }
    public static boolean checksEachClient(ConnectionCoordinator c) { return c.checksEachClient; }
    public static Map<ApiKey<?>, ConnectionResult> getConnectionResults(ConnectionCoordinator c) { return c.connectionResults; }
    public static Map<ApiKey<?>, ConnectionResult> getEarlyResults(ConnectionCoordinator c) { return c.earlyResults; }
    public static ConnectionResult getFailure(ConnectionCoordinator c) { return c.failure; }
    public static void setConnectionResult(ConnectionCoordinator c, ConnectionResult result) { c.failure = result; }
    public static GoogleApiClient.OnConnectionFailedListener getFailureListener(ConnectionCoordinator c) { return c.failureListener; }

    public static void setConnectionResults(ConnectionCoordinator c, Map<ApiKey<?>, ConnectionResult> results) {
        c.connectionResults = results;
    }

    /** A client's missing sign-in is no failure when no sign-in was asked for. */
    public static boolean shouldMask(ConnectionCoordinator c, GoogleApi<?> client, ConnectionResult result) {
        return !c.signInRequested && result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED;
    }

    /** The first failed result among the clients', or null when all connected. */
    public static ConnectionResult buildConnectionResult(ConnectionCoordinator c) {
        for (ConnectionResult result : c.connectionResults.values()) {
            if (!result.isSuccess()) {
                return result;
            }
        }
        return null;
    }

    /** Runs the calls queued while connecting. */
    public static void clearPending(ConnectionCoordinator c) {
        List<Runnable> calls = new ArrayList<>(c.pending);
        c.pending.clear();
        for (Runnable call : calls) {
            call.run();
        }
    }

    public static void notifyConnected(ConnectionCoordinator c) {
        c.connecting = false;
        c.connected = true;
    }
}
