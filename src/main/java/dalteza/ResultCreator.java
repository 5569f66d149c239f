/*
 * Rebuilds a Barcode.CalendarEvent from a Parcel written in the SafeParcel layout. It reads the
 * object header to learn where this object's data ends, then loops over field headers and
 * dispatches on each field id: ids 2 to 6 are strings, 7 and 8 are nested date-time parcelables,
 * and other ids are skipped. Fields missing from the parcel stay null, and the seven values reach
 * the constructor in id order.
 */
package dalteza;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.vision.barcode.Barcode;

public final class ResultCreator implements Parcelable.Creator<Barcode.CalendarEvent> {
    @Override
    public final Barcode.CalendarEvent createFromParcel(Parcel parcel) {
        // end is the absolute parcel position where this object's data stops, which bounds the
        // field loop.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        String str2 = null;
        String str3 = null;
        String str4 = null;
        String str5 = null;
        Barcode.CalendarDateTime detailItem = null;
        Barcode.CalendarDateTime detailItem2 = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    str2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    str3 = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    str4 = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    str5 = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    detailItem = SafeParcelReader.createParcelable(parcel, header, Barcode.CalendarDateTime.CREATOR);
                    break;
                case 8:
                    detailItem2 = SafeParcelReader.createParcelable(parcel, header, Barcode.CalendarDateTime.CREATOR);
                    break;
                // Skipping unknown ids lets parcels that carry extra fields still be read.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails if the loop did not finish exactly at the declared end, which marks a malformed
        // parcel.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new Barcode.CalendarEvent(str, str2, str3, str4, str5, detailItem, detailItem2);
    }

    @Override
    public final Barcode.CalendarEvent[] newArray(int i) {
        return new Barcode.CalendarEvent[i];
    }
}
