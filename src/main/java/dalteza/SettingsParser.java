/*
 * Reads settings_version from the JSON and passes the whole object, with the stored source, to a
 * transform chosen by that version. Version 3 gets SettingsV3Transform; every other value gets the
 * default transform.
 */
package dalteza;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsParser {
   public final SettingsSource source;

   public SettingsParser(SettingsSource source) {
      this.source = source;
   }

   public static SettingsTransform parserFor(int settingsVersion) {
      switch(settingsVersion) {
      case 3:
         return new SettingsV3Transform();
      default:
         return new DefaultSettingsTransform();
      }
   }

   public ParsedSettings parse(JSONObject settingsJson) throws JSONException {
      // getInt throws JSONException when the key is missing or not numeric, so an object without a
      // version fails rather than falling back to the default transform.
      int settingsVersion = settingsJson.getInt("settings_version");
      return parserFor(settingsVersion).parse(this.source, settingsJson);
   }
}
