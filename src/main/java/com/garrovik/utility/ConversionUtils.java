/*
 * Converts amounts between String, BigDecimal and Double, falling back to zero where text cannot
 * be parsed; convertToAbsoluteNumber chains the parser with Utility's two-decimal formatter.
 */
package com.garrovik.utility;

import java.math.BigDecimal;

public class ConversionUtils {

    public static String BigDecimalToStringConversion(BigDecimal bigDecimal) {
        return bigDecimal.toString();
    }

    /**
     * Any exception, including one from null or text like "abc", yields 0, so callers cannot tell
     * bad input from a real zero.
     */
    public static BigDecimal StringToBigDecimalConversion(String stringValue) {
        BigDecimal bigDecimal;
        try {
            bigDecimal = new BigDecimal(stringValue);
        } catch (Exception e) {
            bigDecimal = new BigDecimal(0);
        }
        return bigDecimal;
    }

    /**
     * Example: "-12.5" parses to -12.5, becomes 12.5 and formats as "12.50"; a zero or unparseable
     * value gives a bare "0" without decimals.
     */
    public static String convertToAbsoluteNumber(String amount) {
        String unsignNumber;
        Double doubleValue = ConversionUtils.StringToBigDecimalConversion(amount).doubleValue();
        if (doubleValue == 0d) {
            unsignNumber = "0";
        } else {
            doubleValue = Math.abs(doubleValue);
            unsignNumber = Utility.convertDoubleAmountToString(doubleValue);
        }
        return unsignNumber;
    }

    public static BigDecimal doubleToBigDecimalConversion(Double amount) {
        // The double constructor keeps the exact binary value, so 0.1 becomes a long expansion
        // rather than 0.1.
        return new BigDecimal(amount.doubleValue());
    }

    public static String doubleToStringConversion(Double amount) {
        BigDecimal bigDecimalAmount = ConversionUtils.doubleToBigDecimalConversion(amount);
        return ConversionUtils.BigDecimalToStringConversion(bigDecimalAmount);
    }
}
