/*
 * Declares the callback a caller receives once a complete OTP is entered.
 */
package com.garrovik.otp;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
