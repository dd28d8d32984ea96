package com.garrovik.vasooliManager;

import android.app.Application;

import com.garrovik.db.BaseDBHelper;

/**
 * Opens the shared database once, when the process starts, before any screen or receiver uses it.
 */
public class VasooliManagerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BaseDBHelper.openDatabase(this);
    }
}
