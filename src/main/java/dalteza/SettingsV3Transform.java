package dalteza;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings version 3: the same cache duration, with the values under "features" (the whole JSON
 * when it has none).
 */
public class SettingsV3Transform implements SettingsTransform {
    @Override
    public ParsedSettings parse(SettingsSource source, JSONObject json) throws JSONException {
        long cacheSeconds = json.optLong("cache_duration", 3600);
        JSONObject features = json.optJSONObject("features");
        return new ParsedSettings(3, features != null ? features : json,
                source.getCurrentTimeMillis() + cacheSeconds * 1000L);
    }
}
