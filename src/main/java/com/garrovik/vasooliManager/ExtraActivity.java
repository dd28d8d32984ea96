/*
 * Shows a static screen chosen by the "key" extra, which is compared, ignoring case, against the
 * localized about-us and help menu labels.
 */
package com.garrovik.vasooliManager;

import android.content.Intent;
import android.os.Bundle;

public class ExtraActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();

		String str = bundle.getString("key");

		// A key that matches neither label sets no layout at all.
		if(str.equalsIgnoreCase(getString(R.string.OptionsMenu_About_Us))){
			setContentView(R.layout.aboutus);
		}

		else if(str.equalsIgnoreCase(getString(R.string.OptionsMenu_Help))){
			setContentView(R.layout.help);
		}

	}


}
