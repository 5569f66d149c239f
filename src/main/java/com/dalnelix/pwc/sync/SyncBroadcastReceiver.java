/*
 * Starts a sync of one group when broadcast, reading it as a serialized SyncGroupBO from the
 * "SyncGroupBO" intent extra and passing it to SyncRunner.syncGroupByType.
 */
package com.dalnelix.pwc.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalnelix.pwc.model.SyncGroupBO;

import dalteza.Logger2;
import dalteza.SyncRunner;

public class SyncBroadcastReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        Logger2.log(SyncBroadcastReceiver.class.getSimpleName(), "onReceive()");
        new SyncRunner(context).syncGroupByType((SyncGroupBO) intent.getSerializableExtra("SyncGroupBO"));
    }
}
