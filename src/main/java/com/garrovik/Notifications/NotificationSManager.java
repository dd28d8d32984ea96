/*
 * Posts a status-bar notification, titled with the app name, that opens NotificationActivity when
 * tapped. The constructor looks up the system notification service once and createNotification
 * reuses it. Every createNotification call therefore has to come before closeNotificationsManger,
 * which drops that reference.
 */
package com.garrovik.Notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.garrovik.vasooliManager.NotificationActivity;
import com.garrovik.vasooliManager.R;

public class NotificationSManager {

	private final Context mContext;
	private NotificationManager mNotificationManager;
	
	public  NotificationSManager(Context context){
		mContext =  context;
		mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public void closeNotificationsManger(){
		mNotificationManager = null;
	}
	
	public void createNotification(String mText ,int id){
		CharSequence text = mText;
	    CharSequence contentTitle = mContext.getString(R.string.App_Name);
	    int smallIcon = R.drawable.ic_launcher;
		 
		 
	    long when = System.currentTimeMillis();
	        
	    Intent markedNotificationsPage = new Intent(mContext, NotificationActivity.class);
	    // Request code 0 and no flags give each notification the same PendingIntent, so all of
	    // them open the activity the same way.
	    PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, markedNotificationsPage, 0);
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
	        
	    builder.setSmallIcon(smallIcon);
   	    builder.setWhen(when);
   	    builder.setContentText(text);
   	    builder.setContentTitle(contentTitle);
   	    builder.setContentIntent(contentIntent);
   	    builder.setAutoCancel(true);
	    // Posting with an id that is already shown replaces that notification instead of adding
	    // another.
	    mNotificationManager.notify(id, builder.getNotification());
	        
	}
}
