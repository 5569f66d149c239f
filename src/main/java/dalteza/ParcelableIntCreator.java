/*
 * Rebuilds a ParcelableInt from a SafeParcel-encoded Parcel. It walks field headers up to the
 * object's end, takes field id 2 as the int value and skips all other fields, then checks that
 * reading stopped exactly at the end. A missing field 2 yields 0, and a repeated one keeps the
 * last.
 */
package dalteza;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ParcelableIntCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int value = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                value = SafeParcelReader.readInt(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableInt(value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelableInt[size];
    }
}
