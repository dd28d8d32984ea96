/*
 * Carries one ledger entry together with its customer's name, phone, area and balance as a plain
 * serializable bean. Home reads one from TransactionHelper.getLastEntry for its last-entry line,
 * choosing the given or taken label from getDbOrCr and showing the company name, entry amount and
 * date.
 */
package com.garrovik.TO;

import java.io.Serializable;

/**
 * An entry joined with its customer. amount is the customer's balance, amountInTransaction the
 * entry's own amount. Also the item of the sync server's get_all_data list.
 */
public class CustomerAndTransactionTO implements Serializable {

    /**
     * A boxed Long, so it may be null; TransactionTO keeps the same id as an Integer, so moving an
     * id between the two needs a conversion.
     */
    private Long transactionId;
    private Long customerId;
    private String companyName;
    private String phNo;
    private String area;
    private String description;
    /**
     * Amounts are kept as text; AppTestBase builds balances from such text with BigDecimal, so a
     * value here should parse as a decimal number.
     */
    private String amount;
    private String amountInTransaction;
    /**
     * 1 means money given and 0 money taken, as in TransactionTO; Home tests only for 1, so any
     * other value is shown as taken.
     */
    private int dbOrCr;
    private String date;
    /**
     * A second date, kept apart from the entry's own date, for the reminder tied to the entry.
     */
    private String dateForNotification;
    private String reason;

    public Long getTransactionId() { return transactionId; }
    public void setTransactionId(Long transactionId) { this.transactionId = transactionId; }

    public Long getCustomerId() { return customerId; }
    public void setCustomerId(Long customerId) { this.customerId = customerId; }

    public String getCompanyName() { return companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }

    public String getPhNo() { return phNo; }
    public void setPhNo(String phNo) { this.phNo = phNo; }

    public String getArea() { return area; }

    public String getDescription() { return description; }

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }

    public String getAmountInTransaction() { return amountInTransaction; }
    public void setAmountInTransaction(String amountInTransaction) { this.amountInTransaction = amountInTransaction; }

    public int getDbOrCr() { return dbOrCr; }
    public void setDbOrCr(int dbOrCr) { this.dbOrCr = dbOrCr; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getDateForNotification() { return dateForNotification; }
    public void setDateForNotification(String dateForNotification) { this.dateForNotification = dateForNotification; }

    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }
}
