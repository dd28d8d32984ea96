/*
 * Checks the customer ledger and the search screen against one shared data set: Ramesh with a
 * phone number and three entries, and Suresh with one entry and no number. The ledger test covers
 * its rows, calling, sharing the account as text, date ranges and reloading on a new intent. The
 * search test covers each kind of query and the screen it leads to.
 */
package com.garrovik.vasooliManager;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrovik.TO.CustomerTO;
import com.garrovik.db.TransactionHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LedgerAndSearchJobsTest extends AppTestBase {

    /**
     * ledgerData sets this at the start of each test, so a test must call ledgerData before
     * reading it.
     */
    private static CustomerTO ramesh;

    /**
     * Ramesh's balance comes to 500 plus 50 given minus 800 taken, that is −250.
     */
    private static void ledgerData() {
        ramesh = customer("Ramesh", "919876543210", "Karol Bagh");
        CustomerTO suresh = customer("Suresh", "", "Lajpat Nagar");
        entry(ramesh, 1, "500", "1/3/2030", "");
        entry(ramesh, 0, "800", "15/3/2030", "");
        entry(ramesh, 1, "50", "30/3/2030", "");
        entry(suresh, 1, "70", "16/3/2030", "");
    }

    @Test
    public void ledgerShowsBalanceAndEntriesCallsTheCustomerAndSendsTheAccount() {
        ledgerData();
        CompanyDetailsActivity ledger = Robolectric.buildActivity(CompanyDetailsActivity.class,
                new Intent().putExtra("customerId", ramesh.getCustomerId())).setup().get();
        List<String> screen = texts(ledger.getWindow().getDecorView());
        // The header shows 250.00 with Taken because more was taken than given. Each row gives the
        // date, then the taken and given columns, with - in whichever column does not apply.
        assertEquals("[Ramesh, 919876543210, 250.00, Taken, 1/3/2030, -, 500.00, Not Specified, 15/3/2030, 800.00, -, Not Specified, "
                + "30/3/2030, -, 50.00, Not Specified]", screen.toString());

        TextView phone = (TextView) ledger.findViewById(R.id.txtvw_company_details_area);
        // The first tap only asks for CALL_PHONE; after the grant, the same tap starts the call.
        phone.performClick();
        assertEquals(Manifest.permission.CALL_PHONE, Shadows.shadowOf(ledger).getLastRequestedPermission().requestedPermissions[0]);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        phone.performClick();
        Intent call = Shadows.shadowOf(ledger).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:919876543210", call.getDataString());

        Shadows.shadowOf(ledger).clickMenuItem(R.id.action_sendAsMessage);
        Intent chooser = Shadows.shadowOf(ledger).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String account = share.getStringExtra(Intent.EXTRA_TEXT);
        // In the shared text, amounts taken carry a minus sign, and so does the total: 550 minus
        // 800 is −250.
        assertTrue(account, account.startsWith("Hi Ramesh,\nBelow is your account details.")
                && account.contains("  15/3/2030           -800.00\n") && account.contains("Total                    -250.00"));
        assertEquals("919876543210", share.getStringExtra("address"));

        Intent range = new Intent().putExtra("customerId", ramesh.getCustomerId())
                .putExtra("startDate", "10/3/2030").putExtra("endDate", "30/3/2030");
        ledger = Robolectric.buildActivity(CompanyDetailsActivity.class, range).setup().get();
        assertEquals(2, ((ListView) ledger.findViewById(R.id.list_view_for_company_details)).getAdapter().getCount());

        ActivityController<CompanyDetailsActivity> reused = Robolectric.buildActivity(CompanyDetailsActivity.class,
                new Intent().putExtra("customerId", TransactionHelper.getCompanyIdUsingCompanyName("Suresh"))).setup();
        assertEquals(View.GONE, reused.get().findViewById(R.id.txtvw_company_details_area).getVisibility());
        // Suresh has no number, so the phone view is hidden. A new intent for Ramesh must make the
        // same activity reload and show it.
        reused.pause().newIntent(new Intent().putExtra("customerId", ramesh.getCustomerId())).resume();
        assertEquals(View.VISIBLE, reused.get().findViewById(R.id.txtvw_company_details_area).getVisibility());
    }

    @Test
    public void searchByCustomerWithDatesByAreaAndByDatesAndNothingEntered() throws Exception {
        ledgerData();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.btn_search_search).performClick();
        assertEquals("Please enter a name, an area or a date", ShadowToast.getTextOfLatestToast());

        AutoCompleteTextView name = (AutoCompleteTextView) search.findViewById(R.id.auto_cmplt_search_company_name);
        pickSuggestion(name, "Ram");
        assertEquals("the picked suggestion stays in the list", 1, name.getAdapter().getCount());
        pickDate(search, R.id.txt_search_to_date, 2030, Calendar.MARCH, 20);
        // The to date is picked before the from date, and the search still uses both.
        pickDate(search, R.id.txt_search_from_date, 2030, Calendar.MARCH, 10);
        search.findViewById(R.id.btn_search_search).performClick();
        CompanyDetailsActivity ledger = follow(search, CompanyDetailsActivity.class);
        ListView rows = (ListView) ledger.findViewById(R.id.list_view_for_company_details);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(Integer.valueOf(1), ((com.garrovik.TO.TransactionTO) rows.getAdapter().getItem(0)).getCustomerId());
        assertEquals("800.00", ((com.garrovik.TO.TransactionTO) rows.getAdapter().getItem(0)).getAmountReceived());

        // Mahesh shares Suresh's area, so two customers yield a single suggestion.
        customer("Mahesh", "", "Lajpat Nagar");
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AutoCompleteTextView area = (AutoCompleteTextView) search.findViewById(R.id.auto_cmplt_search_area);
        pickSuggestion(area, "Lajpat");
        assertEquals("an area of two customers is one suggestion", 1, area.getAdapter().getCount());
        search.findViewById(R.id.btn_search_search).performClick();
        List<String> inArea = texts(follow(search, CompanyListActivity.class).getWindow().getDecorView());
        assertTrue(inArea.contains("Suresh"));
        assertFalse(inArea.contains("Ramesh"));

        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        pickDate(search, R.id.txt_search_from_date, 2030, Calendar.MARCH, 15);
        pickDate(search, R.id.txt_search_to_date, 2030, Calendar.MARCH, 16);
        search.findViewById(R.id.btn_search_search).performClick();
        RecentEntryActivity dates = follow(search, RecentEntryActivity.class);
        List<String> found = texts(dates.getWindow().getDecorView());
        // Both end days are included; 800 taken minus 70 given shows as 730.00.
        assertEquals("[From: 15/3/2030, To: 16/3/2030, 730.00, 15/3/2030, Ramesh, 800.00, Not Specified, 16/3/2030, Suresh, 70.00, Not Specified]",
                found.toString());
    }
}
