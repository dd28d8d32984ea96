/*
 * Runs the form for recording money given to or taken from a customer, and for editing one saved
 * transaction. onCreate binds the views, then setDefaultData fills the entry-type spinner and
 * prefills from the intent: a CustomerAndTransactionTO starts edit mode, while a CustomerTO fixes
 * the customer. saveEntry validates the form and requires a current customer in customerTO, set by
 * the autocomplete, the intent or the add-customer dialog. It then calls saveNewEntry or
 * updateExistingEntry. Each adjusts the balance, writes through TransactionHelper, schedules a
 * reminder and syncs or asks the user before finishing. Whether mCustomerAndTransactionTO is null
 * is what decides every new-versus-edit branch.
 */
package com.garrovik.vasooliManager;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovik.TO.CustomerAndTransactionTO;
import com.garrovik.TO.CustomerTO;
import com.garrovik.TO.TransactionTO;
import com.garrovik.alarmmanager.AlarmsManager;
import com.garrovik.db.OwnerHelper;
import com.garrovik.db.TransactionHelper;
import com.garrovik.fragments.AddNewCompanyDialogFragment;
import com.garrovik.fragments.DatePickerFragment;
import com.garrovik.sync.helpers.SyncHelper;
import com.garrovik.utility.ColorUtil;
import com.garrovik.utility.ConversionUtils;
import com.garrovik.utility.LocaleHelper;
import com.garrovik.utility.NetworkUtil;
import com.garrovik.utility.Utility;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransactionActivity extends FragmentActivity implements DatePickerFragment.DateFragmentCallbacks, TextView.OnEditorActionListener {

    EditText mAmountReceivedOrPaid;
    EditText mNote;
    public AutoCompleteTextView mCompanyName;
    TextView mTxtViewCompanyName,mTxtViewDate,mTxtViewBalance;
    /**
     * Request codes handed to DatePickerFragment and returned in setDate and cancelDate, so one
     * callback pair can tell the transaction-date picker from the reminder-date picker.
     */
    static final int DATEFORCREDIT_DIALOG_ID=998;
    static final int DATEFORNOTIFICATON_DIALOG_ID=999;
           String mTypeOfEntry;
    Button mBtnClear,mBtnSave;
    ImageButton mBtnAddNewCompany;
    MySpinner mSpinnerTypeOfEntry;
    CustomerAndTransactionTO mCustomerAndTransactionTO;
    TextView mTxtViewDateOfNotification;
    private TextView mErrorMessageTextView;
    private boolean isFirstTimeAccessed = true;
    private static final int READ_CONTACTS_PERMISSION_REQUEST_CODE = 100;
    List<String> mArrayListOfTypeOfEntry = new ArrayList<String>();
    /**
     * Only mCalNotificationDate is initialised here, to now, so the reminder picker has a starting
     * day; mCalDate stays null until setCurrentDateOnView runs during onCreate.
     */
    Calendar mCalDate,mCalNotificationDate= Calendar.getInstance();
    /**
     * The customer the next save applies to. A null id means no customer has been chosen yet,
     * which chechIfCompanyExists turns into the add-customer dialog instead of a save.
     */
    CustomerTO customerTO = new CustomerTO();
    private String smsMessage="You have ";
    /**
     * The order matters: findIds must bind the views before setDefaultData uses them, and
     * setDefaultData must set mCustomerAndTransactionTO before setCurrentDateOnView reads it to
     * choose between today and the stored dates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_form);
        findIds();
        setDefaultData();
        setCurrentDateOnView();
        // A launch flagged with Home.KEY_ADD_FIRST_CUSTOMER opens the add-customer dialog at once,
        // on top of the empty form.
        if(getIntent().getBooleanExtra(Home.KEY_ADD_FIRST_CUSTOMER,false)){
            showNewCompanyDialogFragment();
        }
    }

    /**
     * Passes the base context through LocaleHelper.onAttach before the activity is attached, so
     * this screen's getString calls resolve through the context that helper returns.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    public void addNewCompanyDialogFragment(View v){
        showNewCompanyDialogFragment();
    }

    /**
     * The fragment tag is fixed, so each call shows a new dialog instance under the same tag.
     */
    private void showNewCompanyDialogFragment(){
        AddNewCompanyDialogFragment addNewCompanyDialogFragment = new AddNewCompanyDialogFragment();
        addNewCompanyDialogFragment.show(getSupportFragmentManager(), "addnewcompany");
    }

    /**
     * Reached from the save button and from the Enter key in the amount or note field. Nothing is
     * written unless validation passes and a customer is resolved; an unresolved name opens the
     * add-customer dialog instead.
     */
    public void saveEntry(View v) {
        if (validateData()) {
            if (!chechIfCompanyExists()) {
                showNewCompanyDialogFragment();
            } else {
                // A null mCustomerAndTransactionTO means the form was not opened on an existing
                // transaction, so a new row is inserted; otherwise that row is rewritten.
                if (mCustomerAndTransactionTO == null) {
                    saveNewEntry();
                } else {
                    updateExistingEntry();
                }
            }
        }
    }
    /**
     * A new autocomplete adapter is attached on every start, which is why onStop drops the
     * previous adapter's cursor.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setListenersForViews();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // onStart gives the name field a new adapter, so the cursor of this one is closed here.
        ((SimpleCursorAdapter) mCompanyName.getAdapter()).changeCursor(null);
    }

    /**
     * Checks name, then amount, then date, and reports only the first failure. The amount message
     * depends on the spinner: position 0 (give) asks for the amount paid and position 1 asks for
     * the amount received.
     */
    private boolean validateData() {
        boolean valid = false;
        String amountReceivedOrPaidInString = mAmountReceivedOrPaid.getText().toString().trim();
        String errorMessage = "";
        //If name is empty
        if (mCompanyName.getText().toString().trim().equals("")) {
            errorMessage = getString(R.string.Generic_Error_Message_InvalidName);
        }
        //If amount is empty
        else if (amountReceivedOrPaidInString.trim().equals("")) {
            if (mSpinnerTypeOfEntry.getSelectedItemPosition() == 0) {
                errorMessage = getString(R.string.Transaction_Error_Message_AmountPaid);
            }
            else{
                errorMessage = getString(R.string.Transaction_Error_Message_AmountReceived);
            }
        }
        //If date is empty
        else if (mTxtViewDate.getText().length() == 0 || mTxtViewDate.getText().toString().trim().equals("")) {
            errorMessage = getString(R.string.Transaction_Error_Message_InvalidDate);
        }
        else{
            valid = true;
        }

        // Only a failure touches the error view, so a message from an earlier failed attempt stays
        // visible after a later one passes.
        if (!valid) {
            mErrorMessageTextView.setText(errorMessage);
            mErrorMessageTextView.setVisibility(View.VISIBLE);
        }

        return valid;
    }

    /**
     * For a new entry the answer rests only on customerTO having an id, whatever text is in the
     * name field. For an edit, a name equal to the stored one ignoring case is enough, so an
     * unchanged name passes even when customerTO has no id.
     */
    private boolean chechIfCompanyExists() {
        Boolean companyNameExist = false;
        if (mCustomerAndTransactionTO == null) {
            if (customerTO.getCustomerId() != null) {
                companyNameExist = true;
            }
        } else {
            if (mCompanyName.getText().toString().equalsIgnoreCase(mCustomerAndTransactionTO.getCompanyName())) {
                companyNameExist = true;
            } else {
                if (customerTO.getCustomerId() != null) {
                    companyNameExist = true;
                }
            }
        }
        return companyNameExist;
    }

    /**
     * The transaction object is built from the form before the balance changes, and the stored
     * balance is copied onto it afterwards so the synced record carries the post-transaction
     * balance.
     */
    private void saveNewEntry() {
        TransactionTO transactionTO = createTransactionTOfromEntryForm();
        // Changes customerTO's amount in place before it is handed to TransactionHelper, so the
        // customer is saved with the new balance; for example, 100 with 40 given becomes 140.
        updateAmountInCustomerTO();
        Long transactionId = TransactionHelper.saveNewEntry(customerTO, transactionTO);
        transactionTO.setCustomerBalance(customerTO.getAmount());
        // The Long row id is narrowed by parsing its text as an int, so the transaction, and later
        // the alarm, are keyed by that int.
        transactionTO.setTransactionId(Integer.parseInt(transactionId.toString()));
        String smsMessage = "Hi " + customerTO.getCompanyName() + ",\n";
        String message;
        if (mSpinnerTypeOfEntry.getSelectedItemPosition() == 0) {
            message = "Paid " + transactionTO.getAmountReceived() + " to " + customerTO.getCompanyName();
            smsMessage += "I have paid you " + transactionTO.getAmountReceived() + "." + "Account Balance is " + customerTO.getAmount() + ".";
        } else {
            message = "Received " + transactionTO.getAmountReceived() + " from " + customerTO.getCompanyName();
            smsMessage += "I have received " + transactionTO.getAmountReceived() + " from you." + "Account Balance is " + customerTO.getAmount() + ".";
        }
        Toast.makeText(this,message,Toast.LENGTH_LONG).show();
        // 10 is the fallback alarm id, kept only if the row id text cannot be parsed as an int.
        int id = 10;
        try{
            id = Integer.parseInt(transactionId.toString());
        }catch (Exception e){

        }
        setNotification(id);
        // With no owner record, the user is offered the sign-up flow, and the new transaction
        // rides along in the intent so it can be sent afterwards; either button finishes this
        // screen.
        if(OwnerHelper.getOwner() == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.Transaction_Dialog_Message_SignUp))
                    .setPositiveButton(getString(R.string.Generic_Button_Sync), (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                        Intent backUpIntent = new Intent(getBaseContext(),PhoneNumberActivity.class);
                        backUpIntent.putExtra(Home.KEY_OTP_GENERATION_ACTIVITY,Home.OTPGenerationAction.SYNC);
                        backUpIntent.putExtra(OtpActivity.KEY_TRANSACTION,transactionTO);
                        startActivity(backUpIntent);
                    })
                    .setNegativeButton(getString(R.string.Generic_Button_Dont_Send), (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    })
                    .setCancelable(false)
                    .show();
        }
        //Auto sending if user is logged in
        else{
            // With an owner and a network the transaction goes to SyncHelper and the screen
            // closes; offline, a non-cancelable dialog must be acknowledged before finishing, and
            // no sync call is made here.
            if(NetworkUtil.isNetworkAvailable(this)) {
                SyncHelper.getInstance().addNewTransaction(transactionTO, getApplicationContext());
                finish();
            }
            else{
                // setCancelable(false) means back and outside taps cannot close the dialog, so
                // finish only runs from the OK button.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.Transaction_Dialog_Message_MessageNotSent))
                        .setNeutralButton(getString(R.string.Generic_Button_Ok), (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        })
                        .setCancelable(false)
                        .show();
            }

        }
    }

    /**
     * Reverses the old transaction's effect on the balance and applies the new one, using the
     * balance and amount saved with the record, not the current form's balance view. Amounts go
     * through Double here, while new entries use BigDecimal.
     */
    private void updateExistingEntry() {
        Double oldTransactionAmount = Double.parseDouble(mCustomerAndTransactionTO.getAmountInTransaction());
        Double newTransactionAmount = ConversionUtils.StringToBigDecimalConversion(mAmountReceivedOrPaid.getText().toString()).doubleValue();
        Double oldCustomerBalance = Double.parseDouble(mCustomerAndTransactionTO.getAmount());
        customerTO.setCompanyName(mCustomerAndTransactionTO.getCompanyName());
        customerTO.setPhNo(mCustomerAndTransactionTO.getPhNo());
        int companyId = Integer.parseInt(mCustomerAndTransactionTO.getCustomerId().toString());
        String newCustomerBalance;

        // Type 1 (give) raises the balance and type 0 (take) lowers it, matching
        // updateAmountInCustomerTO, so each branch first undoes the old amount with the opposite
        // sign.
        if (getSelectedEntryType() == mCustomerAndTransactionTO.getDbOrCr()) {
            if (mCustomerAndTransactionTO.getDbOrCr() == 1) {
                // Give edited to give: balance 500 from an old give of 100, now 150, gives 500 -
                // 100 + 150 = 550.
                newCustomerBalance = ConversionUtils.doubleToStringConversion((oldCustomerBalance - oldTransactionAmount) + newTransactionAmount);
            } else {
                // Take edited to take: balance 500 from an old take of 100, now 150, gives 500 +
                // 100 - 150 = 450.
                newCustomerBalance = ConversionUtils.doubleToStringConversion((oldCustomerBalance + oldTransactionAmount) - newTransactionAmount);
            }
        } else {
            if (mCustomerAndTransactionTO.getDbOrCr() == 1) {
                // Give changed to take: undo the give and subtract the take; balance 500, old 100,
                // new 30 gives 500 - (100 + 30) = 370.
                newCustomerBalance = ConversionUtils.doubleToStringConversion(oldCustomerBalance - (oldTransactionAmount + newTransactionAmount));
            } else {
                // Take changed to give: undo the take and add the give; balance 500, old 100, new
                // 30 gives 500 + (100 + 30) = 630.
                newCustomerBalance = ConversionUtils.doubleToStringConversion(oldCustomerBalance + (oldTransactionAmount + newTransactionAmount));
            }
        }

        updateCompanyBalance(newCustomerBalance, companyId);
        // customerTO may carry no id in edit mode, so the id, transaction id and balance on the
        // built object are overwritten from the original record.
        TransactionTO transactionTO = createTransactionTOfromEntryForm();
        transactionTO.setTransactionId(Integer.parseInt(mCustomerAndTransactionTO.getTransactionId().toString()));
        transactionTO.setCustomerId(companyId);
        transactionTO.setCustomerBalance(newCustomerBalance);
        TransactionHelper.updateTransaction(transactionTO);
        SyncHelper.getInstance().updateTransaction(transactionTO,getApplicationContext());
        Toast.makeText(this, getString(R.string.Transaction_Message_Transaction_Updated), Toast.LENGTH_LONG).show();
        int id = 10;
        try{
            id = Integer.parseInt(mCustomerAndTransactionTO.getTransactionId().toString());
        }catch (Exception e){

        }
        setNotification(id);
        String smsMessage = "Hi " + customerTO.getCompanyName() + ",\n";
        if (getSelectedEntryType() == 1) {
            smsMessage += "I have paid you " + transactionTO.getAmountReceived() + "." + "Account Balance is " + newCustomerBalance + ".";
        } else {
            smsMessage += "I have received " + transactionTO.getAmountReceived() + " from you." + "Account Balance is " + newCustomerBalance + ".";
        }
        // Clearing resets customerTO too, so nothing from this edit is left on the form before it
        // closes.
        clearData();
        finish();
    }

    private void updateCompanyBalance(String balance, int companyId) {
        TransactionHelper.updateCompanyBalance(companyId, balance);
    }

    /**
     * The amount is stored as the raw field text, and dbOrCr uses the same mapping as
     * getSelectedEntryType: spinner position 0 gives 1 and position 1 gives 0.
     */
    private TransactionTO createTransactionTOfromEntryForm() {
        TransactionTO transactionTO = new TransactionTO();
        transactionTO.setCustomerId(customerTO.getCustomerId());
        transactionTO.setAmountReceived(mAmountReceivedOrPaid.getText().toString());
        transactionTO.setDate(mTxtViewDate.getText().toString());
        transactionTO.setDateForNotification(mTxtViewDateOfNotification.getText().toString());
        if (getSelectedEntryType() == 1) {
            transactionTO.setDbOrCr(1);
        } else {
            transactionTO.setDbOrCr(0);
        }
        String finalNote;
        // A blank or whitespace-only note is stored as the literal "Not Specified", so no
        // transaction is saved with an empty reason.
        if (mNote.getText().toString() == null || mNote.getText().toString().trim().equals("")) {
            finalNote = "Not Specified";
        } else {
            finalNote = mNote.getText().toString();
        }
        transactionTO.setReason(finalNote);
        return transactionTO;
    }

    /**
     * Maps spinner position to the stored dbOrCr code: position 0 (the give label) returns 1, and
     * any other position returns 0.
     */
    private int getSelectedEntryType() {
        int type;
        if (mSpinnerTypeOfEntry.getSelectedItemPosition() == 0) {
            type = 1;
        } else {
            type = 0;
        }
        return type;
    }

    private void findIds() {
        mTxtViewDate=(TextView)findViewById(R.id.txt_vw_entry_form_date);
        mTxtViewDateOfNotification=(TextView)findViewById(R.id.txt_vw_entry_form_date_of_notification);
        mCompanyName=(AutoCompleteTextView)findViewById(R.id.auto_complete_txt_view_entry_form_company_name);
        mTxtViewBalance=(TextView)findViewById(R.id.txt_vw_entry_form_balance);
        mSpinnerTypeOfEntry=(MySpinner)findViewById(R.id.spinner_entry_form_type_of_entry);
        mAmountReceivedOrPaid=(EditText)findViewById(R.id.edt_txt_entry_form_amount_for_new_transaction);
        mNote=(EditText)findViewById(R.id.edt_txt_entry_form_note);
        mBtnAddNewCompany=(ImageButton)findViewById(R.id.btnNewCompany);
        mTxtViewCompanyName=(TextView)findViewById(R.id.txt_view_entry_form_company_name);
        mBtnClear=(Button)findViewById(R.id.btn_clear);
        mBtnSave=(Button)findViewById(R.id.btn_save);
        mErrorMessageTextView=(TextView)findViewById(R.id.txtvw_entry_form_error_message);
    }


    /**
     * Makes the given customer the current one, shows its name and a balance of 0, and lets the
     * next save's existence check pass if that customer carries an id.
     */
    public void dataFromAddNewCompanyFragment(CustomerTO customerTO) {
        mCompanyName.setText(customerTO.getCompanyName());
        mTxtViewBalance.setText("0");
        this.customerTO = customerTO;
    }

    /**
     * The autocomplete adapter starts with a null cursor; each typed prefix runs the query below,
     * and the converter puts the chosen row's companyName back into the text field.
     */
    private void setListenersForViews() {
        // auto complete name
        final SimpleCursorAdapter simpleCursorAdapter = new SimpleCursorAdapter(this, R.layout.autocompletetext, null, new String[]{"companyName"}, new int[]{R.id.autoComplete});
        simpleCursorAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor cursor) {
                final int collumnIndex = cursor.getColumnIndex("companyName");
                return cursor.getString(collumnIndex);
            }
        });

        // A null constraint is passed on as null rather than turned into an empty string.
        simpleCursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                return TransactionHelper.getAllNames(constraint != null ? constraint.toString() : null);
            }
        });
        mCompanyName.setAdapter(simpleCursorAdapter);
        // Picking a suggestion is what sets a customer id for a typed name; typing a name without
        // picking leaves the id unset.
        mCompanyName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // A fresh object per pick, so fields of a previously picked customer cannot leak
                // into this one.
                customerTO = new CustomerTO();
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                // The view shows the absolute balance, and updateBalanceTextViews carries the sign
                // as a colour; for example, -250 shows as 250 in green.
                mTxtViewBalance.setText(ConversionUtils.convertToAbsoluteNumber(Utility.convertDoubleAmountToString(cursor.getDouble(cursor.getColumnIndex("amount")))));
                updateBalanceTextViews(ConversionUtils.StringToBigDecimalConversion(
                        cursor.getString(cursor.getColumnIndex("amount"))).doubleValue());
                customerTO.setCustomerId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))));
                customerTO.setAmount(Utility.convertDoubleAmountToString(cursor.getDouble(cursor.getColumnIndex("amount"))));
                customerTO.setCompanyName(cursor.getString(cursor.getColumnIndex("companyName")));
                customerTO.setPhNo(cursor.getString(cursor.getColumnIndex("phno")));
                // Opens the entry-type dropdown next, so choosing a customer leads straight into
                // choosing give or take.
                setSpinnerRequestFocus();
            }
        });

        // Both fields route Enter to onEditorAction, which saves the form.
        mAmountReceivedOrPaid.setOnEditorActionListener(this);
        mNote.setOnEditorActionListener(this);
    }

    /**
     * Position 0 is the give label and position 1 the take label; getSelectedEntryType,
     * validateData and SpinnerAdapter's colours all rely on this order.
     */
    private void setDefaultData() {

        mArrayListOfTypeOfEntry.add(getString(R.string.Transaction_Label_Debit_Give));
        mArrayListOfTypeOfEntry.add(getString(R.string.Transaction_Label_Credit_Take));
        SpinnerAdapter arrayAdapterForSpinner = new SpinnerAdapter(this, R.layout.spinner_text_layout, mArrayListOfTypeOfEntry);
        arrayAdapterForSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerTypeOfEntry.setAdapter(arrayAdapterForSpinner);
        final Intent intent = getIntent();
        // Without the dataPresent flag, both serialized extras are ignored and the form starts
        // blank.
        if (intent.getBooleanExtra("dataPresent", false)) {
            if (intent.getSerializableExtra("customerAndTransactionTO") != null) {
                // Edit mode: the name becomes a fixed label, Clear is hidden and Save reads
                // Update. The spinner's listener gets editTransaction true, so selecting a type
                // does not move focus.
                mCustomerAndTransactionTO = (CustomerAndTransactionTO) intent.getSerializableExtra("customerAndTransactionTO");
                setDataInViewsFromCustomerAndTransactionTO();
                updateBalanceTextViews(ConversionUtils.StringToBigDecimalConversion(mCustomerAndTransactionTO.getAmount()).doubleValue());
                mAmountReceivedOrPaid.requestFocus();
                assignDefaultDataToSpinner(true);
                mTxtViewCompanyName.setVisibility(View.VISIBLE);
                mCompanyName.setVisibility(View.GONE);
                mBtnClear.setVisibility(View.INVISIBLE);
                mBtnSave.setText(getString(R.string.Generic_Button_Update));
            } else if (intent.getSerializableExtra("customerTO") != null) {
                // Fixed-customer mode: the name is shown read-only, and the type dropdown opens
                // first.
                setSpinnerRequestFocus();
                customerTO = (CustomerTO) intent.getSerializableExtra("customerTO");
                mTxtViewCompanyName.setVisibility(View.VISIBLE);
                mCompanyName.setVisibility(View.GONE);
                setDataInViewsFromCustomerTO();
                updateBalanceTextViews(ConversionUtils.StringToBigDecimalConversion(customerTO.getAmount()).doubleValue());
                assignDefaultDataToSpinner(false);
            }
        }
        else{
            assignDefaultDataToSpinner(false);
        }

        // Limits the amount to 7 digits before the separator and 2 after.
        mAmountReceivedOrPaid.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
    }

    /**
     * In new-entry mode, any selection, even of the same item, moves focus to the amount field. In
     * edit mode focus is left alone, because setDefaultData already focused the amount.
     */
    private void assignDefaultDataToSpinner(final boolean editTransaction){
        mSpinnerTypeOfEntry.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!editTransaction) {
                    mSpinnerTypeOfEntry.clearFocus();
                    mAmountReceivedOrPaid.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(parent.getContext(), "Nothing selected", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The hidden autocomplete still gets the name, so validateData finds it non-empty.
     */
    private void setDataInViewsFromCustomerTO() {
        mBtnAddNewCompany.setVisibility(View.GONE);
        mTxtViewCompanyName.setText(customerTO.getCompanyName());
        mTxtViewBalance.setText(ConversionUtils.convertToAbsoluteNumber(customerTO.getAmount()));
        mCompanyName.setText(customerTO.getCompanyName());
    }

    /**
     * A stored dbOrCr of 0 (take) selects position 1; otherwise the spinner stays on its default
     * first item, give. The amount goes through BigDecimal before being shown.
     */
    private void setDataInViewsFromCustomerAndTransactionTO() {
        mBtnAddNewCompany.setVisibility(View.GONE);
        if (mCustomerAndTransactionTO.getDbOrCr() == 0)
            mSpinnerTypeOfEntry.setSelection(1);
        mTxtViewDateOfNotification.setText(mCustomerAndTransactionTO.getDateForNotification());
        mCompanyName.setText(mCustomerAndTransactionTO.getCompanyName());
        mTxtViewCompanyName.setText(mCustomerAndTransactionTO.getCompanyName());
        mTxtViewBalance.setText(ConversionUtils.convertToAbsoluteNumber(mCustomerAndTransactionTO.getAmount()));
        mNote.setText(mCustomerAndTransactionTO.getReason());
        mAmountReceivedOrPaid.setText(ConversionUtils.StringToBigDecimalConversion(mCustomerAndTransactionTO.getAmountInTransaction()).toString());
    }

    /**
     * For a new entry the transaction date is now. For an edit it is the stored date, and the
     * reminder calendar falls back to that date when no reminder was stored. Only the transaction
     * date view is written here.
     */
    public void setCurrentDateOnView() {
        Intent intent = getIntent();
        if (mCustomerAndTransactionTO == null) {
            mCalDate = Calendar.getInstance();
        } else {
            Date date = null;
            Date notiDate = null;
            date = Utility.parseStringToDate(mCustomerAndTransactionTO.getDate());

            // An empty stored reminder string means no reminder, so parsing is skipped and
            // notiDate stays null.
            if (!mCustomerAndTransactionTO.getDateForNotification().equalsIgnoreCase(""))
                notiDate = Utility.parseStringToDate(mCustomerAndTransactionTO.getDateForNotification());

            Calendar calendarDate = Calendar.getInstance();
            calendarDate.setTime(date);
            mCalDate = calendarDate;

            Calendar calendarNotification = Calendar.getInstance();
            if (notiDate != null)
                calendarNotification.setTime(notiDate);
            else
                calendarNotification.setTime(date);

            mCalNotificationDate = calendarNotification;
        }
        setDateInTextViewFromCalendar(mTxtViewDate, mCalDate);
    }

    public void cancelEntry(View v) {
        clearData();
    }

    /**
     * Resets customerTO so a fresh customer must be chosen before the next save. The spinner, date
     * and error message are left as they are.
     */
    private void clearData() {
        customerTO = new CustomerTO();
        mTxtViewBalance.setText("0");
        mTxtViewDateOfNotification.setText("");
        mAmountReceivedOrPaid.setText("");
        mCompanyName.setText("");
        mNote.setText("");
    }

    /**
     * Give (type 1) adds the amount to the customer's balance and take (type 0) subtracts it; for
     * example, 100 with a take of 30 becomes 70.
     */
    private void updateAmountInCustomerTO() {
        String amountReceivedOrPaidInString = mAmountReceivedOrPaid.getText().toString();
        BigDecimal amountReceivedOrPaidInBigDecimal = ConversionUtils.StringToBigDecimalConversion(amountReceivedOrPaidInString);
        BigDecimal oldBalance = ConversionUtils.StringToBigDecimalConversion(customerTO.getAmount());

        if (getSelectedEntryType() == 1) {
            customerTO.setAmount(oldBalance.add(amountReceivedOrPaidInBigDecimal).toString());
        } else {
            customerTO.setAmount(oldBalance.subtract(amountReceivedOrPaidInBigDecimal).toString());
        }
    }

    /**
     * Schedules a reminder only when a reminder date was picked. The notificationId is the
     * transaction id, so editing a transaction reuses its id.
     */
    private void setNotification(int notificationId) {
        java.util.Date dat = null;
        // An empty or blank reminder date means no alarm is set, and nothing is thrown.
        int length = mTxtViewDateOfNotification.getText().toString().trim().length();
        try {
            if (length != 0) {
                // The picker writes day/month/year without zero padding, and this parse accepts
                // those single-digit fields; a parse failure is only printed, so no alarm is set.
                dat = new SimpleDateFormat("dd/MM/yyyy").parse(mTxtViewDateOfNotification.getText().toString());

                Calendar c = Calendar.getInstance();
                c.setTime(dat);
                // The reminder fires at 08:00:00 on the chosen day.
                c.set(Calendar.HOUR_OF_DAY, 8);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                String amount = mAmountReceivedOrPaid.getText().toString();
                String notificationMessage;

                if (getSelectedEntryType() == 1) {
                    notificationMessage = mCompanyName.getText().toString() + " is supposed to pay " + amount;
                } else {
                    notificationMessage = "You are supposed to pay " + amount + " to " + mCompanyName.getText().toString();
                }

                AlarmsManager alarmsManager = new AlarmsManager();

                alarmsManager.setalarm(this, notificationMessage, notificationId, c);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The picker starts from the calendar of the field that was tapped. Any other view id leaves
     * the code and calendar unset on the fragment.
     */
    public void showDialogForDatePicker(View view) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        if (view.getId() == R.id.txt_vw_entry_form_date) {
            datePickerFragment.setDateCode = DATEFORCREDIT_DIALOG_ID;
            datePickerFragment.mCalendar = mCalDate;
        } else if (view.getId() == R.id.txt_vw_entry_form_date_of_notification) {
            datePickerFragment.setDateCode = DATEFORNOTIFICATON_DIALOG_ID;
            datePickerFragment.mCalendar = mCalNotificationDate;
        }
        datePickerFragment.mDateFragmentCallbacks = this;
        datePickerFragment.show(getSupportFragmentManager(), "SHow date picker fragment");
    }

    /**
     * Any code other than the transaction-date code is treated as the reminder date.
     */
    @Override
    public void setDate(int dateSetCode, Calendar calendar) {
        if (dateSetCode == DATEFORCREDIT_DIALOG_ID) {
            mCalDate = calendar;
            setDateInTextViewFromCalendar(mTxtViewDate, calendar);
        } else {
            mCalNotificationDate = calendar;
            setDateInTextViewFromCalendar(mTxtViewDateOfNotification, calendar);
        }
    }

    /**
     * Cancelling the transaction-date picker resets it through setCurrentDateOnView: now for a new
     * entry, the stored date for an edit. Cancelling the reminder picker clears the reminder, so
     * no alarm will be set.
     */
    @Override
    public void cancelDate(int dateSetCode) {
        if (dateSetCode == DATEFORCREDIT_DIALOG_ID)
            setCurrentDateOnView();
        else
            mTxtViewDateOfNotification.setText("");
    }

    /**
     * Calendar.MONTH is zero-based, so 1 is added; month index 2 is written as 3. Day and month
     * are not padded, for example 5/3 rather than 05/03.
     */
    private void setDateInTextViewFromCalendar(TextView txtView, Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        txtView.setText(day + "/" + (month + 1) + "/" + year);
    }

    /**
     * Below Android M, permissions are granted at install, so this returns true without asking.
     */
    public boolean checkReadContactsPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (checkSelfPermission(Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED))
            return true;
        else
            return false;
    }

    public void requestReadContactsPermission() {
        if (!checkReadContactsPermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        READ_CONTACTS_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * A grant needs no action. On denial, a pending rationale leads to a retry dialog; otherwise
     * the denial is treated as "never ask again" and the dialog offers the app settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_CONTACTS_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                    //Write message denied
                    showAlertDialog(getString(R.string.Read_contacts_permission_denied_message), false);
                } else {
                    //Write message denied with never ask again
                    showAlertDialog(getString(R.string.Read_contacts_permission_denied_with_never_allow), true);
                }
            }
        }
    }

    /**
     * The positive button either opens this app's system details page, where the permission can be
     * granted by hand, or asks for the permission again.
     */
    private void showAlertDialog(String message, boolean denied_with_never_ask_again) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(getString(denied_with_never_ask_again ? R.string.Go_To_Settings : R.string.Generic_Button_Retry), (dialog, which) -> {
            if (denied_with_never_ask_again || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivity(i);
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        READ_CONTACTS_PERMISSION_REQUEST_CODE);
            }
        });
        builder.setNegativeButton(getString(R.string.Generic_Button_Close), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Always returns true, so the editor action is treated as handled for every field and action.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Enter key comes as a down and an up event: only the down one saves.
        if ((v.getId() == mAmountReceivedOrPaid.getId() || v.getId() == mNote.getId())
                && (event == null || event.getAction() == KeyEvent.ACTION_DOWN))
            saveEntry(v);
        return true;
    }

    /**
     * performClick opens the spinner's dropdown, not only focusing it.
     */
    private void setSpinnerRequestFocus() {
        mSpinnerTypeOfEntry.requestFocus();
        mSpinnerTypeOfEntry.performClick();
    }

    /**
     * A positive balance is red and a negative one green. Zero leaves whatever colour the view
     * already had.
     */
    private void updateBalanceTextViews(double balance){
        if(balance > 0){
            mTxtViewBalance.setTextColor(getResources().getColor(R.color.new_main_red));
        }
        else if(balance < 0){
            mTxtViewBalance.setTextColor(getResources().getColor(R.color.new_main_green));
        }
    }

    /**
     * Colours the selected-item view: red for position 0 (give) and green for the other entry. The
     * dropdown rows use the default layout set in setDropDownViewResource.
     */
    private class SpinnerAdapter extends ArrayAdapter {

        private List<String> listOfValues;
        private Context context;

        public SpinnerAdapter(@NonNull Context context, int resource, List<String> typesOfEntry) {
            super(context, resource, typesOfEntry);
            this.context = context;
            listOfValues = typesOfEntry;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A recycled view keeps its Holder in the tag, so the layout is inflated and the
            // TextView looked up only when there is no view to reuse.
            if (convertView == null) {
                holder = new Holder();
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.spinner_text_layout, null);
                holder.txtViewEntryType = (TextView) convertView.findViewById(R.id.spinner_text_view);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.txtViewEntryType.setText(listOfValues.get(position));
            if (position == 0) {
                holder.txtViewEntryType.setTextColor(ColorUtil.getRedColour(TransactionActivity.this));
            } else {
                holder.txtViewEntryType.setTextColor(ColorUtil.getGreenColour(TransactionActivity.this));
            }
            return convertView;
        }
    }

    static class Holder {
        TextView txtViewEntryType;
    }

    /**
     * Rejects any keystroke or paste whose resulting text would not match the digit pattern.
     * Returning null accepts the change unchanged.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        private Pattern mPattern;

        private final Pattern mFormatPattern = Pattern.compile("\\d+\\.\\d+");

        public DecimalDigitsInputFilter( int digitsBeforeDecimal, int digitsAfterDecimal) {
            // Builds a pattern for up to the given digits before, and after, an optional '.' or
            // ','. With (7, 2), "1234567.89" and "12," match, while "12345678" and "1.234" do not.
            mPattern =Pattern.compile("^\\d{0,"+digitsBeforeDecimal+"}([\\.,](\\d{0,"+digitsAfterDecimal+"})?)?$");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {

            // Builds the text as it would read after the edit, splicing the source range into dest
            // between dstart and dend, so deletions and replacements are checked too.
            String newString = dest.toString().substring(0, dstart) + source.toString().substring(start, end) + dest.toString().substring(dend, dest.toString().length());
            Matcher matcher = mPattern.matcher(newString);
            // An empty string replaces the inserted text with nothing, which leaves the field as
            // it was.
            if (!matcher.matches())
                return "";

            return null;
        }

    }
}
