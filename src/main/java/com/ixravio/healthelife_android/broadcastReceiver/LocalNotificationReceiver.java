/*
 * Receives the alarm broadcast and posts the Notification carried as a parcelable extra, under the
 * id carried beside it. Both extras use HLConstants keys, so whatever schedules the alarm must put
 * them under those same names.
 */
package com.ixravio.healthelife_android.broadcastReceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixravio.healthelife_android.libraries.hlcommonslib.util.HLConstants;

/**
 * Posts the local notification that LocalNotificationUtil scheduled with AlarmManager.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(HLConstants.NOTIFICATION);
        // A missing id extra falls back to 0, and posting again with an id that is already shown
        // replaces that notification.
        notificationManager.notify(intent.getIntExtra(HLConstants.NOTIFICATION_ID, 0), notification);
    }
}
