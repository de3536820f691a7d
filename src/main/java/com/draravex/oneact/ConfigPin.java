/*
 * Asks for a PIN twice. When both entries match, it stores the PIN in the private
 * "config_pin_preference" file under the key held there as "EnteredNumber", then opens
 * LauncherOptionsActivity and finishes. Otherwise it flags both fields, shows a toast and clears
 * them shortly afterwards. Back presses are ignored.
 */
package com.draravex.oneact;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.pinlibrary.PinEntryEditText;

public class ConfigPin extends Activity {

	private Button submit;
	private PinEntryEditText firstPinEdit, secondEditText;
	private SharedPreferences pinSharedPref;

	/**
	 * The same preference file holds both the number that becomes the key and the PIN stored under
	 * it.
	 */
	private String pin_device_pref = "config_pin_preference";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.config_pin);

		firstPinEdit = (PinEntryEditText) findViewById(R.id.txt_pin_entry);
		secondEditText = (PinEntryEditText) findViewById(R.id.txt_pin_re_entry);

		submit = (Button) findViewById(R.id.submitButton);

		pinSharedPref = getSharedPreferences(pin_device_pref, MODE_PRIVATE);

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two entries are compared ignoring case. An empty first entry fails even when
				// the second is also empty.
				if (firstPinEdit.getText().toString().length() > 0
						&& firstPinEdit.getText().toString()
						.equalsIgnoreCase(secondEditText.getText().toString())) {

					SharedPreferences.Editor pin_edit = pinSharedPref.edit();
					// the PIN is stored under the number saved as "EnteredNumber"
					String numberIs = "";
					numberIs = pinSharedPref.getString("EnteredNumber", "");
					pin_edit.putString(numberIs, firstPinEdit.getText()
							.toString());
					// commit writes synchronously, so the PIN is saved before the next screen
					// starts.
					pin_edit.commit();
					Toast.makeText(ConfigPin.this, "Pin Saved Successfully",
							Toast.LENGTH_LONG).show();

					startActivity(new Intent(ConfigPin.this, LauncherOptionsActivity.class));
					// Finishing removes this screen from the back stack once the PIN is saved.
					finish();

				} else {

					firstPinEdit.setError(true);
					secondEditText.setError(true);
					// clear value in editext
					firstPinEdit.postDelayed(new Runnable() {
						@Override
						public void run() {
							firstPinEdit.setText(null);
							firstPinEdit.requestFocus();
						}
					}, 500);
					secondEditText.postDelayed(new Runnable() {
						@Override
						public void run() {
							secondEditText.setText(null);
							firstPinEdit.requestFocus();
						}
					}, 500);
					Toast.makeText(ConfigPin.this,
							"Pin Not Match. Please try again.",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Back presses do nothing; only a successful submit leaves this screen.
	 */
	@Override
	public void onBackPressed() {

	}
}
