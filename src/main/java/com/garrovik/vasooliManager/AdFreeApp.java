/*
 * Shows the ad_free_app layout as a plain screen with no logic of its own.
 */
package com.garrovik.vasooliManager;

import android.app.Activity;
import android.os.Bundle;

public class AdFreeApp extends Activity{
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_free_app);
       
    }
}
