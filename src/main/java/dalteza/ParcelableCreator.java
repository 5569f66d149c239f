package dalteza;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.vision.zzag;
import com.google.android.gms.internal.vision.zzw;

/**
 * Reads back a {@link ParcelableRequest} from the field ids 2 to 8 that its writeToParcel writes.
 */
public final class ParcelableCreator implements Parcelable.Creator<ParcelableRequest> {
    @Override
    public final ParcelableRequest createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        zzag[] items = null;
        zzw startPoint = null;
        zzw endPoint = null;
        String name = null;
        float weight = 0f;
        String label = null;
        boolean enabled = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    items = SafeParcelReader.createTypedArray(parcel, header, zzag.CREATOR);
                    break;
                case 3:
                    startPoint = SafeParcelReader.createParcelable(parcel, header, zzw.CREATOR);
                    break;
                case 4:
                    endPoint = SafeParcelReader.createParcelable(parcel, header, zzw.CREATOR);
                    break;
                case 5:
                    name = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    weight = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 7:
                    label = SafeParcelReader.createString(parcel, header);
                    break;
                case 8:
                    enabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableRequest(items, startPoint, endPoint, name, weight, label, enabled);
    }

    @Override
    public final ParcelableRequest[] newArray(int size) {
        return new ParcelableRequest[size];
    }
}
