/*
 * Schedules one alarm through AlarmsManager for each transaction that
 * TransactionHelper.getAllTransactionsForNotifications returns. Each alarm is set for 8:00:00 on
 * the transaction's notification date, with a message built from the company name and the amount.
 * Nothing is scheduled when the helper returns null.
 */
package com.garrovik.vasooliManager;

import android.content.Context;

import com.garrovik.TO.CustomerAndTransactionTO;
import com.garrovik.alarmmanager.AlarmsManager;
import com.garrovik.db.TransactionHelper;
import com.garrovik.utility.Utility;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotificationReader {

    public void loadNotificationFromDBAndSetAlarm(Context context) {

        List<CustomerAndTransactionTO> customerAndTransactionTOsList = TransactionHelper
                .getAllTransactionsForNotifications();

        if (customerAndTransactionTOsList != null) {

            for (CustomerAndTransactionTO customerAndTransactionTO : customerAndTransactionTOsList) {
                // The stored date string is parsed by Utility.parseStringToDate. Only the day from
                // it is kept, because the time fields are overwritten just below.
                Date date = Utility.parseStringToDate(customerAndTransactionTO.getDateForNotification());
                Calendar cal = Calendar.getInstance(); // creates calendar
                cal.setTime(date);
                //Set time for notification-8 am / morning
                cal.set(Calendar.HOUR_OF_DAY, 8); // sets hour in 24hour format.
                cal.set(Calendar.MINUTE, 0); // sets minute in hour
                cal.set(Calendar.SECOND, 0); // sets second in minute

                String notificationMessage = "";

                // DbOrCr 1 means the company owes, e.g. "<company> is supposed to pay 200". Any
                // other value makes the owner the payer.
                if (customerAndTransactionTO.getDbOrCr() == 1) {

                    notificationMessage = customerAndTransactionTO.getCompanyName()
                            + " is supposed to pay "
                            + customerAndTransactionTO.getAmountInTransaction();

                } else {

                    notificationMessage = "You are supposed to pay "
                            + customerAndTransactionTO.getAmountInTransaction()
                            + " to "
                            + customerAndTransactionTO.getCompanyName();

                }

                // The transaction id becomes the request code, so each transaction gets its own
                // alarm. If reading the id fails for any reason, the code stays 10 and no error is
                // reported.
                int requestCode = 10; /*Default*/
                try {
                    /*The request code must be unique for all the alarms(to be saved)*/
                    requestCode = Integer.parseInt(customerAndTransactionTO.getTransactionId().toString());
                } catch (Exception e) {
                }

                AlarmsManager alarmsManager = new AlarmsManager();

                alarmsManager.setalarm(context, notificationMessage, requestCode, cal);

            }

        }

    }
}
