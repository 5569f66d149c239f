/*
 * Schedules a periodic image sync job that needs a network and is kept across reboots, at most
 * once per day. The time of each successful schedule is saved in SessionPrefs, so later calls on
 * the same day return early.
 */
package dalteza

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import dataon.decimal.Utility.Logger
import dataon.decimal.syncImage.SyncJobImage

object SchedulerUtil {

    var JOB_ID = 12321
    var TAG = "SchedulerUtil"
    val TIME_MILLIS: Long = 10000

    fun  scheduleImageSync(context: Context,imageSyncIntervalInMinute:Long) {
        try{
            val mSharedPreference = SessionPrefs.instance
            val lastSchedule= mSharedPreference.getLong2(context,"last_shceduled_image_sync_time",0)
            // Nothing is scheduled when the stored time is of today; 0 means never
            // scheduled.
            if(!StringUtil.isTimeStale(lastSchedule)) {
                return
            }

            val componentName = ComponentName(
                context,
                SyncJobImage::class.java
            ) // accepts component name and service clas

            val builder: JobInfo.Builder = JobInfo.Builder(JOB_ID, componentName)
            // Converts minutes to milliseconds: 15 gives 900000.
            builder.setPeriodic(imageSyncIntervalInMinute*60000)
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            builder.setPersisted(true) // this will allow for execution even after reboot

            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // Cancelling first replaces any earlier job with this id, so the new interval takes
            // effect.
            jobScheduler.cancel(JOB_ID)

            jobScheduler.schedule(builder.build())
            // The time is saved only when the job shows up among the pending jobs, so a failed
            // schedule is tried again on the next call.
            val isScheduled=isJobScheduled(context,JOB_ID)
            if(isScheduled){
                mSharedPreference.saveLong(context,"last_shceduled_image_sync_time", System.currentTimeMillis())
            }
            Logger.logInfo(TAG, " image sync is scheduled : $isScheduled")
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun isJobScheduled(context: Context, jobId: Int): Boolean {
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        var hasBeenScheduled = false
        // A linear scan that returns true on the first pending job with a matching id.
        for (jobInfo in jobScheduler.allPendingJobs) {
            if (jobInfo.id == jobId) {
                hasBeenScheduled = true
                break
            }
        }
        return hasBeenScheduled
    }
}
