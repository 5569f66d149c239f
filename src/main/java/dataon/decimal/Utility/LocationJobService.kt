/*
 * Each time the job runs, it starts LocationService and asks the shared location helper to
 * schedule the next run, which chains the runs.
 */
package dataon.decimal.Utility

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import dataon.decimal.Model.Manager.CopManager

class LocationJobService : JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        val intent = Intent(applicationContext, LocationService::class.java)
        applicationContext.startService(intent)
        CopManager.mLocationUtil?.scheduleLocationJob(applicationContext)

        return false
    }

    override fun onStopJob(params: JobParameters): Boolean {
        // Returning true asks the scheduler to retry if the job is stopped early.
        return true
    }

    companion object
}
