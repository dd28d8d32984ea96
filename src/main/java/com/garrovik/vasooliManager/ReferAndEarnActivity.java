/*
 * Activity that only runs its parent's onCreate and sets no layout of its own.
 */
package com.garrovik.vasooliManager;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class ReferAndEarnActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
