/*
 * Holds one ledger entry, with its customer id, amounts as text, dates, reason and flags, plus
 * set-only fields for the customer's balance and the owner. AppTestBase fills one, applies
 * amountReceived to the customer's balance, and passes both objects to
 * TransactionHelper.saveNewEntry, which returns the new id.
 */
package com.garrovik.TO;

import java.io.Serializable;

/**
 * One DailyEntry row. dbOrCr 1 is money given (debit), 0 money taken (credit). Travels as an
 * intent extra and, through Gson, as the sync server's JSON body, with the owner attached.
 */
public class TransactionTO implements Serializable {

    /**
     * Null until saved; AppTestBase sets it from the Long that saveNewEntry returns, taking its
     * intValue.
     */
    private Integer transactionId;
    private Integer customerId;
    /**
     * The entry's amount as decimal text; with dbOrCr 1 it is added to the balance and with 0
     * subtracted, so a credit of "200" turns "0.0" into "-200.0".
     */
    private String amountReceived;
    private String amountDue;
    private String date;
    /**
     * Reminder date text; the test helper passes an empty string when no reminder is wanted.
     */
    private String dateForNotification;
    private String reason;
    /**
     * Read with getDbOrCr; the only values given meaning are 1 and 0.
     */
    private int dbOrCr;
    private int isDeleted;
    /**
     * Set-only: the customer's balance goes along with the entry but is not read back through this
     * class.
     */
    private String customerBalance;
    /**
     * These three owner fields are set-only and carry the registered owner along with the entry.
     */
    private Integer ownerID;
    private String ownerName;
    private String ownerPhNo;

    public Integer getTransactionId() { return transactionId; }
    public void setTransactionId(Integer transactionId) { this.transactionId = transactionId; }

    public Integer getCustomerId() { return customerId; }
    public void setCustomerId(Integer customerId) { this.customerId = customerId; }

    public String getAmountReceived() { return amountReceived; }
    public void setAmountReceived(String amountReceived) { this.amountReceived = amountReceived; }

    public String getAmountDue() { return amountDue; }
    public void setAmountDue(String amountDue) { this.amountDue = amountDue; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getDateForNotification() { return dateForNotification; }
    public void setDateForNotification(String dateForNotification) { this.dateForNotification = dateForNotification; }

    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }

    public int getDbOrCr() { return dbOrCr; }
    public void setDbOrCr(int dbOrCr) { this.dbOrCr = dbOrCr; }

    public void setIsDeleted(int isDeleted) { this.isDeleted = isDeleted; }

    public void setCustomerBalance(String customerBalance) { this.customerBalance = customerBalance; }

    public void setOwnerID(Integer ownerID) { this.ownerID = ownerID; }
    public void setOwnerName(String ownerName) { this.ownerName = ownerName; }
    public void setOwnerPhNo(String ownerPhNo) { this.ownerPhNo = ownerPhNo; }
}
