/*
 * Takes the one-time code the user types for the phone number in the incoming OwnerTO and sends it
 * for checking through SyncHelper. The answer comes back through the listener callbacks this
 * activity implements. A 60-second retry countdown keeps the resend button hidden until it runs
 * out. After a successful check, the forgot-password flow goes straight on; otherwise the owner is
 * stored and all server data is requested. Each wait shows a dialog the user cannot cancel,
 * guarded by a 60-second timeout. startNextActivity picks SetPasswordActivity or Home from the
 * action extra that PhoneNumberActivity forwards.
 */
package com.garrovik.vasooliManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrovik.TO.CustomerAndTransactionTO;
import com.garrovik.TO.CustomerTO;
import com.garrovik.TO.OwnerTO;
import com.garrovik.TO.TransactionTO;
import com.garrovik.db.OwnerHelper;
import com.garrovik.db.TransactionHelper;
import com.garrovik.otp.OnOtpCompletionListener;
import com.garrovik.otp.OtpView;
import com.garrovik.sync.helpers.SyncHelper;
import com.garrovik.utility.NetworkUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class OtpActivity extends BaseActivity implements View.OnClickListener,
        OnOtpCompletionListener,
        SyncHelper.OtpResponseListener,SyncHelper.BulkServerDataResponseListener {


    /**
     * Key for an optional TransactionTO extra forwarded from PhoneNumberActivity. When present, it
     * is sent as one SMS after an empty bulk download.
     */
    public static String KEY_TRANSACTION = "KEY_TRANSACTION";


    private OtpView otpView;

    private Button resendOtpButton;
    /**
     * Resend countdown, started in onCreate and on each resend.
     */
    private CountDownTimer retryTimer;
    /**
     * Timeout for whichever progress dialog is showing; hideProgressDialog cancels it.
     */
    private CountDownTimer countDownTimer;
    private CountDownTimer backUpTimer;

    private OwnerTO ownerTO;

    private TextView retryTextView;

    private String phoneNumber;
    private TextView textViewInvalidOtp;
    private AlertDialog dialog;

    /**
     * Chooses the dialog text and what the timeout does when no server answer arrives.
     */
    enum AlertMessage{
        VALIDATING, BACKUP;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_activity);


        initViewsAndSetListeners();
        // This call touches only views, which initViewsAndSetListeners has just looked up, so
        // those two calls must stay in this order.
        startRetryTimer();

        // KEY_OWNER must hold an OwnerTO, or getPhNo throws a NullPointerException.
        ownerTO = (OwnerTO) getIntent().getParcelableExtra(Home.KEY_OWNER);
        phoneNumber = ownerTO.getPhNo();

        ((TextView)findViewById(R.id.txt_view_otp_number)).
                setText(getResources().getString(R.string.OTP_Label_verification_code_with_PhoneNumber) + phoneNumber);
    }

    private void initViewsAndSetListeners() {
        textViewInvalidOtp = (TextView)findViewById(R.id.txt_view_invalid_otp);
        otpView = (OtpView)findViewById(R.id.otp_view);
        resendOtpButton = (Button)findViewById(R.id.resend_otp_button);

        otpView.setOtpCompletionListener(this);
        resendOtpButton.setOnClickListener(this);

        retryTextView = (TextView)findViewById(R.id.txt_view_retry);
    }

    private void startRetryTimer() {
        retryTextView.setVisibility(View.VISIBLE);
        resendOtpButton.setVisibility(View.GONE);
        final Resources resources = getResources();

        // Counts down 60 s with one tick per second. Each tick shows the whole seconds left, e.g.
        // 59, then 58.
        retryTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                retryTextView.setText(resources.getString(R.string.OTP_Message_Retry,
                        Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))));
            }

            @Override
            public void onFinish() {
                otpView.clearComposingText();
                retryTextView.setVisibility(View.GONE);
                resendOtpButton.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.resend_otp_button:
                // The button is visible only after the previous countdown has finished. So
                // replacing retryTimer here leaves no timer running.
                SyncHelper.getInstance().sendPhNoForOTP(ownerTO);
                startRetryTimer();
                break;

        }
    }

    @Override
    public void onOtpCompleted(String otp) {
        // Without a network, nothing is sent and only a message is shown; the typed code stays in
        // the view.
        if(NetworkUtil.isNetworkAvailable(this)) {
            ownerTO.setOtp(otp);
            SyncHelper.getInstance().verifyOtp(ownerTO, this);
            createProgressDialog(AlertMessage.VALIDATING);
            showProgressDialog();
            startCountDownTimer(AlertMessage.VALIDATING);
        } else {
            textViewInvalidOtp.setText(getString(R.string.Generic_Message_NoInternet));
            textViewInvalidOtp.setVisibility(View.VISIBLE);
        }
    }

    private void createProgressDialog(AlertMessage message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so only hideProgressDialog closes it: a server answer,
        // the timeout or onDestroy.
        builder.setCancelable(false);

        LayoutInflater layoutInflater =
                (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.progress_view,null);
        TextView messageTextView = (TextView)view.findViewById(R.id.alert_dialog_message);
        switch (message) {
            case BACKUP:
                messageTextView.setText(R.string.OTP_Dialog_Message_Back_Up_Data);
                break;

            default:
                messageTextView.setText(R.string.OTP_Dialog_Message_Validating);
                break;
        }
        builder.setView(view);
        // Each call replaces dialog. The callers close the previous dialog first, as
        // onOTPVerificationSuccess does before switching to BACKUP.
        dialog = builder.create();

    }

    private void showProgressDialog() {
        if(dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void hideProgressDialog() {
        // The dialog's 60 s timeout ends with it: every server answer and onDestroy come here.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void startCountDownTimer(final AlertMessage alertMessage) {
        // A 60 s total with a 50 s interval: the ticks do nothing, so this works only as a
        // 60-second timeout.
        countDownTimer = new CountDownTimer(60000, 50000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // On timeout, BACKUP moves on anyway, while VALIDATING clears the typed code and
                // asks the user to try again.
                hideProgressDialog();
                switch(alertMessage) {
                    case BACKUP:
                        startNextActivity();
                        break;

                    case VALIDATING:
                        otpView.getText().clear();
                        textViewInvalidOtp.setText(getResources().getString(R.string.Generic_Message_TryAgain));
                        textViewInvalidOtp.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }.start();
    }

    @Override
    public void onOTPVerificationSuccess(String serverID) {
        hideProgressDialog();
        // Integer.valueOf throws NumberFormatException if the server id is not a plain integer.
        ownerTO.setServerID(Integer.valueOf(serverID));


        Home.OTPGenerationAction otpGenerationAction = (Home.OTPGenerationAction) getIntent().getSerializableExtra(Home.KEY_OTP_GENERATION_ACTIVITY);
        if(otpGenerationAction == Home.OTPGenerationAction.FORGOT_PASSWORD) {
            startNextActivity();

        } else {

            // The owner is stored before the download. The timeout starts before the request, so a
            // reply that never comes still ends the wait after 60 s.
            OwnerHelper.setOwnerInfo(ownerTO);//Insert owner in DB
            createProgressDialog(AlertMessage.BACKUP);
            showProgressDialog();
            startCountDownTimer(AlertMessage.BACKUP);
            SyncHelper.getInstance().getAllDataFromServer(ownerTO,this);


        }
    }

    @Override
    public void onGetBulkDataSuccess(final List<CustomerAndTransactionTO> customerAndTransactionTOS) {

        // A non-empty result replaces all local customers and transactions. The save runs on a new
        // thread, so the next screen opens without waiting for it.
        if(customerAndTransactionTOS.size()>0){
            TransactionHelper.deleteAllCustomersAndTransactions();

            // deleting all companies and transactions before inserting new ones
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TransactionHelper.saveListOfCustomerAndTransactionTO(customerAndTransactionTOS);

                }
            }).start();


        } else {
            //If there are unSyncCustomers and/or unsync transactions, save them on to server
            List<CustomerTO> customerTOS = TransactionHelper.getAllUnSyncCompanies();
            if(customerTOS != null){
                SyncHelper.getInstance().updateUnSyncCustomers(customerTOS, this);
            }
            List<TransactionTO> transactionTOS = TransactionHelper.getAllUnSyncTransactions();
            if(transactionTOS != null){
                SyncHelper.getInstance().updateUnSyncTransactions(transactionTOS, this);
            }

            //Send One SMS
            if(getIntent().getSerializableExtra(KEY_TRANSACTION) != null){
                TransactionTO transactionTO = (TransactionTO) getIntent().getSerializableExtra(KEY_TRANSACTION);
                SyncHelper.getInstance().sendOneSMS(transactionTO);
            }

        }

        // Both branches end here. Since hideProgressDialog cancels the BACKUP timeout, its
        // onFinish cannot call startNextActivity a second time.
        hideProgressDialog();
        startNextActivity();
    }

    @Override
    public void onGetBulkDataFailure() {

        hideProgressDialog();
        startNextActivity();

    }

    @Override
    public void onOTPVerificationFailure() {
        hideProgressDialog();
        otpView.getText().clear();
        textViewInvalidOtp.setText(getResources().getString(R.string.Generic_Message_TryAgain));
        textViewInvalidOtp.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the activity window, and the
        // resend countdown stops with the screen.
        hideProgressDialog();
        // retryTimer is always set in onCreate, so it is not null here.
        retryTimer.cancel();
    }

    private void startNextActivity(){
        Home.OTPGenerationAction otpGenerationAction = (Home.OTPGenerationAction) getIntent().getSerializableExtra(Home.KEY_OTP_GENERATION_ACTIVITY);
        Intent intent;
        // A missing action extra makes this switch throw a NullPointerException. SET_PASSWORD and
        // FORGOT_PASSWORD open SetPasswordActivity in a new, cleared task; every other value
        // brings back the Home already on the stack.
        switch (otpGenerationAction) {
            case SET_PASSWORD:
            case FORGOT_PASSWORD:
                intent = new Intent(this, SetPasswordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;

            default:
                intent = new Intent(this, Home.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
        }
        startActivity(intent);
    }
}
