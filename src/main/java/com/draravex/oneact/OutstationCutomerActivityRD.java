/*
 * Collects the local-reference, agent and outstation-address details for a customer, fills the
 * state and city choices from a pincode lookup, and gates a fingerprint capture through an
 * external RD service app. onCreate wires the views, text watchers that rebuild the declaration
 * text, the navigation drawer and a USB receiver, and the vendor id of an attached scanner picks
 * the RD service package held in attachedDevice, which also enables the capture button. A click on
 * the capture button validates the form, checks the session age, builds PID options XML and
 * launches the RD service. onActivityResult turns the returned PID XML into a JSON biometric block
 * that callPOSBioAuthentication posts to the server. Both server calls, AAUTH and
 * outstation_pincode, come back through onTaskComplete, which dispatches on service_id: it either
 * forwards every field to PersonalDetailsActivityOut or rebuilds the state and city pickers.
 */
package com.draravex.oneact;

import ValdaTor.FDxSDKPro.JSGFPLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.acpl.access_computech_fm220_sdk.acpl_FM220_SDK;
import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.common.PubVar;
import com.draravex.oneact.encryption.helper.DeviceEncryptData;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.PrefsHelper;
import com.draravex.oneact.helper.RdServiceConfig;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.ReverificationHelper;
import com.draravex.oneact.helper.SRDbHelper;
import com.draravex.oneact.helper.Validation;
import com.draravex.oneact.rdservice_model.CustOpts;
import com.draravex.oneact.rdservice_model.Demo;
import com.draravex.oneact.rdservice_model.DeviceInfo;
import com.draravex.oneact.rdservice_model.Opts;
import com.draravex.oneact.rdservice_model.Param;
import com.draravex.oneact.rdservice_model.PidData;
import com.draravex.oneact.rdservice_model.PidOptions;
import com.draravex.oneact.rdservice_model.RDService;
import com.mantra.mfs100.MFS100;
import com.morpho.morphosmart.sdk.MorphoDevice;

import java.io.IOException;
import java.io.StringWriter;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

/**
 * Acts as the click listener for the capture button and as the completion listener handed to every
 * NetworkConnectionManager it starts, so all server replies on this screen arrive in
 * onTaskComplete.
 */
public class OutstationCutomerActivityRD extends Activity implements
		View.OnClickListener, AsyncTaskCompleteListener<Object> {
	AssetsPropertyReader assetsPropertyReader;
	private Context appContext;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private String[] mPlanetTitles;
	private CharSequence mTitle;
	private PrefsHelper prefsHelper;
	private TextView posDec, posDecTextTitle, errorText;
	private String aname;
	/**
	 * lname, lnum and anum cache trimmed field text for the declaration string; the text watchers
	 * below refresh them.
	 */
	private String lname = "";
	private String lnum = "";
	private String anum = "";
	private Button posBio;
	private DeviceEncryptData devdata;
	private byte[] EKYCmRegisterTemplate;
	Properties properties;
	private UsbManager manager;
	private UsbDevice usb_Dev;
	private UsbDeviceConnection usbConn;
	private RegisterDbHelper registerDBHelper;
	SRDbHelper srDBHelper = null;
	SharedPreferences settings;
	String deviceSerialNum;
	private String encryptedKEys[];
	private EditText lName, lNum, lAdd, agtName, agtNum, careOf, house, street,
			locality, pincode, freeCityEditText;
	Intent prevIntent;
	private ReverificationHelper reverificationHelper;
	private Validation validation;
	private Spinner stateSpinner, citySpinner;
	private String[] statesArray;
	/**
	 * Maps each state name to its city list from the last successful outstation_pincode reply; the
	 * state spinner listener reads it to fill the city spinner.
	 */
	private Map<String, ArrayList<String>> map;
	private JSONObject jsonResult;
	/**
	 * The same action string is used for the permission PendingIntent and for the receiver's
	 * filter, so the permission reply reaches mUsbReceiver.
	 */
	private static final String ACTION_USB_PERMISSION = "com.ACPL.FM220_Airtel.USB_PERMISSION";
	int mfsVer = 41;
	private PendingIntent mPermissionIntent;
	JSONObject json;
	IntentFilter filter;
	/**
	 * Set only by the request-code-1 device-info step for com.scl.rdservice and sent as the serial
	 * in devInfo; as a field it keeps its value across later captures.
	 */
	private String morphoSerialNumber = null;
	MorphoDevice morphoDevice = null;
	MFS100 mfs100;
	ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All setup runs inside one try, so an exception at any step skips every later step,
		// including drawer setup and receiver registration, and is only logged (a
		// SecurityException also shows a toast).
		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_outstation_customer);

			appContext = getApplicationContext();
			assetsPropertyReader = new AssetsPropertyReader(appContext);
			properties = assetsPropertyReader
					.getProperties("profile.properties");

			registerDBHelper = new RegisterDbHelper(appContext);
			srDBHelper = new SRDbHelper(appContext);
			reverificationHelper = new ReverificationHelper(appContext);
			validation = new Validation(this);

			prevIntent = getIntent();

			lName = (EditText) findViewById(R.id.editText1);
			lNum = (EditText) findViewById(R.id.editText2);
			lAdd = (EditText) findViewById(R.id.editText3);
			agtName = (EditText) findViewById(R.id.editText4);
			agtNum = (EditText) findViewById(R.id.editText5);
			careOf = (EditText) findViewById(R.id.editText6);
			house = (EditText) findViewById(R.id.editText7);
			street = (EditText) findViewById(R.id.editText8);
			locality = (EditText) findViewById(R.id.editText9);
			pincode = (EditText) findViewById(R.id.editText10);
			posDec = (TextView) findViewById(R.id.posDec);
			posDecTextTitle = (TextView) findViewById(R.id.textView17);
			errorText = (TextView) findViewById(R.id.textView18);
			posBio = (Button) findViewById(R.id.posBio);

			stateSpinner = (Spinner) findViewById(R.id.state_spinner);
			citySpinner = (Spinner) findViewById(R.id.city_spinner);
			freeCityEditText = (EditText) findViewById(R.id.free_city_edit_text);

			posBio.setOnClickListener(this);

			// Initial values for the declaration text, read straight from the layout before any
			// prefill.
			lname = lName.getText().toString().trim();
			lnum = lNum.getText().toString().trim();

			// getExtras() must be non-null here; without extras the NullPointerException lands in
			// the outer catch and the rest of setup is skipped.
			aname = prevIntent.getExtras().getString("agent_name_out");
			agtName.setText(aname);
			anum = agtNum.getText().toString().trim();
			// The capture button starts disabled and is enabled only when a recognised scanner is
			// found by the device loop below or by the receiver.
			setButtonInactive();

			setButtonInactive();

			// On reverification, the address and local-reference fields are prefilled from the
			// extras passed by the previous screen.
			if (prevIntent != null && reverificationHelper.getValueIsReverified()) {
				house.setText(prevIntent.getExtras().getString(
						"lraHouseNo_Street"));
				street.setText(prevIntent.getExtras().getString(
						"lraAddress_Village"));
				locality.setText(prevIntent.getExtras().getString(
						"lraLocality_Tehisil"));
				pincode.setText(prevIntent.getExtras().getString("lraPIN"));

				lName.setText(prevIntent.getExtras().getString("localRefName"));
				lNum.setText(prevIntent.getExtras()
						.getString("localRefPhoneNumber"));
				lAdd.setText(prevIntent.getExtras().getString(
						"localRefAddress"));

				// Re-read after prefill so the declaration built below shows the prefilled values.
				lnum = lNum.getText().toString().trim();
				anum = agtNum.getText().toString().trim();

				// The state and city restore runs only when the city, state and PIN extras are all
				// present.
				if (prevIntent.getExtras().getString("lraCity") != null
						&& prevIntent.getExtras().getString("lraState") != null
						&& prevIntent.getExtras().getString("lraPIN") != null) {
					// Uses the same six-character rule as the pincode watcher; the reply is
					// handled later in onTaskComplete.
					if (pincode.getText().toString().trim().length() == 6) {
						checkStateAndCityWithPinCode(prevIntent.getExtras()
								.getString("lraPIN"));

					}
					// The fixed state list applies only while flagIsCitySpinnerVisible is false,
					// which onTaskComplete sets when a lookup finds no match; getIndex needs
					// statesArray to be filled already.
					if (flagIsCitySpinnerVisible == false) {
						ArrayList<String> statesList = new ArrayList<String>(
								Arrays.asList(statesArray));
						ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(
								this, android.R.layout.simple_spinner_item,
								statesList);
						stateAdapter
								.setDropDownViewResource(R.layout.spinner_custom_textview);
						stateSpinner.setAdapter(stateAdapter);

						stateSpinner.setSelection(getIndex(prevIntent
								.getExtras().getString("lraState")));
						if (reverificationHelper
								.getValueIsReverified()) {
							freeCityEditText.setText(prevIntent.getExtras()
									.getString("lraCity"));
						}

					}
				}
			}

			// Declaration layout: header line, then "<part1> name <part2> number <part3> agent
			// number", a line break, and the closing line; each watcher below rebuilds exactly
			// this string.
			posDec.setText(getString(R.string.posDeclaration) + "\n"
					+ getString(R.string.posDeclaration1) + " " + lname + " "
					+ getString(R.string.posDeclaration2) + " " + lnum + " "
					+ getString(R.string.posDeclaration3) + " " + anum + "\n"
					+ getString(R.string.posDeclaration4));

			// Each watcher detaches itself while it updates and reattaches afterwards, which
			// guards against re-entry if the field changes during the update.
			lName.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					lName.removeTextChangedListener(this);
					lname = lName.getText().toString().trim();
					posDec.setText(getString(R.string.posDeclaration) + "\n"
							+ getString(R.string.posDeclaration1) + " " + lname
							+ " " + getString(R.string.posDeclaration2) + " "
							+ lnum + " " + getString(R.string.posDeclaration3)
							+ " " + anum + "\n"
							+ getString(R.string.posDeclaration4));
					lName.addTextChangedListener(this);
				}
			});

			lNum.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					lNum.removeTextChangedListener(this);
					lnum = lNum.getText().toString().trim();
					posDec.setText(getString(R.string.posDeclaration) + "\n"
							+ getString(R.string.posDeclaration1) + " " + lname
							+ " " + getString(R.string.posDeclaration2) + " "
							+ lnum + " " + getString(R.string.posDeclaration3)
							+ " " + anum + "\n"
							+ getString(R.string.posDeclaration4));
					lNum.addTextChangedListener(this);
				}
			});

			agtNum.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					agtNum.removeTextChangedListener(this);
					anum = agtNum.getText().toString().trim();
					posDec.setText(getString(R.string.posDeclaration) + "\n"
							+ getString(R.string.posDeclaration1) + " " + lname
							+ " " + getString(R.string.posDeclaration2) + " "
							+ lnum + " " + getString(R.string.posDeclaration3)
							+ " " + anum + "\n"
							+ getString(R.string.posDeclaration4));
					agtNum.addTextChangedListener(this);
				}
			});

			// A trimmed length of exactly 6 sends a lookup on every edit that reaches 6; any other
			// length clears the state adapter and either the city spinner or the free-text city,
			// but only if a state adapter is set.
			pincode.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					if (pincode.getText().toString().trim().length() == 6) {
						checkStateAndCityWithPinCode(pincode.getText()
								.toString());
					} else {
						if (stateSpinner.getAdapter() != null) {
							stateSpinner.setAdapter(null);
							if (flagIsCitySpinnerVisible) {
								citySpinner.setAdapter(null);
							} else {
								freeCityEditText.setText("");
							}
						}
					}
				}
			});

			// Position 0 is the "Select State" placeholder when the adapter has more than one
			// entry, so cities load only for position > 0; a single-entry adapter has no
			// placeholder and loads its cities at once.
			stateSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {

							if (stateSpinner.getAdapter().getCount() > 1) {
								if (position > 0
										&& flagIsCitySpinnerVisible == true) {
									ArrayList<String> citiesList = new ArrayList<String>();
									citiesList.add(0, "Select City");
									// map must contain the selected state; this holds on the
									// spinner path because the adapter was built from map's keys.
									citiesList.addAll(map.get(stateSpinner
											.getSelectedItem().toString()));
									ArrayAdapter<String> citiesAdapter = new ArrayAdapter<String>(
											OutstationCutomerActivityRD.this,
											android.R.layout.simple_spinner_item,
											citiesList);
									citiesAdapter
											.setDropDownViewResource(R.layout.spinner_custom_textview);
									citySpinner.setAdapter(citiesAdapter);
								}
							} else {
								// With a single state, "Select City" is prepended only when that
								// state has more than one city: cities [A] give a spinner of just
								// A, while [A, B] give "Select City", A, B.
								if (flagIsCitySpinnerVisible == true) {
									ArrayList<String> citiesList = new ArrayList<String>();
									if (map.get(
											stateSpinner.getSelectedItem()
													.toString()).size() > 1) {
										citiesList.add(0, "Select City");

									}
									citiesList.addAll(map.get(stateSpinner
											.getSelectedItem().toString()));
									ArrayAdapter<String> citiesAdapter = new ArrayAdapter<String>(
											OutstationCutomerActivityRD.this,
											android.R.layout.simple_spinner_item,
											citiesList);
									citiesAdapter
											.setDropDownViewResource(R.layout.spinner_custom_textview);
									citySpinner.setAdapter(citiesAdapter);
								}
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

			mTitle = "";
			mPlanetTitles = getResources().getStringArray(
					R.array.navigation_items);
			// Drawer entry 0 becomes a greeting with the stored user's POS name, so
			// registerDBHelper.getUser() must return a user here.
			mPlanetTitles[0] = "Welcome "
					+ registerDBHelper.getUser().getPosName();
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.left_drawer);
			mDrawerLayout
					.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
			mDrawerList.setAdapter(new ArrayAdapter<String>(this,
					R.layout.drawer_list_item, mPlanetTitles));
			mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
			ColorDrawable colorDrawable = new ColorDrawable(
					Color.parseColor("#ffffff"));
			getActionBar().setBackgroundDrawable(colorDrawable);

			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setCustomView(R.layout.actionbar_custom_view);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowCustomEnabled(true);
			prefsHelper = new PrefsHelper(this);
			// Opening or closing the drawer invalidates the options menu so onPrepareOptionsMenu
			// runs again.
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
					R.drawable.menu, R.string.drawer_open, R.string.drawer_close) {

				public void onDrawerClosed(View view) {

					invalidateOptionsMenu();

				}

				public void onDrawerOpened(View drawerView) {
					invalidateOptionsMenu();
				}
			};

			mDrawerLayout.setDrawerListener(mDrawerToggle);

			// Selects entry 0 only on first creation, not when the activity is recreated from
			// saved state.
			if (savedInstanceState == null) {
				selectItem(0);
			}
			
			settings = PreferenceManager.getDefaultSharedPreferences(this);
			// Stores the device-mode preferences in a static field of PubVar.
			PubVar.sharedPrefernceDeviceMode = appContext
					.getSharedPreferences(PubVar.strSpDeviceKey, Context.MODE_PRIVATE);
			
			manager = (UsbManager) getSystemService(Context.USB_SERVICE);
			// The filter covers the permission action plus USB attach and detach, so mUsbReceiver
			// tracks scanners plugged in after this screen opens.
			mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(
					ACTION_USB_PERMISSION), 0);
			filter = new IntentFilter(ACTION_USB_PERMISSION);
			filter.addAction(ACTION_USB_PERMISSION);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			registerReceiver(mUsbReceiver, filter);
			// Each listed device overwrites mPID, mVID and vendorID, so with several devices the
			// last one iterated sets the ids; attachedDevice changes only for the four recognised
			// vendor ids.
			for (UsbDevice mdevice : manager.getDeviceList().values()) {
				int pid = mdevice.getProductId();
				int vid = mdevice.getVendorId();

				mPID = pid;
				mVID = vid;
				this.setmVID(vid);
				this.setmPID(pid);
				this.setVendorID(vid);
				// Map the attached scanner's vendor id to its RD service package
				if (vid == 3018) {
					attachedDevice = "com.acpl.registersdk";
					setEditTextActive();
				} else if (vid == 4450) {
					attachedDevice = "com.valdator.rdservice";
					setEditTextActive();
				} else if (vid == 1947 || vid == 8797) {
					attachedDevice = "com.scl.rdservice";
					setEditTextActive();
				} else if (vid == 11279) {
					attachedDevice = "com.mantra.rdservice";
					setEditTextActive();
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException se) {
			Toast.makeText(appContext, getString(R.string.securityException),
					Toast.LENGTH_SHORT).show();
			se.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	/**
	 * Position 1 opens the home screen and position 3 logs out; every position, including those
	 * two, is then checked, used as the title and the drawer closed. The position must be within
	 * mPlanetTitles.
	 */
	private void selectItem(int position) {
		try {

			if (position == 1) {
				callGohome();
			}

			if (position == 3) {
				callLogout();
			}

			Bundle args = new Bundle();

			// Highlight the selected item, update the title, and close the
			// drawer
			mDrawerList.setItemChecked(position, true);
			setTitle(mPlanetTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Function for logout with clearing session also */
	private void callLogout() {
		// Clears the retailer record, notifications, the SR table and all helper preferences, then
		// opens LoginActivity.
		if (registerDBHelper.isRetailerExist()) {
			registerDBHelper.deleteRecord();
		}
		if (registerDBHelper.isNotiifcationAvailable()) {
			registerDBHelper.deleteNotificationRecord();
			SaveLastRefreshNotification("");
		}

		if (srDBHelper.isDBexist()) {
			srDBHelper.deleteTable();
		}

		prefsHelper.clearAllPref();
		Intent intent = new Intent(OutstationCutomerActivityRD.this,
				LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * These are preference file names; the key written inside each file is the LastCapture or
	 * LastNtfRefresh field.
	 */
	public static final String PREF_CAPTURE = "Last_capture",
			LAST_NOTIFICATIONREFRESH = "Last_NotRefresh";
	String LastCapture, LastNtfRefresh;

	/**
	 * Writes with commit(), which saves synchronously; callLogout passes "" to reset the stored
	 * value.
	 */
	public void SaveLastRefreshNotification(String currentRefresh) {
		try {
			SharedPreferences sharedPref = getSharedPreferences(
					LAST_NOTIFICATIONREFRESH, MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(LastNtfRefresh, currentRefresh);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void callGohome() {
		Intent intent = new Intent(OutstationCutomerActivityRD.this,
				LauncherOptionsActivity.class);
		startActivity(intent);
	}

	/**
	 * Disables the capture button and asks the user to attach a device.
	 */
	public void setButtonInactive() {
		posBio.setEnabled(false);
		posBio.setBackgroundColor(getResources().getColor(R.color.buttonDisable));
		errorText.setText(getString(R.string.plsAttach));
	}

	/**
	 * Enables the capture button and updates the hint text.
	 */
	public void setButtonActive() {
		posBio.setEnabled(true);
		posBio.setBackgroundColor(getResources().getColor(R.color.red));
		errorText.setText(getString(R.string.button_click));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Lets the drawer toggle consume taps on the action-bar home icon before normal menu
		// handling.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator with the drawer's restored open or closed state.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onClick(View v) {
		// Only the capture button is handled; other ids fall through to the default break.
		int id = v.getId();

		switch (id) {
		case R.id.posBio:

			// The && chain stops at the first invalid field, so fields are checked in order:
			// address, state, city, local reference, agent number. isValidCity takes both the
			// spinner and the free-text field because either may be in use.
			if (validation.isValidFatherName(careOf)
					&& validation.isValidAdress(house)
					&& validation.isValidAdress(street)
					&& validation.isValidAdress(locality)
					&& validation.isValidOutPIN(pincode)
					&& validation.isValidState(stateSpinner)
					&& validation.isValidCity(citySpinner, freeCityEditText)
					&& validation.isValidFatherName(lName)
					&& validation.isValidPhoneNumber(lNum, true)
					&& validation.isValidAdress(lAdd)
					&& validation.isValidPhoneNumber(agtNum, true)) {
				// A true result means the last capture is over 15 minutes old; the restart dialog
				// is shown instead of a capture.
				if (!CheckSessionValidaity()) {

					if(attachedDevice !=null)
					{
							// Queries the activities that answer the RD service INFO action so
							// checkIfPackageInstalled can confirm that the package chosen for the
							// attached scanner is installed.
							Intent intentInfo = new Intent(
									"in.gov.uidai.rdservice.fp.INFO");
							List<ResolveInfo> inforesolveInfos = 
									getPackageManager().queryIntentActivities(intentInfo,PackageManager.MATCH_DEFAULT_ONLY);

							boolean isInstalled = checkIfPackageInstalled(inforesolveInfos);
							if (isInstalled) {
								try {

									String pidPotion = getPIDOptions();

									// If building the PID options failed (null), nothing is
									// launched and no message is shown.
									if (pidPotion !=null) {
									// com.scl.rdservice is first asked for device info (request 1)
									// so its serial can be read; every other package goes straight
									// to CAPTURE with request 2.
									if (attachedDevice
											.equalsIgnoreCase("com.scl.rdservice")) {
										intentInfo
												.setPackage("com.scl.rdservice");
										startActivityForResult(
												intentInfo, 1);
									} else {
										Intent intent = new Intent();
										intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");

										// setPackage pins the capture intent to the RD service app
										// chosen from the vendor id.
										if (attachedDevice
												.equalsIgnoreCase("com.acpl.registersdk")) {
											intent.setPackage("com.acpl.registersdk");
										} else if (attachedDevice
												.equalsIgnoreCase("com.valdator.rdservice")) {
											intent.setPackage("com.valdator.rdservice");
										} else if (attachedDevice
												.equalsIgnoreCase("com.mantra.rdservice")) {
											intent.setPackage("com.mantra.rdservice");
										} 
										intent.putExtra("PID_OPTIONS",pidPotion);
										startActivityForResult(intent, 2);
									}

									}
								} catch (Exception e) {
									Toast.makeText(this,
											"RDService not found",
											Toast.LENGTH_SHORT).show();
								}
							}
							else {
								Toast.makeText(
										getApplicationContext(),
										"Please Installed Corresponding RD Service from playstore",
										Toast.LENGTH_SHORT).show();

							}
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Please Attach your Biometric device.",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					showdialogBox("Restarting User Session");

				}

			}
			break;

		default:
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the device-info step used only for com.scl.rdservice; request 2 is the
		// capture result for every scanner.
		switch (requestCode) {
		
		// Morpho: device info is read first to get the serial number
		case 1:
			// This branch does not check resultCode; missing extras or unreadable XML throw, and
			// the exception is only logged.
			try {
				String dinfo = data.getStringExtra("DEVICE_INFO");
		        String rsinfo = data.getStringExtra("RD_SERVICE_INFO");
		        Serializer serializer = new Persister();
		        RDService rdservice = serializer.read(RDService.class, rsinfo);
		        DeviceInfo deviceInfo = serializer.read(DeviceInfo.class, dinfo);

		         // A NOTREADY status shows the service's info text, and no capture follows.
		         if(rdservice.status.equalsIgnoreCase("NOTREADY") ){
		             Toast.makeText(getApplicationContext(),rdservice.info,Toast.LENGTH_LONG).show();
		         }else{
		            // The first parameter named serial_number, matched case-insensitively,
		            // supplies the serial; the loop stops there.
		            for(int i=0; i<deviceInfo.additional_info.Param.size(); i++){
		                 if(deviceInfo.additional_info.Param.get(i).name.equalsIgnoreCase("serial_number")){
		                    morphoSerialNumber = deviceInfo.additional_info.Param.get(i).value;
		                    break;
		                    }
		                }
		            // The capture step starts only once a serial is known, and it uses the same
		            // request code 2 as the other scanners.
		            if (morphoSerialNumber != null) {
		                String pidPotion = getPIDOptions();
				        Intent intent = new Intent();
				        intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
				        intent.setPackage("com.scl.rdservice");
				        intent.putExtra("PID_OPTIONS", pidPotion);
				     
						startActivityForResult(intent, 2);
		                }
		            }
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			// Results are used only when the RD service returned RESULT_OK with data.
			if (resultCode == RESULT_OK && data != null) {
				try {
					// com.scl.rdservice replies in three forms: a non-empty DNC is only logged, a
					// non-empty DNR triggers the registration broadcast, and otherwise PID_DATA
					// holds the capture.
					if (attachedDevice.equalsIgnoreCase("com.scl.rdservice")) {
						
						Bundle b = data.getExtras();
						if (b != null) {
							String nm = b.getString("PID_DATA");
							String dnc = b.getString("DNC", "");
							String dnr = b.getString("DNR", "");
							if (!dnc.isEmpty()) {
								Log.e("dnc data is : ", dnc);
							} else if (!dnr.isEmpty()) {
								Toast.makeText(this, dnr+" call registration here",Toast.LENGTH_LONG).show();
								registeredIfRequired("ACL-1234-1234-124");
							} else {

								Log.e("capture data", "PID data received");

								Serializer serializer1 = new Persister();
								PidData deviceInfo = serializer1.read(
										PidData.class, nm);

								// errCode "0" means success; any other code shows errInfo, and
								// nothing is sent.
								if (!deviceInfo.resp.errCode.trim()
										.equalsIgnoreCase("0")) {
									Toast.makeText(getApplicationContext(),
											deviceInfo.resp.errInfo.trim(),
											Toast.LENGTH_SHORT).show();
								} else {

									// Same key set as the branch below: pid, hmac and skey carry
									// element text, cert comes from the skey ci attribute, pidts
									// is always empty, and the remaining keys copy the device info
									// fields.
									JSONObject bioObject = new JSONObject();
									bioObject.put("pid", deviceInfo.data.text);
									bioObject.put("hmac", deviceInfo.hmac.text);
									bioObject.put("skey", deviceInfo.skey.text);
									bioObject.put("cert", deviceInfo.skey.ci);
									bioObject.put("pidts", "");
									bioObject.put("dpId",
											deviceInfo.deviceInfo.dpId);
									bioObject.put("rdsId",
											deviceInfo.deviceInfo.rdsId);
									bioObject.put("rdsVer",
											deviceInfo.deviceInfo.rdsVer);
									bioObject.put("dc",
											deviceInfo.deviceInfo.dc);
									bioObject.put("mi",
											deviceInfo.deviceInfo.mi);
									bioObject.put("mc",
											deviceInfo.deviceInfo.mc);

									callPOSBioAuthentication(bioObject,morphoSerialNumber);
								}
							}
						}
					} else {
						// For the other scanners the serial is the value of the "srno" parameter
						// in additional_info; the loop does not break, so the last match wins.
						String result = data.getStringExtra("PID_DATA");
						if (result != null) {
							String srNo = null;
							Log.e("capture data", "PID data received");

							Serializer serializer1 = new Persister();
							PidData deviceInfo = serializer1.read(
									PidData.class, result);

							if (!deviceInfo.resp.errCode.trim()
									.equalsIgnoreCase("0")) {
								Toast.makeText(getApplicationContext(),
										deviceInfo.resp.errInfo.trim(),
										Toast.LENGTH_SHORT).show();
							} else {
								List<Param> paramList = deviceInfo.deviceInfo.additional_info.Param;
								for (Param param : paramList) {
									if (param.getName().equalsIgnoreCase(
											"srno")) {
										srNo = param.getValue();
									}
								}
								JSONObject bioObject = new JSONObject();
								bioObject.put("pid", deviceInfo.data.text);
								bioObject.put("hmac", deviceInfo.hmac.text);
								bioObject.put("skey", deviceInfo.skey.text);
								bioObject.put("cert", deviceInfo.skey.ci);
								bioObject.put("pidts", "");
								bioObject.put("dpId", deviceInfo.deviceInfo.dpId);
								bioObject.put("rdsId",
										deviceInfo.deviceInfo.rdsId);
								bioObject.put("rdsVer",
										deviceInfo.deviceInfo.rdsVer);
								bioObject.put("dc", deviceInfo.deviceInfo.dc);
								bioObject.put("mi", deviceInfo.deviceInfo.mi);
								bioObject.put("mc", deviceInfo.deviceInfo.mc);

								// If no srno parameter was found, srNo stays null, and devInfo is
								// built with the text "null" as its last part.
								callPOSBioAuthentication(bioObject, srNo);
							}

						}

					}
				} catch (Exception e) {
					// Any parse or JSON failure is only logged, and the button state is left as it
					// was.
					Log.e("Error",
							"Error while deserialize pid data", e);
				}
			}
			break;
		default:
			break;
		}
	}
	private void registeredIfRequired(String respNm) {
        // Sends the value as the OTP extra to a broadcast action limited by setPackage to
        // com.scl.rdservice, so only that app receives it.
        Intent intentOtp = new Intent("android.intent.action.SCL_RDSERVICE_OTP_RECIEVER");
        intentOtp.putExtra("OTP", respNm );
        intentOtp.setPackage("com.scl.rdservice");
        try {
            sendBroadcast(intentOtp);
        }catch(Exception e)
        {
        	e.printStackTrace();
        	Toast.makeText(this, "RD Service not installed", 1);
        }
	}

	/**
	 * Builds the PID options XML for the RD service capture request.
	 * 
	 * @return the PID options, or null on failure
	 */
	private String getPIDOptions() {
		// Option values come from RdServiceConfig; only com.acpl.registersdk gets CustOpts with
		// the ValidationKey parameter, com.scl.rdservice gets an empty CustOpts and an empty Demo,
		// and the other packages get neither.
		try {
			Opts opts = new Opts();
			opts.fCount = RdServiceConfig.RdServiceFingerCount;
			opts.fType = RdServiceConfig.RdServiceFingerType;
			opts.iCount = RdServiceConfig.RdServiceICount;
			opts.iType = RdServiceConfig.RdServiceIType;
			opts.pCount = RdServiceConfig.RdServicePCount;
			opts.pType = RdServiceConfig.RdServicePType;
			opts.format = RdServiceConfig.RdServiceFingerFormat;
			opts.pidVer = RdServiceConfig.RdServicePIDVersion;
			opts.timeout = RdServiceConfig.RdServiceTimeOut;
			opts.posh = RdServiceConfig.RdServicePosh;
			opts.env = RdServiceConfig.RdServiceEnvironment;
			CustOpts cust = new CustOpts();
			Param param = new Param();
			param.name = "ValidationKey";
			// getStartekDeviceKey runs for every scanner, even when cust is not used, so its
			// failure toast can appear for any device.
			param.value = this.getStartekDeviceKey();
			cust.params = new ArrayList<>();
			cust.params.add(param);
			PidOptions pidOptions = new PidOptions();
			pidOptions.ver = "2.0";
			pidOptions.Opts = opts;
			if (this.attachedDevice.equalsIgnoreCase("com.acpl.registersdk")) {	
				pidOptions.CustOpts = cust;
			} else if (this.attachedDevice.equalsIgnoreCase("com.scl.rdservice")) {
				CustOpts custOpt = new CustOpts();
				pidOptions.CustOpts = custOpt;
				Demo demo = new Demo();
				pidOptions.Demo = demo;
			}
			

			// The Format sets the XML prolog that the Persister writes before the serialised
			// pidOptions element.
			Format format = new Format(
					"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
			Serializer serializer = new Persister(format);
			StringWriter stringWriter = new StringWriter();
			serializer.write(pidOptions, stringWriter);

			return stringWriter.toString();
		} catch (Exception e) {
			Log.e("Error", e.toString());
			e.printStackTrace();
		}
		// Reached only when building or serialising failed; callers must handle null.
		return null;
	}
	
	/**
	 * Hashes the UTF-8 bytes with SHA-256 and Base64-encodes the 32-byte digest without line
	 * breaks: 32 bytes make 11 groups of 4 characters, a 44-character string ending in one '='.
	 * Checked exceptions are rethrown as RuntimeException.
	 */
	public static String sha256(String base) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(base.getBytes("UTF-8"));
            return convertToBase64(hash);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
	
	/**
	 * Returns "" when encoding throws; NO_WRAP keeps the output on a single line.
	 */
	public static String convertToBase64(byte[] data) {
        String encodedFile = "";
        try {
            encodedFile = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedFile;
    }

	/**
	 * Compares each resolved activity's package with attachedDevice, ignoring case, and stops at
	 * the first match; an empty list gives false.
	 */
	private boolean checkIfPackageInstalled(List<ResolveInfo> resolveInfos){
		boolean isInstalled = false;
		for (ResolveInfo resoleInfo : resolveInfos) {
		    Log.e("package name", resoleInfo.activityInfo.packageName);
		    if (resoleInfo.activityInfo.packageName.equalsIgnoreCase(attachedDevice)) {
		        isInstalled = true;
		        break;
		    }
		}
		
		return isInstalled;

	}
	/**
	 * The dialog cannot be cancelled; its Ok button opens POSAuthentictionActivityRD when a
	 * retailer record exists, for either connection type, and otherwise just closes the dialog.
	 */
	public void showdialogBox(String msg) {
		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			builder.setMessage(msg);
			builder.setCancelable(false);
			builder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (registerDBHelper.isRetailerExist()) {

								// getConnType() must be non-null here, or the exception escapes
								// the click handler.
								if (registerDBHelper.getUser().getConnType()
										.equals("Postpaid")) {
									Intent intent = new Intent(
											OutstationCutomerActivityRD.this,
											POSAuthentictionActivityRD.class);
									startActivity(intent);

								} else {
									Intent intent = new Intent(
											OutstationCutomerActivityRD.this,
											POSAuthentictionActivityRD.class);
									startActivity(intent);

								}

							}

						}
					});

			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getDeviceSerialNum() {
		return deviceSerialNum;
	}

	public void setDeviceSerialNum(String deviceSerialNum) {
		this.deviceSerialNum = deviceSerialNum;
	}

	private int mImageWidth;

	final int U_CAPTURE_OK = 0;
	final int MSG_SUCCESS = 1;
	final int MSG_FAILURE = 2;
	final int SHOW_PIC = 3;

	final int CAPTURE_PLEASE_PRESS = 5;

	private int FM220_Connect_Status = -1;

	private acpl_FM220_SDK FM220SDK;

	private JSGFPLib sgfplib = null;

	// Image dimensions
	private int mImageHeight;

	private int[] mMaxTemplateSize = new int[1];

	 int mPID; // Product Id
	 int mVID; // Vendor Id

	/**
	 * True while the city is chosen from citySpinner after a successful lookup, false while the
	 * free-text city is used; validation, the address restore and the forwarded bundle all depend
	 * on it.
	 */
	private boolean flagIsCitySpinnerVisible = true;

	public int getmPID() {
		return mPID;
	}

	public void setmPID(int mPID) {
		this.mPID = mPID;
	}

	public int getmVID() {
		return mVID;
	}

	public void setmVID(int mVID) {
		this.mVID = mVID;
	}

	public int getVendorID() {
		return vendorID;
	}

	public void setVendorID(int vendorID) {
		this.vendorID = vendorID;
	}

	/**
	 * Reset to 0 on detach; mVID and mPID keep their last values.
	 */
	int vendorID = 0;

	boolean devType;
	int minQuality = 60, timeout = 10000;
	/**
	 * The RD service package picked from the scanner's vendor id; null means no recognised
	 * scanner. onClick tests it for null, but getPIDOptions and onActivityResult read it directly.
	 */
	private String attachedDevice = null;

	@Override
	public void onTaskComplete(Object result) {

		try {

			// String.valueOf turns a null result into "null", so a missing reply is handled like
			// "Server Error".
			String resStr = String.valueOf(result);
			if (("null".equals(resStr)) || ("Server Error".equals(resStr))
					|| (resStr.equals(null))) {
				Toast.makeText(appContext, "Server Error Please try after sometime", Toast.LENGTH_LONG)
						.show();
			} else {

				jsonResult = new JSONObject(resStr);

				// A reply with iso_temp is a capture result: the "Exception doinbackground" marker
				// shows the failure toast and re-enables the button, and any other value is read
				// and ignored.
				if (jsonResult.has("iso_temp")) {

					if (jsonResult.getString("iso_temp").equals(
							"Exception doinbackground")) {
						Toast.makeText(appContext,getString(R.string.capture_unsuccess),
								Toast.LENGTH_LONG).show();
						
						
						setButtonActive();
					} else {

						jsonResult.getString("iso_temp");

					}

				} else {

					// An empty JSON object, matched by its exact text "{}", also counts as a
					// failed capture.
					if (resStr.equals("{}")) {
						Toast.makeText(appContext,getString(R.string.capture_unsuccess),
								Toast.LENGTH_LONG).show();
						setButtonActive();
					} else {

						// service_id picks the handler; a reply without it throws a JSONException
						// that lands in the CommonException toast.
						String calledService = jsonResult
								.getString("service_id");

						if ("AAUTH".equals(calledService)) {

							if (jsonResult.getBoolean("success")) {

								Log.e("json data is : ", jsonResult.toString());

								Intent cusIntent = new Intent(this,
										PersonalDetailsActivityOut.class);
								// Adds this screen's fields to the extras received from the
								// previous screen, so the next screen gets both sets.
								Bundle prevBundle = prevIntent.getExtras();
								prevBundle.putString("l_name",
										lName.getText().toString().trim());
								prevBundle.putString("l_num",
										lNum.getText().toString().trim());
								prevBundle.putString("l_add",
										lAdd.getText().toString().trim());

								prevBundle.putString("agt_cno", agtNum.getText()
										.toString().trim());

								prevBundle.putString("lor_careOf",
										careOf.getText().toString().trim());
								prevBundle.putString("lor_house", house
										.getText().toString().trim());
								prevBundle.putString("lor_street",
										street.getText().toString().trim());
								prevBundle.putString("lor_locality", locality
										.getText().toString().trim());
								prevBundle.putString("lor_pincode", pincode
										.getText().toString().trim());
								prevBundle.putString("lor_state", stateSpinner
										.getSelectedItem().toString());

								// The city comes from whichever input the last lookup made
								// visible.
								if (flagIsCitySpinnerVisible) {
									prevBundle
											.putString("lor_city",
													citySpinner
															.getSelectedItem()
															.toString());
								} else {
									prevBundle.putString("lor_city",
											freeCityEditText.getText()
													.toString());
								}

								prevBundle.putString("pos_declaration", posDec
										.getText().toString());
								// The server's transaction value goes forward as agent_trans_out.
								prevBundle.putString("agent_trans_out",
										jsonResult.getString("transaction")
												.toString());

								cusIntent.putExtras(prevBundle);

								startActivity(cusIntent);

							} else {
								Toast.makeText(appContext, jsonResult.getString("message"), Toast.LENGTH_LONG)
										.show();
							}

						} else if ("outstation_pincode"
								.equals(calledService)) {
							if (jsonResult.getBoolean("status")) {
								flagIsCitySpinnerVisible = true;
								citySpinner.setVisibility(View.VISIBLE);
								freeCityEditText.setVisibility(View.INVISIBLE);

								// Rebuilt for each lookup; if a state name repeats in
								// state_city_list, the later entry replaces the earlier one.
								map = new HashMap<String, ArrayList<String>>();
								JSONArray pincodeResult = jsonResult
										.getJSONArray("state_city_list");
								for (int i = 0; i < pincodeResult.length(); i++) {
									ArrayList<String> citiesArrayList = new ArrayList<String>();
									JSONObject object = pincodeResult
											.getJSONObject(i);
									JSONArray citiesArray = object
											.getJSONArray("city_list");
									for (int j = 0; j < citiesArray.length(); j++) {
										citiesArrayList.add(citiesArray.get(j)
												.toString());
									}
									map.put(object.getString("state"),
											citiesArrayList);
								}

								// HashMap key order is unspecified, so the states may appear in a
								// different order from the reply.
								Set<String> stateList = map.keySet();

								ArrayList<String> list = new ArrayList<String>(
										stateList);

								// With one state there is no placeholder, so that state is
								// selected at once and the listener's single-state branch fills
								// the cities.
								if (list.size() > 1) {
									list.add(0, "Select State");

								}

								ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(
										this,
										android.R.layout.simple_spinner_item,
										list);
								stateAdapter
										.setDropDownViewResource(R.layout.spinner_custom_textview);
								stateSpinner.setAdapter(stateAdapter);

							} else {

								// No match switches to the fixed state list, which has "Select
								// State" at index 0, and to the free-text city, hides the city
								// spinner and shows the server message.
								flagIsCitySpinnerVisible = false;
								stateSpinner.setAdapter(null);
								citySpinner.setAdapter(null);

								citySpinner.setVisibility(View.INVISIBLE);

								statesArray = new String[] { "Select State",
										"Andaman Nicobar", "Andhra Pradesh",
										"Arunachal Pradesh", "Assam", "Bihar",
										"Chandigarh", "Chhattisgarh",
										"Dadra and Nagar Haveli",
										"Daman and Diu", "Delhi", "Goa",
										"Gujarat", "Haryana", "Himachal Pradesh",
										"Jammu Kashmir", "Jharkhand",
										"Karnataka", "Kerala", "Lakshadweep",
										"Madhya Pradesh", "Maharashtra",
										"Manipur", "Meghalaya", "Mizoram",
										"Nagaland", "Odisha", "Pondicherry",
										"Punjab", "Rajasthan", "Sikkim",
										"Tamil Nadu", "Telangana", "Tripura",
										"Uttar Pradesh", "Uttarakhand",
										"West Bengal" };

								ArrayList<String> statesList = new ArrayList<String>(
										Arrays.asList(statesArray));
								ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(
										this,
										android.R.layout.simple_spinner_item,
										statesList);
								stateAdapter
										.setDropDownViewResource(R.layout.spinner_custom_textview);
								stateSpinner.setAdapter(stateAdapter);

								freeCityEditText.setVisibility(View.VISIBLE);

								Toast.makeText(getApplicationContext(), jsonResult.getString("message"),
										Toast.LENGTH_LONG).show();
							}

						}
					}

				}
			}

		} catch (Exception e) {
			// Any failure while handling a reply ends in the generic CommonException toast.
			e.printStackTrace();  
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	private void callPOSBioAuthentication(JSONObject bioObject,String srNo) {
		try {

			// Builds and posts the AAUTH request; the reply returns through onTaskComplete.
			String pattern = "/ekyc/rest/kycrequest";
			String retailerNo = null;

			if (registerDBHelper.isRetailerExist()) {

				RetailerRegister retailerReg = registerDBHelper.getUser();
				retailerNo = retailerReg.getRetailerNum();

			}

			json = new JSONObject();

			json.put("service_id", "AAUTH");

			String agent_adhar = "";

			// uid stays "" when the previous screen passed no agent_uidai extra.
			if (prevIntent.hasExtra("agent_uidai")) {
				agent_adhar = prevIntent.getExtras().getString("agent_uidai")
						.toString();
			}

			json.put("uid", agent_adhar);
			json.put("type", "AGENTOUT");
			// retailerNo is null when no retailer record exists; org.json's put with a null value
			// removes the key instead of storing null.
			json.put("r_msisdn", retailerNo);
			

			if (registerDBHelper.isRetailerExist()) {

				// sub_type is set only for Prepaid or Postpaid; any other connection type leaves
				// it out.
				if (registerDBHelper.getUser().getConnType()
						.equals("Prepaid")) {
					json.put("sub_type", "Prepaid");

				} else if (registerDBHelper.getUser().getConnType()
						.equals("Postpaid")) {
					json.put("sub_type", "Postpaid");
				}

			}

			// devInfo joins vendor id, product id and serial with '|', e.g. vendor 11279, product
			// 100 and serial S1 give "11279|100|S1".
			json.put(
					"devInfo",
					getmVID() + "|" +getmPID() + "|" + srNo);

			json.put("consent_text", "AgentOutAuthConsent_1");
			json.put("biometric", bioObject);

			// With no connection, a toast is shown and nothing is sent; otherwise the URL is the
			// urlhttp property followed by the path.
			if (new NetworkConnectionManager(appContext)
					.checkInternetConenction()) {

				new NetworkConnectionManager(this, this).execute(
						properties.getProperty("urlhttp") + pattern,
						json.toString());
			} else {

				Toast.makeText(appContext, getString(R.string.internet_conn_error),
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			 Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the server for the states and cities that match the given pincode.
	 */
	private void checkStateAndCityWithPinCode(String pincode) {
		try {

			// The reply is handled in onTaskComplete's outstation_pincode branch.
			String pattern = "/ekyc/rest/getstatecity";

			JSONObject pinobject = new JSONObject();
			pinobject.put("service_id", "outstation_pincode");
			pinobject.put("pincode", pincode);

			if (new NetworkConnectionManager(appContext)
					.checkInternetConenction()) {

				new NetworkConnectionManager(this, this).execute(
						properties.getProperty("urlhttp") + pattern,
						pinobject.toString());
			} else {

				Toast.makeText(appContext, getString(R.string.internet_conn_error),
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			 Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Enables the capture button once a device is available.
	 */
	public void setEditTextActive() {

		setButtonActive();
	}

	/**
	 * Disables the capture button and asks the user to attach a device.
	 */
	public void setEditTextInactive() {

		setButtonInactive();

		errorText.setText(getString(R.string.plsAttach));

	}

	// Tracks biometric USB devices being attached or detached.
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		// On detach, the button is disabled for any device, but attachedDevice is cleared only for
		// the recognised vendor ids.
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				int vid = 0;
				if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
					UsbDevice device = (UsbDevice) intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					device.getProductId();
					vid = device.getVendorId();

					setButtonInactive();

					if (vid == 3018) {
						Toast.makeText(getApplicationContext(),
								"Startek detach", Toast.LENGTH_SHORT).show();
						attachedDevice = null;
					} else if (vid == 4450) {
						attachedDevice = null;
						Toast.makeText(getApplicationContext(),
								"Valdator detach", Toast.LENGTH_SHORT).show();
					} else if (vid == 1947 || vid == 8797) {
						attachedDevice = null;
						Toast.makeText(getApplicationContext(),
								"Morpho detach", Toast.LENGTH_SHORT).show();
					} else if (vid == 11279) {
						attachedDevice = null;
						Toast.makeText(getApplicationContext(),
								"Mantra detach", Toast.LENGTH_SHORT).show();

					}

					setVendorID(0);
				}

				if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
					// Locks on the receiver instance while the attach fields are updated.
					synchronized (this) {

						UsbDevice device = (UsbDevice) intent
								.getParcelableExtra(UsbManager.EXTRA_DEVICE);

						// On attach, the ids are updated for any device, while the package, the
						// enabled button and the toast apply only to recognised vendor ids.
						if (device != null) {
							int pid = device.getProductId();
							vid = device.getVendorId();

							setVendorID(vid);

							setmVID(vid);
							setmPID(pid);

							// Startek
							if (vid == 3018) {

								attachedDevice = "com.acpl.registersdk";
								setEditTextActive();

								Toast.makeText(getApplicationContext(),
										"Startek Attached", Toast.LENGTH_SHORT)
										.show();

							}

							// Valdator
							else if (vid == 4450) {
								attachedDevice = "com.valdator.rdservice";

								setEditTextActive();

								Toast.makeText(
										getApplicationContext(),
										"Valdator Attached", Toast.LENGTH_SHORT)
										.show();
							}

							// Morpho
							else if (vid == 1947 || vid == 8797) {
								attachedDevice = "com.scl.rdservice";
								setEditTextActive();

								Toast.makeText(
										getApplicationContext(),
										"Morpho Attached", Toast.LENGTH_SHORT)
										.show();
							}

							// Mantra
							else if (vid == 11279) {

								attachedDevice = "com.mantra.rdservice";
								setEditTextActive();

								Toast.makeText(
										getApplicationContext(),
										"Mantra Attached", Toast.LENGTH_SHORT)
										.show();
							}

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Returns true when the stored last-capture time is more than 15 minutes (900000 ms) old: a
	 * capture 16 minutes ago gives 960000 > 900000, which is true. A value that cannot be parsed,
	 * such as the "dummy" default, shows a toast and is treated as now, giving false.
	 */
	private boolean CheckSessionValidaity() {
		try {
			long ONE_MINUTE_MILLIS = 1000 * 60;
			long FIFTEEN_MINUTE_MILLIS = ONE_MINUTE_MILLIS * 15;
			long TimeValidity = FIFTEEN_MINUTE_MILLIS; // check 15 min

			String LastString = getLastCapture();

			Calendar current = Calendar.getInstance();
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			Date d1 = null;
			try {
				d1 = formatter.parse(LastString);
			} catch (Exception e) {
				e.printStackTrace();
				 Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
			}

			Calendar last = Calendar.getInstance();
			if (d1 == null) {
				d1 = last.getTime();
			}
			last.setTime(d1);

			long lastms = last.getTimeInMillis();
			long currentms = current.getTimeInMillis();
			// A stored time in the future makes diff negative, which also gives false.
			long diff = currentms - lastms;
			if (diff > TimeValidity) {
				return true;
			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		return false;
	}

	/**
	 * Returns the stored "yyyy/MM/dd HH:mm:ss" text, or "dummy" when nothing is stored.
	 */
	public String getLastCapture() {
		SharedPreferences sharedPref = getSharedPreferences(PREF_CAPTURE,
				Context.MODE_PRIVATE);
		String date = sharedPref.getString(LastCapture, "dummy");
		return date;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Uses the same vendor-id-to-package mapping as the receiver, but does not enable the
		// capture button; an intent without an action throws, and the exception is caught and
		// logged.
		try {
			super.onNewIntent(intent);

			if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {

				UsbDevice device = (UsbDevice) intent
						.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (device != null) {

					int pid = device.getProductId();
					int vid = device.getVendorId();

					setVendorID(vid);

					setmVID(vid);
					setmPID(pid);

					if (vid == 3018) {
						attachedDevice = "com.acpl.registersdk";

						Toast.makeText(getApplicationContext(),
								"Startek Attached", Toast.LENGTH_SHORT).show();

					}

					else if (vid == 4450) {
						attachedDevice = "com.valdator.rdservice";

						Toast.makeText(getApplicationContext(),
								"Valdator Attached", Toast.LENGTH_SHORT).show();

					}

					else if (vid == 1947 || vid == 8797) {
						attachedDevice = "com.scl.rdservice";

						Toast.makeText(getApplicationContext(),
								"Morpho Attached", Toast.LENGTH_SHORT).show();

					}

					else if (vid == 11279) {
						attachedDevice = "com.mantra.rdservice";

						Toast.makeText(getApplicationContext(),
								"Mantra Attached", Toast.LENGTH_SHORT).show();

					}

				}
			}
		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Empty on purpose as far as behaviour goes: the back key does nothing, so leaving this screen
	 * goes through the drawer.
	 */
	@Override
	public void onBackPressed() {

	}
	
	/**
	 * Linear search of statesArray, which must already be filled; returns -1 when the name is
	 * absent.
	 */
	public int getIndex(String itemName) {
		for (int i = 0; i < statesArray.length; i++) {
			if (statesArray[i].equals(itemName)) {
				return i;
			}
		}
		return -1;
	}

	/** Reads the stored Startek device key and decrypts it. */
	public String  getStartekDeviceKey() {
		// Reads the regdeviceList JSON array and looks only at its first element; the key is
		// decrypted only when vid and pid equal "3018" and "33317" as strings. Otherwise, and on
		// any parse failure such as an empty preference, it returns null, and the failure case
		// also shows a toast.
		String encriptedKetData = null;
		SharedPreferences preferences;
		String deviceString;
		preferences = this.getSharedPreferences("KEY_VALUE", Context.MODE_PRIVATE);
		deviceString = preferences.getString("regdeviceList", "");
		try {
			JSONArray jsonArray = new JSONArray(deviceString);
			JSONObject jsonObject = jsonArray.getJSONObject(0);

			String tempVid = jsonObject.getString("vid");
			String tempPid = jsonObject.getString("pid");

			if ((tempVid.equals("3018")) && (tempPid.equals("33317"))) {

				JSONArray encryptKeys = jsonObject.getJSONArray("key");
				String encrypted = getPassword(encryptKeys.getString(0));
				encriptedKetData=String.valueOf(encrypted);
			} else {
				encriptedKetData = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			 Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
			encriptedKetData = null;
		}

		return encriptedKetData;
		
	}

	/**
	 * Throws IllegalArgumentException for null or blank input; otherwise it Base64-decodes the
	 * input and decrypts it with DESede using the fixed key string. Any of the caught crypto
	 * exceptions leaves the result as "".
	 */
	public String getPassword(final String password) {
		String encryptedString = password;
		    if (encryptedString == null || encryptedString.trim().length() <= 0) {
		     
		      throw new IllegalArgumentException("encrypted string was null or empty");
		    }
		  final String encryptionKey = "DESEDE_KEY_PLACEHOLDER__";
		  final String UNICODE_FORMAT = "UTF8";
		  final String DESEDE_ENCRYPTION_SCHEME = "DESede";
		  String decryptedString = "";
		  
		  try {

		    final byte[] keyAsBytes = encryptionKey.getBytes(UNICODE_FORMAT);

		    final KeySpec myKeySpec = new DESedeKeySpec(keyAsBytes);
		    
		    final SecretKeyFactory mySecretKeyFactory = SecretKeyFactory.getInstance(DESEDE_ENCRYPTION_SCHEME);
		    
		    final Cipher cipher = Cipher.getInstance(DESEDE_ENCRYPTION_SCHEME);

		    final SecretKey key = mySecretKeyFactory.generateSecret(myKeySpec);
		    
		    cipher.init(Cipher.DECRYPT_MODE, key);

		    final byte[] encryptedText = Base64.decode(encryptedString,Base64.DEFAULT);

		    final byte[] plainText = cipher.doFinal(encryptedText);

		    decryptedString = bytes2String(plainText);
		    
		    
		  } catch (final InvalidKeyException e1) {
		    
		  } catch (final NoSuchAlgorithmException e1) {
		    
		  } catch (final NoSuchPaddingException e1) {
		    
		  } catch (final InvalidKeySpecException e1) {
			  
		  } catch (final IllegalBlockSizeException e1) {
			  
		  } catch (final BadPaddingException e1) {
			  
		  } catch (final IOException e1) {
			  
		  }
		  return decryptedString;
		}

		/**
		 * Casts each byte to a char one to one, so only bytes below 0x80 keep their meaning;
		 * higher bytes are sign-extended into chars at U+FF80 and above.
		 */
		private static String bytes2String(final byte[] bytes) {
		  final StringBuffer stringBuffer = new StringBuffer();
		  for (int i = 0; i < bytes.length; i++) {
		    stringBuffer.append((char) bytes[i]);
		  }
		  return stringBuffer.toString();
		}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws if the receiver was never registered, for example when
			// onCreate failed early, so the exception is caught.
			unregisterReceiver(mUsbReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
