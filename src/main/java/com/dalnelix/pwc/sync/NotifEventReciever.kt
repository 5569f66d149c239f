/*
 * Handles taps on the two actions of the unsynced-data notification. For the sync action it
 * replaces notification 666 with an indeterminate "Syncing" notification and passes the process
 * names from the intent extra to SyncRunner. The SyncRunner callbacks reuse the same builder to
 * repost 666 with an error or completion text. For the remind action it asks AppContainer to
 * schedule another notification with the value 15 and cancels 666. NotifService posts the original
 * notification under the same id.
 */
package com.dalnelix.pwc.sync

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.widget.Toast
import java.util.ArrayList
import dalteza.Logger2
import androidx.core.app.NotificationCompat as NotificationHelper
import dalteza.AppContainer
import dalteza.StringUtil
import dalteza.SyncCallback
import dalteza.SyncRunner

class NotifEventReciever : BroadcastReceiver() {
    /**
     * Handler() binds to the looper of the constructing thread; it only delays the final cancel.
     */
    val handler = Handler()
    override fun onReceive(context: Context, intent: Intent) {
        Logger2.log(TAG, "onReceive()")
        val action = intent.action!!
        try {

            // The comparison ignores case, so "NOTIF_SYNC" also matches.
            if (action.equals(NotifService.NOTIF_ACTION_SYNC,true)) {

                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The builder is kept in scope so every callback below edits and reposts this same
                // notification.
                val notifyBuilder = NotificationHelper.Builder(context)
                val appStartIntent = StringUtil.activityIntentProvider.getLaunchIntent(context)
                if (appStartIntent != null)
                    notifyBuilder.setContentIntent(PendingIntent.getActivity(context, 0,
                            appStartIntent, PendingIntent.FLAG_UPDATE_CURRENT))

                notifyBuilder.setPriority(Notification.PRIORITY_MAX)
                notifyBuilder.setWhen(0)
                notifyBuilder.setAutoCancel(true)
                notifyBuilder.setSmallIcon(android.R.drawable.sym_def_app_icon)
                notifyBuilder.setContentTitle("Syncing")
                // Zeros with indeterminate true show a spinning bar with no percentage.
                notifyBuilder.setProgress(0, 0, true)
                notificationManager.notify(666, notifyBuilder.build())

                val syncRunner = SyncRunner(context)
                // NotifService stores an ArrayList<String> under this key; the cast is unchecked.
                val processList = intent.getSerializableExtra("pw_unsynced_process_key") as ArrayList<String>
                // On an empty list no sync starts and the progress notification is removed at
                // once.
                if (processList.size > 0)
                    syncRunner.syncProcesses(processList, object : SyncCallback {

                        override fun onProcessSynced(processName: String?) {}

                        // Errors replace the text but leave the indeterminate bar running.
                        override fun onError(error: String) {
                            try {
                                notifyBuilder.setContentText(error)
                                notificationManager.notify(666, notifyBuilder.build())
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                        override fun onAllSynced() {
                            try {
                                notifyBuilder.setContentText("All groups are synced")
                                // Passing false with zero max removes the progress bar.
                                notifyBuilder.setProgress(0, 0, false)
                                notificationManager.notify(666, notifyBuilder.build())
                                // The completion message stays visible for 5000 ms before the
                                // notification is cancelled.
                                handler.postDelayed(object : Runnable {
                                    override fun run() {
                                        notificationManager.cancel(666)
                                    }
                                }, 5000)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    })
                else
                    notificationManager.cancel(666)

                // The toast appears even when the list was empty and nothing was synced.
                Toast.makeText(context.applicationContext, "Sync is started", Toast.LENGTH_LONG).show()
            } else if (intent.action?.equals(NotifService.NOTIF_ACTION_REMIND_ME_AGAIN,true)==true) {

                val notifSheduler = AppContainer.getInstance(context)
                notifSheduler.scheduleNotification(context, 15)
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(666)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        const val TAG = "NotifEventReciever"
    }
}
