/*
 * Checks the typed password against the single stored user, then either opens Home or, when
 * started with "RemovePassword", deletes the user and returns to its caller. The order of the
 * checks matters: empty input, then no stored user or a mismatch, then the removal request, then
 * the normal login.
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
import com.garrovik.db.OwnerHelper;

/**
 * Asks for the password. The right one opens Home, or, with the "RemovePassword" extra, deletes
 * the password and returns. A forgotten password goes through the owner's phone when one is
 * registered, else through the recovery pin.
 */
public class LoginActivity extends BaseActivity {

    private EditText mEdtPassword;
    private TextView mTxtErrorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mEdtPassword = (EditText) findViewById(R.id.edttxt_login_password);
        mTxtErrorMessage = (TextView) findViewById(R.id.txtvw_login_error_message);
    }

    public void login(View v) {
        String password = mEdtPassword.getText().toString();
        // Fetched once before the checks; a null result means no password is stored.
        UserTO userTO = LoginHelper.getUserInfo();
        if (password.isEmpty()) {
            mTxtErrorMessage.setText(getString(R.string.Login_Error_Message_EmptyPassword));
        } else if (userTO == null || !password.equals(userTO.getPassword())) {
            mTxtErrorMessage.setText(getString(R.string.Login_Error_Message_WrongPassword));
        } else if (getIntent().getBooleanExtra("RemovePassword", false)) {
            // Removing the password clears the whole user table, pin included.
            LoginHelper.deleteAllUsers();
            Toast.makeText(this, getString(R.string.Login_Message_Password_Removed), Toast.LENGTH_LONG).show();
            // Closes without opening Home, returning to the screen that asked for the removal.
            finish();
        } else {
            startActivity(new Intent(this, Home.class));
            // Finishing keeps this screen out of the back stack behind Home.
            finish();
        }
    }

    public void forgotPassword(View v) {
        Intent intent;
        // With a registered owner, recovery goes through a phone code, and FORGOT_PASSWORD tells
        // the OTP flow what to do once the code is confirmed.
        if (OwnerHelper.getOwner() != null) {
            intent = new Intent(this, PhoneNumberActivity.class);
            intent.putExtra(Home.KEY_OTP_GENERATION_ACTIVITY, Home.OTPGenerationAction.FORGOT_PASSWORD);
        } else {
            intent = new Intent(this, ForgotPasswordActivity.class);
        }
        startActivity(intent);
    }
}
