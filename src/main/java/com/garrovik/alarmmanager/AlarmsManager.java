/*
 * Schedules and cancels a one-shot broadcast with action Setalarmfornotification that carries a
 * message and a notification id. The customer id is the request code, so each customer has at most
 * one pending alarm of this kind.
 */
package com.garrovik.alarmmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmsManager {

	public void setalarm(Context context,String message, int customerId, Calendar calenderInstance){
		Intent intent = new Intent("Setalarmfornotification");
		intent.putExtra("message" , message );
		intent.putExtra("notificationId" , customerId );
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, customerId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    AlarmManager am =(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    am.set(AlarmManager.RTC_WAKEUP, calenderInstance.getTimeInMillis(), pendingIntent);
	}
	
	public void cancelAlarm(Context context,int customerId) {
	    Intent intent = new Intent("Setalarmfornotification");
	    // PendingIntent matching ignores extras, so this bare intent with the same request code
	    // finds the alarm that setalarm made for that customer.
	    PendingIntent sender = PendingIntent.getBroadcast(context, customerId, intent, 0);
	    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    alarmManager.cancel(sender);
	}
}
