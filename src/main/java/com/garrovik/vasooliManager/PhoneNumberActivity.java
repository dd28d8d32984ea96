/*
 * Collects the owner's name and phone number, checks them, asks SyncHelper to send a code to that
 * number, and opens OtpActivity with the new OwnerTO. The Home.KEY_OTP_GENERATION_ACTIVITY extra
 * and any OtpActivity.KEY_TRANSACTION extra are copied unchanged from the starting intent. The
 * button and the keyboard action both go through the same check method.
 */
package com.garrovik.vasooliManager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrovik.TO.OwnerTO;
import com.garrovik.TO.TransactionTO;
import com.garrovik.sync.helpers.SyncHelper;
import com.garrovik.utility.NetworkUtil;

public class PhoneNumberActivity extends BaseActivity implements View.OnClickListener,TextView.OnEditorActionListener {

    private EditText editTextPhoneNumber;
    private TextView errorPhoneTextView;

    private EditText editTextName;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_number_activity);


        initViews();

    }

    private void initViews() {

        findViewById(R.id.btn_get_otp).setOnClickListener(this);
        editTextPhoneNumber = (EditText)findViewById(R.id.edttxt_phone_number);
        errorPhoneTextView = (TextView)findViewById(R.id.txt_view_phone_error);

        editTextName = (EditText) findViewById(R.id.edttxt_name);

        editTextPhoneNumber.setOnEditorActionListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_get_otp:
                validateDataAndSendPhNoForOTP();

                break;
        }
    }

    private void validateDataAndSendPhNoForOTP(){
        String phoneNumber = editTextPhoneNumber.getText().toString();

        String name = editTextName.getText().toString();

        // Checks run in order and the first failure sets the message: network, blank name, name
        // shorter than 3 characters, then phone length. Example: "  a" is not blank once trimmed
        // and has length 3, so it passes, because the leading spaces count toward the minimum.
        if(!NetworkUtil.isNetworkAvailable(this)) {
            errorPhoneTextView.setVisibility(View.VISIBLE);
            errorPhoneTextView.setText(getString(R.string.Generic_Message_NoInternet));
        }
        else if(name.trim().equals("")) {
            errorPhoneTextView.setVisibility(View.VISIBLE);
            errorPhoneTextView.setText(getString(R.string.Generic_Error_Message_InvalidName));
        }
        else if( name.length() < 3 ){
            errorPhoneTextView.setVisibility(View.VISIBLE);
            errorPhoneTextView.setText(getString(R.string.PhoneNumber_Error_Message_MinCharactersInName));
        }

        else if (!( phoneNumber.equals("") )&&phoneNumber.length() == 10) {
            errorPhoneTextView.setVisibility(View.INVISIBLE);

            OwnerTO ownerTO = new OwnerTO();
            ownerTO.setPhNo(phoneNumber);
            ownerTO.setName(name);

            // The code request goes out before OtpActivity opens. OtpActivity's resend button
            // repeats the same call with this OwnerTO.
            SyncHelper.getInstance().sendPhNoForOTP(ownerTO);
            Intent intent = new Intent(PhoneNumberActivity.this,OtpActivity.class);
            intent.putExtra(Home.KEY_OTP_GENERATION_ACTIVITY,
                    getIntent().getSerializableExtra(Home.KEY_OTP_GENERATION_ACTIVITY));
            intent.putExtra(Home.KEY_OWNER, ownerTO);

            if(getIntent().getSerializableExtra(OtpActivity.KEY_TRANSACTION) != null) {
                TransactionTO transactionTO = (TransactionTO) getIntent().getSerializableExtra(OtpActivity.KEY_TRANSACTION);
                intent.putExtra(OtpActivity.KEY_TRANSACTION, transactionTO);
            }


            startActivity(intent);
        } else {
            errorPhoneTextView.setVisibility(View.VISIBLE);
            errorPhoneTextView.setText(getString(R.string.Generic_Error_Message_InvalidPhoneNumber));
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Enter key comes as a down and an up event: only the down one asks for a code.
        if (v.getId() == editTextPhoneNumber.getId()
                && (event == null || event.getAction() == KeyEvent.ACTION_DOWN))
        {

            validateDataAndSendPhNoForOTP();
        }
        // Returning true consumes every editor action, so the keyboard's default handling never
        // runs for this field.
        return true;
    }
}
