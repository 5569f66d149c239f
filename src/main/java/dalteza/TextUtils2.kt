/*
 * Gathers stateless helpers for an Android app: formatting and comparing timestamps, random
 * numbers, finding the launcher activity, checking foreground and top-screen state, and a prompt
 * about unsynced records. That prompt totals unsynced rows in outbound sync tables shown on the UI
 * off the main thread. It then switches to the main thread to show a dialog that can start syncing
 * the affected processes. Most other helpers catch their own exceptions and fall back to null,
 * zero, false or an empty string.
 */
package dalteza

import android.app.AlertDialog
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.dalnelix.R
import com.dalnelix.pwc.model.SyncGroupBO
import com.dalnelix.pwc.model.SyncTableBO
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Random
import com.dalnelix.pwc.activity.DialogActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object TextUtils2 {

        const val TAG = "Utility"

        /**
         * Uses a new SimpleDateFormat in the default locale and time zone; getTimestamp relies on
         * the default pattern.
         */
        fun currentDate(dateFormat: String = "dd-MM-yyyy HH:mm:ss"): String {
            val c = Date(System.currentTimeMillis())
            val df = SimpleDateFormat(dateFormat)
            return df.format(c)
        }

        fun getTimeDifference(
            currentTimestamp: String,
            previousTimestamp: String?
        ): Double {
            // Both inputs must match yyyy-MM-dd HH:mm:ss, and if either fails to parse the error
            // is printed and 0.0 is returned. Minutes are truncated: stamps 5 min 30 s apart give
            // 330000 ms, then 330 s, then 5.0. An earlier current timestamp gives a negative
            // value.
            val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

            var diffMinute: Long = 0

            try {
                val dateStart: Date = dateFormat.parse(previousTimestamp)
                val dateStop: Date = dateFormat.parse(currentTimestamp)

                //milliseconds
                val diff = dateStop.time - dateStart.time

                diffMinute = diff / 1000 / 60

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return diffMinute.toDouble()
        }

        fun randomInRange(min: Int, max: Int): Int {
            val random: Random = Random()
            // Both ends are inclusive: min 3 and max 5 give nextInt(3), which is 0 to 2, plus 3,
            // so 3 to 5. If max is below min the bound is zero or less and Random.nextInt throws
            // IllegalArgumentException.
            return random.nextInt((max - min) + 1) + min
        }

        /**
         * Returns an explicit Intent naming the first MAIN/LAUNCHER activity whose package matches
         * this app's package, compared ignoring case. Only the component is set, with no action or
         * flags. Null means no match or a failed lookup.
         */
        fun getLaunchIntent(context: Context): Intent? {
            val pm = context.packageManager
            try {

                //Look up the launcher activity that belongs to this package
                val intent = Intent(Intent.ACTION_MAIN, null)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.putExtra("packageName", context.packageName)

                val pkgAppsList: List<ResolveInfo> = pm.queryIntentActivities(intent, 0)

                for (info in pkgAppsList) {
                    if (context.packageName.equals(info.activityInfo.packageName, ignoreCase = true)) {
                        val packageName = info.activityInfo.packageName
                        val className = info.activityInfo.name
                        val component = ComponentName(packageName, className)
                        val launchIntent = Intent()
                        launchIntent.component = component
                        return launchIntent
                    }
                }
                return null
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        fun isNotToday(lastSync: Long): Boolean {
            // Zero is read as never synced, so it counts as not today.
            if (lastSync == 0L) {
                return true
            }
            try {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = lastSync
                val dayOfYearLastSync =
                    calendar[Calendar.DAY_OF_YEAR]
                val today = Calendar.getInstance()
                if (dayOfYearLastSync != today[Calendar.DAY_OF_YEAR]) {
                    //not sync today
                    return true
                }
                // Day of year repeats every year, so a timestamp from the same day a year earlier
                // passes the first check and is caught only here.
                val lastSyncYear = calendar[Calendar.YEAR]
                val yearLastSync = today[Calendar.YEAR]
                if (lastSyncYear != yearLastSync) {
//not sync this year
                    return true
                }
            } catch (e: Exception) {
                // After an error the method falls through to false, so the timestamp is treated as
                // today.
                Logger2.logError(
                    TAG,
                    e.message.toString(), e
                )
            }
            return false
        }

        fun getTimeString(lastSync: Long): String {
            var converted = ""
            // Zero gives an empty string; a timestamp from another day shows day and month above
            // the time, and one from today shows only hours and minutes.
            if (lastSync == 0L) {
                return converted
            }
            try {
                val formatter: SimpleDateFormat
                if (isNotToday(lastSync)) {

                    formatter = SimpleDateFormat("dd MMM\nHH:mm")
                    converted = formatter.format(Date(lastSync))
                } else {
                    formatter = SimpleDateFormat("HH:mm")
                    converted = formatter.format(Date(lastSync))
                }
            } catch (e: Exception) {
                Logger2.logError(TAG, e.message, e)
            }
            return converted
        }


        fun isAppInForeground(context: Context): Boolean {
            // Starts true and turns false only when this app's package appears in the package list
            // of a process with foreground importance. A null process list or an exception leaves
            // it true, so true here means not found in the foreground.
            var isInBackground = true
            try {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val runningProcesses: List<RunningAppProcessInfo>? = am.runningAppProcesses
                // Every foreground process is scanned with no early exit, and a null list skips
                // the scan.
                runningProcesses?.filter {
                    it.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                }?.forEach { processInfo ->
                        processInfo.pkgList.forEach { activeProcess ->
                            if (activeProcess == context.packageName) { //If your app is the process in foreground, then it's not in running in background
                                isInBackground = false
                            }
                        }
                    }
            } catch (e: Exception) {
                Logger2.logError(TAG, e.message)
            }
            return isInBackground
        }

        /**
         * Same result as isNullOrEmpty below, but accepts any CharSequence.
         */
        fun isEmpty(str: CharSequence?): Boolean = str.isNullOrEmpty()

        fun getTimestamp(): String = currentDate()

        /**
         * True while the session dialog (DialogActivity) is the top screen of this app's task.
         */
        fun isSessionDialogShowing(context: Context): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Only the first of this app's tasks is checked, and a missing task, task info or top
            // activity makes the result false.
            val top = manager.appTasks.firstOrNull()?.taskInfo?.topActivity
            return top?.className == DialogActivity::class.java.name
        }

        fun isNullOrEmpty(str: String?): Boolean {
            return str == null || str.length == 0
        }

        fun parseTime(timeStr: String?): Date? {
            // Only hours and minutes are read, so the day in the returned Date is the format's
            // default, not today; any failure, a null input included, ends in null.
            val format = SimpleDateFormat("HH:mm")
            try {
                return format.parse(timeStr)
            } catch (e: ParseException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }


        @JvmStatic
        fun showDialogforSyncingUnsyncedRecords (mContext: Context) {
            // Returns at once; the work runs in GlobalScope, tied to no lifecycle, and mContext
            // stays captured by both coroutines and the click listeners.
            GlobalScope.launch {
                var process: SyncRunner = SyncRunner(mContext)
                var helper: AppContainer = AppContainer.getInstance(mContext)
                // These two are filled by this background coroutine and read by the main-thread
                // coroutine, which is launched only after collection ends.
                var filteredIdsList: MutableList<String?> = mutableListOf<String?>()
                var unsyncedCount: Int = 0
                try
                {
                    //fetch sync groups
                    var syncGroups: List<SyncGroupBO>? = helper.syncGroups
                    //get sync table that has Is_Available_OnUI = true
                    var availableSyncTables: List<List<SyncTableBO>?>? =
                        syncGroups?.filter{
                            // Only groups whose syncType is outbound, ignoring case, and that are
                            // flagged available on the UI contribute their table lists.
                            it.syncType.equals("outbound",true) && it.isAvailableOnUi
                        }?.map {
                              it.tables
                        }
                    if(availableSyncTables!=null) {
                        var db: SyncDatabase? = helper.getDatabase()
                        for (table in availableSyncTables) {
                            // Each table's Int from deleteWhere with its sync flag clause is added
                            // to unsyncedCount. The table is kept only when that value is positive
                            // and it has a process name. A null database counts as 0 for every
                            // table. A process name found in several tables is added once per
                            // table, and a null table list hits continue and is skipped.
                            filteredIdsList.addAll(table?.filter {
                                //run query to check for unsynced data in local database against where clause
                                //it returns the number of unsynced data in a table against given sync flag where clause
                                val tableCount: Int =
                                    db?.deleteWhere(it.tablename, it.syncFlagWhereClause)
                                        ?: 0
                                unsyncedCount += tableCount
                                tableCount > 0 && it.processName != null
                            }?.map {
                                //if unsynced data exist, add process to the list
                                //this list will be the available process in available processes tab for sync
                                it.processName!!
                            } ?: continue)
                        }
                    }
                }
                catch (err:Exception)
                {
                    // A failure midway is logged, and the dialog decision still uses whatever was
                    // collected before it.
                    Logger2.logError(TAG,err.message,err)
                }
                // Views and dialogs must be built on the main thread, so a second coroutine runs
                // on Dispatchers.Main.
                GlobalScope.launch(Dispatchers.Main) {
                    try {
                        // Nothing is shown unless at least one process name was collected and the
                        // total is positive.
                        if (filteredIdsList.isNotEmpty() && unsyncedCount > 0) {

                            val builder: AlertDialog.Builder = AlertDialog.Builder(mContext)
                            val view: View = LayoutInflater.from(mContext).inflate(
                               R.Layout2.dialog_view,
                                null
                            )
                            builder.setView(view)
                            var title: TextView = view.findViewById(R.Id.title)
                            title.text =
                                "You have " + unsyncedCount + " unsynced records. " + "Do you want to sync now?"
                            var btnNegative: Button = view.findViewById(R.Id.btn_left)
                            // The labels set the roles: btn_left, held in btnNegative, is Sync
                            // now, and btn_right, held in btnPositive, is Ignore.
                            btnNegative.setText("Sync now");
                            var btnPositive: Button = view.findViewById(R.Id.btn_right)
                            btnPositive.setText("Ignore");
                            // Not cancelable, so back or an outside tap does not close it; one of
                            // the two buttons must be pressed.
                            builder.setCancelable(false)
                            val dialog: AlertDialog = builder.create()
                            // A transparent window background leaves only the inflated layout's
                            // own background visible.
                            if (dialog.window != null) {
                                //Making dialog window transparent
                                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
                            }
                            // Passes the collected names to process.syncProcesses with nulls
                            // removed and duplicates kept, then shows a long toast and closes the
                            // dialog.
                            btnNegative?.setOnClickListener(View.OnClickListener {
                                //Get list and trigger sync process for the list
                                process.syncProcesses(filteredIdsList.filterNotNull())
                                Toast.makeText(
                                    mContext,
                                    "Syncing your data in background",
                                    Toast.LENGTH_LONG
                                ).show()

                                dialog.dismiss()
                            })
                            // Ignore only closes the dialog; the counts are not kept, so a later
                            // call collects them again.
                            btnPositive?.setOnClickListener(View.OnClickListener {
                                dialog.dismiss()
                            })
                            dialog.show()
                        }
                    } catch (err: Exception) {
                        // Failures while inflating or showing the dialog are logged and not
                        // rethrown.
                        Logger2.logError(TAG, err?.message, err)

                    }
                }
            }
        }
}
