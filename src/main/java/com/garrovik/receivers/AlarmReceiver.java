/*
 * Turns an alarm broadcast into a posted notification, reading the message and id from the
 * intent's extras.
 */
package com.garrovik.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrovik.Notifications.NotificationSManager;

/**
 * Receives AlarmsManager's "Setalarmfornotification" broadcast and posts its reminder.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id falls back to 0, and a missing message reaches createNotification as null.
        new NotificationSManager(context).createNotification(intent.getStringExtra("message"),
                intent.getIntExtra("notificationId", 0));
    }
}
