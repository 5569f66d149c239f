package dalteza;

import android.os.Parcel;
import android.os.Parcelable;

public final class ResultCreator implements Parcelable.Creator<DetailModels.DetailResponse> {
    @Override
    public final DetailModels.DetailResponse createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        String str = null;
        String str2 = null;
        String str3 = null;
        String str4 = null;
        String str5 = null;
        DetailModels.DetailItem detailItem = null;
        DetailModels.DetailItem detailItem2 = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 2:
                    str = ParcelReader.readString(parcel, header);
                    break;
                case 3:
                    str2 = ParcelReader.readString(parcel, header);
                    break;
                case 4:
                    str3 = ParcelReader.readString(parcel, header);
                    break;
                case 5:
                    str4 = ParcelReader.readString(parcel, header);
                    break;
                case 6:
                    str5 = ParcelReader.readString(parcel, header);
                    break;
                case 7:
                    detailItem = ParcelReader.readParcelable(parcel, header, DetailModels.DetailItem.CREATOR);
                    break;
                case 8:
                    detailItem2 = ParcelReader.readParcelable(parcel, header, DetailModels.DetailItem.CREATOR);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new DetailModels.DetailResponse(str, str2, str3, str4, str5, detailItem, detailItem2);
    }

    @Override
    public final DetailModels.DetailResponse[] newArray(int i) {
        return new DetailModels.DetailResponse[i];
    }
}
