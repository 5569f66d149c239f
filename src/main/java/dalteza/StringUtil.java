package dalteza;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import androidx.core.app.NotificationManagerCompat;

import com.dalnelix.pwc.model.PWCClient;


import org.jetbrains.annotations.Nullable;

/**
 * Text, time and device-state helpers of the server client. Reached statically or through the
 * shared instance (DEFAULT, INSTANCE, instance and Companion are the same object).
 */
public final class StringUtil {

    public static final String TIMESTAMP_FORMAT = "dd-MM-yyyy HH:mm:ss";

    public static final StringUtil DEFAULT = new StringUtil();
    public static final StringUtil INSTANCE = DEFAULT;
    public static final StringUtil instance = DEFAULT;
    public static final StringUtil Companion = DEFAULT;
    public static final StringUtil activityIntentProvider = DEFAULT;
    public static final StringUtil appState = DEFAULT;
    public static final StringUtil appStateChecker = DEFAULT;

    private StringUtil() {
    }

    public boolean isEmpty(@Nullable CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(@Nullable CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(@Nullable CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /** A time of day, "HH:mm", as a sync group's schedule window gives it; null when unreadable. */
    @Nullable
    public static Date parseDate(@Nullable String time) {
        return TextUtils2.INSTANCE.parseTime(time);
    }

    /** Seconds from one time of day ("HH:mm") to another; 0 when either is unreadable. */
    public static double getTimeDifference(@Nullable String start, @Nullable String stop) {
        Date from = parseDate(start);
        Date to = parseDate(stop);
        return from == null || to == null ? 0 : (to.getTime() - from.getTime()) / 1000.0;
    }

    /** A random value from min to max, both included. */
    public static int getRandomValue(int min, int max) {
        return TextUtils2.INSTANCE.randomInRange(min, max);
    }

    /** Minutes from the earlier timestamp (TIMESTAMP_FORMAT) to the current one; 0 when unreadable. */
    public static long compareTimestamps(String current, String earlier) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT);
            return (format.parse(current).getTime() - format.parse(earlier).getTime()) / 60000L;
        } catch (ParseException e) {
            return 0L;
        }
    }

    /** The intent that opens this app at its launcher screen. */
    @Nullable
    public Intent getLaunchIntent(Context context) {
        return TextUtils2.INSTANCE.getLaunchIntent(context);
    }

    public boolean isNotificationAllowed(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** True unless one of this app's processes runs in the foreground (TextUtils2's check). */
    /** A session is valid while the server client does not hold it expired. */
    public boolean isSessionValid(Context context) {
        return !PWCClient.getInstance(context).isSessionExpired();
    }

    public boolean isAppInBackground(Context context) {
        return TextUtils2.INSTANCE.isAppInForeground(context);
    }

    public static String currentTimestamp(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    public static String currentTimestamp() {
        return currentTimestamp(TIMESTAMP_FORMAT);
    }

    // Kotlin's default-argument forms of currentTimestamp(format = TIMESTAMP_FORMAT), as Java callers name them.
    public static String currentTimestamp$default(StringUtil self, String format, int mask, Object marker) {
        return currentTimestamp((mask & 1) != 0 ? TIMESTAMP_FORMAT : format);
    }

    public static String getCurrentTimeStamp$default(StringUtil self, String format, int mask, Object marker) {
        return currentTimestamp$default(self, format, mask, marker);
    }

    /** A time (ms) as TIMESTAMP_FORMAT text. */
    public static String formatTimestamp(long time) {
        return new SimpleDateFormat(TIMESTAMP_FORMAT).format(new Date(time));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * True when the time (ms) is not today, as for a property sync that is due again; 0 (never) is stale.
     */
    public static boolean isTimeStale(long time) {
        if (time == 0L) {
            return true;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) != now.get(Calendar.YEAR) || then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR);
    }
}
