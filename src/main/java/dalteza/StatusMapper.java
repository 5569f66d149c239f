package dalteza;

import android.os.RemoteException;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/** The status that a failed remote call gives: REMOTE_EXCEPTION with the exception's message. */
public final class StatusMapper {
    public static Status fromRemoteException(RemoteException e) {
        return new Status(CommonStatusCodes.REMOTE_EXCEPTION, e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
    }
}
