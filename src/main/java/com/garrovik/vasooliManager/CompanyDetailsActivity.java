/*
 * Shows one customer's ledger. Each time the screen resumes it reads the customer id (and an
 * optional date range) from the launching intent, loads the customer record and their
 * transactions, and shows the balance coloured by its sign. A long-press opens a contextual action
 * mode that selects a row; delete and edit then act on the stored selected position, which indexes
 * the list shared with the adapter. Deleting adjusts the customer balance, marks the transaction
 * deleted, passes it to the sync helper and reloads everything through onResume. Tapping the phone
 * number places a call once the call permission is held, and the options menu builds a text
 * statement to share.
 */
package com.garrovik.vasooliManager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garrovik.TO.CustomerAndTransactionTO;
import com.garrovik.TO.CustomerTO;
import com.garrovik.TO.TransactionTO;
import com.garrovik.db.TransactionHelper;
import com.garrovik.sync.helpers.SyncHelper;
import com.garrovik.utility.ColorUtil;
import com.garrovik.utility.ConversionUtils;
import com.garrovik.utility.SendMessageUtility;

import java.math.BigDecimal;
import java.util.List;

/**
 * The activity itself receives row taps, row long-presses and the action mode callbacks, so all
 * selection state lives in its fields.
 */
public class CompanyDetailsActivity extends BaseActionBarActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ActionMode.Callback {
    /**
     * Matched in onRequestPermissionsResult so that only the answer to the call-permission request
     * is handled there.
     */
    private static final int CALL_PHONE_PERMISSION_REQUEST_CODE = 101;
    ListView mListView;
    TextView mTxtViewPhoneNumber;
    TextView mTxtViewCustomerName;
    TextView mTxtViewBalance;
    TextView mTxtStatus;
    CustomerTO mCustomerTO;
    Integer mCustomerID;
    CompanyDetailsAdapter mCompanyDetailsAdapter;
    /**
     * The row view currently highlighted in blue; it gets its striped background back when the
     * selection moves or the action mode ends.
     */
    View mSelectedView = null;

    /**
     * Non-null only while the contextual action mode is open; it decides whether a tap moves the
     * selection and whether a long-press may start a new mode.
     */
    ActionMode mActionMode = null;
    /**
     * Position of the selected transaction, used as an index into mData by delete and edit; stays
     * -1 until the first long-press.
     */
    int mSelectedCompanyPosition = -1;
    /**
     * Parity source for restoring the highlighted view's stripe; it holds the position the
     * highlighted view was selected at, so it lags behind mSelectedCompanyPosition until
     * swapSelectedUser copies it over.
     */
    int mSelectedCompanyColourPosition;
    /**
     * The adapter keeps this same list reference, so removing an item here and notifying the
     * adapter updates the rows on screen.
     */
    List<TransactionTO> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only views are bound here; data is loaded in onResume so the screen refreshes after
        // returning from the edit screen.
        setContentView(R.layout.company_details);
        findViews();
        setChildClassName(CompanyDetailsActivity.class.getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must run first: it sets mCustomerID and mCustomerTO, which everything below reads.
        initiliseViewWithData();
        mTxtViewBalance.setText(ConversionUtils.convertToAbsoluteNumber(
                mCustomerTO.getAmount()));
        // A positive balance is shown as given in red and a negative one as taken in green. Zero
        // matches neither branch, so the status text and colour keep whatever they already were.
        // For example "-250" takes the second branch and is shown through convertToAbsoluteNumber.
        if (ConversionUtils.StringToBigDecimalConversion(
                mCustomerTO.getAmount()).doubleValue() > 0) {
            mTxtStatus.setText(R.string.Generic_Label_Given);
            mTxtViewBalance.setTextColor(ColorUtil.getRedColour(this));
        } else if (ConversionUtils
                .StringToBigDecimalConversion(mCustomerTO.getAmount())
                .doubleValue() < 0) {
            mTxtStatus.setText(R.string.Generic_Label_Taken);
            mTxtViewBalance.setTextColor(ColorUtil.getGreenColour(this));

        }
        // A missing or empty startDate means the whole history is loaded; otherwise both dates are
        // passed, and endDate is read without its own check.
        if (getIntent().getStringExtra("startDate") == null) {
            mData = TransactionHelper.getTransactionsForACustomer(mCustomerID.toString());
        } else if (getIntent().getStringExtra("startDate").equalsIgnoreCase("")) {
            mData = TransactionHelper.getTransactionsForACustomer(mCustomerID.toString());
        } else {
            String startDate = getIntent().getStringExtra("startDate");
            String endDate = getIntent().getStringExtra("endDate");
            mData = TransactionHelper.getTransactionsForACustomer(mCustomerID.toString(),
                    startDate, endDate);
        }
        // With a null list the adapter is removed, so the list shows the empty view.
        if (mData != null) {
            mCompanyDetailsAdapter = new CompanyDetailsAdapter(this, mData);
            mListView.setAdapter(mCompanyDetailsAdapter);
        } else {
            mListView.setAdapter(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, the next onResume would read customerId and the dates from the old intent,
        // because this activity instance is reused.
        setIntent(intent);
    }

    private void findViews() {
        mListView = (ListView) findViewById(R.id.list_view_for_company_details);
        mTxtViewPhoneNumber = (TextView) findViewById(R.id.txtvw_company_details_area);
        mTxtViewCustomerName = (TextView) findViewById(R.id.txtvw_company_details_company_name);
        mTxtViewBalance = (TextView) findViewById(R.id.txtvw_company_details_amount);
        mTxtStatus = (TextView) findViewById(R.id.txtvw_view_companies_details_status);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // The ListView shows this view whenever its adapter is null or has no items.
        mListView.setEmptyView(findViewById(android.R.id.empty));
    }

    private void initiliseViewWithData() {
        // Falls back to id 1 when the extra is absent, but getExtras() itself must return a bundle
        // here.
        mCustomerID = getIntent().getExtras().getInt("customerId", 1);
        mCustomerTO = TransactionHelper.getCompanyInfo(mCustomerID);
        mTxtViewCustomerName.setText(mCustomerTO.getCompanyName());

        // A new listener is set on every resume; it reads mCustomerTO when clicked, so it dials
        // the most recently loaded number.
        mTxtViewPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {

                // When the permission is missing, only the request is made; the call is not placed
                // after a grant, so the user has to tap the number again.
                if(checkCallingPermission()){
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + mCustomerTO.getPhNo()));
                    startActivity(callIntent);
                }
                else{
                    checkAndRequestCallingPermission();
                }
            }
        });

        // The number field is hidden when the customer has no phone number, and shown again for
        // one that has it.
        if (mCustomerTO.getPhNo() == null || mCustomerTO.getPhNo().isEmpty()) {
            // A row recycled from an earlier customer could otherwise keep an old number visible,
            // so both branches set visibility.
            mTxtViewPhoneNumber.setVisibility(View.GONE);
        } else {
            mTxtViewPhoneNumber.setText(mCustomerTO.getPhNo());
            mTxtViewPhoneNumber.setVisibility(View.VISIBLE);
        }
        setCustomerTO(mCustomerTO);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Create menu options
        mode.getMenuInflater().inflate(R.menu.action_bar_mode, menu);
        // An empty title leaves the contextual bar showing only the delete and edit actions.
        mode.setTitle("");
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the action mode that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Both actions use mSelectedCompanyPosition. Delete only opens a confirmation dialog, so
        // the actual removal happens after this method has already finished the action mode.
        switch (item.getItemId()) {
            case R.id.action_delete:
                deleteTransaction();
                break;
            case R.id.action_edit:
                editTransaction();
                break;
            default:
                break;
        }

        if (mActionMode != null) {
            // finish() triggers onDestroyActionMode, which clears mActionMode and restores the
            // highlighted row's background.
            mActionMode.finish();
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mActionMode = null;
        if (mSelectedView != null) {
            // Uses the same parity rule as getView, with even positions getting selector_1 and odd
            // ones selector_2, so the row returns to its stripe.
            if (mSelectedCompanyPosition % 2 == 0) {
                mSelectedView.setBackgroundResource(R.drawable.company_details_alter_selector_1);
            } else {
                mSelectedView.setBackgroundResource(R.drawable.company_details_alter_selector_2);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_sendAsMessage);
        // The send item is found in the menu built by the base class, made visible, and given a
        // red title through a span covering the whole text.
        item.setVisible(true);
        SpannableString s = new SpannableString(getString(R.string.OptionsMenu_SendAccountDetails));
        s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);
        item.setTitle(s);
        SpannableString addNewCustomerString = new SpannableString(getString(R.string.OptionsMenu_New_Transaction));
        setSpanForAddNewMenuItem(addNewCustomerString, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class handles its own items first; this method then returns true for every
        // item.
        super.onOptionsItemSelected(item);
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_sendAsMessage:
                createAndSendMessage();
                break;
            default:
                break;
        }
        return true;
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,
                                   long arg3) {
        boolean result = true;
        // While a mode is already open, the long-press is left unconsumed; moving the selection in
        // that state is handled by onItemClick.
        if (mActionMode != null) {
            result = false;
        } else {
            mActionMode = getSherlock().startActionMode(this);
            // Must be set before swapSelectedUser, which copies it into
            // mSelectedCompanyColourPosition.
            mSelectedCompanyPosition = position;
            swapSelectedUser(view);
            result = true;
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
                            long arg3) {
        // Taps only move the selection while the action mode is open; otherwise they do nothing.
        if (mActionMode != null) {
            mSelectedCompanyPosition = position;
            swapSelectedUser(view);
        }
    }

    private void swapSelectedUser(View view) {
        // The previous view is restored using the stored colour position, not the new one. For
        // example, with row 3 highlighted and row 4 tapped, row 3 gets selector_2 because 3 is
        // odd, and then the colour position becomes 4.
        if (mSelectedView != null) {

            if (mSelectedCompanyColourPosition % 2 == 0) {
                mSelectedView.setBackgroundResource(R.drawable.company_details_alter_selector_1);
            } else {
                mSelectedView.setBackgroundResource(R.drawable.company_details_alter_selector_2);
            }
        }
        mSelectedView = view;
        mSelectedCompanyColourPosition = mSelectedCompanyPosition;
        mSelectedView.setBackgroundColor(ColorUtil.getBlueColour(this));
    }


    private void deleteTransaction() {
        // ask for confirmation before deleting the transaction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.CompanyDetails_Message_Delete_Transaction));
        builder.setPositiveButton(getString(R.string.Generic_Label_Yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTransactionAndUpdateAdapter();
                    }
                });

        builder.setNegativeButton(getString(R.string.Generic_Label_No),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        // The window feature has to be requested before show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

    }

    private void deleteTransactionAndUpdateAdapter() {
        // When dbOrCr is 1, the amount due is subtracted from the balance; otherwise the amount
        // received is added. For example, with a balance of 500, a dbOrCr 1 entry due 200 gives
        // 300, while an entry that received 100 gives 600. new BigDecimal throws
        // NumberFormatException for a non-numeric string.
        BigDecimal companyBalance = new BigDecimal(mCustomerTO.getAmount());
        BigDecimal newCompanyBalance;
        TransactionTO transactionTO = mData.get(mSelectedCompanyPosition);
        if (transactionTO.getDbOrCr() == 1) {
            BigDecimal transactionAmount = new BigDecimal(transactionTO.getAmountDue());
            newCompanyBalance = companyBalance.subtract(transactionAmount);
        } else {
            BigDecimal transactionAmount = new BigDecimal(transactionTO.getAmountReceived());
            newCompanyBalance = companyBalance.add(transactionAmount);
        }
        // The new balance is stored on the removed transaction before it is passed to the sync
        // helper.
        transactionTO.setCustomerBalance(newCompanyBalance.toString());
        mCustomerTO.setAmount(newCompanyBalance.toString());
        // The record is marked deleted and the customer is saved before the row is removed by
        // position, so the index still refers to this transaction when it is read.
        TransactionHelper.markTransactionAsDeleted(transactionTO.getTransactionId());
        TransactionHelper.updateCompany(mCustomerTO);
        mData.remove(mSelectedCompanyPosition);
        mCompanyDetailsAdapter.notifyDataSetChanged();
        SyncHelper.getInstance().deleteTransaction(transactionTO, getApplicationContext());
        // Calling onResume directly reloads the customer and the list from storage and replaces
        // the adapter just notified, so the header balance also updates.
        onResume();
    }

    private void editTransaction() {
        // With no loaded list there is nothing to edit, so the screen is reloaded instead.
        if (mData != null) {
            Intent intent = new Intent(this, TransactionActivity.class);
            TransactionTO transactionTO = mData.get(mSelectedCompanyPosition);
            CustomerAndTransactionTO customerAndTransactionTO = createCustomerAndTransactionTO(mCustomerTO, transactionTO);
            intent.putExtra("dataPresent", true);
            intent.putExtra("customerAndTransactionTO", customerAndTransactionTO);
            startActivity(intent);
        } else {
            onResume();
        }
    }

    /**
     * Flattens the customer and the selected transaction into one object for TransactionActivity.
     * The transaction amount uses the same rule as delete: the amount due when dbOrCr is 1, and
     * the amount received otherwise. The ids are converted to long by parsing their string form.
     */
    private CustomerAndTransactionTO createCustomerAndTransactionTO(CustomerTO customerTO, TransactionTO transactionTO) {
        CustomerAndTransactionTO customerAndTransactionTO = new CustomerAndTransactionTO();
        customerAndTransactionTO.setAmount(customerTO.getAmount());
        if (transactionTO.getDbOrCr() == 1) {
            customerAndTransactionTO.setAmountInTransaction(transactionTO.getAmountDue());
        } else {
            customerAndTransactionTO.setAmountInTransaction(transactionTO.getAmountReceived());
        }
        customerAndTransactionTO.setCompanyName(customerTO.getCompanyName());
        customerAndTransactionTO.setCustomerId(Long.parseLong(customerTO.getCustomerId().toString()));
        customerAndTransactionTO.setDate(transactionTO.getDate());
        customerAndTransactionTO.setDateForNotification(transactionTO.getDateForNotification());
        customerAndTransactionTO.setDbOrCr(transactionTO.getDbOrCr());
        customerAndTransactionTO.setReason(transactionTO.getReason());
        customerAndTransactionTO.setTransactionId(Long.parseLong(transactionTO.getTransactionId().toString()));
        customerAndTransactionTO.setPhNo(customerTO.getPhNo());

        return customerAndTransactionTO;
    }

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
     */
    static class Holder {
        TextView txtViewCredit;
        TextView txtViewDate;
        TextView txtViewNote;
        TextView txtViewDebit;
    }

    /**
     * Reads the same list object as mData; getItemId simply returns the position.
     */
    class CompanyDetailsAdapter extends BaseAdapter {

        List<TransactionTO> mTransactionList;
        Context mContext;

        public CompanyDetailsAdapter(Context context, List<TransactionTO> list) {

            this.mTransactionList = list;
            this.mContext = context;

        }

        @Override
        public int getCount() {
            return this.mTransactionList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return this.mTransactionList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View convertView, ViewGroup arg2) {
            Holder holder = null;
            // Inflates and looks up the children only when there is no recycled view to reuse.
            if (convertView == null) {
                holder = new Holder();
                LayoutInflater inf = (LayoutInflater) this.mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inf.inflate(R.layout.company_details_list_row,
                        null);
                holder.txtViewCredit = (TextView) convertView
                        .findViewById(R.id.txt_vw_list_row_company_details_credit);
                holder.txtViewDate = (TextView) convertView
                        .findViewById(R.id.txt_vw_list_row_company_details_date);
                holder.txtViewDebit = (TextView) convertView.findViewById(R.id.txt_vw_list_row_company_details_debit);
                holder.txtViewNote = (TextView) convertView.findViewById(R.id.txt_vw_list_row_company_details_note);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();

            }
            TransactionTO transactionTO;
            transactionTO = this.mTransactionList.get(arg0);
            holder.txtViewDate.setText(transactionTO.getDate());
            holder.txtViewNote.setText(transactionTO.getReason());
            // dbOrCr 0 puts the amount in the green credit column with "-" under debit; any other
            // value puts it in the red debit column with "-" under credit.
            if (transactionTO.getDbOrCr() == 0) {
                holder.txtViewCredit.setTextColor(ColorUtil
                        .getGreenColour(CompanyDetailsActivity.this));
                holder.txtViewCredit.setText(ConversionUtils
                        .StringToBigDecimalConversion(
                                transactionTO.getAmountReceived()).toString());
                holder.txtViewDebit.setText("-");
            } else {
                holder.txtViewDebit.setTextColor(ColorUtil
                        .getRedColour(CompanyDetailsActivity.this));
                holder.txtViewDebit.setText(ConversionUtils
                        .StringToBigDecimalConversion(
                                transactionTO.getAmountReceived()).toString());
                holder.txtViewCredit.setText("-");
            }
            // Alternating backgrounds by position parity; onDestroyActionMode and swapSelectedUser
            // rely on this same rule when restoring a row.
            if (arg0 % 2 == 0) {
                convertView.setBackgroundResource(R.drawable.company_details_alter_selector_1);
            } else {
                convertView
                        .setBackgroundResource(R.drawable.company_details_alter_selector_2);
            }
            return convertView;
        }
    }

    private void createAndSendMessage() {
        // Nothing is composed or sent when the list is null or empty.
        if (mData != null && mData.size() != 0) {
            // Fixed runs of spaces line up the date and amount columns under the header and dashed
            // dividers.
            String lineBreak = "\n";
            String dateSpace = "  ";
            String amountSpace = "           ";
            StringBuilder message = new StringBuilder();
            message.append("Hi ");
            message.append(mCustomerTO.getCompanyName());
            message.append(",");
            message.append(lineBreak);
            message.append("Below is your account details.");
            message.append(lineBreak);
            message.append("      ");
            message.append("Date");
            message.append("                  ");
            message.append("Amount");
            message.append(lineBreak);
            message.append(" ");
            message.append("-----------");
            message.append("         ");
            message.append("-----------");
            message.append(lineBreak);
            for (TransactionTO transactionTO : mData) {
                String amount;
                // Entries with dbOrCr 0 are written with a leading minus, so a received 150
                // appears as "-150"; all other entries are written unsigned.
                if (transactionTO.getDbOrCr() == 0) {
                    amount = "-" + ConversionUtils.StringToBigDecimalConversion(transactionTO.getAmountReceived()).toString();
                } else {
                    amount = ConversionUtils.StringToBigDecimalConversion(transactionTO.getAmountReceived()).toString();
                }
                message.append(dateSpace);
                message.append(transactionTO.getDate());
                message.append(amountSpace);
                message.append(amount);
                message.append(lineBreak);
            }
            message.append("                             ");
            message.append("-----------");
            message.append(lineBreak);
            message.append("     ");
            message.append("Total");
            message.append("                    ");
            // The total is the customer's stored balance, not a sum of the rows, so with a date
            // range the listed rows may not add up to it.
            message.append(mCustomerTO.getAmount()); // total amount.
            message.append(lineBreak);
            // Hands the finished text and the customer's number to SendMessageUtility to be
            // shared.
            new SendMessageUtility(this, message.toString(), mCustomerTO.getPhNo()).shareMessage();
        }
    }

    /**
     * Returns true below API 23, where there is no runtime permission; short-circuit evaluation
     * means checkSelfPermission is only reached on API 23 and above.
     */
    private boolean checkCallingPermission() {
        boolean permissionGranted = true;
        //Android version can be below Marshmallow OR if Android version is Marshmallow or above and permission is granted then return true
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)) {
            permissionGranted = true;

        }
        //If condition fails, it must be Marshmallow or above but the call permission is not yet granted
        else {
            permissionGranted = false;
        }
        return permissionGranted;
    }

    /**
     * Only reached when checkCallingPermission returned false, which can only happen on API 23 and
     * above.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestCallingPermission() {
        //requesting permission
        requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                CALL_PHONE_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // Acts only when this request was not granted; an empty grantResults, which arrives when
        // the request is cancelled, also counts as a denial. A grant needs no handling here.
        if (requestCode == CALL_PHONE_PERMISSION_REQUEST_CODE
                && !(grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            //permission not granted
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                //permission denied
                showAlertDialog(getString(R.string.Write_storage_permission_denied_message), false);
            } else {
                //permission denied with never ask again option
                showAlertDialog(getString(R.string.Write_storage_permission_denied_with_never_allow), true);
            }
        }
    }

    private void showAlertDialog(String message, final boolean denied_with_never_ask_again) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // Retry re-requests the permission on API 23 and above; in every other case the button
        // opens this app's system details page, where the permission can be granted by hand.
        builder.setPositiveButton(getString(denied_with_never_ask_again ? R.string.Go_To_Settings : R.string.Generic_Button_Retry), (dialog, which) -> {
            if(!denied_with_never_ask_again && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                        CALL_PHONE_PERMISSION_REQUEST_CODE);
            } else {
                Intent i = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                startActivity(i);
            }
        });
        builder.setNegativeButton(getString(R.string.Generic_Button_Close), (dialog, which) -> dialog.dismiss());
        builder.show();
    }
}
