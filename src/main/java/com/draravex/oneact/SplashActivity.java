package com.draravex.oneact;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.draravex.oneact.helper.RegisterDbHelper;

/**
 * The launcher: a stored retailer with a PIN set for the stored number opens PIN entry, anyone
 * else the login screen.
 */
public class SplashActivity extends Activity {

	private String pin_device_pref = "config_pin_preference";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		SharedPreferences pinSharedPref = getSharedPreferences(pin_device_pref, MODE_PRIVATE);
		String enteredNumber = pinSharedPref.getString("EnteredNumber", "");
		boolean pinSet = pinSharedPref.getString(enteredNumber, "").length() != 0;
		if (new RegisterDbHelper(this).isRetailerExist() && pinSet) {
			startActivity(new Intent(this, PinEnteryPage.class));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
		finish();
	}
}
