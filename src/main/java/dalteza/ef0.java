package dalteza;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.tasks.TaskCompletionSource;

/** A call run on a connected client that completes its task (ResultDispatcher). */
public abstract class ef0 {
    public abstract void a(Api.AnyClient client, TaskCompletionSource completionSource) throws RemoteException;
}
