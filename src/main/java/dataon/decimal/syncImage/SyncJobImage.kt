/*
 * Runs image sync as a scheduled job and keeps the job open until ImageSync's callback reports
 * that it is done.
 */
package dataon.decimal.syncImage

import android.app.job.JobParameters
import android.app.job.JobService
import dataon.decimal.Utility.Logger
import dalteza.ImageSync

class SyncJobImage: JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        Logger.logWarning(SyncJobImage::class.java.simpleName,"Sync job started")

        try {
            // The callback ends the job without rescheduling, whatever the success flag is.
            val imageSync = ImageSync(applicationContext) { _: Boolean, msg: String ->
                jobFinished(params,false)
                Logger.logDebug(SyncJobImage::class.java.simpleName,msg)
            }
            imageSync.syncImages()
        } catch (ex: Exception) {
            Logger.logDebug(SyncJobImage::class.java.simpleName,ex.message)
            // If setup or syncImages throws, returning false tells the system the work is already
            // over.
            return false
        }
        // Returning true means the work continues until jobFinished is called.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // A stopped job is not rescheduled.
        return false
    }

}
