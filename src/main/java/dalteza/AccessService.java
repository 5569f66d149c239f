package dalteza;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface; every call can throw RemoteException when the remote side fails.
 */
public interface AccessService extends IInterface {
    int getVersion() throws RemoteException;

    int checkAccess(lm0 wrapper, String name, boolean flag) throws RemoteException;

    int verifyAccess(lm0 wrapper, String name, boolean flag) throws RemoteException;

    lm0 acquireHandle(lm0 wrapper, String name, int mode) throws RemoteException;

    lm0 openHandle(lm0 wrapper, String name, int mode) throws RemoteException;
}
