package com.garrovik.TO;

/**
 * The one row of the user table: the app password and its recovery pin.
 */
public class UserTO {

    private Integer userID;
    private String password;
    private String pin;

    public Integer getUserID() { return userID; }
    public void setUserID(Integer userID) { this.userID = userID; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public String getPin() { return pin; }
    public void setPin(String pin) { this.pin = pin; }
}
