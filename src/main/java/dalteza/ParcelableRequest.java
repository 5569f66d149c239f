/*
 * Immutable parcelable value written in SafeParcel format: each field goes into the parcel under
 * its own numbered id inside an object header. Values are supplied once through the constructor
 * and written by writeToParcel, and CREATOR supplies the reading side through ParcelableCreator.
 */
package dalteza;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.vision.zzag;
import com.google.android.gms.internal.vision.zzw;

/**
 * Parcelable data with items, start and end values, a name, a weight, a label and an enabled flag.
 */

public final class ParcelableRequest extends AbstractSafeParcelable {

    public static final Parcelable.Creator<ParcelableRequest> CREATOR = new ParcelableCreator();

    public final boolean enabled;
    public final float weight;
    public final String name;
    public final String label;
    public final zzag[] items;
    public final zzw startPoint;
    public final zzw endPoint;

    public ParcelableRequest(zzag[] items,
                             zzw startPoint,
                             zzw endPoint,
                             String name,
                             float weight,
                             String lable,
                             boolean state) {
        this.items = items;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.name = name;
        this.weight = weight;
        // Parameter lable is stored in label, and state is stored in enabled.
        this.label = lable;
        this.enabled = state;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The header position is kept so that finishObjectHeader can record the total length once
        // all fields are written.
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        // Ids 2 through 8 identify each value in the parcel, and renumbering them changes the
        // format that readers expect. The final false argument means a null value is left out
        // instead of being written.
        SafeParcelWriter.writeTypedArray(parcel, 2, this.items, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 3, this.startPoint, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 4, this.endPoint, flags, false);
        SafeParcelWriter.writeString(parcel, 5, this.name, false);
        SafeParcelWriter.writeFloat(parcel, 6, this.weight);
        SafeParcelWriter.writeString(parcel, 7, this.label, false);
        SafeParcelWriter.writeBoolean(parcel, 8, this.enabled);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
