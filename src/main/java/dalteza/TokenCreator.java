package dalteza;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a ParcelableTokenData back from the fields 1-4 that its writeToParcel writes. */
public final class TokenCreator implements Parcelable.Creator<ParcelableTokenData> {
    @Override
    public ParcelableTokenData createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String tokenId = null;
        IBinder session = null;
        boolean active = false;
        boolean verified = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: tokenId = SafeParcelReader.createString(parcel, header); break;
                case 2: session = SafeParcelReader.readIBinder(parcel, header); break;
                case 3: active = SafeParcelReader.readBoolean(parcel, header); break;
                case 4: verified = SafeParcelReader.readBoolean(parcel, header); break;
                default: SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableTokenData(tokenId, session, active, verified);
    }

    @Override
    public ParcelableTokenData[] newArray(int size) {
        return new ParcelableTokenData[size];
    }
}
