package dalteza;

import android.os.Bundle;

/** Told of each event that AnalyticsCore logs while enabled. */
public interface AnalyticsListener {
    void onEvent(String origin, String name, Bundle params);
}
