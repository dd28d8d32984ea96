/*
 * Builds a TransactionTO from the cursor's current row, reading each column by its name; the
 * caller must already have moved the cursor onto a row.
 */
package com.garrovik.utility;

import android.database.Cursor;

import com.garrovik.TO.TransactionTO;

public class CopyUtility {
    /**
     * Columns are found by name, so the query behind the cursor must select every column named
     * here, _id included.
     */
    public static TransactionTO copyFromCursorToTransactionTO(Cursor cur){
        TransactionTO transactionTO = new TransactionTO();
        transactionTO.setCustomerId(cur.getInt(cur.getColumnIndex("customerId")));
        transactionTO.setDate(cur.getString(cur.getColumnIndex("date")));
        transactionTO.setAmountDue(Utility.convertDoubleAmountToString(cur.getDouble(cur.getColumnIndex("amountReceived"))));
        // Amounts are read as doubles and stored as two-decimal strings, so 250.0 becomes
        // "250.00".
        transactionTO.setAmountReceived(Utility.convertDoubleAmountToString(cur.getDouble(cur.getColumnIndex("amountReceived"))));
        transactionTO.setDbOrCr (cur.getInt(cur.getColumnIndex("dbcr")));
        transactionTO.setDateForNotification(cur.getString(cur.getColumnIndex("dateForNotification")));
        transactionTO.setTransactionId(cur.getInt(cur.getColumnIndex("_id")));
        transactionTO.setReason(cur.getString(cur.getColumnIndex("reason")));
        transactionTO.setIsDeleted(cur.getInt(cur.getColumnIndex("isDeleted")));
        return transactionTO;
    }
}
