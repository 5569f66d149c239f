package dalteza;

import android.os.Parcel;
import android.os.Parcelable;

public final class CaptureStats extends AbstractSafeParcelable {
    public CaptureStats(int maxLimit, int successCount, int failureCount, long durationMillis, int errorCount) {
        this.maxLimit = maxLimit;
        this.successCount = successCount;
        this.failureCount = failureCount;
        this.durationMillis = durationMillis;
        this.errorCount = errorCount;
    }

    public CaptureStats() {
    }

    /**
     * Copies five counters from frame.c(), calling c() once for each field read.
     */
    public static CaptureStats fromSnapshot(Frame frame) {
        CaptureStats stats = new CaptureStats();
        stats.maxLimit = frame.c().f();
        stats.successCount = frame.c().b();
        stats.errorCount = frame.c().d();
        stats.failureCount = frame.c().c();
        stats.durationMillis = frame.c().e();
        return stats;
    }

    public int maxLimit;    public int successCount;    public int failureCount;    public long durationMillis;    public int errorCount;
    public static final Parcelable.Creator<CaptureStats> CREATOR = new fm1();

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Fields are written under ids 2 to 6; these ids identify each value in the parcel, so
        // renumbering changes the parcel layout. The header from the first call is handed to the
        // last call, so every field write must stay between them.
        int header = SafeParcelWriter.a(parcel);
        SafeParcelWriter.a(parcel, 2, this.maxLimit);
        SafeParcelWriter.a(parcel, 3, this.successCount);
        SafeParcelWriter.a(parcel, 4, this.failureCount);
        SafeParcelWriter.a(parcel, 5, this.durationMillis);
        SafeParcelWriter.a(parcel, 6, this.errorCount);
        SafeParcelWriter.a(parcel, header);
    }
}
