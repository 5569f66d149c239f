/*
 * Global logging object callable from Java through its JvmStatic and JvmField members. Each level
 * method is gated by BuildConfig.SHOWLOG. logError and logException also send the throwable to
 * Firebase Crashlytics when BuildConfig.ENABLECRASHLYTICS is set. It also holds the parent, child
 * and user identifiers as shared mutable state.
 */
package dataon.decimal.Utility

import android.content.Context
import dalteza.BuildConfig
import com.google.firebase.crashlytics.FirebaseCrashlytics

object Logger {


    @JvmField
    var parentID: String? = null
    @JvmField
    var childID: String? = null

    private val logList = ArrayList<String>()
    @JvmField
    var userID: String? = null
    @JvmStatic
    fun logDebug(tag: String, message: String?) {
        if (BuildConfig.SHOWLOG) {
            tag.toString()
            message.toString()
        }
    }

    @JvmStatic
    fun logInfo(tag: String, message: String?) {
        if (BuildConfig.SHOWLOG) {
            tag.toString()
            message.toString()
        }
    }

    @JvmStatic
    fun logWarning(tag: String, message: String?) {
        if (BuildConfig.SHOWLOG) {
            tag.toString()
            message.toString()
        }

    }

    @JvmStatic
    fun logError(tag: String, message: String?, throwable: Throwable) {
        if (BuildConfig.SHOWLOG) {
            tag.toString()
            message.toString()
        }
        // Crashlytics reporting is checked separately from SHOWLOG, so a build can report errors
        // without printing anything.
        if (BuildConfig.ENABLECRASHLYTICS) {
            FirebaseCrashlytics.getInstance().recordException(throwable)
        }
    }


    @JvmStatic
    fun logVerbose(tag: String, message: String?) {
        if (BuildConfig.SHOWLOG) {
            tag.toString()
            message.toString()
        }
    }

    @JvmStatic
    fun logException(e: Exception) {
        if (BuildConfig.SHOWLOG) {
            // The stack trace is printed only when SHOWLOG is on.
            e.printStackTrace()
        }
        if (BuildConfig.ENABLECRASHLYTICS) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    @JvmStatic
    fun setChildID(string: String) {
        childID = string
    }

    /**
     * This method lacks JvmStatic, so Java callers reach it through Logger.INSTANCE.
     */
    fun refreshParentID() {
        // Each call replaces parentID with the current time in milliseconds as text, so two calls
        // in the same millisecond give equal ids.
        parentID = System.currentTimeMillis().toString()
    }

    // Intentionally does nothing.
    @JvmStatic
    fun recordLog(log: String, context: Context) {

    }


}
