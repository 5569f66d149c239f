/*
 * Runs a sync of each group the app container returns when this receiver fires, then, on API 23
 * and above, schedules the next automatic sync through the alarm-manager scheduler. Group IDs are
 * gathered from the SyncGroupBO list and handed to SyncRunner.syncGroups without a completion
 * callback. Any exception from the whole sequence is printed and swallowed, so a failed sync does
 * not crash the broadcast.
 */
package com.dalnelix.pwc.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalnelix.pwc.model.SyncGroupBO;

import java.util.ArrayList;
import java.util.Date;

import dalteza.Logger2;
import dalteza.AppContainer;
import dalteza.SchedulerType;
import dalteza.SyncRunner;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AutoSyncBroadcastReceiver extends BroadcastReceiver {

    public void onReceive(@NotNull Context context, @NotNull Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        Logger2.log("AutoSyncBroadcast", "onReceive()");
        try {
            SyncRunner syncApi = new SyncRunner(context);
            Iterable syncGroups = AppContainer.Companion.getInstance(context).getSyncGroups();
            ArrayList arrayList;
            if (syncGroups != null) {
                // Presizes the list to the source's size when it is a Collection, otherwise to 10.
                // A null group list yields an empty list, and syncGroups is still called with no
                // IDs.
                arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(syncGroups, 10));
                for (Object next : syncGroups) {
                    arrayList.add(((SyncGroupBO) next).getGroupId());
                }
            } else {
                arrayList = new ArrayList();
            }
            // Callback argument left to its default value
            syncApi.syncGroups(arrayList, false, null);
            // Only API 23+ reschedules here; on older devices this receiver does not queue the
            // next run itself.
            if (Build.VERSION.SDK_INT >= 23) {
                syncApi.startAutoSync(SchedulerType.ALARMMANAGER);
            }
            Logger2.log("sync", new Date().toString() + " is on time");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
