package com.garrovik.vasooliManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrovik.TO.UserTO;
import com.garrovik.db.LoginHelper;

/**
 * Checks the entered recovery pin against the stored user's pin. If it matches, it opens the
 * password reset screen.
 */
public class ForgotPasswordActivity extends BaseActivity {

	//Views
	EditText mEdtPin;
	TextView mTxtErrorMessage; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		
		mEdtPin = (EditText) findViewById(R.id.edttxt_forgot_password_recovery_pin);
		mTxtErrorMessage = (TextView) findViewById(R.id.txtvw_forgot_password_error_message);
		
		setEditorListener();
	}
	
	private void setEditorListener(){
		
		mEdtPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action triggers validation; the Enter key comes as a down and an up
				// event, and only the down one counts. The View passed in is never read, and
				// returning true consumes the action.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
					validatePin(new View(ForgotPasswordActivity.this));
				return true;
			}
		});


	}
	
	//onClick
	public void validatePin(View v) {
		
		if(validatePin()){
			Intent setPasswordIntent = new Intent(this, SetPasswordActivity.class);
			// Marks the launch origin for SetPasswordActivity.
			setPasswordIntent.putExtra("source", "forgot_password");
			startActivity(setPasswordIntent);
		}
		else{
			mTxtErrorMessage.setText(this.getString(R.string.ForgotPassword_Invalid_Pin));
		}
	}
	
	//Inner method to validate the pin
	private boolean validatePin(){
		
		boolean isValidPin = false;
		// Empty or whitespace-only input fails without reading the stored user.
		if(!mEdtPin.getText().toString().trim().equalsIgnoreCase("")){
			UserTO userTO = LoginHelper.getUserInfo();
			// The comparison trims the input and ignores case.
			if(userTO!=null && (userTO.getPin().equalsIgnoreCase(mEdtPin.getText().toString().trim())))
				isValidPin = true;
		}
		return isValidPin;
		
	}

}
