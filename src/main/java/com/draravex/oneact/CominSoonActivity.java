/*
 * Shows a static placeholder layout under the same white custom action bar that the other screens
 * set up.
 */
package com.draravex.oneact;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

public class CominSoonActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comin_soon);
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setCustomView(R.layout.actionbar_custom_view);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
	}
	
	
}
