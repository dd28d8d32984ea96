/*
 * Checks the three fields, then writes a single user row by updating the stored one if present or
 * inserting one otherwise, and returns to Home. Updating with the stored id keeps one row and
 * avoids adding a second.
 */
package com.garrovik.vasooliManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovik.TO.UserTO;
import com.garrovik.db.LoginHelper;

/**
 * Sets the password and its recovery pin, replacing the stored ones when a user row exists (as
 * after a forgotten password), then opens Home.
 */
public class SetPasswordActivity extends BaseActivity {

    private EditText mEdtPassword, mEdtConfirmPassword, mEdtPin;
    private TextView mTxtErrorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_password);
        mEdtPassword = (EditText) findViewById(R.id.edttxt_set_password_password);
        mEdtConfirmPassword = (EditText) findViewById(R.id.edttxt_set_password_confirm);
        mEdtPin = (EditText) findViewById(R.id.edttxt_set_password_pin);
        mTxtErrorMessage = (TextView) findViewById(R.id.txtvw_set_password_error_message);
    }

    public void savePassword(View v) {
        String password = mEdtPassword.getText().toString();
        // Only the pin is trimmed: a pin of spaces counts as empty, while spaces in a password are
        // kept and must match.
        String pin = mEdtPin.getText().toString().trim();
        // The confirmation must also be non-empty, so an empty confirmation shows the empty
        // message, not the mismatch one.
        if (password.isEmpty() || mEdtConfirmPassword.getText().toString().isEmpty() || pin.isEmpty()) {
            mTxtErrorMessage.setText(getString(R.string.SetPassword_Error_Message_Empty));
        } else if (!password.equals(mEdtConfirmPassword.getText().toString())) {
            mTxtErrorMessage.setText(getString(R.string.SetPassword_Error_Message_Mismatch));
        } else {
            UserTO userTO = new UserTO();
            userTO.setPassword(password);
            userTO.setPin(pin);
            UserTO storedUser = LoginHelper.getUserInfo();
            if (storedUser != null) {
                // Carrying over the stored id lets updateUserInfo target the existing row.
                userTO.setUserID(storedUser.getUserID());
                LoginHelper.updateUserInfo(userTO);
            } else {
                LoginHelper.setUserInfo(userTO);
            }
            Toast.makeText(this, getString(R.string.SetPassword_Message_Saved), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, Home.class);
            // When Home is already in the task, the login, phone and OTP screens above it are
            // cleared rather than left behind it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
