/*
 * Drives the entry form, ledger, reminders and recent-entries screens under Robolectric and checks
 * what each user action leaves behind: toasts, dialogs, started intents, scheduled alarms,
 * notifications and the balance stored through TransactionHelper. Each test seeds data with the
 * customer and entry helpers from AppTestBase, then works the screens the way a user would, so the
 * assertions depend on the app's exact message wording. In entry, the second argument 1 records
 * money given and 0 money taken. A customer's balance is given minus taken, and the first customer
 * created gets id 1, which many assertions hard-code.
 */
package com.garrovik.vasooliManager;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrovik.TO.CustomerTO;
import com.garrovik.TO.TransactionTO;
import com.garrovik.db.TransactionHelper;
import com.garrovik.fragments.AddNewCompanyDialogFragment;
import com.garrovik.fragments.DatePickerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class EntryJobsTest extends AppTestBase {

    /**
     * With no customer stored yet, a new entry opens the add-customer dialog first. The saved
     * entry is money given, so the balance becomes 500.00, and the reminder date picked on the
     * form schedules an alarm.
     */
    @Test
    public void firstEntryAddsTheCustomerMovesTheBalanceAndItsReminderNotifies() throws Exception {
        Home home = (Home) startFromLauncher();
        home.openNewEntry(null);
        TransactionActivity form = follow(home, TransactionActivity.class);
        // Lets the queued fragment transaction run so the dialog exists before it is looked up by
        // its tag.
        idle();
        Dialog dialog = ((AddNewCompanyDialogFragment) form.getSupportFragmentManager().findFragmentByTag("addnewcompany")).getDialog();
        ((TextView) dialog.findViewById(R.id.auto_complete_txt_view_add_new_company_company_name)).setText("Ramesh");
        dialog.findViewById(R.id.btn_add_new_company_save).performClick();
        // Runs the work queued by the dialog's save click before the form is filled in.
        idle();
        type(form, R.id.edt_txt_entry_form_amount_for_new_transaction, "500");
        // Calendar.MARCH is 2; the alarm check below adds 1 to the month, which is why it expects
        // 5/3/2030.
        pickDate(form, R.id.txt_vw_entry_form_date_of_notification, 2030, Calendar.MARCH, 5);
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("Paid 500 to Ramesh", ShadowToast.getTextOfLatestToast());
        // The prompt is declined, so the form closes, and the balance is then read back from the
        // store for customer 1.
        AlertDialog prompt = dialog();
        assertEquals("Sign up to back up your data and send this entry to the customer?", message(prompt));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(form.isFinishing());
        assertEquals("500.00", TransactionHelper.getCompanyInfo(1).getAmount());

        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) form.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The alarm fires at 8:00 on the picked day. The string puts a literal 0 before the minute
        // and the second, so it only matches when both are single digits, here 0 and 0.
        assertEquals("5/3/2030 8:00:00", at.get(Calendar.DAY_OF_MONTH) + "/" + (at.get(Calendar.MONTH) + 1) + "/"
                + at.get(Calendar.YEAR) + " " + at.get(Calendar.HOUR_OF_DAY) + ":0" + at.get(Calendar.MINUTE) + ":0" + at.get(Calendar.SECOND));

        // Sending the alarm's PendingIntent runs what the system would run at trigger time; idle
        // then lets the resulting notification be posted.
        alarm.operation.send();
        idle();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        // For money given, the text names the customer as the one to pay, and the amount appears
        // as typed, without decimals.
        assertEquals("Ramesh is supposed to pay 500", Shadows.shadowOf(notification).getContentText().toString());
        assertEquals(NotificationActivity.class.getName(),
                Shadows.shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Checks the order of the save button's checks: the name comes first, then an amount whose
     * message follows the spinner (index 0 given, 1 taken). A name that matches no customer opens
     * the add-customer dialog instead of saving.
     */
    @Test
    public void entryIsRefusedWithoutNameOrAmountAndTakesAPickedCustomer() throws Exception {
        CustomerTO ramesh = customer("Ramesh", "", "");
        entry(ramesh, 1, "500", "1/3/2030", "");
        // Built without extras, so the form starts empty with no customer chosen.
        TransactionActivity form = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        TextView error = (TextView) form.findViewById(R.id.txtvw_entry_form_error_message);
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("Please enter a name", error.getText().toString());
        type(form, R.id.auto_complete_txt_view_entry_form_company_name, "Somebody");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("Please enter the amount given", error.getText().toString());
        ((Spinner) form.findViewById(R.id.spinner_entry_form_type_of_entry)).setSelection(1);
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("Please enter the amount taken", error.getText().toString());
        type(form, R.id.edt_txt_entry_form_amount_for_new_transaction, "200");
        form.findViewById(R.id.btn_save).performClick();
        idle();
        assertNotNull("a typed name that is no customer asks to add one",
                form.getSupportFragmentManager().findFragmentByTag("addnewcompany"));
        ((AddNewCompanyDialogFragment) form.getSupportFragmentManager().findFragmentByTag("addnewcompany")).dismiss();

        // Choosing Ramesh from the suggestions loads his stored balance, the 500 given earlier.
        pickSuggestion((AutoCompleteTextView) form.findViewById(R.id.auto_complete_txt_view_entry_form_company_name), "Ram");
        assertEquals("500.00", ((TextView) form.findViewById(R.id.txt_vw_entry_form_balance)).getText().toString());
        form.findViewById(R.id.btn_save).performClick();
        // The spinner is still on taken and the amount is still 200, so the balance drops from 500
        // to 500 minus 200, that is 300.
        assertEquals("Received 200 from Ramesh", ShadowToast.getTextOfLatestToast());
        assertEquals("300.00", TransactionHelper.getCompanyInfo(ramesh.getCustomerId()).getAmount());
    }

    /**
     * Starts the form with a customer in its extras, opens the date picker and rebuilds the
     * activity. It then checks that the restored picker still writes into the new form, and that
     * Enter in the amount field saves exactly one entry.
     */
    @Test
    public void theFormSavesOnceOnEnterAndItsDatePickerOutlivesARebuiltScreen() {
        CustomerTO ramesh = customer("Ramesh", "", "");
        Intent withCustomer = new Intent().putExtra("dataPresent", true).putExtra("customerTO", ramesh);
        ActivityController<TransactionActivity> controller = Robolectric.buildActivity(TransactionActivity.class, withCustomer).setup();
        controller.get().findViewById(R.id.txt_vw_entry_form_date).performClick();
        idle();
        // Recreate destroys the first activity; the picker fragment is then found by its tag in
        // the rebuilt activity's fragment manager.
        controller.recreate();
        TransactionActivity form = controller.get();
        DatePickerDialog picker = (DatePickerDialog) ((DatePickerFragment) form.getSupportFragmentManager()
                .findFragmentByTag("SHow date picker fragment")).getDialog();
        picker.updateDate(2030, Calendar.MARCH, 9);
        // The month is zero-based, so MARCH shows as 3 in the 9/3/2030 text.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("9/3/2030", ((TextView) form.findViewById(R.id.txt_vw_entry_form_date)).getText().toString());

        type(form, R.id.edt_txt_entry_form_amount_for_new_transaction, "500");
        // Enter in the amount field saves, and a count of 1 shows the key event did not save
        // twice.
        pressEnter(form.findViewById(R.id.edt_txt_entry_form_amount_for_new_transaction));
        assertEquals(1, TransactionHelper.getTransactionsForACustomer("1").size());
        assertEquals("500.00", TransactionHelper.getCompanyInfo(1).getAmount());
    }

    /**
     * Sync after saving takes one of two paths. Without an owner it starts sign-up carrying the
     * entry. With an owner but no active network it shows a not-sent dialog, and its neutral
     * button closes the form.
     */
    @Test
    public void withoutAnOwnerSyncOpensSignUpWithTheEntryAndWithOneOfflineItIsNotSent() {
        CustomerTO ramesh = customer("Ramesh", "", "");
        TransactionActivity form = saveEntryFor(ramesh, "500");
        // saveEntryFor leaves the sign-up prompt open; positive accepts it.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent signUp = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(PhoneNumberActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals(Home.OTPGenerationAction.SYNC, signUp.getSerializableExtra(Home.KEY_OTP_GENERATION_ACTIVITY));
        // The entry travels as a TransactionTO extra, with the amount as typed rather than
        // formatted.
        assertEquals("500", ((TransactionTO) signUp.getSerializableExtra(OtpActivity.KEY_TRANSACTION)).getAmountReceived());

        // With an owner set, clearing the active network makes sending fail, so the not-sent
        // dialog appears instead of the sign-up prompt.
        owner(1);
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        form = saveEntryFor(ramesh, "100");
        AlertDialog notSent = dialog();
        assertEquals("No internet: the message was not sent", message(notSent));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(form.isFinishing());
    }

    /** Opens the ledger, long-presses an entry and opens it for editing with Edit. */
    private static TransactionActivity editFromLedger(Intent ledgerIntent, int position) {
        CompanyDetailsActivity ledger = Robolectric.buildActivity(CompanyDetailsActivity.class, ledgerIntent).setup().get();
        longPress((ListView) ledger.findViewById(R.id.list_view_for_company_details), position);
        // The long press must come first: it starts the action mode whose menu holds the Edit
        // item. The click is then delivered straight to the activity's callback.
        ledger.onActionItemClicked(ledger.mActionMode, ledger.mActionMode.getMenu().findItem(R.id.action_edit));
        return follow(ledger, TransactionActivity.class);
    }

    /**
     * Ledger position 0 is the first entry saved, the 100 given, and the form opens with Update on
     * its button. Changing that entry to 150 taken gives 400 minus 150, that is 250. Raising the
     * 400 given to 300 then gives 300 minus 150, that is 150.
     */
    @Test
    public void editingAnEntryRecomputesTheBalanceAlsoWhenItsTypeChanges() {
        CustomerTO ramesh = customer("Ramesh", "", "");
        entry(ramesh, 1, "100", "1/3/2030", "");
        entry(ramesh, 1, "400", "2/3/2030", "");
        Intent ledgerIntent = new Intent().putExtra("customerId", ramesh.getCustomerId());

        TransactionActivity form = editFromLedger(ledgerIntent, 0);
        assertEquals("Update", ((TextView) form.findViewById(R.id.btn_save)).getText().toString());
        ((Spinner) form.findViewById(R.id.spinner_entry_form_type_of_entry)).setSelection(1);
        type(form, R.id.edt_txt_entry_form_amount_for_new_transaction, "150");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("Entry updated", ShadowToast.getTextOfLatestToast());
        assertEquals("250.00", TransactionHelper.getCompanyInfo(1).getAmount());
        TransactionTO edited = TransactionHelper.getTransactionsForACustomer("1").get(0);
        // dbOrCr 0 is what the switch to spinner index 1 (taken) stores.
        assertEquals(0, edited.getDbOrCr());
        assertEquals("150.00", edited.getAmountReceived());

        form = editFromLedger(ledgerIntent, 1);
        type(form, R.id.edt_txt_entry_form_amount_for_new_transaction, "300");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("150.00", TransactionHelper.getCompanyInfo(1).getAmount());

        // A lone separator, which the amount field lets through, counts as 0: 150 taken is undone.
        form = editFromLedger(ledgerIntent, 0);
        type(form, R.id.edt_txt_entry_form_amount_for_new_transaction, ".");
        form.findViewById(R.id.btn_save).performClick();
        // Only the 300 given is left counting, so the balance is 300.
        assertEquals("300.00", TransactionHelper.getCompanyInfo(1).getAmount());
    }

    /**
     * Each screen's delete undoes that entry's effect on the balance. 500 given minus 200 taken
     * plus 50 given is 350. Removing the 500 leaves −150, removing the 200 taken leaves 50, and
     * removing the last 50 leaves 0.
     */
    @Test
    public void deletingAnEntryFromTheLedgerRemindersOrRecentReversesIt() {
        CustomerTO ramesh = customer("Ramesh", "", "");
        entry(ramesh, 1, "500", "1/3/2030", "");
        entry(ramesh, 0, "200", "2/3/2030", "9/3/2030");
        entry(ramesh, 1, "50", "3/3/2030", "");
        assertEquals("350.00", TransactionHelper.getCompanyInfo(1).getAmount());

        CompanyDetailsActivity ledger = Robolectric.buildActivity(CompanyDetailsActivity.class,
                new Intent().putExtra("customerId", 1)).setup().get();
        longPress((ListView) ledger.findViewById(R.id.list_view_for_company_details), 0);
        ledger.onActionItemClicked(ledger.mActionMode, ledger.mActionMode.getMenu().findItem(R.id.action_delete));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("-150.00", TransactionHelper.getCompanyInfo(1).getAmount());
        // The ledger header shows the balance without its sign, while the stored value keeps it.
        assertEquals("150.00", ((TextView) ledger.findViewById(R.id.txtvw_company_details_amount)).getText().toString());

        NotificationActivity reminders = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Only the 200 entry has a reminder date, so it is the single row in the reminders list,
        // and the list is empty after the delete.
        longPress((ListView) reminders.findViewById(R.id.ntf_lst), 0);
        reminders.onActionItemClicked(reminders.mActionMode, reminders.mActionMode.getMenu().findItem(R.id.action_delete));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("50.00", TransactionHelper.getCompanyInfo(1).getAmount());
        assertEquals(0, ((ListView) reminders.findViewById(R.id.ntf_lst)).getAdapter().getCount());

        RecentEntryActivity recent = Robolectric.buildActivity(RecentEntryActivity.class,
                new Intent().putExtra("key", "recentEntries")).setup().get();
        longPress((ListView) recent.findViewById(R.id.lst_recent_entry), 0);
        recent.onActionItemClicked(recent.mActionMode, recent.mActionMode.getMenu().findItem(R.id.action_delete));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0.00", TransactionHelper.getCompanyInfo(1).getAmount());
        // With no entries left, the helper returns null rather than an empty list.
        assertEquals(null, TransactionHelper.getTransactionsForACustomer("1"));
    }

    /**
     * Kavita's single taken entry puts one row in the credit list. The list screen is stopped and
     * the entry is deleted from recent entries, so restarting the credit list must reload it and
     * show the empty view.
     */
    @Test
    public void aListLeftWithoutRowsShowsNoneOnRecentEntriesAndOnTheCreditListOnReturn() {
        CustomerTO kavita = customer("Kavita", "", "");
        entry(kavita, 0, "40", "1/3/2030", "");
        ActivityController<CompanyListActivity> credit = Robolectric.buildActivity(CompanyListActivity.class,
                new Intent().putExtra("key", "credit")).setup();
        ListView creditRows = (ListView) credit.get().findViewById(R.id.list_view_new_company_list_layout_for_company_list);
        assertEquals(1, creditRows.getAdapter().getCount());
        credit.pause().stop();

        RecentEntryActivity recent = Robolectric.buildActivity(RecentEntryActivity.class,
                new Intent().putExtra("key", "recentEntries")).setup().get();
        ListView recentRows = (ListView) recent.findViewById(R.id.lst_recent_entry);
        longPress(recentRows, 0);
        recent.onActionItemClicked(recent.mActionMode, recent.mActionMode.getMenu().findItem(R.id.action_delete));
        press(DialogInterface.BUTTON_POSITIVE);
        // After the last row goes, the adapter may be dropped or emptied; either passes.
        assertTrue(recentRows.getAdapter() == null || recentRows.getAdapter().isEmpty());
        assertEquals(View.VISIBLE, recent.findViewById(android.R.id.empty).getVisibility());

        // Restart, start and resume replay a return to the screen, and that is when the list must
        // reload from the store.
        credit.restart().start().resume();
        assertTrue(creditRows.getAdapter() == null || creditRows.getAdapter().isEmpty());
        assertEquals(View.VISIBLE, credit.get().findViewById(android.R.id.empty).getVisibility());
    }

    /**
     * Eleven entries are saved, but only the ten dated in February count. The 1000 taken on
     * 1/1/2030 is left out of both the list and the total.
     */
    @Test
    public void recentEntriesShowTheLastTenAndTheirTotal() {
        CustomerTO ramesh = customer("Ramesh", "", "");
        entry(ramesh, 0, "1000", "1/1/2030", "");
        for (int i = 1; i <= 10; i++) {
            // i % 2 makes odd i given (1) and even i taken (0), dated 1/2 to 10/2/2030.
            entry(ramesh, i % 2, String.valueOf(i * 10), i + "/2/2030", "");
        }
        RecentEntryActivity recent = Robolectric.buildActivity(RecentEntryActivity.class,
                new Intent().putExtra("key", "recentEntries")).setup().get();
        List<String> screen = texts(recent.getWindow().getDecorView());
        assertEquals("Last 10 entries", screen.get(0));
        // given 10+30+50+70+90 = 250, taken 20+40+60+80+100 = 300
        assertEquals("50.00", ((TextView) recent.findViewById(R.id.txtvw_recent_entry_amount)).getText().toString());
        // Row 0 holds the latest date, so the list runs newest first.
        assertEquals("10/2/2030", ((TextView) ((ListView) recent.findViewById(R.id.lst_recent_entry))
                .getAdapter().getView(0, null, null).findViewById(R.id.txt_vw_list_row_company_details_date)).getText().toString());
    }

    /**
     * Only entries whose reminder date is still ahead are listed: the 5/1/2020 one is past and
     * Suresh's 80 has no reminder. The two that remain are ordered by reminder date, and a boot
     * broadcast schedules exactly their two alarms again.
     */
    @Test
    public void remindersListTheComingOnesInDateOrderAndBootSetsTheirAlarmsAgain() {
        CustomerTO ramesh = customer("Ramesh", "", "");
        CustomerTO suresh = customer("Suresh", "", "");
        entry(ramesh, 1, "500", "1/3/2030", "20/3/2030");
        entry(suresh, 0, "200", "2/3/2030", "10/3/2030");
        entry(ramesh, 1, "70", "1/1/2020", "5/1/2020");
        entry(suresh, 1, "80", "2/3/2030", "");
        NotificationActivity reminders = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        List<String> screen = texts(reminders.getWindow().getDecorView());
        assertEquals("[10/3/2030, Suresh, 200.00, 20/3/2030, Ramesh, 500.00]", screen.toString());

        // Setting the package limits delivery of the broadcast to this app's receivers.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        idle();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = Shadows.shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        Intent first = Shadows.shadowOf(alarms.get(0).operation).getSavedIntent();
        Intent second = Shadows.shadowOf(alarms.get(1).operation).getSavedIntent();
        // The order of the alarms is not checked, so both messages are joined and searched. Money
        // taken reads as you paying the customer, money given as the customer paying, each with
        // the stored two-decimal amount.
        String messages = first.getStringExtra("message") + " | " + second.getStringExtra("message");
        assertTrue(messages, messages.contains("You are supposed to pay 200.00 to Suresh")
                && messages.contains("Ramesh is supposed to pay 500.00"));
    }
}
