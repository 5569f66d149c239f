/*
 * Declares a remote binder interface: an int version query, two calls taking a wrapped object, a
 * name and a boolean and returning int, and two taking an int mode and returning a wrapped object.
 */
package dalteza;

import android.os.IInterface;
import android.os.RemoteException;
import com.google.android.gms.dynamic.IObjectWrapper;

public interface AccessService extends IInterface {
    int getVersion() throws RemoteException;

    int checkAccess(IObjectWrapper wrapper, String name, boolean flag) throws RemoteException;

    int verifyAccess(IObjectWrapper wrapper, String name, boolean flag) throws RemoteException;

    IObjectWrapper acquireHandle(IObjectWrapper wrapper, String name, int mode) throws RemoteException;

    IObjectWrapper openHandle(IObjectWrapper wrapper, String name, int mode) throws RemoteException;
}
