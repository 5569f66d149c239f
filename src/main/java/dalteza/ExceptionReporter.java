/*
 * Initialises ErrorLogger with the context and logs the throwable, ignoring any Exception either
 * step throws; every normal return gives false.
 */
package dalteza;

import android.content.Context;

/**
 * Utility class for passing exceptions to the error logger.
 */
public final class ExceptionReporter {

    public static boolean report(Context context, Throwable throwable) {
        return report(context, throwable, 536870912);
    }

    public static boolean report(Context context, Throwable throwable, int flag) {
        try {
            ErrorLogger.init(context);
            ErrorLogger.log(throwable);
        } catch (Exception ex) {

        }
        return false;
    }
}
