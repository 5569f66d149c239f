package dalteza;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The server client's own preferences: last_reg_app_version, last_property_sync_time,
 * last_data_sync_time, last_data_sync_count.
 */
public final class PreferenceStore {

    public static final String DEFAULT_NAME = "pwc_preferences";

    private final SharedPreferences preferences;

    public PreferenceStore(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public PreferenceStore(Context context) {
        this(context, DEFAULT_NAME);
    }

    // Kotlin's default-argument form of PreferenceStore(context, name = DEFAULT_NAME), as Java callers name it.
    public PreferenceStore(Context context, String name, int mask, Object marker) {
        this(context, (mask & 2) != 0 ? DEFAULT_NAME : name);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
