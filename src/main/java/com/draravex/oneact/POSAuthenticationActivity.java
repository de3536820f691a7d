/*
 * Authenticates a retail agent by fingerprint so that the customer flow can begin. At startup the
 * activity finds an attached USB scanner by vendor id, starts the matching SDK (acpl_FM220_SDK,
 * MFS100, JSGFPLib or MorphoDevice), and unlocks the agent spinner; ticking the checkbox then
 * enables the capture button. A capture yields a Base64 ISO template, which getEncryptedData turns
 * into an encrypted PID block; callAgentAuthentication posts it with the chosen agent's
 * 12-character uid through NetworkConnectionManager. Every asynchronous result, from capture
 * managers and server calls alike, comes back through onTaskComplete, which dispatches on iso_temp
 * or service_id. The fields vendorID, mVID/mPID, usb_Dev, deviceSerialNum, agent_uidai and
 * selectedSpinnerPos carry state between these steps. The agent list is refreshed at most once per
 * calendar day, and an hour without interaction sends the user to the PIN screen.
 */
package com.draravex.oneact;

import ValdaTor.FDxSDKPro.JSGFPLib;
import ValdaTor.FDxSDKPro.SGDeviceInfoParam;
import ValdaTor.FDxSDKPro.SGFDxDeviceName;
import ValdaTor.FDxSDKPro.SGFDxErrorCode;
import ValdaTor.FDxSDKPro.SGFDxTemplateFormat;
import ValdaTor.FDxSDKPro.SGFingerInfo;

import android.annotation.SuppressLint;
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.draravex.oneact.common.VersionManager;
import com.draravex.oneact.encryption.helper.DeviceEncryptData;
import com.draravex.oneact.encryption.helper.Encrypter;
import com.draravex.oneact.encryption.helper.PidCreator;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.PrefsHelper;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.ReverificationHelper;
import com.draravex.oneact.helper.SRDbHelper;
import com.draravex.oneact.helper.SessionManager;
import com.draravex.oneact.helper.Utils;
import com.draravex.oneact.helper.Validation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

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
 * Implements several callback interfaces so that one object receives every event: MFS100Event for
 * that SDK's attach and detach events, AsyncTaskCompleteListener for capture and network results,
 * FM220_Scanner_Interface for FM220 scan results, and the checkbox, spinner and click listeners
 * for the UI.
 */
@SuppressLint("ResourceAsColor")
public class POSAuthenticationActivity extends Activity implements
		View.OnClickListener, MFS100Event,
		AsyncTaskCompleteListener<Object>, CompoundButton.OnCheckedChangeListener,
		AdapterView.OnItemSelectedListener, FM220_Scanner_Interface {

	Button btnCapture, retry;
	TextView theMessage;
	Spinner spinner;
	Validation validation;
	CheckBox checkBox;
	public static final String PREFS_NAME = "Last_login";
	public static final String LAST_REFRESH = "Last_refresh";
	public static final String LAST_NOTIFICATIONREFRESH = "Last_NotRefresh";
	/**
	 * Action of the PendingIntent passed to UsbManager.requestPermission; mUsbReceiver matches the
	 * same string to learn whether the user granted access.
	 */
	private static final String ACTION_USB_PERMISSION = "com.ACPL.FM220_Airtel.USB_PERMISSION";
	private UsbManager manager;
	private UsbDevice usb_Dev;
	private UsbDeviceConnection usbConn;
	/**
	 * Built only for vendor 3018 with product 33317 or 33312, and the Boolean flag differs between
	 * the two; any other product id leaves the previous value, possibly null, in place.
	 */
	private acpl_FM220_SDK FM220SDK;

	/**
	 * Created by captureStartek and dismissed in ScanCompleteFM220, so the scan callback depends
	 * on a capture having been started first.
	 */
	ProgressDialog dialog = null;

	/**
	 * Mirrors the Boolean passed to the acpl_FM220_SDK constructor: true for product 33317, false
	 * for 33312.
	 */
	boolean devType;

	Intent prevIntent;

	Context appContext;
	String android_id, deviceName, deviceMan, AndroidVersion, version;

	public static final String PREF_CAPTURE = "Last_capture";
	public static final String msavedPID = "pid";
	public static final String msavedVID = "Vid";
	RegisterDbHelper registerDBHelper;
	RetailerRegister retailerRegister;
	/**
	 * Kept as a field, so getDeviceKey returns whatever an earlier call left here when no device
	 * entry matches the current ids.
	 */
	private String[] encryptedKEys;
	DeviceEncryptData devdata;
	AssetsPropertyReader assetsPropertyReader;
	Properties properties;
	SharedPreferences settings;
	private String[] mPlanetTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	JSONObject jsonResult;
	private AdView adView;
	private SessionManager session;
	JSONObject json;

	/**
	 * Comma split of the stored uidai string; index 0 is the "Choose POS Agent" prompt that
	 * updateRetailerData places first, so a spinner position can index this array directly.
	 */
	String[] agent_uidai;
	HashMap<String, String> getSpinnerData;
	ArrayAdapter<String> adapter;
	RelativeLayout layout2, layout3;
	/**
	 * Filled by each scanner initialisation (MFS100 serial, JSGFPLib deviceSN, Morpho sensor name
	 * or FM220 serial) and sent as the last part of devInfo.
	 */
	String deviceSerialNum;
	String LastLogin, LastCapture, LastRefresh, LastNtfRefresh;

	private PrefsHelper prefsHelper;
	private ReverificationHelper reverificationHelper;
	/**
	 * Time of the last user interaction; null until the first interaction or onResume, which is
	 * when the one-hour window starts.
	 */
	private Calendar userLastInteractionCalendar;
	// Inactivity period (one hour) after which the PIN screen is shown again
	private long sessionInterval = 3600000L;

	// Constants
	final int U_CAPTURE_OK = 0;
	final int MSG_SUCCESS = 1;
	final int MSG_FAILURE = 2;
	final int SHOW_PIC = 3;
	final int CAPTURE_PLEASE_PRESS = 5;

	private JSGFPLib sgfplib = null;
	private PendingIntent mPermissionIntent;
	private IntentFilter filter;
	SRDbHelper srDBHelper = null;
	/**
	 * Vendor id of the scanner in use; onClick picks the capture path from it, and zero, set on
	 * detach, matches no path.
	 */
	int vendorID = 0;
	int minQuality = 60;
	int timeout = 10000;
	private int mImageWidth;
	private int mImageHeight;
	/**
	 * One-element out parameter that JSGFPLib.GetMaxTemplateSize fills; its value sizes
	 * EKYCmRegisterTemplate.
	 */
	private int[] mMaxTemplateSize = new int[1];
	/**
	 * Template buffer for the JSGFPLib scanner, allocated in initValdator and set to null when
	 * that vendor's device is detached.
	 */
	private byte[] EKYCmRegisterTemplate;
	MorphoDevice morphoDevice = null;

	MFS100 mfs100;
	/**
	 * Default used when the "MFSVer" preference is absent; onCreate overwrites it with the stored
	 * value.
	 */
	int mfsVer = 41;

	/**
	 * Product and vendor ids of the most recently seen device; the setters also persist them to
	 * shared preferences.
	 */
	int mPID;
	int mVID;

	boolean isRefresh = false;
	private int exit = 0;

	/**
	 * Display list for the spinner: the prompt first, then one masked entry for each agent that
	 * contains a dash.
	 */
	public ArrayList<String> agentArrList = new ArrayList<String>();

	/**
	 * Locks the session after one hour without interaction. The first call only stamps the time;
	 * later calls compare the gap with sessionInterval. Example: last stamp at 10:00:00, next
	 * touch at 11:00:01 gives 3,601,000 ms > 3,600,000 ms, so the PIN screen opens and the stamp
	 * is not refreshed.
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		if (userLastInteractionCalendar == null) {
			userLastInteractionCalendar = Calendar.getInstance();
		} else {
			if ((Calendar.getInstance().getTimeInMillis() - userLastInteractionCalendar
					.getTimeInMillis()) > sessionInterval) {
				// NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to this
				// screen without passing the PIN screen.
				startActivity(new Intent(this, PinEnteryPage.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK));
			} else {
				userLastInteractionCalendar = Calendar.getInstance();
			}
		}
	}

	/**
	 * Builds the screen and then, only when online, wires the controls, refreshes or loads the
	 * agent list and looks for a scanner. All failures, including missing resources and USB
	 * security errors, are caught here, which can leave later fields unset.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_posauthentication);
			session = new SessionManager(getApplicationContext());

			// Hashmap for Spinner Selection
			getSpinnerData = session.getSelectionSpinnerData();

			appContext = getApplicationContext();

			setDeviceInfo();

			assetsPropertyReader = new AssetsPropertyReader(appContext);
			properties = assetsPropertyReader.getProperties("profile.properties");
			registerDBHelper = new RegisterDbHelper(appContext);
			srDBHelper = new SRDbHelper(appContext);
			reverificationHelper = new ReverificationHelper(appContext);

			// retailerRegister and agent_uidai stay null when no retailer is stored; the greeting
			// below then throws, and the outer catch ends setup at that point.
			if (registerDBHelper.isRetailerExist()) {
				retailerRegister = registerDBHelper.getUser();
				agent_uidai = retailerRegister.getUidai().split(",");
			}

			// Initializing Ad
			adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			prefsHelper = new PrefsHelper(this);
			// The drawer uses one of two item arrays, and selectItem maps positions separately for
			// each, so both arrays must keep the same order as those position checks.
			if (!reverificationHelper.getValueIsReverified()) {
				mPlanetTitles = getResources().getStringArray(
						R.array.navigation_items_1);
			} else {
				mPlanetTitles = getResources().getStringArray(
						R.array.navigation_items_reverify);
			}

			// Position 0 of the drawer becomes a greeting; selectItem starts no action for
			// position 0.
			mPlanetTitles[0] = "Welcome " + retailerRegister.getPosName();
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.left_drawer);

			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
					GravityCompat.START);
			// set up the drawer's list view with items and click listener
			mDrawerList
					.setAdapter(new ArrayAdapter<String>(this,
							R.layout.drawer_list_item, mPlanetTitles));
			mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);

			ColorDrawable colorDrawable = new ColorDrawable(
					Color.parseColor("#ffffff"));
			getActionBar().setBackgroundDrawable(colorDrawable);

			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setCustomView(R.layout.actionbar_custom_view_home);
			View v = getActionBar().getCustomView();
			ImageView homeButton = (ImageView) v
					.findViewById(R.id.notificationLogo);
			homeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goToNotification();
				}
			});

			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowCustomEnabled(true);

			// ActionBarDrawerToggle ties together the the proper interactions
			// between the sliding drawer and the action bar app icon
			mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
					mDrawerLayout, /* DrawerLayout object */
					R.drawable.menu, /* nav drawer image to replace 'Up' caret */
					R.string.drawer_open, /* "open drawer" description for accessibility */
					R.string.drawer_close /* "close drawer" description for accessibility */
			) {
				// invalidateOptionsMenu makes the framework call onPrepareOptionsMenu again
				// whenever the drawer opens or closes.
				public void onDrawerClosed(View view) {
					invalidateOptionsMenu();
					// creates call to onPrepareOptionsMenu()
				}

				public void onDrawerOpened(View drawerView) {
					invalidateOptionsMenu();
					// creates call to onPrepareOptionsMenu()
				}
			};
			mDrawerLayout.setDrawerListener(mDrawerToggle);

			layout2 = (RelativeLayout) findViewById(R.id.layout2);
			layout3 = (RelativeLayout) findViewById(R.id.layout3);

			// When online the capture layout is shown; otherwise only the retry layout, whose
			// button relaunches this activity through onClick.
			if (new NetworkConnectionManager(appContext)
					.checkInternetConenction()) {
				layout2.setVisibility(View.VISIBLE);
				layout3.setVisibility(View.GONE);

				theMessage = (TextView) findViewById(R.id.textView3);
				spinner = (Spinner) findViewById(R.id.spinner1);
				checkBox = (CheckBox) findViewById(R.id.checkBox1);
				btnCapture = (Button) findViewById(R.id.posStart);
				btnCapture.setOnClickListener(this);
				checkBox.setOnCheckedChangeListener(this);

				// The checkbox listener is already attached, so this fires setButtonActive;
				// setSpinnerInactive below then unchecks it through setCheckboxInactive, which
				// fires setButtonInactive, leaving capture disabled until a scanner is ready.
				checkBox.setChecked(true);
				// Selects the prompt row before the spinner listener is attached.
				spinner.setSelection(0, false);
				spinner.setOnItemSelectedListener(this);

				prevIntent = getIntent();

				setSpinnerInactive();

				// Spinnervalue For Refresh
				if (!CheckLastRefresh()) {
					// CheckLastRefresh returns false only on a new calendar day; the agentlist
					// response later rebuilds the spinner, while on the same day it is built at
					// once from the local database.
					refreshAgent();
					Log.d("debug", "Inside CheckLastRefresh::");
				} else {
					Log.d("debug", "Inside else of oncreate::");
					setSpinnerValue();
				}

				settings = PreferenceManager
						.getDefaultSharedPreferences(POSAuthenticationActivity.this);
				// The preference is stored as a string; a non-numeric value makes parseInt throw,
				// and the outer catch ends setup.
				String ver = settings.getString("MFSVer", String.valueOf(mfsVer));
				mfsVer = Integer.parseInt(ver);

				PubVar.sharedPrefernceDeviceMode = appContext
						.getSharedPreferences(PubVar.strSpDeviceKey,
								Context.MODE_PRIVATE);

				// The MFS100 instance gets this activity as its MFS100Event listener, so its
				// device reaches OnDeviceAttached and OnDeviceDetached rather than the USB
				// branches below.
				mfs100 = new MFS100(this);
				mfs100.SetApplicationContext(appContext);

				this.manager = (UsbManager) getSystemService(Context.USB_SERVICE);
				// The broadcast filter covers the permission answer and USB detach and attach
				// events, all handled by mUsbReceiver; it is registered only on this online path.
				this.mPermissionIntent = PendingIntent.getBroadcast(this, 0,
						new Intent(ACTION_USB_PERMISSION), 0);
				this.filter = new IntentFilter(ACTION_USB_PERMISSION);
				this.filter.addAction(ACTION_USB_PERMISSION);
				this.filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
				this.filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
				registerReceiver(this.mUsbReceiver, this.filter);

				// Each device's ids are recorded before its vendor is checked, and the loop stops
				// at the first supported vendor, so the stored ids belong to that device. When
				// none is supported, usb_Dev stays null and the ids of the last device remain.
				for (UsbDevice mdevice : manager.getDeviceList().values()) {
					int pid = mdevice.getProductId();
					int vid = (mdevice.getVendorId());
					mPID = pid;
					mVID = vid;
					setmVID(vid);
					setmPID(pid);
					setVendorID(vid);

					// For vendor 3018 the FM220 SDK object is created before permission is
					// requested, because startekInit below and the permission receiver both use
					// it.
					if (vid == 3018) { // start ek fingerprint scanner
						if (pid == 33317) {
							this.FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, Boolean.valueOf(true));
							devType = true;
						} else if (pid == 33312) {
							this.FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, Boolean.valueOf(false));
							devType = false;
						}
						usb_Dev = mdevice;
						manager.requestPermission(usb_Dev, mPermissionIntent);
						break;
					} // end ek fingerprint scanner

					else if (vid == 11279) { // mantra scanner
						// Vendor 11279 only gets a permission request here; no init branch below
						// handles it, since its setup runs in OnDeviceAttached via MFS100.
						usb_Dev = mdevice;
						manager.requestPermission(usb_Dev, mPermissionIntent);
						break;
					} else if (vid == 4450) { // start valdator scanner
						usb_Dev = mdevice;
						manager.requestPermission(usb_Dev, mPermissionIntent);
						break;
					} else if (vid == 1947 || vid == 8797) { // start morpho
																	// scanner
						usb_Dev = mdevice;
						manager.requestPermission(usb_Dev, mPermissionIntent);
						break;

					} // end morpho

				}

				// No supported device: the prompt asks for a scanner and the spinner stays
				// disabled from the earlier setSpinnerInactive.
				if (usb_Dev == null) { // no device
					theMessage.setText(getString(R.string.plsAttach));
					return;
				}

				// Init runs right after requestPermission, which is asynchronous; mUsbReceiver
				// runs the same init again when the grant arrives and sets the spinner from that
				// result.
				if (this.getVendorID() == 3018) { // startek
					if (this.startekInit()) {
						setSpinnerActive();
					} else {
						setSpinnerInactive();
					}
				} else if (this.getVendorID() == 4450) { // valdator
					if (this.initValdator()) {
						setSpinnerActive();
					} else {
						setSpinnerInactive();
					}
				} else if ((this.getVendorID() == 1947)
						|| (this.getVendorID() == 8797)) { // morpho
					if (this.initMorpho()) {
						setSpinnerActive();
					} else {
						setSpinnerInactive();
					}
				}

			} else {
				// The offline layout shows only the retry button; onResume also finishes the
				// activity while offline.
				layout3.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				retry = (Button) findViewById(R.id.retry);
				retry.setOnClickListener(this);
			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException se) {
			// The toast uses appContext, which is set near the top of onCreate; an exception
			// thrown before that point would reach this toast with appContext still null.
			Toast.makeText(appContext, getString(R.string.securityException),
					Toast.LENGTH_SHORT).show();
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Checking for 7 Days Login OTP
	private boolean CheckOTPDaysValidaity() {
		// Returns true when more than seven days have passed since the stored login time. The
		// current time is saved before the comparison, so the next call measures from now.
		// Example: a value stored eight days ago gives 691,200,000 ms > 604,800,000 ms, so true; a
		// first run finds "dummy", compares now with now and returns false.
		try {
			// for every 7 days 86,400,000 milisecond in a day
			long TimeValidity = 7 * 24 * 60 * 60 * 1000;
			// The seven-day product 7*24*60*60*1000 = 604,800,000 is computed in int arithmetic
			// and fits below Integer.MAX_VALUE before widening to long.
			String LastString = getLastLogin();

			Calendar current = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			String currentString = simpleDateFormat.format(current.getTime());
			// Overwrites the stored value before it is compared, so each call reads the value the
			// previous call wrote.
			SavelastLogin(currentString);

			Date date = null;
			// This is for checking the previous Login if dummy login .
			if (LastString.equals("dummy"))
				LastString = currentString;

			// A stored string that does not match the pattern leaves date null after the toast;
			// the fallback below then uses the current time, so the difference is about zero and
			// the result is false.
			try {
				date = simpleDateFormat.parse(LastString);
			} catch (Exception e) {

				e.printStackTrace();
				Toast.makeText(appContext, getString(R.string.CommonException),
						Toast.LENGTH_LONG).show();

			}
			final Calendar last = Calendar.getInstance();
			if (date == null)
				date = last.getTime();
			last.setTime(date);
			long lastms = last.getTimeInMillis();
			long currentms = current.getTimeInMillis();
			long diff = (currentms - lastms);
			if (diff > TimeValidity)
				return true;
			return false;
		}

		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes to the "Last_login" file under the key held in LastLogin; getLastLogin reads the same
	 * file and key, so the two stay paired.
	 */
	public void SavelastLogin(String currentlogin) {
		try {
			SharedPreferences sharedPref = getSharedPreferences("Last_login",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(LastLogin, currentlogin);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns "dummy" when nothing is stored; CheckOTPDaysValidaity treats that as "now".
	 */
	public String getLastLogin() {
		SharedPreferences sharedPref = this.getSharedPreferences("Last_login",
				Context.MODE_PRIVATE);
		String date = sharedPref.getString(LastLogin, "dummy");
		return date;

	}

	/// for the mantra device Start
	private boolean InitScanner(int mFsver) {
		// Initialises the MFS100 scanner from the value passed in, which OnDeviceAttached supplies
		// as the product id. 34323 only loads firmware and returns false; 4101 first tries Init
		// with an empty key, and on -1322 tries each decrypted device key in turn. Any other value
		// returns false.
		int ret;
		String abc = "";
		boolean success = false;
		try {
			// getDeviceKey is read for its length and then again for its contents; a null result
			// throws here, and the catch shows a device error and returns false.
			int temp = getDeviceKey(getmPID(), getmVID()).length;
			String[] keyMfsArray = new String[temp];
			keyMfsArray = getDeviceKey(getmPID(), getmVID());

			if (mFsver == 34323) {
				ret = mfs100.LoadFirmware();
			} else if (mFsver == 4101) {

				ret = mfs100.Init(abc);

				// -1322 is the code for which the key loop runs; each stored key is Base64-decoded
				// and tried, and the first Init that returns 0 stores the serial and returns true
				// at once.
				if (ret == -1322) {

					for (int i = 0; i < temp; i++) {
						byte[] Keybyte;
						Keybyte = Base64.decode(keyMfsArray[i], Base64.DEFAULT);
						ret = mfs100.Init(Keybyte);
						if (ret == 0) {
							setDeviceSerialNum(mfs100.GetDeviceInfo()
									.SerialNo());
							return true;
						}
					}
				} else if (ret == 0) {
					setDeviceSerialNum(mfs100.GetDeviceInfo().SerialNo());
					success = true;
				}

			}

		}

		catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(appContext, getString(R.string.deviceError),
					Toast.LENGTH_SHORT).show();

		}
		return success;
	}

	/**
	 * Releases the MFS100 device on detach; failures only show a toast.
	 */
	private void UnInitScanner() {
		try {
			mfs100.UnInit();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.deviceError),
					Toast.LENGTH_SHORT).show();
		}
	}

	// for the mantra device Ends

	public int getVendorID() {
		return vendorID;
	}

	public void setVendorID(int vendorID) {
		this.vendorID = vendorID;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.posauthentication, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle action buttons
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Every click first runs the seven-day check, which also stores the current time; when that
	 * check is true, LoginActivity opens and neither capture nor retry runs. Otherwise the capture
	 * button dispatches on vendorID, and vendor 0 or an unknown vendor does nothing.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (CheckOTPDaysValidaity()) // For 7 Days Validity
			{
				Intent intent = new Intent(POSAuthenticationActivity.this,
						LoginActivity.class);
				startActivity(intent);

			} else {
				if (v.getId() == R.id.posStart) {

					// The 3018 path starts a capture that reports back through ScanCompleteFM220;
					// the other vendors run an async manager that receives this activity as
					// listener, so its result arrives in onTaskComplete.
					if (this.getVendorID() == 3018) { // start ek fingerprint
														// scanner
						this.captureStartek();
					} else if (this.getVendorID() == 11279) { // start mantra
																// scanner

						theMessage.setText(getString(R.string.Press_Finger));

						// Capture biometric in Async task for MANTRA
						try {
							// The manager gets the shared MFS100 instance created in onCreate, so
							// the device must have passed InitScanner for the capture to work.
							new MantraBiometricManager(this, this, theMessage,
									mfs100).execute("");

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(appContext,
									getString(R.string.CommonException),
									Toast.LENGTH_LONG).show();
						}
					} else if (this.getVendorID() == 4450) { // start valdator
						theMessage.setText(getString(R.string.Press_Finger));

						// Capture biometric in Async task for VALDATOR
						try {
							new ValdaTorBiometricManager(this, this, theMessage,
									EKYCmRegisterTemplate, sgfplib,
									mImageWidth, mImageHeight).execute("");

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(appContext,
									getString(R.string.CommonException),
									Toast.LENGTH_LONG).show();
						}
					} else if (getVendorID() == 1947 || getVendorID() == 8797) { // MORPHO
																				// SCANNER
						theMessage.setText(getString(R.string.Press_Finger));

						// Capture biometric in Async task for MORPHO
						try {
							new MorphoBiometricManager(this, this, theMessage,
									morphoDevice).execute("");

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(appContext,
									getString(R.string.CommonException),
									Toast.LENGTH_LONG).show();
						}
					}
				}

				// Retry starts a fresh copy of this activity without finishing the current one.
				if (v.getId() == R.id.retry) {

					Intent i = new Intent(this, POSAuthenticationActivity.class);
					this.startActivity(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the AAUTH request from the selected agent, the retailer record, the device ids and
	 * the five encrypted PID parts, then posts it asynchronously. The reply reaches
	 * onTaskComplete's AAUTH branch, and any failure while building the request ends in a toast.
	 */
	private void callAgentAuthentication(String hmac, String pid, String secKey,
			String cerId, String pidTS) {
		try {
			String pattern = "/ekyc/rest/kycrequest";

			String retailerNo = null;

			if (registerDBHelper.isRetailerExist()) {
				RetailerRegister retailerReg = registerDBHelper.getUser();
				retailerNo = retailerReg.getRetailerNum();
			}

			json = new JSONObject();
			json.put("service_id", "AAUTH");
			// The uid is the last 12 characters of the selected entry, e.g. "Agent-123456789012"
			// gives "123456789012"; an entry shorter than 12 characters throws and is caught
			// below.
			String selectedValNew = agent_uidai[selectedSpinnerPos];
			String agent_adhar = selectedValNew.substring(selectedValNew
					.length() - 12);
			json.put("uid", agent_adhar);
			json.put("type", "RETAILER");
			json.put("r_msisdn", retailerNo);
			// The reverification key is added only when the flag is true; otherwise it is absent
			// rather than false.
			if (reverificationHelper.getValueIsReverified()) {
				json.put("reverification", true);
			}
			// sub_type is set only for exact "Prepaid" or "Postpaid" values; any other connection
			// type sends no sub_type.
			if (registerDBHelper.isRetailerExist()) {
				if (registerDBHelper.getUser().getConnType().equals("Prepaid")) {
					json.put("sub_type", "Prepaid");
				} else if (registerDBHelper.getUser().getConnType()
						.equals("Postpaid")) {
					json.put("sub_type", "Postpaid");
				}
			}

			// devInfo is "vid|pid|serial", e.g. 4450, 1000 and "S1" give "4450|1000|S1"; a serial
			// never set by an init appears as "null".
			json.put("devInfo", getmVID() + "|" + getmPID() + "|"
					+ getDeviceSerialNum());
			json.put("consent_text", "AgentKYCConsent_1");

			JSONObject bioJSONData = new JSONObject();
			bioJSONData.put("pid", pid);
			bioJSONData.put("hmac", hmac);
			bioJSONData.put("skey", secKey);
			bioJSONData.put("cert", cerId);
			bioJSONData.put("pidts", pidTS);

			json.put("biometric", bioJSONData);

			// checking for internet
			if (new NetworkConnectionManager(appContext)
					.checkInternetConenction()) {

				// The endpoint is the "urlhttp" property with the pattern appended as is, and the
				// response is delivered to onTaskComplete.
				new NetworkConnectionManager(POSAuthenticationActivity.this,
						POSAuthenticationActivity.this).execute(
						properties.getProperty("urlhttp") + pattern,
						json.toString());

			} else {
				Toast.makeText(POSAuthenticationActivity.this,
						getString(R.string.internet_conn_error),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Single callback for capture managers and server calls. Null or server-error strings give a
	 * toast; "HTML URL Server Error" and empty strings are dropped with no UI change; an iso_temp
	 * key marks a capture result; everything else is a server reply routed by service_id.
	 */
	@Override
	public void onTaskComplete(Object result) {
		try {
			String resStr = String.valueOf(result);
			Log.d("DEBUG", "RESTR::" + resStr);
			// String.valueOf turns a null result into the text "null", which is why that text is
			// tested here.
			if ("null".equals(resStr) || "Server Error".equals(resStr)
					|| resStr.equals(null)) {
				Toast.makeText(appContext,
						"Server Error Please try after sometime",
						Toast.LENGTH_LONG).show();
			} else {
				if ("HTML URL Server Error".equals(resStr)
						|| "null".equals(resStr) || "".equals(resStr)) {
					// error responses are ignored
				} else {
					jsonResult = new JSONObject(resStr);

					// A capture result either carries the failure text "Exception doinbackground",
					// which re-enables the button, or the template, which goes on to encryption
					// and the AAUTH request.
					if (jsonResult.has("iso_temp")) {
						String capturedTemp = null;
						if (jsonResult.getString("iso_temp").equals(
								"Exception doinbackground")) {
							Toast.makeText(appContext,
									getString(R.string.capture_unsuccess),
									Toast.LENGTH_LONG).show();
							setButtonActive();
						} else {
							capturedTemp = jsonResult.getString("iso_temp");
							sendBiotoServer(capturedTemp);
						}
					}else
					if (resStr.equals("{}")) {
						// An empty JSON object counts as a failed capture and re-enables the
						// button so the user can try again.
						Toast.makeText(appContext,
								getString(R.string.capture_unsuccess),
								Toast.LENGTH_LONG).show();
						setButtonActive();
					} else {
						// Any server reply other than "{}" must carry service_id and success; if
						// either is missing, a JSONException reaches the outer catch and a generic
						// error toast appears.
						String calledService = jsonResult
								.getString("service_id");
						boolean isSuccess = jsonResult
								.getBoolean("success"); // success

						if ("AAUTH".equals(calledService)) {
							// agent authenticated responce
							if (isSuccess) {
								// The capture time is stored only after the server confirms the
								// agent.
								SavelastCapture();

								// Moving to next Activity
								Intent cusIntent;
								// The "is_for_rd_service" preference picks the RD-service variant
								// of the customer screen.
								if (prefsHelper.getPref("is_for_rd_service", false)) {
									cusIntent = new Intent(
											POSAuthenticationActivity.this,
											CustomerAuthenticationActivityRD.class);
								} else {
									cusIntent = new Intent(
											POSAuthenticationActivity.this,
											CustomerAuthenticationActivity.class);
								}

								// In reverification mode the static bundle is reused and changed
								// in place; in SIM-swap mode this intent's extras are used, and
								// getExtras returns null when there are none, which would throw at
								// putString and end in the catch.
								Bundle agentBundle;
								if (reverificationHelper.getValueIsReverified()) {
									// call for reverification
									agentBundle = ReverificationHelper.reVerificationIntent;
								} else if (prefsHelper.getPref("is_for_sim_swap", false)) {
									// call for Sim Swap
									agentBundle = getIntent().getExtras();
								} else {
									agentBundle = new Bundle();
								}
								
								agentBundle.putString("agent_res", jsonResult.toString());
								// The uid is recomputed from the same spinner position used for
								// the request, with the same last-12-characters rule.
								String selectedValNew = agent_uidai[selectedSpinnerPos];
								String agent_adhar = selectedValNew.substring(selectedValNew.length() - 12);
								String agent_name_out = jsonResult.getString("name");
								agentBundle.putString("agent_uidai", agent_adhar);
								agentBundle.putString("agent_name_out", agent_name_out);
								agentBundle.putString("typVal", getSpinnerData.get("selection_typ"));
								// The bundle is stored back into the static field, so later
								// screens in reverification mode read the agent data added here.
								ReverificationHelper.reVerificationIntent = agentBundle;
								cusIntent.putExtras(agentBundle);
								startActivity(cusIntent);
							} else {
								Toast.makeText(appContext,
										jsonResult.getString("message"),
										Toast.LENGTH_LONG).show();
								setButtonActive();
							}

						} else if ("agentlist".equals(calledService)) {
							// Handles the agent list: the retailer record and uidai string are
							// updated, the reverification flag is stored, the spinner is rebuilt
							// from the database, and then role and device lists are saved.
							String updateResult = updateRetailerData(resStr); // Storing
																				// result
																				// into
																				// database.
							boolean re_verification = jsonResult.getBoolean("re_verification");

							// getBoolean throws when re_verification is missing, which also skips
							// the spinner rebuild and the device lists below.
							reverificationHelper.setReverifiedServerTag(re_verification);
							Log.d("DEBUG",
									"updateResult::" + updateResult.toString());

							setSpinnerValue();
							JSONObject jsonData = new JSONObject(resStr);
							JSONArray jsonArrdevice = jsonData
									.getJSONArray("deviceList");
							JSONArray jsonArrRegDevice = jsonData
									.getJSONArray("regDeviceList");
							JSONArray jsonArrRole = jsonData
									.getJSONArray("ekyc_roles");
							session.setRetailerRoleData(jsonArrRole.toString());
							SharedPreferences sharedPref = getSharedPreferences(
									"KEY_VALUE", Context.MODE_PRIVATE);
							SharedPreferences.Editor mEdit = sharedPref.edit();
							// mdeviceList is the JSON that getDeviceKey searches, so scanner keys
							// become available only after a successful agentlist reply.
							mEdit.putString("mdeviceList",
									jsonArrdevice.toString());
							mEdit.putString("regdeviceList",
									jsonArrRegDevice.toString());
							mEdit.commit();

						} else if ("NOTIFICATION".equals(calledService)) {

							// NOTIFICATION and gps replies show their message only when success is
							// true; failures are silent.
							if (isSuccess) {
								String msg = jsonResult
										.getString("message");
								showDialog(msg);

							}

						} else if ("gps".equals(calledService)) {
							if (isSuccess) {
								String msg = jsonResult
										.getString("message");
								showDialog(msg);
							}

						} else if ("srTable".equals(calledService)) {
							if (isSuccess) {
								// The SR table is rebuilt from scratch on each reply, so repeated
								// refreshes do not duplicate rows.
								if (srDBHelper.isDBexist()) {
									srDBHelper.deleteTable();
								}
								String response;
								response = jsonResult
										.getString("srs");

								// A prompt row is inserted first, so the real SR types follow it
								// in the table.
								srDBHelper.addSR("SelectType", "SelectSubType",
										"SelectSubsubType");
								// srs holds a JSON array as a string and is parsed again here;
								// each element must have type, subtype and subsubtype, or the loop
								// throws partway through.
								JSONArray jsonData = new JSONArray(response);
								for (int i = 0; i < jsonData.length(); i++) {
									JSONObject srRowData = jsonData
											.getJSONObject(i);
									String type = srRowData
											.getString("type");
									String subtype = srRowData
											.getString("subtype");
									String subsubtype = srRowData
											.getString("subsubtype");
									Log.d("DEBUG", "SRTABLE" + i + ":" + type
											+ ":" + subtype + ":" + subsubtype);
									srDBHelper
											.addSR(type, subtype, subsubtype);
								}

							}
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Takes a Base64 ISO template, encrypts it into the PID parts and hands them to
	 * callAgentAuthentication. The success toast refers to the capture and appears before
	 * encryption is attempted.
	 */
	public void sendBiotoServer(String capturedTemp) {

		Toast.makeText(appContext, getString(R.string.Capture_Success),
				Toast.LENGTH_LONG).show();

		devdata = getEncryptedData(capturedTemp);
		// A null result means PidCreator or Encrypter threw inside getEncryptedData, so no request
		// is sent.
		if (devdata == null) {
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
			return;
		}
		String hmac = devdata.getBase64hmac();
		String pid = devdata.getBase64pid();
		String secKey = devdata.getBase64skey();
		String cerId = devdata.getCertificateIdentifier();
		String pidTS = devdata.getTs();

		callAgentAuthentication(hmac, pid, secKey, cerId, pidTS);

	}

	@Override
	protected void onNewIntent(Intent intent) {

		try {
			super.onNewIntent(intent);
			// Handles attach intents delivered to this running instance; a null action throws and
			// is caught. Vendor 11279 is not handled here because MFS100 reports it through
			// OnDeviceAttached.
			if (intent.getAction().equals(
					"android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
				// Receive Usb Attached event
				UsbDevice device = (UsbDevice) intent
						.getParcelableExtra(UsbManager.EXTRA_DEVICE);

				if (device != null) {
					int pid = device.getProductId();
					int vid = device.getVendorId();
					setmVID(vid);
					setmPID(pid);
					// Unlike mUsbReceiver, this path reuses the existing FM220SDK rather than
					// building a new one, so it depends on one created earlier.
					if (vid == 3018) { // start ek fingerprint scanner
						usb_Dev = device;
						manager.requestPermission(usb_Dev, mPermissionIntent);
						if (this.startekInit()) {
							setSpinnerActive();
						} else {
							setSpinnerInactive();
						}
					} // end ek fingerprint scanner

					else if (vid == 4450) { // start valdator scanner
						usb_Dev = device;
						manager.requestPermission(usb_Dev, mPermissionIntent);

						if (this.initValdator()) {
							setSpinnerActive();
						} else {
							setSpinnerInactive();
						}

					} else if (vid == 1947 || vid == 8797) { // start morpho
																	// scanner
						usb_Dev = device;
						manager.requestPermission(usb_Dev, mPermissionIntent);

						if (this.initMorpho()) {
							setSpinnerActive();
						} else {
							setSpinnerInactive();
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 
	 * Reading keys from mdeviceList:
	 */
	public String[] getDeviceKey(int mPID, int mVID) {
		// Finds the device-list entry whose vid and pid strings equal the decimal ids and returns
		// its keys, decrypted by getPassword. If the list is missing, "dummy" fails to parse, and
		// the result is a toast and null. When several entries match, the last one wins; when none
		// match, the previous array is returned.
		SharedPreferences sharedpreferences2 = getSharedPreferences("KEY_VALUE",
				Context.MODE_PRIVATE);
		String deviceString = sharedpreferences2
				.getString("mdeviceList", "dummy");
		try {

			JSONArray deviceStringjson = new JSONArray(deviceString);
			for (int i = 0; i < deviceStringjson.length(); i++) {

				JSONObject deviceData = deviceStringjson.getJSONObject(i);
				String tempVid = deviceData.getString("vid");
				String tempPid = deviceData.getString("pid");

				// The comparison is text against text, so a vid stored as "4450" matches mVID
				// 4450, while a padded or hex form would not.
				if (tempVid.equals(String.valueOf(mVID))
						&& tempPid.equals(String.valueOf(mPID))) {
					// Vendor and Product is supported.
					JSONArray jsonArrKey = deviceData.getJSONArray("key");
					encryptedKEys = new String[jsonArrKey.length()];
					for (int j = 0; j < jsonArrKey.length(); j++) {
						// A key that fails decryption becomes an empty string in the array instead
						// of stopping the loop; an empty input makes getPassword throw, which
						// returns null from the catch.
						String value = String.valueOf(getPassword(jsonArrKey
								.getString(j)));
						encryptedKEys[j] = value;

					}
				}

			}
		}catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
			return null;
		}

		return encryptedKEys;
	}

	/**
	 * To decrypt encrypted string
	 * 
	 * @param password the encrypted string
	 * @return the decrypted string, or an empty string if decryption fails
	 */
	public String getPassword(String password) {

		// Decrypts a Base64 Triple-DES string with a fixed key. Checked crypto errors return the
		// empty string, while a malformed Base64 input makes Base64.decode throw
		// IllegalArgumentException, which propagates to the caller.
		String encryptedString = password;
		String decryptedString = "";
		if (encryptedString == null || encryptedString.trim().length() <= 0) {
			throw new IllegalArgumentException(
					"encrypted string was null or empty");
		}
		final String encryptionScheme = "DESede";
		final String encryptionKey = "YOUR_24_BYTE_DESEDE_KEY_";
		final String UNICODE_FORMAT = "UTF8";

		try {
			// DESedeKeySpec needs at least 24 key bytes; the key is built from the UTF-8 bytes of
			// the constant above.
			byte[] keyAsBytes = encryptionKey.getBytes(UNICODE_FORMAT);
			KeySpec myKeySpec = new DESedeKeySpec(keyAsBytes);
			SecretKeyFactory mySecretKeyFactory = SecretKeyFactory
					.getInstance(encryptionScheme);
			// Only the algorithm name is given, so the provider's default mode and padding are
			// used for decryption.
			Cipher cipher = Cipher.getInstance(encryptionScheme);
			SecretKey key = mySecretKeyFactory.generateSecret(myKeySpec);
			cipher.init(Cipher.DECRYPT_MODE, key);

			byte[] cleartext = Base64
					.decode(encryptedString, Base64.DEFAULT);
			decryptedString = bytes2String(cipher.doFinal(cleartext));
		}

		// errors are swallowed and the empty string is returned
		catch (InvalidKeyException e) {
			return decryptedString;
		} catch (NoSuchAlgorithmException e) {
			return decryptedString;
		} catch (NoSuchPaddingException e) {
			return decryptedString;
		} catch (InvalidKeySpecException e) {
			return decryptedString;
		} catch (IllegalBlockSizeException e) {
			return decryptedString;
		} catch (BadPaddingException e) {
			return decryptedString;
		} catch (IOException e) {
			// IOException is caught because getBytes with a charset name can throw
			// UnsupportedEncodingException, which is a subclass of IOException.
			return decryptedString;
		}
		return decryptedString;
	}

	private static String bytes2String(byte[] bytes) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			stringBuffer.append((char) bytes[i]);
		}
		return stringBuffer.toString();
	}

	///// for the mantra device Start

	public void OnCaptureCompleted(boolean bSuccess, int nErrorCode,
			String ErrorMsg, FingerData fingerData) {
	}

	/**
	 * MFS100 reports attach events here; only vendor 11279 is handled. The product id is passed as
	 * InitScanner's argument, so its 34323 and 4101 branches are selected by product id.
	 */
	@Override
	public void OnDeviceAttached(int vid, int pid, boolean hasPermission) {
		if (vid == 11279)
		{
			setVendorID(vid);
			setmVID(vid);
			setmPID(pid);
			if (this.InitScanner(this.getmPID())) {
				setSpinnerActive();
			} else {
				setSpinnerInactive();
			}
		}
	}

	/**
	 * vendorID is reset for every vendor, so onClick ignores the capture button until a new attach
	 * or permission event sets it again.
	 */
	@Override
	public void OnDeviceDetached() {
		if (this.getVendorID() == 11279) {
			this.UnInitScanner();
			setSpinnerInactive();
		}
		setVendorID(0);

	}

	@Override
	public void OnHostCheckFailed(String err) {
	}

	public void OnPreview(FingerData arg0) {
	}

	///// for the mantra device End

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The checkbox gates the capture button; its listener fires also when code calls
		// setChecked, which the spinner helpers rely on.
		if (buttonView.getId() == R.id.checkBox1) {
			if (isChecked) {
				setButtonActive();
			} else {
				setButtonInactive();
			}
		}
	}

	/**
	 * Maps a drawer position to an action according to which item array is showing. Position 0,
	 * the greeting, starts nothing; in normal mode position 3 acts only for non-Postpaid
	 * retailers, and in reverification mode positions 4 and 6 start nothing.
	 */
	private void selectItem(int position) {
		try {
			if (!reverificationHelper.getValueIsReverified()) {
				if (position == 1) {
					callMyAccount();
				}
				if (position == 2) {
					callAgentManagment();
				}
				if (position == 3) {
					if (registerDBHelper.isRetailerExist()) {
						if (!(registerDBHelper.getUser().getConnType()
								.equals("Postpaid"))) {
							callUreserve();
						}
					}
				}
				if (position == 4) {
					callCheckStatus();
				}
				if (position == 5) {
					callSRCreation();
				}
				if (position == 6) {
					callFAQ();
				}
				if (position == 7) {
					callLogout();
				}
				if (position == 8) {
					callSimSwap();
				}
			} else {
				if (position == 1) {
					callLauncher();
				}
				if (position == 2) {
					callMyAccount();
				}
				if (position == 3) {
					callAgentManagment();
				}
				if (position == 5) {
					callCheckStatus();
				}
				if (position == 7) {
					callFAQ();
				}
				if (position == 8) {
					callLogout();
				}
			}

			// update selected item and title, then close the drawer
			new Bundle();
			// Checking the item, setting the title and closing the drawer run for every position,
			// including those that start nothing; a position past the array throws and is caught.
			mDrawerList.setItemChecked(position, true);
			setTitle(mPlanetTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Call for reverification
	 */

	private void callLauncher() {
		// Opens the launcher options screen; this is drawer position 1 in reverification mode.
		Intent launcherScreen = new Intent(appContext,
				LauncherOptionsActivity.class);
		startActivity(launcherScreen);
	}

	/**
	 * Call for Sim Swap
	 */
	private void callSimSwap() {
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
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * To create an object of Encrypter class to be used to encrypt data
	 * 
	 * @return the encrypted PID data, or null on failure
	 */
	public DeviceEncryptData getEncryptedData(String isoFeatureSet) {
		// Runs PidCreator over the Base64 template using an Encrypter bound to the app context;
		// any exception is logged and null is returned, which sendBiotoServer checks.
		DeviceEncryptData devlepdata = null;
		try {
			Encrypter encrypter = new Encrypter(appContext);

			PidCreator pidcreator = new PidCreator(encrypter);
			devlepdata = pidcreator.generateEncryptPid(isoFeatureSet);
			Log.d("DEBUG", "devlepdata ::" + devlepdata);

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("DEBUG", "Exception ::" + e);
		}

		return devlepdata;
	}

	public int getmPID() {
		return mPID;
	}

	/**
	 * Persists the id as a decimal string in the "pid" file under "mPID"; commit writes
	 * synchronously on the calling thread.
	 */
	public void setmPID(int mPID) {
		this.mPID = mPID;

		// Saving PID into Sharedprefrence
		SharedPreferences sharedPref = this.getSharedPreferences("pid",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("mPID", String.valueOf(mPID));
		editor.commit();
	}

	public int getmVID() {
		return mVID;
	}

	/**
	 * Same as setmPID, using the "Vid" file and the "mVID" key.
	 */
	public void setmVID(int mVID) {
		this.mVID = mVID;

		// Saving VID into Sharedprefrence

		SharedPreferences sharedPref = this.getSharedPreferences("Vid",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("mVID", String.valueOf(mVID));
		editor.commit();
	}

	/**
	 * The disabled button shows the declaration prompt, telling the user the checkbox must be
	 * ticked.
	 */
	public void setButtonInactive() {
		btnCapture.setEnabled(false);
		btnCapture.setBackgroundColor(getResources().getColor(
				R.color.buttonDisable));
		theMessage.setText(getString(R.string.check_dec));
	}

	public void setButtonActive() {
		btnCapture.setEnabled(true);
		btnCapture.setBackgroundColor(getResources().getColor(R.color.red));
		theMessage.setText(getString(R.string.button_click));
	}

	/**
	 * Re-enables the spinner but resets the checkbox: setChecked(true) fires setButtonActive, then
	 * setCheckboxInactive unchecks it and fires setButtonInactive, so after every init the user
	 * must pick an agent and tick again.
	 */
	public void setSpinnerActive() {
		spinner.setEnabled(true);
		spinner.setSelected(false);
		checkBox.setChecked(true);
		setCheckboxInactive();
		theMessage.setText(getString(R.string.select_agent));
	}

	/**
	 * Setting selection 0 can fire onItemSelected with the prompt row, which disables the checkbox
	 * as well.
	 */
	public void setSpinnerInactive() {
		spinner.setEnabled(false);
		spinner.setSelection(0);
		checkBox.setChecked(true);
		setCheckboxInactive();
		theMessage.setText(getString(R.string.plsAttach));
	}

	/**
	 * Enables the checkbox without ticking it, so the capture button stays disabled until the user
	 * ticks it.
	 */
	public void setCheckboxActive() {
		checkBox.setEnabled(true);
		theMessage.setText(getString(R.string.check_dec));
	}

	public void setCheckboxInactive() {
		checkBox.setEnabled(false);
		checkBox.setChecked(false);
	}

	/**
	 * Last spinner position chosen; used to index agent_uidai both when the AAUTH request is built
	 * and when its reply is handled.
	 */
	int selectedSpinnerPos;

	/**
	 * Position 0 is the prompt row, so only a real agent enables the checkbox.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {

		selectedSpinnerPos = position;
		if (position != 0)
			setCheckboxActive();
		else
			setCheckboxInactive();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

		setCheckboxInactive();

	}

	/**
	 * In reverification mode Back does nothing because super is not called; otherwise the launcher
	 * opens and this activity finishes.
	 */
	@Override
	public void onBackPressed() {
		if (!reverificationHelper.getValueIsReverified()) {
			Intent launcherScreen = new Intent(appContext,
					LauncherOptionsActivity.class);
			startActivity(launcherScreen);
			finish();
		}
	}

	// using valdator device

	public boolean initValdator() {

		// Initialises the JSGFPLib scanner and prepares ISO 19794 template capture. It returns
		// false when Init fails or no device is found, and true after the device is opened and the
		// image size, template buffer and serial are set.
		boolean success;
		try {
			// The library object is created once and reused by later attach or permission events.
			if (sgfplib == null) {
				sgfplib = new JSGFPLib(
						(UsbManager) getSystemService(Context.USB_SERVICE));
			}
			// SG_DEV_AUTO lets the library find the connected device itself rather than being
			// given a model.
			long error = sgfplib.Init(SGFDxDeviceName.SG_DEV_AUTO); // SG_DEV_AUTO
																			// 0xFF
																			// for
																			// Identifying
																			// Valdator
																			// device
																			// connected
			
			if (error != SGFDxErrorCode.SGFDX_ERROR_NONE) {
				success = false;
			} else {
				UsbDevice usbDevice = sgfplib.GetUsbDevice();
				if (usbDevice == null) {
					success = false;
				} else {
					// The checkbox is enabled here, but callers follow a true result with
					// setSpinnerActive, which disables it again until an agent is chosen.
					setCheckboxActive();
					sgfplib.OpenDevice(0);
					SGDeviceInfoParam deviceInfo = new SGDeviceInfoParam();
					sgfplib.GetDeviceInfo(deviceInfo);
					mImageWidth = deviceInfo.imageWidth;
					mImageHeight = deviceInfo.imageHeight;
					// The template format is set before GetMaxTemplateSize so that the buffer is
					// sized for ISO templates.
					sgfplib.SetTemplateFormat(SGFDxTemplateFormat.TEMPLATE_FORMAT_ISO19794);
					sgfplib.GetMaxTemplateSize(mMaxTemplateSize);
					EKYCmRegisterTemplate = new byte[mMaxTemplateSize[0]];

					// The serial bytes are decoded as UTF-8 and trimmed to drop padding around the
					// text.
					byte abc1[] = deviceInfo.deviceSN();
					String s2 = new String(abc1, "UTF-8");
					setDeviceSerialNum(s2.trim());

					success = true;

				}
			}

		} catch (Exception e) {
			Toast.makeText(appContext, getString(R.string.deviceError) + e,
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Captures one image and builds an ISO template directly through JSGFPLib, then shows it
	 * Base64-encoded in a toast. It needs initValdator to have set the image size and the template
	 * buffer.
	 */
	public void capValdaTor() {
		try {

			// One byte per pixel, so the buffer holds width times height bytes; the call waits up
			// to 15000 ms for quality 40.
			byte[] EKYCmRegisterImage = new byte[mImageWidth * mImageHeight];

			long timeout = 15000;
			int quality = 40;

			long result = sgfplib.GetImageEx(EKYCmRegisterImage, timeout,
					quality);

			if (result == SGFDxErrorCode.SGFDX_ERROR_NONE) {
				Bitmap bitmap = Bitmap.createBitmap(mImageWidth, mImageHeight,
						Bitmap.Config.ARGB_8888);
				bitmap.setHasAlpha(false);
				// Each grey byte is copied as a whole int, so 0..127 lands in the low (blue) byte
				// and 128..255 sign-extends, e.g. 0x80 becomes 0xFFFFFF80.
				int[] intbuffer = new int[mImageWidth * mImageHeight];
				for (int i = 0; i < intbuffer.length; i++) {
					intbuffer[i] = EKYCmRegisterImage[i];
				}
				bitmap.setPixels(intbuffer, 0, mImageWidth, 0, 0, mImageWidth,
						mImageHeight);

				sgfplib.SetTemplateFormat(SGFDxTemplateFormat.TEMPLATE_FORMAT_ISO19794);
				SGFingerInfo fpInfo = new SGFingerInfo();

				// The buffer is zeroed first so bytes from an earlier, longer template do not
				// linger past the new one.
				for (int i = 0; i < EKYCmRegisterTemplate.length; ++i) {
					EKYCmRegisterTemplate[i] = 0;
				}
				sgfplib.CreateTemplate(fpInfo, EKYCmRegisterImage,
						EKYCmRegisterTemplate);
				int len[] = new int[1];
				// GetTemplateSize gives the real template length, so only that prefix of the
				// max-size buffer is encoded.
				sgfplib.GetTemplateSize(EKYCmRegisterTemplate, len);

				String base64uid = Base64.encodeToString(
						EKYCmRegisterTemplate, 0, len[0], Base64.NO_WRAP);

				Toast.makeText(this, "base64uid:: " + base64uid,
						Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(appContext, getString(R.string.deviceError),
						Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// using morpho device

	public boolean initMorpho() {

		// Starts the Morpho USB manager, then opens the first enumerated device by name when
		// usb_Dev is set. It returns true once openUsbDevice is called; a null usb_Dev returns
		// false without enumerating, and a non-zero enumeration result shows a toast.
		boolean success = false;
		try {
			Integer nbUsbDevice;
			USBManager morphoManager = USBManager.getInstance();

			morphoManager.initialize(this, "com.morpho.morphosample.USB_ACTION");

			// The MorphoDevice object is created once and reused by later attach and permission
			// events.
			if (null == morphoDevice) {
				morphoDevice = new MorphoDevice();
			}

			nbUsbDevice = new Integer(0);
			String text;
			int retval;
			if (usb_Dev != null) {
				retval = morphoDevice.initUsbDevicesNameEnum(nbUsbDevice);
				if (retval == 0) {

					// The sensor name of device 0 serves as the serial number sent in devInfo.
					String sensorName = morphoDevice.getUsbDeviceName(0);
					setDeviceSerialNum(sensorName);
					morphoDevice.openUsbDevice(sensorName, 0);
					success = true;
				} else {
					text = "retval not ok : " + retval;
					Toast.makeText(getApplicationContext(), text,
							Toast.LENGTH_LONG).show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.deviceError),
					Toast.LENGTH_LONG).show();
		}
		return success;
	}

	/**
	 * The FM220 SDK may report from a worker thread, so dialog and network work are posted to the
	 * UI thread.
	 */
	@Override
	public void ScanCompleteFM220(final fm220_Capture_Result result) {
        try {
			POSAuthenticationActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					dialog.dismiss();
					// On failure only the dialog closes; no message appears and the button state
					// stays as it was.
					if (result.getResult()) {

						byte[] isoTemplate = result.getISO_Template();
						// Base64.DEFAULT inserts line breaks in long output, unlike the NO_WRAP
						// used in capValdaTor.
						String dataEncodedString = Base64.encodeToString(
								isoTemplate, Base64.DEFAULT);
						sendBiotoServer(dataEncodedString);
					}
				}
			});
		}

		catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, e.toString(), Toast.LENGTH_LONG).show();

		}
	}

	@Override
	public void ScanMatchFM220(fm220_Capture_Result result) {
	}

	@Override
	public void ScannerProgressFM220(boolean bCompleted, Bitmap bitmap,
			boolean bHaveFinger, String sMessage) {
	}

	/**
	 * Shows a progress dialog that the user cannot cancel and starts an FM220 capture; only
	 * ScanCompleteFM220 dismisses the dialog.
	 */
	public void captureStartek() {
		dialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
		dialog.setMessage("Capturing");
		dialog.setCancelable(false);
		dialog.setIndeterminate(false);
		dialog.show();
		this.FM220SDK.CaptureFM220(2);

	}

	/**
	 * Initialises the FM220 scanner with the decrypted device keys joined by commas, or a fixed
	 * fallback string when getDeviceKey returns null. The serial is stored even when init fails,
	 * and any exception, such as FM220SDK being null, gives a toast and false.
	 */
	private boolean startekInit() {
		try {
			String keyStartek = "cbnnnnnnn";
			String keyStartekbyte = "";
			String[] keyStartekArray = getDeviceKey(getmPID(), getmVID());

			if (keyStartekArray != null) {
				// Joins keys with commas: ["k1","k2"] gives "k1,k2". While the result is still
				// empty the next key replaces it, so ["", "k2"] gives "k2".
				for (int ab = 0; ab < keyStartekArray.length; ab++) {
					if ("".equals(keyStartekbyte))
						keyStartekbyte = keyStartekArray[ab];
					else
						keyStartekbyte += "," + keyStartekArray[ab];
				}
			} else {
				keyStartekbyte = keyStartek;
			}
			
			fm220_Init_Result res = FM220SDK.InitScannerFM220(manager, usb_Dev,keyStartekbyte);
			setDeviceSerialNum(res.getSerialNo());
			return res.getResult();

		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(appContext, "Exception::" + ex, Toast.LENGTH_LONG)
					.show();
		}
		return false;
	}

	/**
	 * Handles USB detach, permission results and attach events for the three vendors managed here;
	 * vendor 11279 does not appear because MFS100 handles it. Any exception is only printed.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {

				String action = intent.getAction();

				// Detach releases resources per vendor; usb_Dev and vendorID are cleared only for
				// vendor 3018.
				if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
					UsbDevice dev = (UsbDevice) intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					dev.getProductId();
					int vid = dev.getVendorId();
					if (vid == 3018) {
						POSAuthenticationActivity.this.FM220SDK.unInitFM220();
						usb_Dev = null;
						setSpinnerInactive();
						setVendorID(0);
					} else if (vid == 4450) {
						// Dropping the template buffer means the JSGFPLib path needs initValdator
						// again before capturing.
						EKYCmRegisterTemplate = null;
						setSpinnerInactive();
					} else if ((vid == 1947) || (vid == 8797)) {
						setSpinnerInactive();
					}

				}
				// On a grant the device ids are recorded and that vendor's init runs; a denial
				// shows a message and disables the spinner.
				if (ACTION_USB_PERMISSION.equals(action)) {
					synchronized (this) {
						UsbDevice usbdev = (UsbDevice) intent
								.getParcelableExtra(UsbManager.EXTRA_DEVICE);

						if (intent.getBooleanExtra(
								UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
							if (usbdev != null) {

								int pid = usbdev.getProductId();
								int vid = (usbdev.getVendorId());
								setVendorID(vid);
								setmVID(vid);
								setmPID(pid);

								if (vid == 3018) { // ek fingerprint scanner
									if (pid == 33317) {
										// The receiver's context is cast to
										// FM220_Scanner_Interface; this holds because the receiver
										// was registered by this activity, whose Context is passed
										// to onReceive.
										POSAuthenticationActivity.this.FM220SDK = new acpl_FM220_SDK(
												appContext,
												(FM220_Scanner_Interface) context,
												Boolean.valueOf(true));
										devType = true;
									} else if (pid == 33312) {
										POSAuthenticationActivity.this.FM220SDK = new acpl_FM220_SDK(
												appContext,
												(FM220_Scanner_Interface) context,
												Boolean.valueOf(false));
										devType = false;
									}
									if (POSAuthenticationActivity.this
											.startekInit()) {
										setSpinnerActive();
									} else {
										setSpinnerInactive();
									}
								} else if (vid == 4450) {
									if (POSAuthenticationActivity.this
											.initValdator()) {
										setSpinnerActive();
									} else {
										setSpinnerInactive();
									}
								} else if ((vid == 1947) || (vid == 8797)) {
									if (POSAuthenticationActivity.this
											.initMorpho()) {
										setSpinnerActive();
									} else {
										setSpinnerInactive();
									}
								}
							}
						} else {
							// A denial leaves vendorID and the device ids already set by earlier
							// steps unchanged.
							theMessage
									.setText(getString(R.string.PermsnDenied));
							setSpinnerInactive();
						}
					}
				} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {// Receive
																					// Usb
																					// Attached
																					// event
					synchronized (this) {
						// Attach records the ids, requests permission and initialises at once;
						// when the grant arrives, the permission branch above initialises again,
						// so init can run twice for one attach.
						UsbDevice dev = (UsbDevice) intent
								.getParcelableExtra(UsbManager.EXTRA_DEVICE);

						if (dev != null) {

							int pid = dev.getProductId();
							int vid = (dev.getVendorId());
							setVendorID(vid);
							setmVID(vid);
							setmPID(pid);
							if (vid == 3018) { // start ek fingerprint scanner
								usb_Dev = dev;
								manager.requestPermission(usb_Dev,
										mPermissionIntent);
								if (pid == 33317) {
									POSAuthenticationActivity.this.FM220SDK = new acpl_FM220_SDK(
											appContext,
											(FM220_Scanner_Interface) context,
											Boolean.valueOf(true));
									devType = true;
								} else if (pid == 33312) {
									POSAuthenticationActivity.this.FM220SDK = new acpl_FM220_SDK(
											appContext,
											(FM220_Scanner_Interface) context,
											Boolean.valueOf(false));
									devType = false;
								}
								if (POSAuthenticationActivity.this
										.startekInit()) {
									setSpinnerActive();
								} else {
									setSpinnerInactive();
								}
							} // end ek fingerprint scanner
							else if (vid == 4450) {
								usb_Dev = dev;
								manager.requestPermission(usb_Dev,
										mPermissionIntent);
								if (POSAuthenticationActivity.this
										.initValdator()) {
									setSpinnerActive();
								} else {
									setSpinnerInactive();
								}

							} else if (vid == 1947 || vid == 8797) {
								usb_Dev = dev;
								manager.requestPermission(usb_Dev,
										mPermissionIntent);
								if (POSAuthenticationActivity.this.initMorpho()) {
									setSpinnerActive();
								} else {
									setSpinnerInactive();
								}

							} // end morpho

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	};

	/**
	 * Stores the time of the last successful agent authentication in the "Last_capture" file,
	 * using the second-precision format also used for logins.
	 */
	public void SavelastCapture() {
		try {
			Calendar current = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			String currentCapture = simpleDateFormat.format(current.getTime());
			SharedPreferences sharedPref = getSharedPreferences("Last_capture",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(LastCapture, currentCapture);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Requests the agent list for the stored retailer along with device details from
	 * setDeviceInfo; the reply is handled by the agentlist branch of onTaskComplete.
	 */
	public void refreshAgent() {
		try {
			String pattern = "ekyc/rest/agentlist";
			String retailerNo;
			RetailerRegister retailerReg = registerDBHelper.getUser();
			retailerNo = retailerReg.getRetailerNum();
			json = new JSONObject();
			json.put("service_id", "agentlist");
			json.put("ret_msisdn", retailerNo);
			json.put("ret_type", retailerReg.getConnType());
			json.put("device_id", android_id);
			json.put("app_version", version);
			json.put("device_model", deviceName);
			json.put("device_vendor", deviceMan);
			json.put("android_version", AndroidVersion);

			// checking for internet
			if (new NetworkConnectionManager(appContext)
					.checkInternetConenction()) {

				new NetworkConnectionManager(POSAuthenticationActivity.this,
						POSAuthenticationActivity.this).execute(
						properties.getProperty("urlhttp") + pattern,
						json.toString());

			} else {
				Toast.makeText(POSAuthenticationActivity.this,
						getString(R.string.internet_conn_error),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the SR type table; the reply is handled by the srTable branch of onTaskComplete.
	 */
	public void refreshSR() {
		try {
			String pattern = "ekyc/rest/srtypedetails";

			json = new JSONObject();
			json.put("service_id", "srTable");

			// checking for internet
			if (new NetworkConnectionManager(appContext)
					.checkInternetConenction()) {

				new NetworkConnectionManager(POSAuthenticationActivity.this,
						POSAuthenticationActivity.this).execute(
						properties.getProperty("urlhttp") + pattern,
						json.toString());

			} else {
				Toast.makeText(POSAuthenticationActivity.this,
						getString(R.string.internet_conn_error),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Copies POS details from the agentlist reply into retailerRegister and saves it through
	 * RegisterDbHelper. It returns the helper's result, or the exception message if any key is
	 * missing or retailerRegister is null.
	 */
	public String updateRetailerData(String data) {
		String responseFromDB;
		try {
			// The prompt starts the joined string so it becomes spinner index 0; e.g. agents
			// ["A-111","B-222"] give "Choose POS Agent,A-111,B-222".
			String uidai = "Choose POS Agent";
			JSONObject jsonData = new JSONObject(data);
			JSONObject address = jsonData.getJSONObject("pos_address");
			retailerRegister.setPosCode(jsonData.getString("pos_code"));
			retailerRegister.setPosName(jsonData.getString("pos_name"));
			retailerRegister.setPosAdd1(address.getString("addline_1"));
			retailerRegister.setPosAdd2(address.getString("addline_2"));
			retailerRegister.setPosAdd3(address.getString("addline_3"));
			retailerRegister.setVtc(address.getString("vtc"));
			retailerRegister.setState(address.getString("state"));
			retailerRegister.setPin(address.getString("pin"));

			JSONArray jsonArr = jsonData.getJSONArray("agent_uidai");

			// Entries are joined with commas and split again later, so an agent entry that
			// contains a comma would shift every later index.
			for (int i = 0; i < jsonArr.length(); i++) {
				uidai = uidai + "," + jsonArr.getString(i);
			}

			retailerRegister.setUidai(uidai);
			Log.d("DEBUG",
					"retailerRegister latest data: "
							+ retailerRegister.getUidai());

			responseFromDB = registerDBHelper.updateRetailer(retailerRegister); // Storing result into database.
			Log.d("DEBUG", "response update retailer::" + responseFromDB);

		} catch (Exception e) {
			responseFromDB = e.getLocalizedMessage();
			e.printStackTrace();
		}
		return responseFromDB;
	}

	/**
	 * Reloads the retailer and rebuilds the spinner adapter from its uidai string. If no retailer
	 * is stored, the previous list is shown again.
	 */
	public void setSpinnerValue() {
		Log.d("DEBUG", "Inside setSpinnerValue");
		if (registerDBHelper.isRetailerExist()) {
			retailerRegister = registerDBHelper.getUser();
			Log.d("DEBUG",
					"retailerRegister getUser:" + retailerRegister.getUidai());
			// agent_uidai keeps the unmasked entries that the AAUTH request reads; only the
			// display list is masked.
			agent_uidai = retailerRegister.getUidai().split(",");
			String resultFromDB = retailerRegister.getUidai();
			String[] resultFromDBArr = resultFromDB.split(",");
			// set adapter for spinner
			agentArrList.clear();

			// The first element, the prompt, is added as is; it has no dash, so the loop below
			// does not add it again.
			agentArrList.add(resultFromDBArr[0]);
			for (int i = 0; i < resultFromDBArr.length; i++) {
				String strResult = resultFromDBArr[i];
				// Only entries with a dash are shown; the text after the first dash goes to
				// Utils.replaceLastEightDigit with an eight-X mask, and any text after a second
				// dash is dropped.
				if (strResult.contains("-")) {
					String[] partsString = strResult.split("-");
					StringBuffer strbufMaskAdhr = Utils.replaceLastEightDigit(
							partsString[1], 0, 8, "XXXXXXXX");
					agentArrList.add(partsString[0] + "-"
							+ strbufMaskAdhr.toString());
				}
			}
		}

		if (agentArrList != null) {
			adapter = new ArrayAdapter<String>(this,
					R.layout.spinner_layout, agentArrList);
			adapter.setDropDownViewResource(R.layout.spinner_layout);
			spinner.setAdapter(adapter);
		}
	}

	/**
	 * Stores the day of the last agent refresh in the "Last_refresh" file under the key held in
	 * LastRefresh, which getLastRefresh also uses.
	 */
	public void SaveLastRefresh(String currentRefresh) {
		try {
			SharedPreferences sharedPref = getSharedPreferences("Last_refresh",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(LastRefresh, currentRefresh);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns "dummy" when nothing is stored, which CheckLastRefresh treats as today.
	 */
	public String getLastRefresh() {
		SharedPreferences sharedPref = this.getSharedPreferences(
				"Last_refresh", Context.MODE_PRIVATE);
		String date = sharedPref.getString(LastRefresh, "dummy");
		return date;

	}

	/**
	 * Returns true when the stored refresh day equals today, meaning no refresh is needed; it
	 * stores today before comparing. A first run finds "dummy", treats it as today and skips the
	 * refresh; a value saved on an earlier day returns false.
	 */
	private boolean CheckLastRefresh() {
		boolean success = false;
		try {
			String LastString = getLastRefresh();

			Calendar current = Calendar.getInstance();
			// Day-only precision, so several launches on one calendar day fetch the agent list
			// only once.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy/MM/dd");
			String currentString = simpleDateFormat.format(current.getTime());
			SaveLastRefresh(currentString);

			// This is for checking the previous Login if dummy login .
			if (LastString.equals("dummy"))
				LastString = currentString;

			// compareTo equal to 0 means the two day strings are identical; any other day gives
			// false.
			if (LastString.compareTo(currentString) == 0) // Same as LastLogin
			{
				Log.d("DEBUG", "last::Login same" + currentString);
				success = true;
			} else {
				Log.d("DEBUG", "last::Login different" + currentString);
				success = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Starts the inactivity clock if it is not running and runs the version check when online;
	 * when offline the activity finishes, even right after onCreate has shown the offline layout.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (userLastInteractionCalendar == null) {
			userLastInteractionCalendar = Calendar.getInstance();
		}
		adView.resume();

		if (new NetworkConnectionManager(appContext)
				.checkInternetConenction()) {
			// checking for the version check
			new VersionManager(this).execute(properties
					.getProperty("urlNotification"));
		} else {
			Toast.makeText(POSAuthenticationActivity.this,
					getString(R.string.internet_conn_error), Toast.LENGTH_LONG)
					.show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		adView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adView.destroy();
		try {
			// The receiver is registered only on the online path of onCreate, and unregistering
			// one that was never registered throws IllegalArgumentException, which is caught here.
			unregisterReceiver(mUsbReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a message dialog that can only be closed with its Ok button, which just dismisses it.
	 */
	private void showDialog(String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(msg)
				.setCancelable(false)
				.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.show();
	}

	public String getDeviceSerialNum() {
		return deviceSerialNum;
	}

	public void setDeviceSerialNum(String deviceSerialNum) {
		this.deviceSerialNum = deviceSerialNum;
	}

	private void goToNotification() {
		Intent notification = new Intent(appContext, NotificationActivity.class);
		startActivity(notification);
	}

	/**
	 * Stores the notification refresh stamp in the "Last_NotRefresh" file; logout passes an empty
	 * string to reset it.
	 */
	public void SaveLastRefreshNotification(String currentRefresh) {
		try {
			SharedPreferences sharedPref = getSharedPreferences("Last_NotRefresh",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(LastNtfRefresh, currentRefresh);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// logout option
	private void callLogout() {
		// Clears the retailer record, any notifications with their refresh stamp, the SR table and
		// the PrefsHelper preferences, then opens LoginActivity without finishing this one.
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

		Intent intent = new Intent(POSAuthenticationActivity.this,
				LoginActivity.class);
		startActivity(intent);
	}

	// Call FAQ
	private void callFAQ() {
		// Opens the FAQ page at a fixed address in whichever app handles ACTION_VIEW.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://ekyc.operator.example:444/faq/default.htm"));
		startActivity(browserIntent);
	}

	// Call Unreserve
	private void callUreserve() {
		Intent unreserveIntent = new Intent(appContext,
				UnReserveActivity.class);
		startActivity(unreserveIntent);
	}

	// Call for POI POA Verification
	private void callPOI_POA() {
		Intent poa_poi_Intent = new Intent(appContext,
				POA_POI_Activity.class);
		startActivity(poa_poi_Intent);
	}

	// Call for Agent Managemnet
	private void callAgentManagment() {

		Intent AgentIntent = new Intent(appContext,
				AgentManagement.class);
		startActivity(AgentIntent);
	}

	private void callCheckStatus() {
		Intent checkStatus = new Intent(appContext,
				CheckStatusActivity.class);
		startActivity(checkStatus);
	}

	// Call for SR creation
	private void callSRCreation() {
		Intent srCreation_Intent = new Intent(appContext,
				SRCreationActivity.class);
		startActivity(srCreation_Intent);
	}

	// Call for My Account
	private void callMyAccount() {
		Intent myAccountIntent = new Intent(appContext,
				MyAccountActivity.class);
		startActivity(myAccountIntent);
	}

	/**
	 * The click listener for ListView in the navigation drawer
	 */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		/**
		 * Forwards the tapped drawer position to selectItem, which maps it according to the
		 * current mode.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	/**
	 * Collects the Android id, model, manufacturer, OS release and app version that refreshAgent
	 * sends.
	 */
	public void setDeviceInfo() {

		android_id = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		deviceName = Build.MODEL;
		deviceMan = Build.MANUFACTURER;
		AndroidVersion = Build.VERSION.RELEASE;
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If getPackageInfo threw, pInfo is still null and this line throws to onCreate's catch.
		version = pInfo.versionName;
	}

	
}
