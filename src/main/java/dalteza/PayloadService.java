package dalteza;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * A binder that gives a payload of bytes, wrapped (BaseByteArray's binder, read back by
 * ParcelableTokenData.toSession).
 */
public interface PayloadService extends IInterface {
    String DESCRIPTOR = "dalteza.PayloadService";

    IObjectWrapper getPayload() throws RemoteException;

    /** The service behind a binder of this process; one of another process can't be read here. */
    static PayloadService asInterface(IBinder binder) throws RemoteException {
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof PayloadService) {
            return (PayloadService) local;
        }
        throw new RemoteException("Not a payload service of this process");
    }
}
