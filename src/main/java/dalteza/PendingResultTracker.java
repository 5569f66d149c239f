/*
 * Tracks in-flight BasePendingResult objects, each tied to a client in clientMap, so they can be
 * failed or detached as the connection changes. addPendingResult stores a result and passes it the
 * shared TrackerResultListener through a(...). onConnectionLost hands connectionLostStatus to
 * every result tracked at that moment. processPending walks a snapshot of the set: results whose
 * e() is null are removed only when f() is true, while the rest are bound to their client's binder
 * through a BinderDeathListener or dropped, and then leave the set.
 */
package dalteza;

import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class PendingResultTracker {
    public final Set<BasePendingResult<?>> pendingResults;
    public final Map<ClientApi.ClientKey<?>, ClientApi.Client> clientMap;
    public final PendingResultListener resultCallback;
    public static final BasePendingResult<?>[] emptyResults = new BasePendingResult[0];
    public static final Status connectionLostStatus = new Status(8, "The connection to Google Play services was lost");


    public PendingResultTracker(Map<ClientApi.ClientKey<?>, ClientApi.Client> clientMap) {
        super();
        // Weak keys let results that nothing else references drop out, and the synchronized
        // wrapper makes each add, remove and toArray atomic.
        pendingResults =  Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap()));
        this.clientMap = clientMap;
        this.resultCallback = new TrackerResultListener(this);
    }

    public final void addPendingResult(BasePendingResult<? extends ApiResult> result) {
        pendingResults.add(result);
        result.a(this.resultCallback);
    }

    public final void onConnectionLost() {
        BasePendingResult[] results;
        // Looping over a toArray snapshot lets results be added or removed during the loop; the
        // empty array only fixes the element type.
        int count = (results = this.pendingResults.toArray(emptyResults)).length;

        for(int index = 0; index < count; ++index) {
            BasePendingResult basePendingResult = results[index];
            basePendingResult.b(connectionLostStatus);
        }

    }

    public final void processPending() {
        BasePendingResult[] results;
        int count = (results = this.pendingResults.toArray(emptyResults)).length;

        for(int index = 0; index < count; ++index) {
            BasePendingResult result = results[index];
            result.a((PendingResultListener) null);
            if (result.e() == null) {

                if (result.f()) {
                    pendingResults.remove(result);
                }
            } else {
                result.a((ResultCallbacks) null);
                // Precondition: the result is a ClientBoundResult whose key is present in
                // clientMap, while the client's binder itself may be null.
                IBinder binder = this.clientMap.get(((ClientBoundResult) result).getClientKey()).getBinder();


                if (result.d()) {
                    result.a(new BinderDeathListener(result, null, binder, null));
                } else if (binder != null && binder.isBinderAlive()) {
                    BinderDeathListener callback = new BinderDeathListener(result, null, binder, null);
                    result.a(callback);

                    try {
                        // Flag 0 is the standard value; linkToDeath throws RemoteException when
                        // the remote process has already died.
                        binder.linkToDeath(callback, 0);
                    } catch (RemoteException exception) {
                        result.a();
                        ((ResultRemover) null).remove(result.e());
                    }
                } else {
                    result.a((PendingResultListener) null);
                    result.a();
                    ((ResultRemover) null).remove(result.e());
                }

                // Every result that reaches this branch leaves the set, however its binder was
                // handled.
                pendingResults.remove(result);
            }
        }

    }
}
