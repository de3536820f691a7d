/*
 * PIN lock screen for a registered retailer. The PIN entered is compared with one kept in the
 * "config_pin_preference" store. A match opens LauncherOptionsActivity and closes this screen; a
 * mismatch marks an error and clears the field after one second. Forget PIN logs out instead:
 * callLogout wipes the retailer and notification records, the SR table, the PIN preferences and
 * all PrefsHelper preferences, then opens LoginActivity.
 */
package com.draravex.oneact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.helper.PrefsHelper;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.SRDbHelper;
import com.example.pinlibrary.PinEntryEditText;

import java.util.Properties;

import org.json.JSONObject;

public class PinEnteryPage extends Activity {

    private PinEntryEditText pinEdit;
    private TextView pinTextview;
    private Button forgetButton;
    public static final String Device_pref = "KEY_VALUE";
    public static final String LAST_NOTIFICATIONREFRESH = "Last_NotRefresh";
    String LastNtfRefresh;
    private SharedPreferences sharedPref;
    private SharedPreferences pinSharedPref;
    private boolean FLAG_IS_FOR_OTP = false;
    /**
     * Preferences file holding the "EnteredNumber" entry and the PIN stored under that number.
     */
    private String pin_device_pref = "config_pin_preference";
	private RegisterDbHelper registerDBHelper;
	private SRDbHelper srDBHelper = null;
	private AssetsPropertyReader assetsPropertyReader;
	private Properties properties;
	private JSONObject json;
	private PrefsHelper prefHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_entery_page);
        sharedPref = getSharedPreferences(Device_pref, Context.MODE_PRIVATE);
        pinSharedPref = getSharedPreferences(pin_device_pref, Context.MODE_PRIVATE);
        assetsPropertyReader = new AssetsPropertyReader(this);
		properties = assetsPropertyReader.getProperties("profile.properties");
		registerDBHelper = new RegisterDbHelper(this);
		srDBHelper = new SRDbHelper(this);
		prefHelper = new PrefsHelper(this);

        forgetButton = (Button) findViewById(R.id.forget_pin);
        pinEdit = (PinEntryEditText) findViewById(R.id.txt_pin_entry);
        pinTextview = (TextView) findViewById(R.id.pinTextview);

        pinEdit.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            // Two-step lookup: if "EnteredNumber" holds N, the expected PIN is the entry named N
            // in the same store.
            @Override
            public void onPinEntered(CharSequence str) {

                String enteredNumber = pinSharedPref.getString("EnteredNumber", "");
                String pin = pinSharedPref.getString(enteredNumber, "");
                // For a numeric PIN, the case-insensitive comparison gives the same result as an
                // exact match.
                if (str.toString().equalsIgnoreCase(pin)) {
                    Intent i = new Intent(PinEnteryPage.this, LauncherOptionsActivity.class);
                    startActivity(i);
                    // finish removes the PIN screen, so back does not return to it.
                    finish();
                } else {
                    pinEdit.setError(true);
                    Toast.makeText(PinEnteryPage.this, "You have entered wrong pin.", Toast.LENGTH_SHORT).show();
                    // Clearing is delayed by 1000 ms so the error state stays visible before the
                    // field resets.
                    pinEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pinEdit.setText(null);
                        }
                    }, 1000);
                }
            }
        });

        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	callLogout();
            }
        });

        // Taking focus at start lets typing go straight into the PIN field.
        pinEdit.setClickable(true);
        pinEdit.setFocusable(true);
        pinEdit.setFocusableInTouchMode(true);
        pinEdit.requestFocus();
    
    }
    
    
    /* For logout the user */	
	private void callLogout() {
		// Each delete runs only if its data exists. The notification timestamp is reset only when
		// notification records were present. The PIN store is cleared with commit, so the next
		// launch finds no saved PIN.
		if (registerDBHelper.isRetailerExist()) 
			registerDBHelper.deleteRecord();
		
		if (registerDBHelper.isNotiifcationAvailable()) {
			registerDBHelper.deleteNotificationRecord();
			SaveLastRefreshNotification("");
		}

		if (srDBHelper.isDBexist())
			srDBHelper.deleteTable();

		SharedPreferences.Editor pinEditor = pinSharedPref.edit();
		pinEditor.clear();
		pinEditor.commit();
		
		prefHelper.clearAllPref();
	
		Intent intent = new Intent(PinEnteryPage.this, LoginActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Writes the value into the LAST_NOTIFICATIONREFRESH preferences using a synchronous commit.
	 * Failures are only logged.
	 */
	public void SaveLastRefreshNotification(String currentRefresh)
	{
		try{
			SharedPreferences sharedPref = getSharedPreferences(LAST_NOTIFICATIONREFRESH,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(LastNtfRefresh, currentRefresh);
			editor.commit();
		}catch(Exception e ){
			e.printStackTrace();
		}
	}
}
