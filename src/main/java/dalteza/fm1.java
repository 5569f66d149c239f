package dalteza;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back a {@link CaptureStats} from the field ids 2 to 6 that its writeToParcel writes.
 */
public final class fm1 implements Parcelable.Creator<CaptureStats> {
    @Override
    public final CaptureStats createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        CaptureStats stats = new CaptureStats();
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    stats.maxLimit = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    stats.successCount = SafeParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    stats.failureCount = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    stats.durationMillis = SafeParcelReader.readLong(parcel, header);
                    break;
                case 6:
                    stats.errorCount = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return stats;
    }

    @Override
    public final CaptureStats[] newArray(int size) {
        return new CaptureStats[size];
    }
}
