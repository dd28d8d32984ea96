package com.garrovik.vasooliManager;

import android.app.Activity;
import android.content.Context;

import com.garrovik.utility.LocaleHelper;

/**
 * This class extends Activity instead of ActionBarSherlock Activity
 * and applies the saved locale to the base context.
 */
public class BaseActivity extends Activity {

    /**
     * Wraps the context before any resources load, so screens show the saved language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
