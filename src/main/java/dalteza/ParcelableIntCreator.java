package dalteza;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableIntCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        int value = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            // Only field ID 2 carries the value. Other fields are skipped, and if field 2 is
            // absent the result is ParcelableInt(0).
            if (ParcelReader.getFieldId(header) != 2) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                value = ParcelReader.readInt(parcel, header);
            }
        }
        ParcelReader.finishHeader(parcel, end);
        return new ParcelableInt(value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelableInt[size];
    }
}
