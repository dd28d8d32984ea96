/*
 * Checks the home screen: its totals, customer count and last-entry line built from seeded
 * entries. It also checks that each open method and the search menu item start the expected
 * activity.
 */
package com.garrovik.vasooliManager;

import android.content.Intent;

import com.garrovik.TO.CustomerTO;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTestBase {

    /**
     * Money given (Ramesh's 500) sums under Debit Given and money taken (Suresh's 200) under
     * Credit Taken. The last entry shown is the one saved most recently.
     */
    @Test
    public void homeShowsTotalsCustomersAndTheLastEntry() {
        CustomerTO ramesh = customer("Ramesh", "", "");
        CustomerTO suresh = customer("Suresh", "", "");
        entry(ramesh, 1, "500", "1/3/2030", "");
        entry(suresh, 0, "200", "2/3/2030", "");
        List<String> screen = texts(startFromLauncher().getWindow().getDecorView());
        assertEquals("[Credit Taken, 200.00, Debit Given, 500.00, Customers: 2, Last entry: Suresh Taken 200.00 (2/3/2030)]",
                screen.subList(0, 6).toString());
    }

    @Test
    public void homeOpensTheListsRecentEntriesRemindersSearchAndNewEntry() {
        customer("Ramesh", "", "");
        Home home = (Home) startFromLauncher();
        home.openCreditList(null);
        assertEquals("Credit Taken", texts(follow(home, CompanyListActivity.class).getWindow().getDecorView()).get(0));
        home.openDebitList(null);
        assertEquals("Debit Given", texts(follow(home, CompanyListActivity.class).getWindow().getDecorView()).get(0));
        home.openAllCustomers(null);
        assertTrue(texts(follow(home, CompanyListActivity.class).getWindow().getDecorView()).contains("Ramesh"));
        home.openRecentEntries(null);
        // Collapsing runs of spaces makes the check ignore how the header text is spaced.
        assertEquals("0 entries", texts(follow(home, RecentEntryActivity.class).getWindow().getDecorView()).get(0).replaceAll(" +", " "));
        home.openReminders(null);
        follow(home, NotificationActivity.class);
        Shadows.shadowOf(home).clickMenuItem(R.id.action_search);
        follow(home, SearchActivity.class);
        home.openNewEntry(null);
        Intent newEntry = Shadows.shadowOf(home).peekNextStartedActivity();
        // With a customer already stored, a new entry does not ask for a first customer, so no
        // add-customer dialog appears, unlike on an empty store.
        assertFalse(newEntry.getBooleanExtra(Home.KEY_ADD_FIRST_CUSTOMER, false));
        TransactionActivity form = follow(home, TransactionActivity.class);
        idle();
        assertEquals(null, form.getSupportFragmentManager().findFragmentByTag("addnewcompany"));
    }
}
