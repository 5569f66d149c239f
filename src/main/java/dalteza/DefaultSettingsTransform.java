package dalteza;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of any version but 3: the values as they are, valid for "cache_duration" seconds
 * (an hour when absent) from now.
 */
public class DefaultSettingsTransform implements SettingsTransform {
    @Override
    public ParsedSettings parse(SettingsSource source, JSONObject json) throws JSONException {
        long cacheSeconds = json.optLong("cache_duration", 3600);
        return new ParsedSettings(json.optInt("settings_version", 0), json,
                source.getCurrentTimeMillis() + cacheSeconds * 1000L);
    }
}
