/*
 * Job-scheduler entry point for automatic sync, which only does work while the app is in the
 * background. onStartJob collects the group IDs of the app container's sync groups and starts
 * SyncRunner.syncGroups with a callback. It then returns true, so the job stays open until that
 * callback calls jobFinished. In the foreground it logs and returns false, ending the job at once
 * with nothing done.
 */
package com.dalnelix.pwc.sync;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.dalnelix.pwc.model.SyncGroupBO;

import java.util.ArrayList;

import dalteza.Logger2;
import dalteza.AppContainer;
import dalteza.StringUtil;
import dalteza.SyncRunner;
import dalteza.SyncCallback;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.Nullable;

public final class SyncJobService extends JobService {

    public boolean onStartJob(@NotNull final JobParameters params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        // This background check gates all work. Returning false below tells the scheduler that
        // nothing is still pending.
        if (StringUtil.appState.isAppInBackground(this)) {
            SyncRunner syncApi = new SyncRunner(this);
            Iterable syncGroups = AppContainer.Companion.getInstance(this).getSyncGroups();
            ArrayList arrayList;
            if (syncGroups != null) {
                arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(syncGroups, 10));
                for (Object next : syncGroups) {
                    arrayList.add(((SyncGroupBO) next).getGroupId());
                }
            } else {
                arrayList = new ArrayList();
            }
            // Completion and error both end the job with reschedule set to false, so a failed run
            // is not retried and waits for the next scheduled job. Progress messages are ignored.
            syncApi.syncGroups(arrayList, false, new SyncCallback() {

                @Override
                public void onComplete() {
                    SyncJobService.this.jobFinished(params, false);
                }

                @Override
                public void onError(@NotNull String error) {
                    Intrinsics.checkParameterIsNotNull(error, "error");
                    SyncJobService.this.jobFinished(params, false);
                }

                @Override
                public void onMessage(@Nullable String uiMessage) {
                }
            });
            String simpleName = SyncJobService.class.getSimpleName();
            Intrinsics.checkExpressionValueIsNotNull((Object) simpleName, "SyncJobService::class.java.simpleName");
            Logger2.log(simpleName, "Auto sync is running " + arrayList.size());
            // True keeps the job alive until jobFinished is called from the callback above.
            return true;
        }
        String simpleName2 = SyncJobService.class.getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull((Object) simpleName2, "SyncJobService::class.java.simpleName");
        Logger2.log(simpleName2, "Sync will not execute, because app is in forground");
        return false;
    }

    public boolean onStopJob(@NotNull JobParameters params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        // Returning false means a job stopped by the system is not rescheduled.
        return false;
    }
}
