/*
 * Holds a text to share and hands it to a system chooser; the three-argument constructor also
 * keeps a phone number for shareMessage, the two-argument one is used with shareAboutApp.
 */
package com.garrovik.utility;

import android.content.Context;
import android.content.Intent;

public class SendMessageUtility {
    private String mMessage;
    private String mPhoneNumber;
    private Context mContext;

    public SendMessageUtility(Context context,String message, String phoneNumber){
         mMessage = message;
         mPhoneNumber = phoneNumber;
         mContext = context;
    }

    public void shareMessage() {
       Intent share = new Intent(Intent.ACTION_SEND);
       share.putExtra(Intent.EXTRA_TEXT, mMessage);
       share.setType("text/plain");
       // The number goes in a plain "address" extra next to the text, and the chooser lets the
       // user pick the receiving app.
       share.putExtra("address", mPhoneNumber);
       mContext.startActivity(Intent.createChooser(share, "Choose application for Sending Data"));
    }

    /**
     * This constructor leaves mPhoneNumber null, so shareMessage would put a null address extra;
     * it pairs with shareAboutApp.
     */
    public SendMessageUtility(Context context,String message){
        mMessage = message;
        mContext = context;
    }

    public void shareAboutApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, mMessage);
        share.setType("text/plain");
        mContext.startActivity(Intent.createChooser(share, "Choose application for sharing about Vasooli Manager"));
    }
}
