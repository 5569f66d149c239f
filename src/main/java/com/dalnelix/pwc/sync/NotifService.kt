/*
 * Runs as a scheduled job that, on a worker thread, calls deleteWhere with each table's sync-flag
 * clause for every outbound sync group. It adds up the returned counts and records the process
 * names. If any count was positive and notifications are allowed, it posts notification 666 with
 * Sync and Remind actions. Both actions broadcast to NotifEventReciever, and the Sync intent
 * carries the process list under "pw_unsynced_process_key". jobFinished is called from the thread
 * because onStartJob returns before the work ends.
 */
package com.dalnelix.pwc.sync

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import com.dalnelix.R
import java.util.ArrayList
import dalteza.Logger2
import androidx.core.app.NotificationCompat as NotificationHelper
import dalteza.AppContainer
import dalteza.StringUtil

class NotifService : JobService() {
    /**
     * Returning true keeps the job alive until jobFinished runs on the thread.
     */
    override fun onStartJob(params: JobParameters): Boolean {
        // Counts the unsynced records of the outbound tables off the main thread
        Thread(Runnable {

            try {
                val pwcUtils = AppContainer.getInstance(this@NotifService)
                val pwDB = pwcUtils.getDatabase()
                // Without a database the job ends immediately and is not rescheduled.
                if (pwDB == null) {
                    jobFinished(params, false)
                    return@Runnable
                }

                val syncGroups = pwcUtils.syncGroups
                // The total across all tables is what the notification text reports.
                var TotalDeletedCount = 0
                val unsyncedProcessList = ArrayList<String>()
                if (syncGroups != null)
                    for (group in syncGroups) {

                        // Only outbound groups hold rows to send.
                        if (group.syncType.equals("outbound",true)) {
                            val tableArrayList = group.tables
                            if (tableArrayList != null) {

                                // A process name is added once per table with a positive count, so
                                // two such tables with the same name give that name twice.
                                for (tlbCount in tableArrayList) {
                                    val deletedCount = pwDB.deleteWhere(tlbCount.tablename, tlbCount.syncFlagWhereClause)
                                    if (deletedCount > 0) {
                                        unsyncedProcessList.add(tlbCount.processName !!)
                                        TotalDeletedCount += deletedCount
                                    }
                                }
                            }
                        }
                    }

                // Both conditions must hold, otherwise the job ends without any notification.
                if (unsyncedProcessList.size > 0&&StringUtil.activityIntentProvider.isNotificationAllowed(this@NotifService))
                    showUnsyncedNotification(unsyncedProcessList, TotalDeletedCount)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // This runs after success or a caught exception; the missing-database path already
            // returned.
            jobFinished(params, false)
        }).start()
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        Logger2.log("NotifJobService", "service is stoped")
        // Returning false asks the scheduler not to retry; the worker thread itself is not
        // stopped.
        return false
    }

    private fun showUnsyncedNotification(unsyncedProcessList: ArrayList<String>, count: Int) {
        try {
            var manager: NotificationManager

            val notifyBuilder = NotificationHelper.Builder(this)
            manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val appStartIntent = StringUtil.activityIntentProvider.getLaunchIntent(this)
            if (appStartIntent != null)
                notifyBuilder.setContentIntent(PendingIntent.getActivity(this, 0,
                        appStartIntent, PendingIntent.FLAG_UPDATE_CURRENT))
          
            val yesIntent = Intent(this, NotifEventReciever::class.java)
            yesIntent.action = NOTIF_ACTION_SYNC
            yesIntent.putExtra("pw_unsynced_process_key", unsyncedProcessList)

            val remindagainIntent = Intent(this, NotifEventReciever::class.java)
            remindagainIntent.action = NOTIF_ACTION_REMIND_ME_AGAIN


            // FLAG_UPDATE_CURRENT overwrites the extras of a matching pending intent, so the Sync
            // button always carries the latest process list.
            val pendingIntentYes = PendingIntent.getBroadcast(this, 0, yesIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            val pendingIntentRemindAgain = PendingIntent.getBroadcast(this, 1, remindagainIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            notifyBuilder.setPriority(Notification.PRIORITY_MAX)
            notifyBuilder.setWhen(0)
            notifyBuilder.setAutoCancel(true)
            notifyBuilder.setSmallIcon(android.R.drawable.sym_def_app_icon)
            // For example, a total of 7 reads "You have 7 unsynced records. Please sync".
            notifyBuilder.setContentText("You have $count unsynced records. Please sync")
            notifyBuilder.setContentTitle("Unsynced data")
            notifyBuilder.addAction(R.Drawable2.sync24, "Sync", pendingIntentYes)
            notifyBuilder.addAction(R.Drawable2.remind24, "Remind me Later", pendingIntentRemindAgain)
            // Id 666 is the same one NotifEventReciever updates and cancels.
            manager.notify(666, notifyBuilder.build())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        /**
         * The receiver matches these actions ignoring case.
         */
        const val NOTIF_ACTION_SYNC = "notif_sync"
        const val NOTIF_ACTION_REMIND_ME_AGAIN = "reminder"

    }

}
