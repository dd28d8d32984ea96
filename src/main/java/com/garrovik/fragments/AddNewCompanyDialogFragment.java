/*
 * Shows a dialog for adding or editing a customer (company), with name, phone, area and note
 * fields. The caller sets mSourceActivity, and mCustomerTO for edits, before showing it;
 * onCreateDialog then wires the views, the contacts autocomplete and the buttons, and fills the
 * fields. Save, or the editor action on the note field, validates the input, builds a CustomerTO,
 * stores it through TransactionHelper, passes it to SyncHelper and hands it to the host activity
 * before dismissing. The name box suggests device contacts as the user types, and picking one
 * fills in that contact's first phone number, reduced to ten digits.
 */
package com.garrovik.fragments;

import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovik.TO.CustomerTO;
import com.garrovik.db.TransactionHelper;
import com.garrovik.sync.helpers.SyncHelper;
import com.garrovik.vasooliManager.CompanyListActivity;
import com.garrovik.vasooliManager.R;
import com.garrovik.vasooliManager.TransactionActivity;

public class AddNewCompanyDialogFragment extends DialogFragment implements TextView.OnEditorActionListener{

    Dialog mAddNewCompanyDialog;
    EditText mPhoneNumber,mArea,mNote;
    public AutoCompleteTextView mCompanyName;
    Button mSave,mCancel,mAccessConacts;
    /**
     * null means the dialog was opened from TransactionActivity; "addCompany" and "editCompany"
     * (compared ignoring case) mean CompanyListActivity in add or edit mode. The value selects
     * both the save path and which host callback receives the result.
     */
    public String mSourceActivity;
    /**
     * Customer being edited; it must be set whenever mSourceActivity selects the update path,
     * since its id and amount are copied into the saved record.
     */
    public CustomerTO mCustomerTO;
    private static final int READ_CONTACTS_PERMISSION_REQUEST_CODE=100;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View addNewCompanyView= LayoutInflater.from(getActivity()).inflate(R.layout.add_new_company, null);
        mAddNewCompanyDialog=new Dialog(getActivity());
        mAddNewCompanyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAddNewCompanyDialog.setContentView(addNewCompanyView);
        // Touches outside the dialog do not dismiss it, so typed data is dropped only through
        // Cancel.
        mAddNewCompanyDialog.setCanceledOnTouchOutside(false);
        // Order matters: the views must be looked up before the listeners, the adapter and the
        // initial values are attached to them.
        findViewsById(addNewCompanyView);
        setOnClickListenersForButton();
        attachPhoneContactsWithCompanyName();
        initiliseCompanyName();
        return mAddNewCompanyDialog;
    }

    @Override
    public void onActivityCreated(Bundle arg0)
    {
        super.onActivityCreated(arg0);
        // Opens the soft keyboard together with the dialog.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void initiliseCompanyName()
    {
        if(mSourceActivity==null)
        {
            // Exact class comparison, so only a TransactionActivity host, not a subclass of it,
            // gets the pre-filled name.
            if (this.getActivity().getClass()== TransactionActivity.class)
            {
                String companyName = ((TransactionActivity) getActivity()).mCompanyName.getText().toString().trim();
                mCompanyName.setText(companyName);
                if (companyName.isEmpty()) {
                    mCompanyName.requestFocus();
                } else {
                    mPhoneNumber.requestFocus();
                }
                //get the company name from the TransactionActivity setText and set focus to next textfield
            }
        }
        else if(mSourceActivity.equalsIgnoreCase("editCompany"))
        {
            // The phone passes through formatNumber, which drops the 91 prefix added on save, e.g.
            // 919876543210 is shown as 9876543210.
            if(mCustomerTO!=null)
            {
                mCompanyName.setText(mCustomerTO.getCompanyName());
                mPhoneNumber.setText(formatNumber(mCustomerTO.getPhNo()));
                mArea.setText(mCustomerTO.getArea());
                mNote.setText(mCustomerTO.getDescription());
            }
        }
    }

    private void findViewsById(View view)
    {
        mCompanyName= (AutoCompleteTextView) view.findViewById(R.id.auto_complete_txt_view_add_new_company_company_name);
        mPhoneNumber= (EditText) view.findViewById(R.id.edt_txt_add_new_company_ph_no);
        mArea= (EditText) view.findViewById(R.id.edt_txt_add_new_company_area);
        mNote= (EditText) view.findViewById(R.id.edt_txt_add_new_company_note);
        mSave= (Button) view.findViewById(R.id.btn_add_new_company_save);
        mCancel= (Button) view.findViewById(R.id.btn_add_new_company_cancel);
        mAccessConacts= (Button) view.findViewById(R.id.btn_access_contacts);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so once the user grants the contacts permission through the
        // request started by the access button, returning to the dialog hides that button; with
        // any other host class it stays visible.
        if(this.getActivity().getClass()== TransactionActivity.class)
        {
            if(((TransactionActivity)getActivity()).checkReadContactsPermission())
            {
                mAccessConacts.setVisibility(View.GONE);
            }
        }
        else if(this.getActivity().getClass()== CompanyListActivity.class)
        {
            if(((CompanyListActivity)getActivity()).checkReadContactsPermission())
            {
                mAccessConacts.setVisibility(View.GONE);
            }
        }
    }

    private void setOnClickListenersForButton()
    {
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCompany();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAddNewCompanyDialog.dismiss();
            }
        });

        // The note field is the last input, so its keyboard action saves directly.
        mNote.setOnEditorActionListener(this);

        mAccessConacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission request is handed to the host; with any other host class the
                // click does nothing.
                if(getActivity().getClass()== TransactionActivity.class)
                {
                    ((TransactionActivity)getActivity()).requestReadContactsPermission();
                }
                else if(getActivity().getClass()== CompanyListActivity.class)
                {
                    ((CompanyListActivity)getActivity()).requestReadContactsPermission();
                }
            }
        });
    }

    private void saveCompany()
    {
        // Validation stops at the first failing rule and only shows a toast, leaving the dialog
        // open.
        if (mCompanyName.getText().toString().trim().equals(""))
        {
            Toast.makeText(getActivity(), getString(R.string.Generic_Error_Message_InvalidName),Toast.LENGTH_LONG).show();
        }
        //Phone number is not mandatory field while adding a new company, when given it needs at least 10 characters
        else if(mPhoneNumber.length()>0 && mPhoneNumber.length() < 10)
        {
            Toast.makeText(getActivity(),getString(R.string.Generic_Error_Message_InvalidPhoneNumber), Toast.LENGTH_LONG).show();
        }
        else
        {
           CustomerTO customerTO=createCustomerToFromUserValues();
            // Anything other than null or "addCompany" takes the update path, which needs
            // mCustomerTO.
            if(mSourceActivity!=null && !mSourceActivity.equalsIgnoreCase("addCompany"))
            {
               updateCompany(customerTO);
            }
            else
            {
               addCompany(customerTO);
            }
        }
    }

    private void addCompany(CustomerTO customerTO)
    {
        // The returned row id is narrowed to int before it is stored in the TO.
        Long companyId = TransactionHelper.saveNewCompany(customerTO);
        //Adding a new customer with id in customerTO so there is no need to read from DB
        customerTO.setCustomerId(Integer.parseInt(companyId.toString()));
        // Sync and the host both receive the TO after the local insert, with the id already set.
        SyncHelper.getInstance().addNewCustomer(customerTO, getActivity().getApplicationContext());
        sendDataToParentActivity(customerTO);
    }

    private void updateCompany(CustomerTO customerTO)
    {
        //In Edit company same customer id should be used
        customerTO.setCustomerId(mCustomerTO.getCustomerId());
        //Amount is not a user editable field, so the existing amount is kept
        customerTO.setAmount(mCustomerTO.getAmount());
        // Local update first, then sync, then the host; all three use the same TO.
        TransactionHelper.updateCompany(customerTO);
        SyncHelper.getInstance().updateCustomer(customerTO,getActivity().getApplicationContext());
        sendDataToParentActivity(customerTO);
    }

    private CustomerTO createCustomerToFromUserValues()
    {
            final CustomerTO customerTO = new CustomerTO();
            // The name is stored untrimmed; saveCompany has already rejected an all-blank one.
            customerTO.setCompanyName(mCompanyName.getText().toString());
            String phNo = mPhoneNumber.getText().toString().trim();
            if (!phNo.isEmpty()) {
                // A non-empty number is stored as 91 plus its last ten digits, e.g. 098765 43210
                // becomes 9876543210 and then 919876543210; an empty field stays empty.
                phNo = "91"+formatNumber(mPhoneNumber.getText().toString());
            }
            customerTO.setPhNo(phNo);
            // New records start at zero; updateCompany replaces this with the stored amount.
            customerTO.setAmount("0.0");
            customerTO.setArea(mArea.getText().toString());
            String description;
            if (mNote.getText().toString().trim().isEmpty()) {
                // A blank note is replaced by a default description.
                description = "Company Added";
            } else {
                description = mNote.getText().toString();
            }
            customerTO.setDescription(description);
        return customerTO;
    }


    private void attachPhoneContactsWithCompanyName() {
        // The adapter starts with no cursor; the filter provider below supplies one for each typed
        // text.
        final SimpleCursorAdapter simpleCursorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.autocompletetext,
                null, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, new int[]{R.id.autoComplete});
        simpleCursorAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor cursor) {
                // Puts the chosen contact's display name into the name box.
                return cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
        });

        //To map contact name to the UI
        simpleCursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                Cursor cur;
                ContentResolver contentResolver = getActivity().getContentResolver();
                // With no text all contacts are listed; otherwise any name containing the trimmed
                // text matches, e.g. "ram" matches "Sriram".
                if (constraint == null) {
                    cur = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                } else {
                    cur = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null,
                            ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? ",
                            new String[]{"%" + constraint.toString().trim() + "%"}, null);
                }
                return cur;
            }
        });

        //set the adapter to an autocomplete text
        mCompanyName.setAdapter(simpleCursorAdapter);

        //on Selecting an auto complete suggestion
        mCompanyName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                //Get the cursor for the selected position
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                //Checking for the existence of phone numbers as an android contact can be with no mobile number
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) == 1) {
                    //querying the phonenumber table for the phone number
                    String idContact = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    Cursor c = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{idContact}, null);
                    // Only the first phone row of the contact is used.
                    if (c != null && c.moveToFirst()) {
                        //Retrieving the phone number
                        String unformattedPhoneNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        mPhoneNumber.setText(formatNumber(unformattedPhoneNumber));
                    }
                    if (c != null) {
                        // Closed whether or not a row was found.
                        c.close();
                    }
                }
            }
        });

    }

    private void sendDataToParentActivity(CustomerTO customerTO)
    {
        // The host receives the result only while the dialog is attached and the mode matches the
        // host's class; the dialog is dismissed either way.
        if(getActivity()!=null)
        {
            if(mSourceActivity==null)
            {
                if(getActivity() instanceof TransactionActivity)
                {
                    ((TransactionActivity)getActivity()).dataFromAddNewCompanyFragment(customerTO);
                }
            }
            else if(mSourceActivity.equalsIgnoreCase("addCompany"))
            {
                if(getActivity() instanceof CompanyListActivity)
                {
                    ((CompanyListActivity)getActivity()).dataFromAddNewCompanyFragment(customerTO);
                }

            }else if(mSourceActivity.equalsIgnoreCase("editCompany"))
            {
                if(getActivity() instanceof CompanyListActivity)
                {
                    ((CompanyListActivity)getActivity()).dataFromEditCompanyFragment(customerTO);
                }
            }
        }

        mAddNewCompanyDialog.dismiss();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // The Enter key comes as a down and an up event: only the down one saves.
        if(v.getId()==mNote.getId() && (event==null || event.getAction()==KeyEvent.ACTION_DOWN))
        {
            saveCompany();
        }
        // Returns true in every case, so the field's default handling of the action never runs.
        return true;
    }

    /**
     * Keeps digits only, drops one leading zero and keeps the last ten digits of a longer result,
     * e.g. +91 98765-43210 gives 919876543210 and then 9876543210; shorter results are returned as
     * they are, and an empty string stays empty.
     */
    private String formatNumber(String unformattedNumber)
    {
        String formattedPhoneNumber = unformattedNumber.replaceAll("\\D+", "");
        if (formattedPhoneNumber.startsWith("0")) {
            formattedPhoneNumber = formattedPhoneNumber.substring(1);
        }
        if (formattedPhoneNumber.length() > 10) {
            formattedPhoneNumber = formattedPhoneNumber.substring(formattedPhoneNumber.length() - 10);
        }
        return formattedPhoneNumber;
    }
}
