/*
 * Holds one customer as a serializable bean whose amount is the running balance as text.
 * AppTestBase stores a new customer with a balance of "0.0" and its id from
 * TransactionHelper.saveNewCompany, then moves the balance as entries are added.
 */
package com.garrovik.TO;

import java.io.Serializable;

/**
 * One customer row. Travels as an intent extra and, through Gson, as the sync server's JSON body.
 */
public class CustomerTO implements Serializable {

    /**
     * A boxed Integer that stays null until the row is saved; the test helper narrows the long row
     * id from saveNewCompany into it.
     */
    private Integer customerId;
    private String companyName;
    private String phNo;
    private String description;
    private String area;
    /**
     * Balance as decimal text: a debit entry adds to it and a credit entry subtracts, so "0.0"
     * after a debit of "500" becomes "500.0".
     */
    private String amount;
    /**
     * Has a setter but no getter, so it only travels out with the object.
     */
    private int isDeleted;
    /**
     * Set-only, like isDeleted.
     */
    private Integer ownerID;

    public Integer getCustomerId() { return customerId; }
    public void setCustomerId(Integer customerId) { this.customerId = customerId; }

    public String getCompanyName() { return companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }

    public String getPhNo() { return phNo; }
    public void setPhNo(String phNo) { this.phNo = phNo; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }

    public void setIsDeleted(int isDeleted) { this.isDeleted = isDeleted; }

    public void setOwnerID(Integer ownerID) { this.ownerID = ownerID; }
}
