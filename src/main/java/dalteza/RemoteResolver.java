/*
 * Binder interface with one remote call turning a wrapped object and eg1 into ej1.
 */
package dalteza;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface RemoteResolver extends IInterface {
    ej1 resolve(IObjectWrapper wrapper, eg1 settings) throws RemoteException;
}
