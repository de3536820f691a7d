/*
 * Collects an outstation customer's local reference, agent and local address details, has the
 * agent authenticate with a USB fingerprint scanner, and on success passes everything on to
 * PersonalDetailsActivityOut. Scanners are found at startup and through attach, detach and
 * permission broadcasts, and the stored vendor id decides which SDK is initialized and, in
 * onClick, which one captures. An FM220 capture arrives in ScanCompleteFM220. The async biometric
 * managers report to onTaskComplete, where an iso_temp entry is passed to sendBiotoServer; that
 * method encrypts the template into PID data and posts an AAUTH request. onTaskComplete also
 * receives server replies, which it tells apart by service_id, including the pincode lookup that
 * fills the state and city pickers. The capture button stays disabled until a scanner initializes.
 */
package com.draravex.oneact;

import ValdaTor.FDxSDKPro.JSGFPLib;
import ValdaTor.FDxSDKPro.SGDeviceInfoParam;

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
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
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

import com.acpl.access_computech_fm220_sdk.FM220_Scanner_Interface;
import com.acpl.access_computech_fm220_sdk.acpl_FM220_SDK;
import com.acpl.access_computech_fm220_sdk.fm220_Capture_Result;
import com.acpl.access_computech_fm220_sdk.fm220_Init_Result;
import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.MantraBiometricManager;
import com.draravex.oneact.common.MorphoBiometricManager;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.common.PubVar;
import com.draravex.oneact.common.ValdaTorBiometricManager;
import com.draravex.oneact.encryption.helper.DeviceEncryptData;
import com.draravex.oneact.encryption.helper.Encrypter;
import com.draravex.oneact.encryption.helper.PidCreator;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.PrefsHelper;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.ReverificationHelper;
import com.draravex.oneact.helper.SRDbHelper;
import com.draravex.oneact.helper.Validation;
import com.mantra.mfs100.FingerData;
import com.mantra.mfs100.MFS100;
import com.mantra.mfs100.MFS100Event;
import com.morpho.android.usb.USBManager;
import com.morpho.morphosmart.sdk.MorphoDevice;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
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

/**
 * Acts as listener for three scanner SDKs (FM220 callbacks, MFS100 events) and for every async
 * task it starts, so one instance receives all capture and network results.
 */
public class OutstationCutomerActivity extends Activity implements View.OnClickListener, FM220_Scanner_Interface,
		MFS100Event, AsyncTaskCompleteListener<Object> {

	private DrawerLayout mDrawerLayout;
	/**
	 * Name of the SharedPreferences file read by getLastCapture for the session time check.
	 */
	public static final String PREF_CAPTURE = "Last_capture";
	private ListView mDrawerList;

	String LastNtfRefresh;

	AssetsPropertyReader assetsPropertyReader;
	Properties properties;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] mPlanetTitles;
	/**
	 * Template buffer for the JSGFPLib scanner, sized in initValdator from the SDK's maximum
	 * template size and cleared to null when that scanner is detached.
	 */
	private byte[] EKYCmRegisterTemplate;
	ProgressDialog dialog = null;
	/**
	 * Used both as the action of the permission PendingIntent and in the receiver's filter, so
	 * permission replies come back to mUsbReceiver.
	 */
	private static final String ACTION_USB_PERMISSION = "com.ACPL.FM220_Airtel.USB_PERMISSION";
	private acpl_FM220_SDK FM220SDK;
	private EditText lName, lNum, lAdd, agtName, agtNum, careOf, house, street, locality, pincode, freeCityEditText;
	/**
	 * Cached trimmed values of the reference name, reference number and agent number; the text
	 * watchers refresh them and rebuild the declaration text from all three.
	 */
	private String lname = "", lnum = "", aname, anum = "";
	private Button posBio;
	private TextView posDec, posDecTextTitle, errorText;
	/**
	 * Holds the decrypted keys from the last getDeviceKey call that matched a device entry; it is
	 * returned as is when a later call finds no match.
	 */
	private String[] encryptedKEys;
	private UsbDevice usb_Dev;
	private UsbManager manager;
	private UsbDeviceConnection usbConn;
	private Validation validation;
	private Spinner stateSpinner, citySpinner;
	private String[] statesArray;

	/**
	 * Product and vendor id of the current scanner, also sent to the server in the devInfo field.
	 */
	int mPID, mVID;
	boolean devType;

	Intent prevIntent;
	SharedPreferences settings;

	private Context appContext;
	private RegisterDbHelper registerDBHelper;
	private JSONObject jsonResult;
	ReverificationHelper reverificationHelper;

	MorphoDevice morphoDevice = null;
	SRDbHelper srDBHelper = null;
	/**
	 * Vendor id of the scanner in use; 0 means none, and onClick, OnDeviceDetached and the init
	 * branches dispatch on it.
	 */
	int vendorID = 0;

	JSONObject json;
	String deviceSerialNum;

	int minQuality = 60;
	int timeout = 10000;

	final int U_CAPTURE_OK = 0;
	final int MSG_SUCCESS = 1;
	final int MSG_FAILURE = 2;
	final int SHOW_PIC = 3;
	final int CAPTURE_PLEASE_PRESS = 5;

	private DeviceEncryptData devdata;
	private int FM220_Connect_Status = -1;
	private JSGFPLib sgfplib = null;
	/**
	 * One-element array used as an output parameter for GetMaxTemplateSize.
	 */
	private int[] mMaxTemplateSize = new int[1];
	private int mImageWidth;
	private int mImageHeight;

	MFS100 mfs100;

	/**
	 * Default used when the MFSVer preference is absent; it is replaced from preferences in
	 * onCreate.
	 */
	int mfsVer = 41;
	/**
	 * True when the city is picked from citySpinner, filled by a successful pincode lookup; false
	 * when the lookup failed and the city is typed into freeCityEditText.
	 */
	private boolean flagIsCitySpinnerVisible = true;
	/**
	 * State name to city list, built from the last successful pincode lookup; the state spinner
	 * listener reads it to fill the city spinner.
	 */
	private Map<String, ArrayList<String>> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All setup runs inside one try block, so any exception aborts the rest of onCreate,
		// including scanner detection, and is only printed.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_outstation_customer);
			appContext = OutstationCutomerActivity.this.getApplicationContext();

			assetsPropertyReader = new AssetsPropertyReader(appContext);
			properties = assetsPropertyReader.getProperties("profile.properties");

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
			
			// These read the fields before any text is set, so they are normally empty; the
			// reverification block reads them again after filling the fields.
			lname = lName.getText().toString().trim();
			lnum = lNum.getText().toString().trim();
			// The agent name comes from the launching intent; getExtras() returning null here
			// throws and ends setup through the catch below.
			aname = prevIntent.getExtras().getString("agent_name_out");
			agtName.setText(aname);
			anum = agtNum.getText().toString().trim();
			// The capture button starts disabled and is enabled only after a scanner initializes.
			setButtonInactive();
			
			// When the helper reports a reverification, the address and local reference fields are
			// prefilled from the intent extras.
			if (prevIntent != null && reverificationHelper.getValueIsReverified()) {
				house.setText(prevIntent.getExtras().getString("lraHouseNo_Street"));
				street.setText(prevIntent.getExtras().getString("lraAddress_Village"));
				locality.setText(prevIntent.getExtras().getString("lraLocality_Tehisil"));
				pincode.setText(prevIntent.getExtras().getString("lraPIN"));

				lName.setText(prevIntent.getExtras().getString("localRefName"));
				lNum.setText(prevIntent.getExtras().getString("localRefPhoneNumber"));
				lAdd.setText(prevIntent.getExtras().getString("localRefAddress"));
				lnum = lNum.getText().toString().trim();
				anum = agtNum.getText().toString().trim();

				if (prevIntent.getExtras().getString("lraCity") != null
						&& prevIntent.getExtras().getString("lraState") != null
						&& prevIntent.getExtras().getString("lraPIN") != null) {

					// A pincode counts as complete at exactly 6 characters; only then is the state
					// and city lookup requested, and its reply arrives later in onTaskComplete.
					if (pincode.getText().toString().trim().length() == 6) {
						checkStateAndCityWithPinCode(prevIntent.getExtras().getString("lraPIN"));
					}
					if (!flagIsCitySpinnerVisible) {
						// Free-text city mode: the state spinner uses the fixed states array and
						// the saved state is selected by its index in that array.
						ArrayList<String> statesList = new ArrayList<String>(Arrays.asList(statesArray));
						ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(this,
								android.R.layout.simple_spinner_item, statesList);
						stateAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
						stateSpinner.setAdapter(stateAdapter);
						stateSpinner.setSelection(getIndex(prevIntent.getExtras().getString("lraState")));

						if (reverificationHelper.getValueIsReverified()) {
							freeCityEditText.setText(prevIntent.getExtras().getString("lraCity"));
						}
					}
				}
			}
			// Declaration text is the fixed declaration strings with the reference name, reference
			// number and agent number placed between them; the watchers below rebuild it the same
			// way.
			posDec.setText(getString(R.string.posDeclaration) + "\n" + getString(R.string.posDeclaration1) + " "
					+ lname + " " + getString(R.string.posDeclaration2) + " " + lnum + " "
					+ getString(R.string.posDeclaration3) + " " + anum + "\n" + getString(R.string.posDeclaration4));

			lName.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// The watcher is detached while the declaration is rebuilt and then attached
					// again; only lname is refreshed, and the cached lnum and anum are reused.
					lName.removeTextChangedListener(this);
					lname = lName.getText().toString().trim();
					posDec.setText(getString(R.string.posDeclaration) + "\n" + getString(R.string.posDeclaration1)
							+ " " + lname + " " + getString(R.string.posDeclaration2) + " " + lnum + " "
							+ getString(R.string.posDeclaration3) + " " + anum + "\n"
							+ getString(R.string.posDeclaration4));
					lName.addTextChangedListener(this);

				}
			});
			lNum.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Same pattern as the name watcher, refreshing only lnum.
					lNum.removeTextChangedListener(this);
					lnum = lNum.getText().toString().trim();
					posDec.setText(getString(R.string.posDeclaration) + "\n" + getString(R.string.posDeclaration1)
							+ " " + lname + " " + getString(R.string.posDeclaration2) + " " + lnum + " "
							+ getString(R.string.posDeclaration3) + " " + anum + "\n"
							+ getString(R.string.posDeclaration4));
					lNum.addTextChangedListener(this);

				}
			});
			agtNum.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Same pattern, refreshing only anum; the agent name is not part of the
					// declaration.
					agtNum.removeTextChangedListener(this);
					anum = agtNum.getText().toString().trim();
					posDec.setText(getString(R.string.posDeclaration) + "\n" + getString(R.string.posDeclaration1)
							+ " " + lname + " " + getString(R.string.posDeclaration2) + " " + lnum + " "
							+ getString(R.string.posDeclaration3) + " " + anum + "\n"
							+ getString(R.string.posDeclaration4));
					agtNum.addTextChangedListener(this);

				}
			});

			pincode.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

					// Six characters trigger a lookup; any other length clears the state picker
					// and, depending on mode, the city spinner or the typed city, so a stale state
					// cannot stay selected.
					if (pincode.getText().toString().trim().length() == 6) {
						checkStateAndCityWithPinCode(pincode.getText().toString());
					} else {
						// The null-adapter check keeps repeated edits below 6 characters from
						// clearing again once already cleared.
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

			stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// More than one entry means the list starts with the "Select State" header, so
					// position 0 is skipped; for example with states A and B the list is header,
					// A, B, and picking B at position 2 loads B's cities.
					if (stateSpinner.getAdapter().getCount() > 1) {
						if (position > 0) {
							if (flagIsCitySpinnerVisible) {
								ArrayList<String> citiesList = new ArrayList<>();
								// The city list always gets a "Select City" header in the
								// multi-state case.
								citiesList.add(0, "Select City");
								citiesList.addAll(map.get(stateSpinner.getSelectedItem().toString()));
								ArrayAdapter<String> citiesAdapter = new ArrayAdapter<String>(
										OutstationCutomerActivity.this, android.R.layout.simple_spinner_item,
										citiesList);
								citiesAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
								citySpinner.setAdapter(citiesAdapter);
							}
						}

					} else {
						// A single-entry adapter holds exactly one state with no header, so its
						// cities load as soon as it is shown; a header is added only if that state
						// has more than one city.
						if (flagIsCitySpinnerVisible) {
							ArrayList<String> citiesList = new ArrayList<>();
							if (map.get(stateSpinner.getSelectedItem().toString()).size() > 1) {
								citiesList.add(0, "Select City");
							}
							citiesList.addAll(map.get(stateSpinner.getSelectedItem().toString()));
							ArrayAdapter<String> citiesAdapter = new ArrayAdapter<String>(OutstationCutomerActivity.this,
									android.R.layout.simple_spinner_item, citiesList);
							citiesAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
							citySpinner.setAdapter(citiesAdapter);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			mTitle = "";
			mPlanetTitles = getResources().getStringArray(R.array.navigation_items);
			// The first drawer entry is replaced with a greeting that uses the stored retailer's
			// POS name.
			mPlanetTitles[0] = "Welcome " + registerDBHelper.getUser().getPosName();
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.left_drawer);

			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
			// set up the drawer's list view with items and click listener
			mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, mPlanetTitles));
			// Drawer taps go to selectItem, where positions 1 and 3 navigate away.
			mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

			// enable ActionBar app icon to behave as action to toggle nav
			// drawer
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);

			ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
			getActionBar().setBackgroundDrawable(colorDrawable);

			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setCustomView(R.layout.actionbar_custom_view);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowCustomEnabled(true);

			// Created before the drawer can be used, since callLogout clears it.
			prefHelper = new PrefsHelper(this);

			// ActionBarDrawerToggle ties together the the proper interactions
			// between the sliding drawer and the action bar app icon
			mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
			mDrawerLayout, /* DrawerLayout object */
			R.drawable.menu, /*
							 * nav drawer image to replace 'Up' caret
							 */
			R.string.drawer_open, /* "open drawer" description for accessibility */
			R.string.drawer_close /*
									 * "close drawer" description for
									 * accessibility
									 */
			) {
				@Override
				public void onDrawerClosed(View view) {
					invalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					invalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
				}
			};
			mDrawerLayout.setDrawerListener(mDrawerToggle);

			// On a fresh start, entry 0 is selected so the title shows the greeting; on a recreate
			// the toggle state is restored in onPostCreate.
			if (savedInstanceState == null) {
				selectItem(0);
			}

			settings = PreferenceManager.getDefaultSharedPreferences(this);
			// The MFSVer preference is stored as a string; a non-numeric value throws here and
			// ends onCreate through the outer catch.
			mfsVer = Integer.parseInt(settings.getString("MFSVer", String.valueOf(mfsVer)));
			// The device-mode preferences handle is stored in a static field of PubVar for use
			// elsewhere.
			PubVar.sharedPrefernceDeviceMode = appContext.getSharedPreferences(PubVar.strSpDeviceKey,
					Context.MODE_PRIVATE);

			// The MFS100 instance is created with this activity as its event listener, so the vid
			// 11279 scanner is initialized in OnDeviceAttached and not in the branches below.
			mfs100 = new MFS100(this);
			mfs100.SetApplicationContext(appContext);
			manager = (UsbManager) getSystemService(Context.USB_SERVICE);
			mPermissionIntent = PendingIntent.getBroadcast(OutstationCutomerActivity.this, 0, new Intent(
					ACTION_USB_PERMISSION), 0);

			// The receiver gets permission replies plus attach and detach broadcasts; it is
			// unregistered in onDestroy.
			filter = new IntentFilter(ACTION_USB_PERMISSION);
			filter.addAction(ACTION_USB_PERMISSION);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			registerReceiver(mUsbReceiver, filter);

			// Scans attached USB devices and stops at the first one whose vendor id is handled
			// here; mPID, mVID and vendorID are overwritten on each pass, so with no match they
			// hold the last device seen.
			for (UsbDevice mdevice : manager.getDeviceList().values()) {
				int pid = mdevice.getProductId();
				int vid = mdevice.getVendorId();
				mPID = pid;
				mVID = vid;
				setmVID(vid);
				setmPID(pid);
				setVendorID(vid);

				// For vendor 3018 the FM220 SDK is built with true for product 33317 and false for
				// 33312; any other product leaves FM220SDK unset.
				if (vid == 3018) {
					if (pid == 33317) {
						FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, true);
						devType = true;
					} else if (pid == 33312) {
						FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, false);
						devType = false;
					}
					usb_Dev = mdevice;
					// Permission is asked asynchronously; the reply comes back to mUsbReceiver
					// with ACTION_USB_PERMISSION.
					manager.requestPermission(usb_Dev, mPermissionIntent);
					break;
				} else if (vid == 11279) {
					errorText.setText(getString(R.string.Mantra_Detected));
					usb_Dev = mdevice;
					manager.requestPermission(usb_Dev, mPermissionIntent);
					break;
				} else if (vid == 4450) {
					usb_Dev = mdevice;
					manager.requestPermission(usb_Dev, mPermissionIntent);
					break;
				} else if (vid == 1947 || vid == 8797) {
					usb_Dev = mdevice;
					manager.requestPermission(usb_Dev, mPermissionIntent);
					break;
				}
			}

			// No recognized scanner: keep the attach prompt and skip initialization; a later
			// attach broadcast or new intent can still start one.
			if (usb_Dev == null) {
				errorText.setText(getString(R.string.plsAttach));
				return;
			}

			// Initializes the chosen scanner now and enables capture only if that succeeds; vendor
			// 11279 has no branch because MFS100 reports it through OnDeviceAttached.
			if (getVendorID() == 3018) {

				if (startekInit()) {
					setButtonActive();
				} else {
					setButtonInactive();
				}
			} else if (getVendorID() == 4450) {

				if (initValdator()) {
					setButtonActive();
				} else {
					setButtonInactive();
				}

			} else if (getVendorID() == 1947 || getVendorID() == 8797) {
				if (initMorpho()) {
					setButtonActive();
				} else {
					setButtonInactive();
				}
			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException se) {
			Toast.makeText(appContext, getString(R.string.securityException), Toast.LENGTH_SHORT).show();
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drawer positions 1 and 3 start the home and login screens; for any position the item is
	 * checked, the title set and the drawer closed.
	 */
	private void selectItem(int position) {
		try {
			if (position == 1) {
				callGohome();
			}

			if (position == 3) {
				callLogout();
			}
			@SuppressWarnings("unused")
			Bundle args = new Bundle();

			// Highlight the selected item, update the title, and close the
			// drawer

			mDrawerList.setItemChecked(position, true);
			// A position outside mPlanetTitles throws here and is caught below.
			setTitle(mPlanetTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears local data before going to login: the retailer record, notifications with their
	 * refresh marker, the SR table if present, and all prefs kept by PrefsHelper.
	 */
	private void callLogout() {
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
		prefHelper.clearAllPref();

		Intent i = new Intent(OutstationCutomerActivity.this, LoginActivity.class);
		startActivity(i);
	}

	/**
	 * Writes the value to the LAST_NOTIFICATIONREFRESH preferences file under the LastNtfRefresh
	 * key, with commit so the write finishes before returning.
	 */
	public void SaveLastRefreshNotification(String currentRefresh) {
		try {
			SharedPreferences sharedPref = getSharedPreferences(LAST_NOTIFICATIONREFRESH, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(LastNtfRefresh, currentRefresh);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final String LAST_NOTIFICATIONREFRESH = "Last_NotRefresh";

	private void callGohome() {
		Intent i = new Intent(OutstationCutomerActivity.this, LauncherOptionsActivity.class);
		startActivity(i);
	}

	/**
	 * Disables capture, greys the button and shows the attach prompt; the detach handlers and
	 * failed inits call it.
	 */
	public void setButtonInactive() {
		posBio.setEnabled(false);
		posBio.setBackgroundColor(getResources().getColor(R.color.buttonDisable));
		errorText.setText(getString(R.string.plsAttach));

	}

	/**
	 * Enables capture, colours the button red and shows the press-the-button prompt.
	 */
	public void setButtonActive() {
		posBio.setEnabled(true);
		posBio.setBackgroundColor(getResources().getColor(R.color.red));
		errorText.setText(getString(R.string.button_click));
	}

	PrefsHelper prefHelper;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);

	}

	// The click listener for ListView in the navigation drawer
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Drawer clicks go to the same handler as the startup selection.
			selectItem(position);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes the configuration change to the toggle so the drawer indicator stays in step.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.posBio:
			// The validators run left to right and stop at the first failure, so the careOf field
			// is checked before the address, pincode, state, city, reference and agent number.
			if (validation.isValidFatherName(careOf) && validation.isValidAdress(house) && validation.isValidAdress(street)
					&& validation.isValidAdress(locality) && validation.isValidOutPIN(pincode) && validation.isValidState(stateSpinner)
					&& validation.isValidCity(citySpinner, freeCityEditText) && validation.isValidFatherName(lName) && validation.isValidPhoneNumber(lNum, true)
					&& validation.isValidAdress(lAdd) && validation.isValidPhoneNumber(agtNum, true)) {

				// CheckSessionValidaity returns true when the last capture is more than 15 minutes
				// old; in that case no capture starts and the restart dialog is shown.
				if (!CheckSessionValidaity()) {
					// Capture goes through the SDK matching vendorID; with vendorID 0 no branch
					// runs and the click does nothing.
					if (getVendorID() == 3018) {
						captureStartek();
					} else if (getVendorID() == 11279) {
						errorText.setText(getString(R.string.Press_Finger));
						try {
							// The async managers report to onTaskComplete, where an iso_temp entry
							// is sent on or a failure message shown.
							new MantraBiometricManager(this, this, errorText, mfs100).execute("");
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
						}
					} else if (getVendorID() == 4450) {
						errorText.setText(getString(R.string.Press_Finger));
						try {
							// EKYCmRegisterTemplate, sgfplib and the image size come from
							// initValdator, so that scanner must have initialized first.
							new ValdaTorBiometricManager(this, this, errorText, EKYCmRegisterTemplate, sgfplib,
									mImageWidth, mImageHeight).execute("");
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
						}
					} else if (getVendorID() == 1947 || getVendorID() == 8797) {
						errorText.setText(getString(R.string.Press_Finger));
						try {
							new MorphoBiometricManager(this, this, errorText, morphoDevice).execute("");
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
						}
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

	/**
	 * Shows a modal progress dialog and starts an FM220 capture; the SDK reports to
	 * ScanCompleteFM220, which dismisses the dialog.
	 */
	public void captureStartek() {
		dialog = new ProgressDialog(OutstationCutomerActivity.this,
				AlertDialog.THEME_HOLO_LIGHT);
		dialog.setMessage("Capturing");
		dialog.setCancelable(false);
		dialog.setIndeterminate(false);
		dialog.show();
		FM220SDK.CaptureFM220(2);
	}

	// Method to build AlertDialog popup
	public void showdialogBox(String msg) {
		// Builds a non-cancelable dialog whose OK button opens POSAuthenticationActivity when a
		// retailer record exists; both connection types go to the same screen.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			builder.setMessage(msg);
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					if (registerDBHelper.isRetailerExist()) {
						if (registerDBHelper.getUser().getConnType().equals("Postpaid")) {
							Intent i = new Intent(OutstationCutomerActivity.this, POSAuthenticationActivity.class);
							startActivity(i);
						} else {
							Intent i = new Intent(OutstationCutomerActivity.this, POSAuthenticationActivity.class);
							startActivity(i);
						}
					}
				}
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the unreserve screen; no caller in this class uses it.
	 */
	private void callUnreserve() {
		final Intent unreserveIntent = new Intent(appContext, UnReserveActivity.class);
		startActivity(unreserveIntent);
	}

	/**
	 * Joins the decrypted device keys with commas, e.g. keys k1 and k2 give "k1,k2", and passes
	 * them to InitScannerFM220; when no key list is found a fixed fallback string is passed.
	 */
	private boolean startekInit() {
		try {
			String startekKeybyte = "";
			String[] startekKeyArray = getDeviceKey(getmPID(), getmVID());
			if (startekKeyArray != null) {
				for (int i = 0; i < startekKeyArray.length; i++) {
					if ("".equals(startekKeybyte)) {
						startekKeybyte = startekKeyArray[i];
					} else {
						startekKeybyte = startekKeybyte + "," + startekKeyArray[i];
					}
				}
			} else {
				startekKeybyte = "cbnnnnnnn";
			}

			// The init result also carries the device serial, stored for the devInfo field sent
			// with authentication.
			fm220_Init_Result res = FM220SDK.InitScannerFM220(manager, usb_Dev, startekKeybyte);
			setDeviceSerialNum(res.getSerialNo());
			return res.getResult();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, "Exception::" + e, Toast.LENGTH_LONG).show();
			try {
				return false;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return false;

	}

	/**
	 * Looks up the JSON device list stored under mdeviceList in the KEY_VALUE preferences and
	 * decrypts, with getPassword, the keys of each entry whose vid and pid match as strings.
	 */
	public String[] getDeviceKey(int pid, int vid) {
		String deviceString = null;
		SharedPreferences sharedRes = getSharedPreferences("KEY_VALUE", Context.MODE_PRIVATE);
		// When nothing is stored, the default "dummy" does not parse as a JSON array, so the catch
		// shows an error and null is returned.
		deviceString = sharedRes.getString("mdeviceList", "dummy");
		JSONArray deviceStringjson;
		try {
			deviceStringjson = new JSONArray(deviceString);
			for (int i = 0; i < deviceStringjson.length(); i++) {
				JSONObject deviceData = deviceStringjson.getJSONObject(i);
				String tempVid = deviceData.getString("vid");
				String tempPid = deviceData.getString("pid");
				// The ids are compared as strings, so an entry must store "3018" exactly for vid
				// 3018; a later matching entry overwrites the keys of an earlier one.
				if (tempVid.equals(String.valueOf(vid)) && tempPid.equals(String.valueOf(pid))) {
					JSONArray jsonArrKey = deviceData.getJSONArray("key");
					encryptedKEys = new String[jsonArrKey.length()];
					for (int j = 0; j < jsonArrKey.length(); j++) {
						String encrypted = getPassword(jsonArrKey.getString(j));
						String value = String.valueOf(encrypted);
						encryptedKEys[j] = value;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
			return null;
		}
		return encryptedKEys;

	}

	/**
	 * Opens the first JSGFPLib device and records its image size, template buffer size and serial;
	 * any nonzero Init result or missing USB device returns false.
	 */
	public boolean initValdator() {
		boolean val = false;
		try {
			if (sgfplib == null) {
				sgfplib = new JSGFPLib((UsbManager) getSystemService(Context.USB_SERVICE));
			}
			// The SDK reports errors as a nonzero long.
			long error = sgfplib.Init(255L);
			if (error != 0L) {
				return false;
			} else {
				UsbDevice usbDevice = sgfplib.GetUsbDevice();
				if (usbDevice == null) {
					return false;
				} else {
					sgfplib.OpenDevice(0L);
					SGDeviceInfoParam deviceInfo = new SGDeviceInfoParam();

					sgfplib.GetDeviceInfo(deviceInfo);
					mImageWidth = deviceInfo.imageWidth;
					mImageHeight = deviceInfo.imageHeight;
					// Template format is set before the maximum size is asked for, so the buffer
					// is sized for that format.
					sgfplib.SetTemplateFormat((short) 768);
					sgfplib.GetMaxTemplateSize(mMaxTemplateSize);
					EKYCmRegisterTemplate = new byte[mMaxTemplateSize[0]];
					byte[] bytes = deviceInfo.deviceSN();
					// The serial bytes are decoded as UTF-8 and trimmed to remove padding around
					// the text.
					String serialNum = new String(bytes, "UTF-8");
					setDeviceSerialNum(serialNum.trim());
					val = true;

				}
			}
		} catch (Exception e) {
			Toast.makeText(appContext, getString(R.string.deviceError), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		return val;
	}

	final private static String ENCRYPTION_KEY = "REPLACE_WITH_24_BYTE_KEY";

	/**
	 * Decrypts a Base64 string with Triple DES using ENCRYPTION_KEY; crypto failures fall through
	 * to an empty string, while null or blank input throws IllegalArgumentException.
	 */
	public String getPassword(String encrypted) {
		if (encrypted != null && encrypted.trim().length() > 0) {
			String encryptionScheme = "DESede";
			String encryptionKey = ENCRYPTION_KEY;
			String UNICODE_FORMAT = "UTF8";
			try {
				byte[] keyAsBytes = encryptionKey.getBytes(UNICODE_FORMAT);
				// DESedeKeySpec reads the first 24 bytes of the key and throws if there are fewer.
				KeySpec keySpec = new DESedeKeySpec(keyAsBytes);
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(encryptionScheme);
				// Only the algorithm name is given, so the provider's default mode and padding for
				// DESede apply.
				Cipher cipher = Cipher.getInstance(encryptionScheme);
				SecretKey key = keyFactory.generateSecret(keySpec);
				cipher.init(Cipher.DECRYPT_MODE, key);
				// Base64 input that does not decode throws IllegalArgumentException, which is not
				// caught here and reaches the caller.
				byte[] cleartext = Base64.decode(encrypted, Base64.DEFAULT);
				return bytes2String(cipher.doFinal(cleartext));
			} catch (InvalidKeyException e) {

			} catch (NoSuchAlgorithmException e) {

			} catch (NoSuchPaddingException e) {

			} catch (InvalidKeySpecException e) {

			} catch (IllegalBlockSizeException e) {

			} catch (BadPaddingException e) {

			} catch (IOException e) {

			}
		} else {
			throw new IllegalArgumentException("encrypted string was null or empty");
		}
		return "";
	}

	/**
	 * Initializes the Morpho USB layer, enumerates its devices and opens the first one, using its
	 * name as the serial; it does nothing when usb_Dev is null.
	 */
	public boolean initMorpho() {

		boolean val = false;
		try {
			USBManager.getInstance().initialize(OutstationCutomerActivity.this, "com.morpho.morphosample.USB_ACTION");
			if (morphoDevice == null)
				morphoDevice = new MorphoDevice();
			@SuppressWarnings("deprecation")
			Integer nbUsbDevice = new Integer(0);
			// Enumeration returning 0 counts as success; any other code shows a device error and
			// leaves the result false.
			if (usb_Dev != null) {
				int ret = morphoDevice.initUsbDevicesNameEnum(nbUsbDevice);
				if (ret == 0) {
					String sensorName = morphoDevice.getUsbDeviceName(0);
					setDeviceSerialNum(sensorName);
					morphoDevice.openUsbDevice(sensorName, 0);
					val = true;
				} else {
					Toast.makeText(appContext, getString(R.string.deviceError), Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
		return val;
	}

	private static String bytes2String(byte[] bytes) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			stringBuffer.append((char) bytes[i]);
		}
		return stringBuffer.toString();
	}

	/**
	 * Getter is Device Serial numnber.
	 * 
	 * @return
	 */
	public String getDeviceSerialNum() {
		return deviceSerialNum;
	}

	/**
	 * Setter for Device Serial number.
	 * 
	 * @param deviceSerialNum
	 */
	public void setDeviceSerialNum(String deviceSerialNum) {
		this.deviceSerialNum = deviceSerialNum;
	}

	/**
	 * Getter for Product Id.
	 * 
	 * @return
	 */
	public int getmPID() {
		return mPID;
	}

	/**
	 * Setter for product Id.
	 * 
	 * @param mPID
	 */
	public void setmPID(int mPID) {
		this.mPID = mPID;
	}

	/**
	 * Getter for Vendor Id.
	 * 
	 * @return
	 */
	public int getmVID() {
		return mVID;
	}

	/**
	 * Setter for Vendor Id.
	 * 
	 * @param mVID
	 */
	public void setmVID(int mVID) {
		this.mVID = mVID;
	}

	/**
	 * Read by onClick and the init code to pick the SDK; 0 means no scanner.
	 */
	public int getVendorID() {
		return vendorID;
	}

	public void setVendorID(int vendorID) {
		this.vendorID = vendorID;
	}

	/* Registering USB permission Broadcast receiver */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		// Handles detach, permission result and attach broadcasts; every path runs in one try
		// block, so a missing device extra only prints a trace.
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				String action = intent.getAction();

				if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
					UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					int pid = device.getProductId();
					int vid = device.getVendorId();

					// A 3018 detach shuts down the FM220 SDK and drops usb_Dev; for 4450 only the
					// template buffer is cleared; all three disable capture.
					if (vid == 3018) {
						FM220SDK.unInitFM220();
						usb_Dev = null;
						setButtonInactive();
						setVendorID(0);
					} else if (vid == 4450) {
						EKYCmRegisterTemplate = null;
						setButtonInactive();
					} else if (vid == 1947 || vid == 8797) {
						setButtonInactive();
					}
					// vendorID is reset for any detached device, including ones this screen does
					// not handle.
					setVendorID(0);
				}
				if (ACTION_USB_PERMISSION.equals(action)) {
					synchronized (this) {
						UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

						// Initialization happens only when permission was granted; a refusal only
						// shows a message and leaves the button as it was.
						if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {

							if (device != null) {
								int pid = device.getProductId();
								int vid = device.getVendorId();
								setVendorID(vid);

								setmVID(vid);
								setmPID(pid);
								// Same vendor branches as onCreate: build the FM220 SDK for the
								// product, init the matching scanner and set the button from the
								// result.
								if (vid == 3018) {
									if (pid == 33317) {
										// The broadcast context is cast to the scanner interface
										// because the receiver is registered by this activity.
										FM220SDK = new acpl_FM220_SDK(appContext,
												(FM220_Scanner_Interface) context,
												true);
										devType = true;

									} else if (pid == 33312) {
										FM220SDK = new acpl_FM220_SDK(appContext,
												(FM220_Scanner_Interface) context,
												false);
										devType = false;
									}

									if (startekInit()) {
										setButtonActive();
									} else {
										setButtonInactive();
									}
								} else if (vid == 4450) {
									if (initValdator()) {
										setButtonActive();
									} else {
										setButtonInactive();
									}
								} else if (vid == 1947 || vid == 8797) {
									if (initMorpho()) {
										setButtonActive();
									} else {
										setButtonInactive();
									}
								}
							}
						} else {
							errorText.setText(getString(R.string.PermsnDenied));
						}
					}
				}
				if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {

					synchronized (this) {
						UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

						if (device != null) {
							int pid = device.getProductId();
							int vid = device.getVendorId();
							setVendorID(vid);
							setmVID(vid);
							setmPID(pid);
							// For these vendors permission is requested and initialization is also
							// tried at once; it runs again when the permission broadcast arrives.
							if (vid == 3018) {
								usb_Dev = device;
								manager.requestPermission(usb_Dev, mPermissionIntent);
								setmVID(vid);
								setmPID(pid);
								if (pid == 33317) {
									FM220SDK = new acpl_FM220_SDK(appContext, (FM220_Scanner_Interface) context,
											true);
									devType = true;

								} else if (pid == 33312) {
									FM220SDK = new acpl_FM220_SDK(appContext, (FM220_Scanner_Interface) context,
											false);
									devType = false;
								}

								if (startekInit()) {
									setButtonActive();
								} else {
									setButtonInactive();
								}
							} else if (vid == 4450) {
								// The button is enabled before init and then set again from the
								// init result, so a failed init ends disabled.
								setButtonActive();
								usb_Dev = device;
								manager.requestPermission(usb_Dev, mPermissionIntent);
								if (initValdator()) {
									setButtonActive();
								} else {
									setButtonInactive();
								}
							} else if (vid == 1947 || vid == 8797) {
								usb_Dev = device;
								manager.requestPermission(usb_Dev, mPermissionIntent);
								if (initMorpho()) {
									setButtonActive();
								} else {
									setButtonInactive();
								}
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
	 * Handles every async result: capture outputs carrying iso_temp, "{}" for a capture that
	 * returned nothing, and server replies told apart by service_id.
	 */
	@Override
	public void onTaskComplete(Object result) {
		try {
			// String.valueOf turns a null result into "null", which is reported as a server error.
			String resStr = String.valueOf(result);
			if ("null".equals(resStr) || "Server Error".equals(resStr) || resStr.equals(null)) {
				Toast.makeText(appContext, "Server Error Please try after sometime", Toast.LENGTH_LONG).show();
			} else {
				jsonResult = new JSONObject(resStr);
				if (jsonResult.has("iso_temp")) {
					// This marker text means the capture task failed; the button is enabled again
					// so the user can retry.
					if (jsonResult.getString("iso_temp").equals("Exception doinbackground")) {
						Toast.makeText(appContext, getString(R.string.capture_unsuccess), Toast.LENGTH_LONG).show();
						setButtonActive();
					} else {
						String capturedTemp = jsonResult.getString("iso_temp");
						sendBiotoServer(capturedTemp);
					}
				} else if (resStr.equals("{}")) {
					Toast.makeText(appContext, getString(R.string.capture_unsuccess), Toast.LENGTH_LONG).show();
					setButtonActive();
				} else {
					String calledService = jsonResult.getString("service_id");
					if ("AAUTH".equals(calledService)) {
						// On success the incoming extras are reused, the form values and
						// declaration text added to them, and the server's transaction value
						// passed on as agent_trans_out.
						if (jsonResult.getBoolean("success")) {

							Log.e("json data is : ", jsonResult.toString());
							Intent cusIntent = new Intent(OutstationCutomerActivity.this,
									PersonalDetailsActivityOut.class);
							Bundle prevBundle = prevIntent.getExtras();

							prevBundle.putString("l_name", lName.getText().toString().trim());
							prevBundle.putString("l_num", lNum.getText().toString().trim());
							prevBundle.putString("l_add", lAdd.getText().toString().trim());
							prevBundle.putString("agt_cno", agtNum.getText().toString().trim());

							prevBundle.putString("lor_careOf", careOf.getText().toString().trim());
							prevBundle.putString("lor_house", house.getText().toString().trim());
							prevBundle.putString("lor_street", street.getText().toString().trim());
							prevBundle.putString("lor_locality", locality.getText().toString().trim());
							prevBundle.putString("lor_pincode", pincode.getText().toString().trim());
							// The spinners must hold a selection here; validation in onClick has
							// checked the state and city before capture.
							prevBundle.putString("lor_state", stateSpinner.getSelectedItem().toString());
							if (flagIsCitySpinnerVisible) {
								prevBundle.putString("lor_city", citySpinner.getSelectedItem().toString());
							} else {
								prevBundle.putString("lor_city", freeCityEditText.getText().toString());
							}
							prevBundle.putString("pos_declaration", posDec.getText().toString());
							prevBundle.putString("agent_trans_out", jsonResult.getString("transaction").toString());
							cusIntent.putExtras(prevBundle);
							startActivity(cusIntent);

						} else {
							Toast.makeText(appContext, jsonResult.getString("message"), Toast.LENGTH_LONG).show();
						}
					} else if ("outstation_pincode".equals(calledService)) {
						// A successful lookup switches to spinner mode and builds the state to
						// city map from state_city_list.
						if (jsonResult.getBoolean("status")) {
							flagIsCitySpinnerVisible = true;
							citySpinner.setVisibility(View.VISIBLE);
							freeCityEditText.setVisibility(View.INVISIBLE);
							map = new HashMap<>();
							JSONArray pincodeResult = jsonResult.getJSONArray("state_city_list");
							for (int i = 0; i < pincodeResult.length(); i++) {
								ArrayList<String> citiesArrayList = new ArrayList<>();
								JSONObject object = pincodeResult.getJSONObject(i);
								JSONArray citiesArray = object.getJSONArray("city_list");
								for (int j = 0; j < citiesArray.length(); j++) {
									citiesArrayList.add(citiesArray.get(j).toString());
								}
								map.put(object.getString("state"), citiesArrayList);
							}
							Set<String> stateList = map.keySet();
							ArrayList<String> list = new ArrayList<String>(stateList);
							// A header is added only for more than one state, so a single state is
							// selected at once and its cities load without a pick.
							if (list.size() > 1) {
								list.add(0, "Select State");
							}
							ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(this,
									android.R.layout.simple_spinner_item, list);
							stateAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
							stateSpinner.setAdapter(stateAdapter);
						} else {
							// A failed lookup switches to free-text mode: a fixed state list with
							// a header, a hidden city spinner and a visible city field.
							flagIsCitySpinnerVisible = false;
							stateSpinner.setAdapter(null);
							citySpinner.setAdapter(null);
							citySpinner.setVisibility(View.INVISIBLE);

							statesArray = new String[] { "Select State", "Andaman Nicobar", "Andhra Pradesh",
									"Arunachal Pradesh", "Assam", "Bihar", "Chandigarh", "Chhattisgarh",
									"Dadra and Nagar Haveli", "Daman and Diu", "Delhi", "Goa", "Gujarat", "Haryana",
									"Himachal Pradesh", "Jammu Kashmir", "Jharkhand", "Karnataka", "Kerala",
									"Lakshadweep", "Madhya Pradesh", "Maharashtra", "Manipur", "Meghalaya", "Mizoram",
									"Nagaland", "Odisha", "Pondicherry", "Punjab", "Rajasthan", "Sikkim",
									"Tamil Nadu", "Telangana", "Tripura", "Uttar Pradesh", "Uttarakhand",
									"West Bengal" };
							ArrayList<String> statesList = new ArrayList<String>(Arrays.asList(statesArray));
							ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(this,
									android.R.layout.simple_spinner_item, statesList);
							stateAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
							stateSpinner.setAdapter(stateAdapter);
							freeCityEditText.setVisibility(View.VISIBLE);
							Toast.makeText(getApplicationContext(), jsonResult.getString("message"), Toast.LENGTH_LONG)
									.show();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	public void OnCaptureCompleted(boolean arg0, int arg1, String arg2, FingerData arg3) {
	}

	@Override
	public void OnDeviceAttached(int vid, int pid, boolean arg2) {
		// Only vid 11279 is handled here; MFS100 raises this event for its own scanner.
		if (vid == 11279) {
			setVendorID(vid);
			setmVID(vid);
			setmPID(pid);

			if (InitScanner(getmPID())) {
				setButtonActive();
			} else {
				setButtonInactive();
			}
		}

	}

	/**
	 * For product 4101, Init with no key is tried first; a return of -1322 leads to trying each
	 * stored key in order until one gives 0, and the serial is stored on success.
	 */
	private boolean InitScanner(int pid) {
		try {
			boolean flag = false;
			// With no stored key list getDeviceKey returns null, so this throws and the catch
			// reports a device error.
			int len = getDeviceKey(getmPID(), getmVID()).length;
			String[] stKeyArray = new String[len];
			String[] mantraKeyArray = getDeviceKey(getmPID(), getmVID());
			// For product 34323 only LoadFirmware is called, and the method goes on to return
			// false.
			if (pid == 34323) {
				if (mfs100.LoadFirmware() != 0) {
				} else {
				}
			} else if (pid == 4101) {
				int ret = mfs100.Init("");
				if (ret == -1322) {
					for (int j = 0; j < len; j++) {

						byte[] Keybyte = Base64.decode(mantraKeyArray[j], Base64.DEFAULT);
						if (mfs100.Init(Keybyte) == 0) {
							setDeviceSerialNum(mfs100.GetDeviceInfo().SerialNo());
							return true;
						}
					}
					return flag;
				} else if (ret == 0) {
					setDeviceSerialNum(mfs100.GetDeviceInfo().SerialNo());
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(appContext, getString(R.string.deviceError), Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * Builds the AAUTH request from the agent's Aadhaar number, retailer number, connection type,
	 * device info and the encrypted PID parts, and posts it; the reply arrives in onTaskComplete.
	 */
	private void callPOSBioAuthentication(String hmac, String pid, String secKey, String cerId, String pidTS) {
		try {

			String pattern = "/ekyc/rest/kycrequest";
			String retailerNo = null;
			if (registerDBHelper.isRetailerExist()) {
				RetailerRegister retailerReg = registerDBHelper.getUser();
				retailerNo = retailerReg.getRetailerNum();
			}
			json = new JSONObject();
			json.put("service_id", "AAUTH");
			String agent_adhar = "";
			// Without the agent_uidai extra the uid is sent as an empty string.
			if (prevIntent.hasExtra("agent_uidai")) {
				agent_adhar = prevIntent.getExtras().getString("agent_uidai").toString();
			}
			json.put("uid", agent_adhar);
			json.put("type", "AGENTOUT");
			json.put("r_msisdn", retailerNo);
			// sub_type is included only when a retailer record exists and its connection type is
			// exactly Prepaid or Postpaid.
			if (registerDBHelper.isRetailerExist()) {
				if (registerDBHelper.getUser().getConnType().equals("Prepaid")) {
					json.put("sub_type", "Prepaid");
				} else if (registerDBHelper.getUser().getConnType().equals("Postpaid")) {
					json.put("sub_type", "Postpaid");
				}
			}
			// Device info is vendor, product and serial joined by bars, e.g. vid 3018 and pid
			// 33317 give "3018|33317|" followed by the serial.
			json.put("devInfo", getmVID() + "|" + getmPID() + "|" + getDeviceSerialNum());
			json.put("consent_text","AgentOutAuthConsent_1");

			JSONObject bioJSONData = new JSONObject();
			bioJSONData.put("pid", pid);
			bioJSONData.put("hmac", hmac);
			bioJSONData.put("skey", secKey);
			bioJSONData.put("cert", cerId);
			bioJSONData.put("pidts", pidTS);
			json.put("biometric", bioJSONData);
			// The request is sent only if the connectivity check passes; otherwise only a message
			// is shown.
			if (new NetworkConnectionManager(appContext).checkInternetConenction()) {
				new NetworkConnectionManager(OutstationCutomerActivity.this, OutstationCutomerActivity.this)
						.execute(properties.getProperty("urlhttp") + pattern, json.toString());
			} else {
				Toast.makeText(appContext, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Posts the pincode to the state and city service; the reply is handled in onTaskComplete
	 * under service_id outstation_pincode.
	 */
	private void checkStateAndCityWithPinCode(String pincode) {
		try {
			String pattern = "/ekyc/rest/getstatecity";
			final JSONObject pinobject = new JSONObject();
			pinobject.put("service_id", "outstation_pincode");
			pinobject.put("pincode", pincode);
			if (new NetworkConnectionManager(appContext).checkInternetConenction()) {
				new NetworkConnectionManager(OutstationCutomerActivity.this, OutstationCutomerActivity.this)
						.execute(properties.getProperty("urlhttp") + pattern, pinobject.toString());
			} else {
				Toast.makeText(appContext, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void OnDeviceDetached() {
		// Only the vid 11279 scanner is shut down here, but vendorID is reset for any detach this
		// SDK reports.
		if (getVendorID() == 11279) {
			UnInitScanner();
			setButtonInactive();
		}
		setVendorID(0);
	}

	private void UnInitScanner() {
		try {
			mfs100.UnInit();

		} catch (Exception e) {
			Log.e("UnInitScanner.EX", e.toString());
			e.printStackTrace();
		}

	}

	@Override
	public void OnHostCheckFailed(String arg0) {

	}

	public void OnPreview(FingerData arg0) {
	}

	/**
	 * The FM220 SDK may call this off the main thread, so the dialog and any follow-up run through
	 * runOnUiThread.
	 */
	@Override
	public void ScanCompleteFM220(final fm220_Capture_Result result) {

		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
					// A failed capture only closes the dialog; a successful one is Base64-encoded,
					// with line breaks since DEFAULT wraps lines, and sent for authentication.
					if (result.getResult()) {
						byte[] data = result.getISO_Template();
						String dataEncodedString = Base64.encodeToString(data, Base64.DEFAULT);

						sendBiotoServer(dataEncodedString);
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns true when the stored last-capture time is more than 15 minutes, 900000 ms, in the
	 * past, e.g. 900001 ms ago gives true.
	 */
	private boolean CheckSessionValidaity() {
		try {
			long TimeValidity = 15 /* mins */* 60 * 1000;
			String LastString = getLastCapture();
			// convert to DATE
			Calendar current = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date date = null;
			try {
				// Text not in yyyy/MM/dd HH:mm:ss form, such as the "dummy" default, fails to
				// parse and shows an error.
				date = simpleDateFormat.parse(LastString);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
			}

			Calendar last = Calendar.getInstance();
			// An unparsable time falls back to now, so the difference is about 0 and the session
			// is treated as still valid.
			if (date == null) {
				date = last.getTime();
			}

			last.setTime(date);
			long lastms = last.getTimeInMillis();
			long currentms = current.getTimeInMillis();
			long diff = currentms - lastms;
			return (diff > TimeValidity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads the PREF_CAPTURE preferences file under the LastCapture key, with "dummy" when absent.
	 */
	public String getLastCapture() {
		SharedPreferences sharedPref = getSharedPreferences(PREF_CAPTURE, Context.MODE_PRIVATE);
		String date = sharedPref.getString(LastCapture, "dummy");
		return date;
	}

	String LastCapture;

	/**
	 * Encrypts the captured template and sends its five PID parts for authentication; if
	 * encryption gives nothing, a message is shown and no request is made.
	 */
	public void sendBiotoServer(String capturedTemp) {
		Toast.makeText(appContext, getString(R.string.Capture_Success), Toast.LENGTH_LONG).show();
		devdata = getEncryptedData(capturedTemp);
		if (devdata == null) {
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
			return;
		}

		String hmac = devdata.getBase64hmac();
		String pid = devdata.getBase64pid();
		String secKey = devdata.getBase64skey();
		String cerId = devdata.getCertificateIdentifier();
		String pidTS = devdata.getTs();
		Log.d("DEBUG", "cerId" + cerId);
		Log.d("DEBUG", "pidTS" + pidTS);

		callPOSBioAuthentication(hmac, pid, secKey, cerId, pidTS);
	}

	/**
	 * Wraps the template with PidCreator and returns null if building or encrypting throws.
	 */
	public DeviceEncryptData getEncryptedData(String isoFeatureSet) {
		DeviceEncryptData devlepdata = null;
		try {
			PidCreator pidcreator = new PidCreator(new Encrypter(appContext));
			devlepdata = pidcreator.generateEncryptPid(isoFeatureSet);
			Log.d("DEBUG", "devlepdata ::" + devlepdata);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("DEBUG", "Exception ::" + e);
		}
		return devlepdata;
	}

	@Override
	public void ScanMatchFM220(fm220_Capture_Result arg0) {
	}

	@Override
	public void ScannerProgressFM220(boolean arg0, Bitmap arg1, boolean arg2, String arg3) {

	}

	/* Setting Intent to trap USB attached state when app is active */
	@Override
	protected void onNewIntent(Intent intent) {
		try {
			super.onNewIntent(intent);

			// Only attach intents are handled; an intent without an action throws here and is
			// caught below.
			if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
				UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

				if (device != null) {
					int pid = device.getProductId();
					int vid = device.getVendorId();

					setVendorID(vid);

					setmVID(vid);
					setmPID(pid);

					// Same vendor branches as the attach broadcast, but the result is applied
					// through the setEditText wrappers.
					if (vid == 3018) {
						usb_Dev = device;
						manager.requestPermission(usb_Dev, mPermissionIntent);

						if (startekInit()) {
							setEditTextActive();
						} else {
							setEditTextInactive();
						}
					} else if (vid == 4450) {
						usb_Dev = device;
						manager.requestPermission(usb_Dev, mPermissionIntent);
						if (initValdator()) {
							setEditTextActive();

						} else {
							setEditTextInactive();
						}
					} else if (vid == 1947 || vid == 8797) {
						usb_Dev = device;
						manager.requestPermission(usb_Dev, mPermissionIntent);
						if (initMorpho()) {
							setEditTextActive();
						} else {
							setEditTextInactive();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setEditTextActive() {
		setButtonActive();
	}

	/**
	 * Also resets the message to the attach prompt, which setButtonInactive already does.
	 */
	public void setEditTextInactive() {
		setButtonInactive();
		errorText.setText(getString(R.string.plsAttach));

	}

	private PendingIntent mPermissionIntent;
	IntentFilter filter;

	/**
	 * The back key is ignored, so this screen is left only through the drawer or after
	 * authentication.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Linear search of statesArray for an exact name; returns -1 when the name is absent.
	 */
	public int getIndex(String itemName) {
		for (int i=0; i<statesArray.length; i++) {
			if (statesArray[i].equals(itemName))
				return i;
		}
		return -1;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException if the receiver was never
			// registered, for example when onCreate failed before registering it; the catch
			// absorbs that.
			unregisterReceiver(mUsbReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
