package dalteza;

import android.os.RemoteException;

public final class ResultDispatcher extends ef0 {
    @Override
    public final void a(ae0.b client, a32 completionSource) throws RemoteException {
        completionSource.a(((by0) client).F());
    }

    public ResultDispatcher(jm1 owner) {
    }
}
