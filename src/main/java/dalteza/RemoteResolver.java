package dalteza;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface; resolve can throw RemoteException when the remote side fails.
 */
public interface RemoteResolver extends IInterface {
    ej1 resolve(lm0 wrapper, eg1 settings) throws RemoteException;
}
