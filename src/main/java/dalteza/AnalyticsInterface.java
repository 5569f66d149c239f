package dalteza;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/** The analytics calls that AnalyticsWrapper hands on to its AnalyticsCore. */
public interface AnalyticsInterface {
    void setProperty(String origin, String name, Object value);

    void logEvent(String origin, String name, Bundle params);

    String getAppInstanceId();

    String getIdentifier();

    long getNumericId();

    void setEnabled(boolean enabled);

    String getUserId();

    int getCount(String origin);

    Map<String, Object> getProperties(String origin, String prefix, boolean includeInternal);

    void clearValue(String name);

    void addListener(AnalyticsListener listener);

    String getClientIdPrefix();

    void setUid(String uid);

    void setBundle(Bundle conditional);

    void storeBundle(String name, String origin, Bundle params);

    List<Bundle> getBundles(String origin, String prefix);
}
