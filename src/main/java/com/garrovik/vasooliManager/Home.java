/*
 * Refreshes the ledger totals in onResume by reading TransactionHelper again, and each tap handler
 * starts another screen, passing a "key" extra that the list screens read. A launcher start with a
 * stored user goes to LoginActivity and finishes Home before any view is inflated, which is why
 * onResume checks isFinishing first. The public constants name intent extras that other screens
 * read, and the enum tells the OTP flow which job it is doing.
 */
package com.garrovik.vasooliManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrovik.TO.CustomerAndTransactionTO;
import com.garrovik.db.LoginHelper;
import com.garrovik.db.TransactionHelper;
import com.garrovik.utility.ConversionUtils;

/**
 * The launcher screen: totals of credit taken and debit given, the number of customers and the
 * last entry, with the ways into the lists. Started from the launcher while a password is set, it
 * shows LoginActivity first.
 */
public class Home extends BaseActionBarActivity {

    /**
     * The extra under which an OTPGenerationAction travels, as LoginActivity uses it for a
     * forgotten password.
     */
    public static final String KEY_OTP_GENERATION_ACTIVITY = "KEY_OTP_GENERATION_ACTIVITY";
    public static final String KEY_OWNER = "KEY_OWNER";
    /**
     * Extra set by openNewEntry when no customer exists yet.
     */
    public static final String KEY_ADD_FIRST_CUSTOMER = "KEY_ADD_FIRST_CUSTOMER";

    /**
     * Why the phone number and OTP screens were opened; OtpActivity picks the next screen by it.
     */
    public enum OTPGenerationAction {
        SYNC, SET_PASSWORD, FORGOT_PASSWORD
    }

    /**
     * Views are null when onCreate redirected to login.
     */
    private TextView mTxtViewTotalCredit, mTxtViewTotalDebit, mTxtViewTotalCustomers, mTxtViewLastEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a launcher (ACTION_MAIN) start is sent to login; LoginActivity and
        // SetPasswordActivity open Home with plain intents, so after a correct password Home opens
        // without looping back.
        if (Intent.ACTION_MAIN.equals(getIntent().getAction()) && LoginHelper.getUserInfo() != null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            // Returning here skips setContentView, so the text views stay null.
            return;
        }
        setContentView(R.layout.home);
        mTxtViewTotalCredit = (TextView) findViewById(R.id.txtvw_home_total_credit);
        mTxtViewTotalDebit = (TextView) findViewById(R.id.txtvw_home_total_debit);
        mTxtViewTotalCustomers = (TextView) findViewById(R.id.txtvw_home_total_customers);
        mTxtViewLastEntry = (TextView) findViewById(R.id.txtvw_home_last_entry);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the redirect the views were never found, and updating them would throw.
        if (isFinishing()) {
            return;
        }
        // Other screens change the ledger, so the totals are read again on every return.
        mTxtViewTotalCredit.setText(ConversionUtils.convertToAbsoluteNumber(TransactionHelper.getTotalCreditAmount()));
        mTxtViewTotalDebit.setText(ConversionUtils.convertToAbsoluteNumber(TransactionHelper.getTotalDebitAmount()));
        mTxtViewTotalCustomers.setText(getString(R.string.Home_Label_Total_Customers) + ": "
                + TransactionHelper.getTotalNumberOfCompanies());
        // Null when no entries exist, which gives the "no entry" text.
        CustomerAndTransactionTO lastEntry = TransactionHelper.getLastEntry();
        if (lastEntry == null) {
            mTxtViewLastEntry.setText(getString(R.string.Home_Label_Last_Entry) + ": "
                    + getString(R.string.Home_Label_No_Entry));
        } else {
            // Builds the company name, the given label for dbOrCr 1 or the taken label otherwise,
            // the entry's amount and its date in brackets.
            mTxtViewLastEntry.setText(getString(R.string.Home_Label_Last_Entry) + ": "
                    + lastEntry.getCompanyName() + " "
                    + getString(lastEntry.getDbOrCr() == 1 ? R.string.Generic_Label_Given : R.string.Generic_Label_Taken)
                    + " " + lastEntry.getAmountInTransaction() + " (" + lastEntry.getDate() + ")");
        }
        // The password items follow LoginHelper, which LoginActivity and SetPasswordActivity change.
        supportInvalidateOptionsMenu();
    }

    public void openNewEntry(View view) {
        Intent intent = new Intent(this, TransactionActivity.class);
        // The count comes back as text, so it is compared with "0"; with no customers the form is
        // told to start by adding one.
        if (TransactionHelper.getTotalNumberOfCompanies().equals("0")) {
            intent.putExtra(KEY_ADD_FIRST_CUSTOMER, true);
        }
        startActivity(intent);
    }

    public void openCreditList(View view) {
        // CompanyListActivity picks its rows by this key; the test also uses "area" together with
        // an "area" extra.
        openCompanyList("credit");
    }

    public void openDebitList(View view) {
        openCompanyList("debit");
    }

    public void openAllCustomers(View view) {
        openCompanyList("all");
    }

    private void openCompanyList(String key) {
        Intent intent = new Intent(this, CompanyListActivity.class);
        intent.putExtra("key", key);
        startActivity(intent);
    }

    public void openRecentEntries(View view) {
        Intent intent = new Intent(this, RecentEntryActivity.class);
        intent.putExtra("key", "recentEntries");
        startActivity(intent);
    }

    public void openReminders(View view) {
        startActivity(new Intent(this, NotificationActivity.class));
    }
}
