package dalteza;

import android.content.Context;
import android.util.Log;

/**
 * The error logger that ExceptionReporter passes exceptions to: init keeps the application
 * context, log writes the exception to the log under the app's package name.
 */
public final class ErrorLogger {
    private static String tag = "ErrorLogger";

    public static void init(Context context) {
        tag = context.getApplicationContext().getPackageName();
    }

    public static void log(Throwable throwable) {
        Log.e(tag, "Reported exception", throwable);
    }
}
