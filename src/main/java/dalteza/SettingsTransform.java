package dalteza;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns a settings JSON of one settings version into ParsedSettings. */
public interface SettingsTransform {
    ParsedSettings parse(SettingsSource source, JSONObject json) throws JSONException;
}
