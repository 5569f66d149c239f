package dalteza;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The analytics that AnalyticsWrapper hands on to, kept in this process (no measurement service
 * is reached here): user properties, events passed to the listeners while enabled, an instance
 * id, event ids, the user id and conditional property bundles (by their "name").
 */
public class AnalyticsCore implements AnalyticsInterface {
    public static final int MAX_PROPERTIES = 25;

    private final Map<String, Object> properties = new LinkedHashMap<>();
    private final List<AnalyticsListener> listeners = new ArrayList<>();
    private final List<Bundle> conditionals = new ArrayList<>();
    private final String appInstanceId = UUID.randomUUID().toString();
    private long nextId = 1;
    private boolean enabled = true;
    private String uid;

    @Override
    public synchronized void setProperty(String origin, String name, Object value) {
        if (value == null) {
            properties.remove(name);
        } else if (properties.containsKey(name) || properties.size() < MAX_PROPERTIES) {
            properties.put(name, value);
        }
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        List<AnalyticsListener> copy;
        synchronized (this) {
            if (!enabled) return;
            copy = new ArrayList<>(listeners);
        }
        for (AnalyticsListener listener : copy) {
            listener.onEvent(origin, name, params);
        }
    }

    @Override
    public String getAppInstanceId() {
        return appInstanceId;
    }

    /** The current screen's name: none is tracked here. */
    @Override
    public String getIdentifier() {
        return null;
    }

    @Override
    public synchronized long getNumericId() {
        return nextId++;
    }

    @Override
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public synchronized String getUserId() {
        return uid;
    }

    @Override
    public int getCount(String origin) {
        return MAX_PROPERTIES;
    }

    @Override
    public synchronized Map<String, Object> getProperties(String origin, String prefix, boolean includeInternal) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            String name = e.getKey();
            if ((prefix == null || name.startsWith(prefix)) && (includeInternal || !name.startsWith("_"))) {
                result.put(name, e.getValue());
            }
        }
        return result;
    }

    @Override
    public synchronized void clearValue(String name) {
        properties.remove(name);
    }

    @Override
    public synchronized void addListener(AnalyticsListener listener) {
        listeners.add(listener);
    }

    @Override
    public String getClientIdPrefix() {
        return "app";
    }

    @Override
    public synchronized void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public synchronized void setBundle(Bundle conditional) {
        storeBundle(conditional.getString("name"), null, null);
        conditionals.add(conditional);
    }

    /** Clears the conditional property of that name. */
    @Override
    public synchronized void storeBundle(String name, String origin, Bundle params) {
        for (int i = conditionals.size() - 1; i >= 0; i--) {
            if (String.valueOf(name).equals(conditionals.get(i).getString("name"))) {
                conditionals.remove(i);
            }
        }
    }

    @Override
    public synchronized List<Bundle> getBundles(String origin, String prefix) {
        List<Bundle> result = new ArrayList<>();
        for (Bundle b : conditionals) {
            String name = b.getString("name", "");
            if (prefix == null || name.startsWith(prefix)) {
                result.add(b);
            }
        }
        return result;
    }
}
