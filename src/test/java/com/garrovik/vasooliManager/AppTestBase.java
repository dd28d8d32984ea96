package com.garrovik.vasooliManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrovik.TO.CustomerTO;
import com.garrovik.TO.OwnerTO;
import com.garrovik.TO.TransactionTO;
import com.garrovik.db.OwnerHelper;
import com.garrovik.db.TransactionHelper;
import com.garrovik.fragments.DatePickerFragment;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each test on a fresh app: the app's static singletons outlive a Robolectric test, so they
 * are cleared after it, and the next test's application opens its own database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void resetAppStatics() throws Exception {
        ((AtomicInteger) field(com.garrovik.db.BaseDBHelper.class, "openCounter").get(null)).set(0);
        field(com.garrovik.db.DBCreation.class, "instance").set(null, null);
        field(OwnerHelper.class, "ownerTO").set(null, null);
        field(com.garrovik.sync.helpers.SyncHelper.class, "instance").set(null, null);
        for (String colour : new String[]{"GREEN_COLOUR", "RED_COLOUR", "BLUE_COLOUR"}) {
            field(com.garrovik.utility.ColorUtil.class, colour).setInt(null, 0);
        }
        java.util.Locale.setDefault(java.util.Locale.US);
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Starts the activity the way the app's launcher does. */
    protected static Activity startFromLauncher() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garrovik.vasooliManager");
        return Robolectric.buildActivity(Home.class, launch).setup().get();
    }

    /** Starts the next activity that the given one started, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next);
        return controller.setup().get();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses a row of a list, as a finger would, and returns the row's view. */
    protected static View longPress(ListView list, int position) {
        idle();
        View row = list.getChildAt(position) != null ? list.getChildAt(position)
                : list.getAdapter().getView(position, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        return row;
    }

    /** The alert dialog on top, with its message. */
    protected static AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the dialog on top and lets its handler run. */
    protected static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    protected static String message(AlertDialog dialog) {
        return Shadows.shadowOf(dialog).getMessage().toString();
    }

    /** Presses Enter on a field, as a hardware key sends it: a down and an up event. */
    protected static void pressEnter(View field) {
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Taps a date field and sets the picker it opens to the given day. */
    protected static void pickDate(FragmentActivity screen, int id, int year, int month, int day) {
        screen.findViewById(id).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ((DatePickerFragment)
                screen.getSupportFragmentManager().findFragmentByTag("SHow date picker fragment")).getDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A registered shop owner, as OtpActivity stores one. */
    protected static void owner(int serverId) {
        OwnerTO owner = new OwnerTO();
        owner.setName("Shop");
        owner.setPhNo("9999999999");
        owner.setServerID(serverId);
        OwnerHelper.setOwnerInfo(owner);
    }

    /** Types into an autocomplete field and picks its first suggestion, as a finger would. */
    protected static void pickSuggestion(AutoCompleteTextView field, String typed) throws InterruptedException {
        field.requestFocus();
        field.setText(typed);
        for (int i = 0; i < 200 && field.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        field.showDropDown();
        idle();
        field.setListSelection(0);
        idle();
        field.performCompletion();
        idle();
    }

    /** A stored customer, as the add-customer dialog leaves it. */
    protected static CustomerTO customer(String name, String phone, String area) {
        CustomerTO customerTO = new CustomerTO();
        customerTO.setCompanyName(name);
        customerTO.setPhNo(phone);
        customerTO.setArea(area);
        customerTO.setDescription("Company Added");
        customerTO.setAmount("0.0");
        customerTO.setCustomerId((int) TransactionHelper.saveNewCompany(customerTO));
        return customerTO;
    }

    /** A stored entry that moves the customer's balance, as TransactionActivity saves it. */
    protected static TransactionTO entry(CustomerTO customerTO, int dbOrCr, String amount, String date, String reminder) {
        TransactionTO transactionTO = new TransactionTO();
        transactionTO.setCustomerId(customerTO.getCustomerId());
        transactionTO.setAmountReceived(amount);
        transactionTO.setDate(date);
        transactionTO.setDateForNotification(reminder);
        transactionTO.setDbOrCr(dbOrCr);
        transactionTO.setReason("Not Specified");
        java.math.BigDecimal balance = new java.math.BigDecimal(customerTO.getAmount());
        java.math.BigDecimal change = new java.math.BigDecimal(amount);
        customerTO.setAmount((dbOrCr == 1 ? balance.add(change) : balance.subtract(change)).toString());
        transactionTO.setTransactionId(TransactionHelper.saveNewEntry(customerTO, transactionTO).intValue());
        return transactionTO;
    }

    /** Opens the entry form on a customer, as its ledger does, types the amount and presses Save. */
    protected static TransactionActivity saveEntryFor(CustomerTO customerTO, String amount) {
        Intent withCustomer = new Intent().putExtra("dataPresent", true).putExtra("customerTO", customerTO);
        TransactionActivity form = Robolectric.buildActivity(TransactionActivity.class, withCustomer).setup().get();
        type(form, R.id.edt_txt_entry_form_amount_for_new_transaction, amount);
        form.findViewById(R.id.btn_save).performClick();
        return form;
    }

    /** Every text shown on the screen, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
