/*
 * Carries five numeric fields across a Parcel, filled either through the constructor or from a
 * vision Frame's metadata. writeToParcel writes them with SafeParcelWriter, and CREATOR supplies
 * the reading side.
 */
package dalteza;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.vision.Frame;

public final class CaptureStats extends AbstractSafeParcelable {
    public CaptureStats(int maxLimit, int successCount, int failureCount, long durationMillis, int errorCount) {
        this.maxLimit = maxLimit;
        this.successCount = successCount;
        this.failureCount = failureCount;
        this.durationMillis = durationMillis;
        this.errorCount = errorCount;
    }

    /**
     * Leaves every field at zero for later assignment.
     */
    public CaptureStats() {
    }

    /**
     * Copies five counters from frame.getMetadata(), calling getMetadata() once for each field read.
     */
    public static CaptureStats fromSnapshot(Frame frame) {
        CaptureStats stats = new CaptureStats();
        // Metadata maps by position, not by name: width to maxLimit, height to successCount,
        // rotation to errorCount, id to failureCount, timestamp to durationMillis.
        stats.maxLimit = frame.getMetadata().getWidth();
        stats.successCount = frame.getMetadata().getHeight();
        stats.errorCount = frame.getMetadata().getRotation();
        stats.failureCount = frame.getMetadata().getId();
        stats.durationMillis = frame.getMetadata().getTimestampMillis();
        return stats;
    }

    public int maxLimit;    public int successCount;    public int failureCount;    public long durationMillis;    public int errorCount;
    public static final Parcelable.Creator<CaptureStats> CREATOR = new fm1();

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The position returned here must be passed to finishObjectHeader, which records the
        // object's length. Field ids 2 to 6, each with its int or long type, make up the parcel
        // format, so changing an id or a type changes what readers see.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, this.maxLimit);
        SafeParcelWriter.writeInt(parcel, 3, this.successCount);
        SafeParcelWriter.writeInt(parcel, 4, this.failureCount);
        SafeParcelWriter.writeLong(parcel, 5, this.durationMillis);
        SafeParcelWriter.writeInt(parcel, 6, this.errorCount);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
