package com.dalnelix.pwc.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalnelix.pwc.model.SyncGroupBO;

import java.util.ArrayList;
import java.util.Date;

import dalteza.CollectionsKt;
import dalteza.Intrinsics;
import dalteza.Logger2;
import dalteza.PwcUtils;
import dalteza.SchedulerType;
import dalteza.SyncApi;

import org.jetbrains.annotations.NotNull;

/**
 * Syncs every stored sync group, then re-arms alarm-based auto sync on API 23 and above.
 */
public final class AutoSyncBroadcastReceiver extends BroadcastReceiver {

    public void onReceive(@NotNull Context context, @NotNull Intent intent) {
        Intrinsics.b(context, "context");
        Intrinsics.b(intent, "intent");
        Logger2.log("AutoSyncBroadcast", "onReceive()");
        try {
            SyncApi syncApi = new SyncApi(context, null, null, 6, null);
            Iterable syncGroups = PwcUtils.Companion.getInstance(context).getSyncGroups();
            ArrayList arrayList;
            // A null group list still gives an empty id list, so syncGroups is always called.
            if (syncGroups != null) {
                arrayList = new ArrayList(CollectionsKt.a(syncGroups, 10));
                for (Object next : syncGroups) {
                    arrayList.add(((SyncGroupBO) next).getGroupId());
                }
            } else {
                arrayList = new ArrayList();
            }
            // Callback argument left to its default value
            SyncApi.syncGroups$default(syncApi, arrayList, false, null, 4, null);
            // Below API 23 the alarm is not re-armed here.
            if (Build.VERSION.SDK_INT >= 23) {
                syncApi.startAutoSync(SchedulerType.ALARMMANAGER);
            }
            Logger2.log("sync", new Date().toString() + " is on time");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
