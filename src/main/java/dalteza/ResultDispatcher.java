/*
 * Completes the task with the client's F() result; a client that is not a by0 fails the cast.
 */
package dalteza;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ResultDispatcher extends ef0 {
    @Override
    public final void a(Api.AnyClient client, TaskCompletionSource completionSource) throws RemoteException {
        completionSource.setResult(((by0) client).F());
    }

    public ResultDispatcher(jm1 owner) {
    }
}
