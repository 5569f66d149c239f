/*
 * Binder callback interface with three delivery methods and an abstract Stub that turns incoming
 * transactions into calls on them. The Stub registers under the IGmsCallbacks descriptor and, in
 * zza, reads the status code, any binder and the parceled Bundle or zzj from the Parcel in the
 * order the caller wrote them, then dispatches by transaction code.
 */
package dalteza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.gms.common.internal.zzj;
import com.google.android.gms.internal.common.zzb;
import com.google.android.gms.internal.common.zzc;

public interface IGmsCallbacks extends IInterface {
    void deliverBundle(int statusCode, IBinder debug, Bundle bundle) throws RemoteException;

    void deliverStatus(int statusCode, Bundle bundle) throws RemoteException;

    void deliverResult(int statusCode, IBinder infoBinder, zzj screenId) throws RemoteException;

    /**
     * Abstract class for quickly implementing IGmsCallbacks.
     */
    abstract class Stub extends zzb implements IGmsCallbacks {
        public Stub() {
            super("com.google.android.gms.common.internal.IGmsCallbacks");
        }

        @Override
        public final boolean zza(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            // Codes 1, 2 and 3 map to deliverBundle, deliverStatus and deliverResult; any other
            // code returns false so the transaction is reported as not handled.
            switch (code) {
                case 1:
                    this.deliverBundle(data.readInt(), data.readStrongBinder(),
                            (Bundle) zzc.zza(data, Bundle.CREATOR));
                    break;
                case 2:
                    this.deliverStatus(data.readInt(), (Bundle) zzc.zza(data, Bundle.CREATOR));
                    break;
                case 3:
                    this.deliverResult(data.readInt(), data.readStrongBinder(),
                            (zzj) zzc.zza(data, zzj.CREATOR));
                    break;
                default:
                    return false;
            }

            // An exception from a deliver method skips this, so the no-exception marker is written
            // only after a call returns.
            reply.writeNoException();
            return true;
        }
    }
}
