package dalteza;

import org.json.JSONObject;

/** Parsed settings: the settings version, the values, and when they expire. */
public class ParsedSettings {
    public final int settingsVersion;
    public final JSONObject values;
    public final long expiresAtMillis;

    public ParsedSettings(int settingsVersion, JSONObject values, long expiresAtMillis) {
        this.settingsVersion = settingsVersion;
        this.values = values;
        this.expiresAtMillis = expiresAtMillis;
    }
}
