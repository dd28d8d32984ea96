/*
 * Static helpers for the app's dd/MM/yyyy date strings, two-decimal amount text, and an input
 * filter that strips unsupported characters from customer names. The date and amount helpers build
 * a new formatter on each call and keep no shared state; only the filter is cached, in a static
 * field.
 */
package com.garrovik.utility;

import android.annotation.SuppressLint;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {

    /**
     * Returns null instead of throwing when the text does not match the pattern, so callers must
     * check for null.
     */
    public static Date parseStringToDate(String date) {
        SimpleDateFormat simFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date output = null;
        try {
            output = simFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return output;
    }

    public static String parseDateToString(Date date) {
        SimpleDateFormat simFormat = new SimpleDateFormat("dd/MM/yyyy");
        return simFormat.format(date);
    }

    public static String convertDoubleAmountToString(Double amountInDouble) {
        // The pattern always prints two decimals and at least one integer digit: 5 gives "5.00"
        // and 0.5 gives "0.50"; the decimal separator follows the default locale.
        @SuppressLint("DefaultLocale") DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        return decimalFormat.format(amountInDouble);
    }

    private static InputFilter inputFilter;

    /**
     * Created lazily and cached, so every caller shares one filter instance; it keeps no per-field
     * state.
     */
    public static InputFilter getCustomerNameInputFilter() {
        if (inputFilter == null) {
            inputFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                    boolean keepOriginal = true;
                    StringBuilder sb = new StringBuilder(end - start);
                    for (int i = start; i < end; i++) {
                        char c = source.charAt(i);
                        if (isCharAllowed(c)) {
                            sb.append(c);
                        } else {
                            keepOriginal = false;
                        }
                    }

                    // Returning null tells the framework to accept the typed text unchanged;
                    // otherwise the filtered copy replaces it, so typing "a b" yields "ab".
                    if (keepOriginal) {
                        return null;
                    } else {
                        if (source instanceof Spanned) {
                            SpannableString sp = new SpannableString(sb);
                            TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
                            return sp;
                        } else {
                            return sb;
                        }
                    }
                }

                private boolean isCharAllowed(char c) {
                    // The inner [...] is a union in Java regex, so the allowed characters are
                    // letters, digits and ( { / } ) @ # $ % & * _, while space and other symbols
                    // are rejected.
                    Pattern ps = Pattern.compile("^[a-zA-Z0-9([{/}])@#$%&*_]+$");
                    Matcher ms = ps.matcher(String.valueOf(c));
                    return ms.matches();
                }


            };
        }
        return inputFilter;
    }
}
