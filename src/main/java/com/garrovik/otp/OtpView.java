/*
 * An EditText for the one-time code that calls its listener whenever the text length becomes
 * exactly OTP_LENGTH. The listener is attached after construction through
 * setOtpCompletionListener.
 */
package com.garrovik.otp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A field for the one-time code. Once OTP_LENGTH characters are typed it hands the code to its
 * OnOtpCompletionListener.
 */
public class OtpView extends EditText {

    /**
     * The completion check compares the text length to this value exactly.
     */
    public static final int OTP_LENGTH = 4;

    private OnOtpCompletionListener otpCompletionListener;

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOtpCompletionListener(OnOtpCompletionListener otpCompletionListener) {
        this.otpCompletionListener = otpCompletionListener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Runs on every change, so deleting from five characters back to four, or typing four
        // again after clearing, reports the code again, while a fifth character reports nothing;
        // the null check covers changes made before a listener is set.
        if (otpCompletionListener != null && text.length() == OTP_LENGTH) {
            otpCompletionListener.onOtpCompleted(text.toString());
        }
    }
}
