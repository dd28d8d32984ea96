package com.garrovik.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrovik.vasooliManager.NotificationReader;

/*

Reloads the stored notifications from the database and sets their alarms again.

*/

public class BootReceiver extends BroadcastReceiver {

    /**
     * Alarms do not survive a device reboot, so they are rebuilt here from the stored
     * notifications.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // set alarms here
        NotificationReader notificationReader = new NotificationReader();
        notificationReader.loadNotificationFromDBAndSetAlarm(context);
    }
}
