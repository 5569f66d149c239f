package dalteza;

import android.content.Context;
import android.content.SharedPreferences;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps, in shared preferences, when each SDK and the app as a whole last reported; a check says
 * yes at most once a UTC day for each and records the time it said yes.
 */
public class ConsentStore {
    public static final String GLOBAL_KEY = "fire-global";
    public static ConsentStore instance;

    public final SharedPreferences preferences;

    public ConsentStore(Context context) {
        preferences = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
    }

    public static synchronized ConsentStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentStore(context);
        }
        return instance;
    }

    public static boolean isSameDateUtc(long first, long second) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(first)).equals(format.format(new Date(second)));
    }

    public synchronized boolean hasSdkConsent(String name, long millis) {
        return markIfNewDay(name, millis);
    }

    public synchronized boolean hasGlobalConsent(long millis) {
        return markIfNewDay(GLOBAL_KEY, millis);
    }

    public final boolean markIfNewDay(String key, long millis) {
        if (preferences.contains(key) && isSameDateUtc(preferences.getLong(key, -1), millis)) {
            return false;
        }
        preferences.edit().putLong(key, millis).apply();
        return true;
    }
}
