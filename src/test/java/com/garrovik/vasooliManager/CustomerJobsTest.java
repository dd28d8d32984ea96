/*
 * Drives customer screens end to end on a fresh app per test: it seeds rows through AppTestBase
 * helpers or the UI, opens CompanyListActivity with a list key, acts on its dialogs, action mode
 * and menus, and checks both the shown texts and TransactionHelper's stored rows. Each test starts
 * with an empty database, so the first customer gets id 1 and the second id 2. The nested provider
 * stands in for the phone's contacts in the add dialog's name suggestions.
 */
package com.garrovik.vasooliManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrovik.TO.CustomerTO;
import com.garrovik.db.TransactionHelper;
import com.garrovik.fragments.AddNewCompanyDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CustomerJobsTest extends AppTestBase {

    /** The phone's contacts: one person with a number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries under the phone-number URI get the one formatted number; every other query
            // gets the contact list.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                phones.addRow(new Object[]{"+91 98765-43210"});
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            // HAS_PHONE_NUMBER "1" marks the contact as having a number, and its number is the one
            // returned above.
            contacts.addRow(new Object[]{7, "Ramesh Kumar", "1"});
            return contacts;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Builds the list screen straight from an intent, as Home's handlers would, without tapping
     * through Home.
     */
    private static CompanyListActivity openList(Home home, String key) {
        Intent intent = new Intent(home, CompanyListActivity.class);
        intent.putExtra("key", key);
        return Robolectric.buildActivity(CompanyListActivity.class, intent).setup().get();
    }

    /**
     * Idling first lets the fragment transaction commit, so the dialog can be found by its tag.
     */
    private static Dialog addDialog(CompanyListActivity list) {
        idle();
        return ((AddNewCompanyDialogFragment) list.getSupportFragmentManager().findFragmentByTag("addnewcompany")).getDialog();
    }

    /**
     * A Dialog overload of AppTestBase's type, since the dialog's fields are not in the activity's
     * views.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void addCustomerRefusesEmptyNameAndShortPhoneAndTakesAContact() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Home home = (Home) startFromLauncher();
        home.openAllCustomers(null);
        CompanyListActivity list = follow(home, CompanyListActivity.class);
        Shadows.shadowOf(list).clickMenuItem(R.id.action_add);
        Dialog dialog = addDialog(list);

        // Saving with an empty name must fail with a toast before any phone check.
        dialog.findViewById(R.id.btn_add_new_company_save).performClick();
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        pickSuggestion((AutoCompleteTextView) dialog.findViewById(R.id.auto_complete_txt_view_add_new_company_company_name), "Ram");
        // The picked contact's "+91 98765-43210" is expected to fill the field as ten bare digits.
        assertEquals("9876543210", ((TextView) dialog.findViewById(R.id.edt_txt_add_new_company_ph_no)).getText().toString());
        type(dialog, R.id.edt_txt_add_new_company_ph_no, "98765");
        dialog.findViewById(R.id.btn_add_new_company_save).performClick();
        assertEquals("Please enter a 10 digit phone number", ShadowToast.getTextOfLatestToast());
        // A rejected save must store nothing.
        assertEquals("0", TransactionHelper.getTotalNumberOfCompanies());

        type(dialog, R.id.edt_txt_add_new_company_ph_no, "9876543210");
        type(dialog, R.id.edt_txt_add_new_company_area, "Karol Bagh");
        dialog.findViewById(R.id.btn_add_new_company_save).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(texts(list.getWindow().getDecorView()).contains("Ramesh Kumar"));
        CustomerTO stored = TransactionHelper.getAllCompanies().get(0);
        assertEquals("Ramesh Kumar", stored.getCompanyName());
        // Ten digits typed are expected to be stored with a 91 prefix, and the edit test expects
        // them shown again without it.
        assertEquals("919876543210", stored.getPhNo());
        assertEquals("Karol Bagh", stored.getArea());
    }

    @Test
    public void editCustomerFromTheList() {
        customer("Ramesh", "919876543210", "Karol Bagh");
        Home home = (Home) startFromLauncher();
        CompanyListActivity list = openList(home, "all");
        longPress((ListView) list.findViewById(R.id.list_view_new_company_list_layout_for_company_list), 0);
        // Calls the action-mode handler directly with the activity's mActionMode, as a tap on Edit
        // would.
        list.onActionItemClicked(list.mActionMode, list.mActionMode.getMenu().findItem(R.id.action_edit));
        Dialog dialog = addDialog(list);
        assertEquals("9876543210", ((TextView) dialog.findViewById(R.id.edt_txt_add_new_company_ph_no)).getText().toString());
        type(dialog, R.id.edt_txt_add_new_company_area, "Lajpat Nagar");
        dialog.findViewById(R.id.btn_add_new_company_save).performClick();
        idle();
        assertTrue(texts(list.getWindow().getDecorView()).contains("Lajpat Nagar"));
        assertEquals("Lajpat Nagar", TransactionHelper.getCompanyInfo(1).getArea());
        assertEquals("1", TransactionHelper.getTotalNumberOfCompanies());
    }

    @Test
    public void deleteCustomerAfterConfirming() {
        customer("Ramesh", "", "");
        customer("Suresh", "", "");
        Home home = (Home) startFromLauncher();
        CompanyListActivity list = openList(home, "all");
        // Position 1 is Suresh, as rows here follow the order of insertion.
        longPress((ListView) list.findViewById(R.id.list_view_new_company_list_layout_for_company_list), 1);
        list.onActionItemClicked(list.mActionMode, list.mActionMode.getMenu().findItem(R.id.action_delete));
        AlertDialog confirm = dialog();
        assertEquals("Delete Suresh?", message(confirm));
        press(DialogInterface.BUTTON_POSITIVE);
        idle();
        assertEquals("Customer deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(list.getWindow().getDecorView()).contains("Suresh"));
        // Deleting marks the row rather than removing it, yet the count drops to 1, so counting
        // skips marked customers.
        assertTrue(TransactionHelper.isCustomerMarkedAsDeleted(2));
        assertEquals("1", TransactionHelper.getTotalNumberOfCompanies());
    }

    @Test
    public void listsHoldTheirOwnCustomers() {
        CustomerTO given = customer("Ramesh", "", "Karol Bagh");
        CustomerTO taken = customer("Suresh", "", "Lajpat Nagar");
        customer("Mahesh", "", "Karol Bagh");
        // Ramesh's balance becomes 500.0 and Suresh's -200.0; Mahesh stays at 0.0 and so belongs
        // to neither the debit nor the credit list.
        entry(given, 1, "500", "1/3/2030", "");
        entry(taken, 0, "200", "2/3/2030", "");
        Home home = (Home) startFromLauncher();

        List<String> debit = texts(openList(home, "debit").getWindow().getDecorView());
        assertTrue(debit.contains("Debit Given") && debit.contains("Ramesh") && debit.contains("500.00"));
        assertFalse(debit.contains("Suresh") || debit.contains("Mahesh"));
        List<String> credit = texts(openList(home, "credit").getWindow().getDecorView());
        // The credit list is expected to show Suresh's -200 balance as "200.00", without the sign.
        assertTrue(credit.contains("Credit Taken") && credit.contains("Suresh") && credit.contains("200.00"));
        assertFalse(credit.contains("Ramesh") || credit.contains("Mahesh"));
        Intent areaIntent = new Intent(home, CompanyListActivity.class).putExtra("key", "area").putExtra("area", "Karol Bagh");
        List<String> area = texts(Robolectric.buildActivity(CompanyListActivity.class, areaIntent).setup().get().getWindow().getDecorView());
        assertTrue(area.contains("Ramesh") && area.contains("Mahesh"));
        assertFalse(area.contains("Suresh"));
        List<String> all = texts(openList(home, "all").getWindow().getDecorView());
        assertTrue(all.contains("Ramesh") && all.contains("Suresh") && all.contains("Mahesh"));
    }

    @Test
    public void languageDialogShowsOnceOnAnEmptyFirstList() {
        Home home = (Home) startFromLauncher();
        openList(home, "all");
        AlertDialog languages = dialog();
        assertTrue(languages.isShowing());
        languages.dismiss();
        openList(home, "all");
        // Evaluates to null only when no alert dialog is open, so a second opening must not show
        // the language choice again.
        assertNull(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing() ? "shown again" : null);
    }
}
