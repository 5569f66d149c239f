/*
 * Parcelable value holding a string id, an optional BaseByteArray and two flags, written with
 * SafeParcelWriter as fields 1 to 4. One constructor takes the byte data as an IBinder and
 * converts it through toSession, which asks the remote PayloadService for a wrapped byte array;
 * the other takes a BaseByteArray directly. writeToParcel sends the data out again in binder form
 * through asBinder.
 */
package dalteza;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Parcelable holding a token id, its session data and two flags.
 */
public final class ParcelableTokenData extends AbstractSafeParcelable {
    public final String tokenId;
    public final BaseByteArray session;
    public final boolean active;
    public final boolean verified;
    public static final Parcelable.Creator<ParcelableTokenData> CREATOR = new TokenCreator();


    public ParcelableTokenData(String tokenId, IBinder payload, boolean active, boolean verified) {

        this.tokenId = tokenId;
        this.session = toSession(payload);
        this.active = active;
        this.verified = verified;
    }

    /**
     * Returns null for a null binder, a RemoteException, a null wrapper or a null unwrapped array,
     * so a failed fetch becomes an absent session rather than an error.
     */
    public static BaseByteArray toSession(IBinder payloadB) {
        if (payloadB == null) {
            return null;
        }
        IObjectWrapper payload;
        try {
            payload = PayloadService.asInterface(payloadB).getPayload();
        } catch (RemoteException e) {
            return null;
        }
        byte[] rawPayload;
        if (payload == null) {
            rawPayload = null;
        } else {
            rawPayload = (byte[]) ObjectWrapper.unwrap(payload);
        }
        return rawPayload == null ? null : new SessionImpl(rawPayload);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The header position returned here must be passed to finishObjectHeader after all fields
        // are written so the object length can be filled in.
        int s = SafeParcelWriter.beginObjectHeader(dest);

        SafeParcelWriter.writeString(dest, 1, this.tokenId, false);
        // A null session is written as a null binder, which toSession turns back into null.
        SafeParcelWriter.writeIBinder(dest, 2, this.session == null ? null : this.session.asBinder(), false);
        SafeParcelWriter.writeBoolean(dest, 3, this.active);
        SafeParcelWriter.writeBoolean(dest, 4, this.verified);
        SafeParcelWriter.finishObjectHeader(dest, s);
    }

    public ParcelableTokenData(String tokenId, BaseByteArray session, boolean active, boolean verified) {
        this.tokenId = tokenId;
        this.session = session;
        this.active = active;
        this.verified = verified;
    }
}
