/*
 * Runs the subscriber declaration step: it finds an attached USB fingerprint scanner, initialises
 * the matching SDK, captures the customer's finger and submits it to the server together with the
 * customer, retailer and service details. onCreate, the USB broadcast receiver, onNewIntent and
 * the MFS100 callbacks record the device in vendorID, mVID and mPID. vendorID then decides which
 * capture path the submit button takes. Every capture result reaches onTaskComplete, which passes
 * the template to sendBiotoServer; that method encrypts it into a PID block and posts the request
 * built by prepareSendJSONData. The server reply also returns through onTaskComplete, which either
 * opens the next screen or counts a retry and, once retries run out, unreserves the number or
 * reopens POS authentication. Screen data arrives in the launching Intent's extras, which are read
 * throughout and forwarded onward.
 */
package com.draravex.oneact;

import ValdaTor.FDxSDKPro.JSGFPLib;
import ValdaTor.FDxSDKPro.SGDeviceInfoParam;
import ValdaTor.FDxSDKPro.SGFingerInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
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
import com.draravex.oneact.entity.ReverifictionMetaData;
import com.draravex.oneact.helper.PrefsHelper;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.ReverificationHelper;
import com.draravex.oneact.helper.SRDbHelper;
import com.draravex.oneact.helper.Utils;
import com.draravex.oneact.helper.Validation;
import com.mantra.mfs100.FingerData;
import com.mantra.mfs100.MFS100;
import com.mantra.mfs100.MFS100Event;
import com.morpho.android.usb.USBManager;
import com.morpho.morphosmart.sdk.MorphoDevice;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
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
 * Acts as the MFS100 event listener, the FM220 scanner callback, the async-task result listener
 * for both biometric managers and network calls, and the click and checked-change listener for its
 * own views. One object therefore receives capture results and server replies through the same
 * onTaskComplete entry point.
 */
public class DeclarationSubscriberActivity extends Activity implements View.OnClickListener, MFS100Event,
		AsyncTaskCompleteListener<Object>, CompoundButton.OnCheckedChangeListener, TextWatcher, FM220_Scanner_Interface {

	Button btnCapture;
	CheckBox checkBox;
	TextView theMessage, terms;
	Context appContext;
	RetailerRegister retailerReg;
	Intent prevIntent;
	JSONObject jsonResult;
	/**
	 * Remaining failed submissions before the fallback path. It starts at Max_count in onCreate
	 * and is decremented on each ECAF failure in onTaskComplete.
	 */
	int retryCounter;
	Bundle prevBundle;
	int mPID;
	int mVID;
	/**
	 * Used both as the broadcast action of mPermissionIntent and as an action in the receiver's
	 * filter, so a permission reply from UsbManager is delivered back to mUsbReceiver.
	 */
	private static final String ACTION_USB_PERMISSION = "com.ACPL.FM220_Airtel.USB_PERMISSION";
	/**
	 * Set to true when the FM220 SDK is created in its "L" mode (pid 0x8225) and false for the "U"
	 * mode (pid 0x8220), following the existing comments on those constructors.
	 */
	boolean devType;
	/**
	 * Serial reported by whichever init routine succeeded; it becomes the third field of the
	 * devInfo value sent to the server.
	 */
	String deviceSerialNum;
	private Dialog dialog1;
	private UsbManager manager;
	private PendingIntent mPermissionIntent;
	private acpl_FM220_SDK FM220SDK;
	private UsbDevice usb_Dev;
	private IntentFilter filter;
	ImageView DecBack;
	EditText aadharNo;
	EditText BankAccNo;
	EditText bankName;
	EditText bankAddress;
	ProgressDialog dialog;
	Switch Data_consent;
	/**
	 * Data consent flag. onCreate sets it to true and the data_consent switch updates it; it is
	 * sent as data_enable and forwarded as the data_check extra.
	 */
	Boolean data_check = false;

	DeviceEncryptData devdata;
	Properties properties;
	Validation validation;
	private String agent_uidai_Orginal;
	final int U_CAPTURE_OK = 0, MSG_SUCCESS = 1, MSG_FAILURE = 2, SHOW_PIC = 3, CAPTURE_PLEASE_PRESS = 5;

	private int FM220_Connect_Status = -1, vendorID = 0;
	/**
	 * Max_count sets how many failed server submissions re-enable the capture button before the
	 * fallback runs; see retryCounter.
	 */
	int minQuality = 60, timeout = 10000, Max_count = 2;
	private RadioGroup radioGroup1;
	private RadioButton radioButton;
	String Subcategory = "Rural";
	String Productcategory = "Mobile";
	boolean isSuccess = false;
	private JSGFPLib sgfplib = null;
	/**
	 * Template buffer sized by initValdator from GetMaxTemplateSize. The ValdaTorBiometricManager
	 * receives it, capValdaTor clears and reuses it, and a detach of vendor 4450 resets it to
	 * null.
	 */
	private byte[] EKYCmRegisterTemplate;
	private int[] mMaxTemplateSize = new int[1];
	private int mImageWidth;
	private int mImageHeight;
	MorphoDevice morphoDevice = null;
	MFS100 mfs100;
	/**
	 * Default for the "MFSVer" preference; onCreate replaces it with the stored value parsed as an
	 * int, so a non-numeric stored string throws and is caught by onCreate's generic catch.
	 */
	int mfsVer = 41;
	SharedPreferences settings;
	private String[] encryptedKEys;
	public static final String PREFS_NAME = "SIM_NUMBER";
	public static final String PREF_CAPTURE = "Last_capture";
	String SimNumber, LastCapture;
	public static final String LAST_NOTIFICATIONREFRESH = "Last_NotRefresh";
	String LastNtfRefresh;
	/**
	 * Delay in milliseconds (3000, i.e. three seconds) between a successful unreserve and opening
	 * LauncherOptionsActivity.
	 */
	private static int UNRESERVE_TIMEOUT = 3000;

	private CharSequence mTitle;
	private String[] mPlanetTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private PrefsHelper prefHelper;
	private CheckBox checkBox4;

	// for reverify validation
	private RelativeLayout consentLay;
	TextView additionalInfo;

	private ReverificationHelper reverificationHelper;

	private CheckBox checkBoxPOS;

	TextView posDec;

	private LinearLayout llPOS;
	private List<String> reverifyIds;

	AssetsPropertyReader assetsPropertyReader;

	RegisterDbHelper registerDBHelper;

	String IMSINumber;

	/**
	 * True when the launching Intent carries outStation=true. It swaps the local and permanent
	 * addresses and adds the outdetail block in prepareSendJSONData, and it selects
	 * ServiceProviderActivityOut after success.
	 */
	private boolean outstation;
	SRDbHelper srDBHelper;
	/**
	 * Filled from the server's reverifData array on a successful reverification submission, then
	 * forwarded as the "reverifyList" extra.
	 */
	private List<ReverifictionMetaData> reverifyMetaData;

	/**
	 * Builds the screen, chooses the normal or reverification text, then scans the USB bus for a
	 * known scanner. For a recognised scanner it requests permission and initialises it straight
	 * away; a later permission grant makes the receiver run the same init again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_declaration_subscriber_new);
			appContext = getApplicationContext();
			validation = new Validation(this);

			// for reverification
			reverificationHelper = new ReverificationHelper(appContext);

			assetsPropertyReader = new AssetsPropertyReader(appContext);
			properties = assetsPropertyReader.getProperties("profile.properties");

			registerDBHelper = new RegisterDbHelper(appContext);
			srDBHelper = new SRDbHelper(appContext);
			consentLay = (RelativeLayout) findViewById(R.id.consentLay);
			additionalInfo = (TextView) findViewById(R.id.additionalInfo);
			posDec = (TextView) findViewById(R.id.posDec);

			llPOS = (LinearLayout) findViewById(R.id.llPOS);
			checkBoxPOS = (CheckBox) findViewById(R.id.checkBoxPOS);
			checkBoxPOS.setOnCheckedChangeListener(this);
			reverifyIds = new ArrayList<>();

			mTitle = "";
			mPlanetTitles = getResources().getStringArray(R.array.navigation_items_declaration_rd);
			// Overwrites the first drawer entry with a greeting built from the stored retailer's
			// POS name, so the registered user must exist in RegisterDbHelper before this screen
			// opens.
			mPlanetTitles[0] = "Welcome " + registerDBHelper.getUser().getPosName();
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.left_drawer);
			checkBox4 = (CheckBox) findViewById(R.id.checkBox4);
			// Set the adapter for the list view
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

			mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, mPlanetTitles) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView text = (TextView) view.findViewById(R.id.text1);
					// Row 3 is the entry that opens the RD-service options dialog in selectItem;
					// it is tinted so it stands apart from the others.
					if (position == 3) {
						text.setBackgroundColor(Color.parseColor("#fff0f0ff"));
					}
					return view;
				}

			});

			// Set the list's click listener
			mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);

			ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
			getActionBar().setBackgroundDrawable(colorDrawable);

			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setCustomView(R.layout.actionbar_custom_view);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowCustomEnabled(true);

			prefHelper = new PrefsHelper(this);

			mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
					mDrawerLayout, /* DrawerLayout object */
					R.drawable.menu, /* nav drawer image to replace 'Up' caret */
					R.string.drawer_open, /* "open drawer" description for accessibility */
					R.string.drawer_close /* "close drawer" description for accessibility */
			) {
				public void onDrawerClosed(View view) {
					invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
				}

				public void onDrawerOpened(View drawerView) {

					invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
				}
			};

			mDrawerLayout.setDrawerListener(mDrawerToggle);

			// Runs selectItem(0) only on a fresh start. Position 0 triggers no action there, so
			// this call only highlights the greeting row, sets the title and closes the drawer.
			if (savedInstanceState == null) {
				selectItem(0);
			}

			// Resets the retry budget each time the activity is created. With Max_count of 2, the
			// first two server failures re-enable the button and the third goes to the fallback.
			retryCounter = Max_count;
			prevIntent = getIntent();
			if (prevIntent.hasExtra("outStation")) {
				outstation = prevIntent.getBooleanExtra("outStation", false);
			}
			// Reverification mode hides the consent block, the additional information and
			// checkBox4, and lists the numbers being reverified inside the declaration text.
			if (reverificationHelper.getValueIsReverified()) {
				llPOS.setVisibility(View.GONE);
				String numberList = getAllReverifedNum(prevIntent);
				consentLay.setVisibility(View.GONE);
				additionalInfo.setVisibility(View.GONE);
				posDec.setText(getString(R.string.SubDeclarationReverifyTxt1) + numberList
						+ getString(R.string.SubDeclarationReverifyTxt2));
				checkBox4.setVisibility(View.GONE);

			} else {
				llPOS.setVisibility(View.GONE);
				consentLay.setVisibility(View.VISIBLE);
				posDec.setText(R.string.SubDeclarationTxt);
				additionalInfo.setVisibility(View.VISIBLE);
				checkBox4.setVisibility(View.VISIBLE);

			}

			btnCapture = (Button) findViewById(R.id.submitbtn);
			theMessage = (TextView) findViewById(R.id.message);
			checkBox = (CheckBox) findViewById(R.id.checkBox1);
			// The terms checkbox is fixed as checked and disabled, so the user cannot untick it.
			checkBox.setChecked(true);
			checkBox.setEnabled(false);
			terms = (TextView) findViewById(R.id.terms);
			btnCapture.setOnClickListener(this);
			terms.setOnClickListener(this);
			SpannableString termsText = new SpannableString(getString(R.string.terms));
			termsText.setSpan(new UnderlineSpan(), 0, termsText.length(), 51);
			terms.setText(termsText);

			aadharNo = (EditText) findViewById(R.id.aadharNo);
			Data_consent = (Switch) findViewById(R.id.data_consent);
			// The consent defaults to on before the switch listener is attached, so the flag is
			// true unless the user changes the switch.
			data_check = true; // Default Value
			Data_consent.setOnCheckedChangeListener(this);

			DecBack = (ImageView) findViewById(R.id.DecBack);
			DecBack.setOnClickListener(this);
			theMessage.append("PLEASE ATTACH USB DEVICE");

			setEditTextInactive();

			settings = PreferenceManager.getDefaultSharedPreferences(DeclarationSubscriberActivity.this);
			mfsVer = Integer.parseInt(settings.getString("MFSVer", String.valueOf(mfsVer)));

			PubVar.sharedPrefernceDeviceMode = appContext.getSharedPreferences(PubVar.strSpDeviceKey, Context.MODE_PRIVATE);

			mfs100 = new MFS100(this);
			mfs100.SetApplicationContext(appContext);

			// The full UID from the previous screen is kept in agent_uidai_Orginal, and only the
			// value returned by Utils.replaceLastEightDigit is shown in the disabled field.
			agent_uidai_Orginal = prevIntent.getExtras().getString("cust_uidai");
			aadharNo.setText(Utils.replaceLastEightDigit(agent_uidai_Orginal, 0, 8, "XXXXXXXX"));
			aadharNo.setEnabled(false);
			manager = (UsbManager) getSystemService(Context.USB_SERVICE);
			// Permission replies arrive as a broadcast with ACTION_USB_PERMISSION, which the
			// filter below routes to mUsbReceiver together with attach and detach events.
			mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
			filter = new IntentFilter(ACTION_USB_PERMISSION);
			filter.addAction(ACTION_USB_PERMISSION);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			registerReceiver(mUsbReceiver, filter);

			// Walks the connected USB devices in map order. Each one examined overwrites mPID,
			// mVID and vendorID, so when no known vendor matches, vendorID holds the last device's
			// vendor id while usb_Dev stays null.
			for (UsbDevice mdevice : manager.getDeviceList().values()) {
				int pid = mdevice.getProductId();
				int vid = mdevice.getVendorId();
				mPID = pid;
				mVID = vid;
				setmVID(vid);
				setmPID(pid);
				setVendorID(vid);

				// The first device with a recognised vendor id is kept in usb_Dev, gets a
				// permission request, and stops the loop.
				if (vid == 3018) {
					if (pid == 0x8225) {
						FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, true); // FM220 L
						devType = true;
					} else if (pid == 0x8220) {
						FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, false); // FM220 U
						devType = false;
					}
					usb_Dev = mdevice;
					manager.requestPermission(usb_Dev, mPermissionIntent);
					break;
				} else if (vid == 11279) {
					theMessage.setText(getString(R.string.Mantra_Detected));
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
			// With no recognised device, the button stays disabled from the earlier
			// setEditTextInactive call and the message asks for a device. Otherwise the
			// vendor-specific init decides whether the button can be enabled.
			if (usb_Dev == null) {
				theMessage.setText(getString(R.string.plsAttach));

			} else {

				if (getVendorID() == 3018) {
					if (startekInit()) {
						setEditTextActive();
					} else {
						setEditTextInactive();
					}
				}

				else if (getVendorID() == 4450) {
					if (initValdator()) {
						setEditTextActive();
					} else {
						setEditTextInactive();
					}
				}

				else if (getVendorID() == 1947 || getVendorID() == 8797) {

					if (initMorpho()) {
						setEditTextActive();
					} else {
						setEditTextInactive();
					}

				}

			}

		} catch (Resources.NotFoundException resEx) {
			// A missing resource or any other exception during setup is only printed, so the
			// screen may stay partly initialised; a SecurityException from USB access also shows a
			// toast.
			resEx.printStackTrace();
		}

		catch (SecurityException se) {
			Toast.makeText(appContext, getString(R.string.securityException), Toast.LENGTH_SHORT).show();
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the reverification number list for the declaration text from the Intent extras num1
	 * to num9, reading prevIntent rather than the parameter. num1 gets a leading space, each
	 * number through num8 is followed by ", ", and num9 gets a trailing space; for example,
	 * num1="A" and num3="C" give " A, C, ".
	 */
	private String getAllReverifedNum(Intent intent) {
		String numbers = "";
		if (prevIntent.hasExtra("num1")) {
			numbers = numbers + " " + prevIntent.getExtras().getString("num1") + ", ";
		}
		if (prevIntent.hasExtra("num2")) {
			numbers = numbers + prevIntent.getExtras().getString("num2") + ", ";
		}
		if (prevIntent.hasExtra("num3")) {
			numbers = numbers + prevIntent.getExtras().getString("num3") + ", ";
		}
		if (prevIntent.hasExtra("num4")) {
			numbers = numbers + prevIntent.getExtras().getString("num4") + ", ";
		}
		if (prevIntent.hasExtra("num5")) {
			numbers = numbers + prevIntent.getExtras().getString("num5") + ", ";
		}
		if (prevIntent.hasExtra("num6")) {
			numbers = numbers + prevIntent.getExtras().getString("num6") + ", ";
		}
		if (prevIntent.hasExtra("num7")) {
			numbers = numbers + prevIntent.getExtras().getString("num7") + ", ";
		}
		if (prevIntent.hasExtra("num8")) {
			numbers = numbers + prevIntent.getExtras().getString("num8") + ", ";
		}
		if (prevIntent.hasExtra("num9")) {
			numbers = numbers + prevIntent.getExtras().getString("num9") + " ";
		}
		return numbers;
	}

	/**
	 * Handles three USB events. A detach disables the button and clears the vendor. A permission
	 * grant runs the vendor's init. An attach requests permission and initialises at once. Any
	 * exception, for example from an FM220SDK that is still null, is caught and printed.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			try {

				String action = intent.getAction();
				// On detach, vendor 3018 also uninitialises FM220SDK and drops usb_Dev. Vendor
				// 4450 drops its template buffer, and the Morpho vendors only disable the button.
				// vendorID is reset to 0 for every detached device, which leaves the submit button
				// with no capture path.
				if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
					UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					int pid = device.getProductId();
					int vid = device.getVendorId();

					if (vid == 3018) {
						FM220SDK.unInitFM220();
						usb_Dev = null;
						setEditTextInactive();
						setVendorID(0);
					} else if (vid == 4450) {
						EKYCmRegisterTemplate = null;
						setEditTextInactive();

					} else if (vid == 1947 || vid == 8797) {

						setEditTextInactive();
					}

					setVendorID(0);
				}
				// A granted permission recreates the FM220 SDK for vendor 3018 before
				// initialising, because the pid decides its mode. A denied permission only updates
				// the message.
				if (ACTION_USB_PERMISSION.equals(action)) {
					synchronized (this) {
						UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

						// Reads EXTRA_PERMISSION_GRANTED with a default of false, so a reply
						// without the flag counts as denied.
						if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
							if (device != null) {
								// call method to set up device communication
								int pid = device.getProductId();
								int vid = device.getVendorId();

								setVendorID(vid);
								setmVID(vid);
								setmPID(pid);

								if (vid == 3018) { // Startek Device detected
									if (pid == 0x8225) {
										FM220SDK = new acpl_FM220_SDK(appContext, (FM220_Scanner_Interface) context, true); // FM220 L
										devType = true;
									} else if (pid == 0x8220) {
										FM220SDK = new acpl_FM220_SDK(appContext, (FM220_Scanner_Interface) context, false); // FM220 U
										devType = false;
									}
									if (startekInit()) {
										setEditTextActive();
									}

									else {
										setEditTextInactive();
									}

								} else if (vid == 4450) { // ValdaTor Device Detected

									if (initValdator()) {
										setEditTextActive();
									} else {
										setEditTextInactive();
									}

								} else if (vid == 1947 || vid == 8797) { // morpho Device Detected

									if (initMorpho()) {
										setEditTextActive();
									} else {
										setEditTextInactive();
									}

								}

							}
						} else {

							theMessage.setText(getString(R.string.PermsnDenied));
						}
					}
				}
				// On attach, the code requests permission and initialises immediately, without
				// waiting for the grant. The later permission broadcast then runs the init a
				// second time.
				if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
					synchronized (this) {
						UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
						if (device != null) {
							// call method to set up device communication
							int pid = device.getProductId();
							int vid = device.getVendorId();
							setVendorID(vid);
							setmVID(vid);
							setmPID(pid);
							if (vid == 3018) {
								usb_Dev = device;
								manager.requestPermission(usb_Dev, mPermissionIntent);
								setmVID(vid);
								setmPID(pid);
								if (pid == 0x8225) {
									FM220SDK = new acpl_FM220_SDK(appContext, (FM220_Scanner_Interface) context, true); // FM220 L
									devType = true;
								} else if (pid == 0x8220) {
									FM220SDK = new acpl_FM220_SDK(appContext, (FM220_Scanner_Interface) context, false); // FM220 U
									devType = false;
								}

								if (startekInit()) {
									setEditTextActive();

								} else {
									setEditTextInactive();
								}

							} else if (vid == 4450) {
								// For vendor 4450 the button is enabled before init and then set
								// according to the init result.
								setButtonActive();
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
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.service, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The drawer state is read but does not change the menu; the call is kept in step with
		// invalidateOptionsMenu from the drawer toggle.
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			// The drawer toggle consumes the home/up press to open or close the drawer.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Dispatches the three clickable views: the submit button starts a capture for the current
	 * vendorID, the back image returns to the details screen, and the terms link opens the terms
	 * page.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.submitbtn) {

				// CheckSessionValidaity returns true when the last capture is more than 15 minutes
				// old. In that case the capture is refused and the restart dialog is shown
				// instead.
				if (!CheckSessionValidaity()) {
					// The capture path is picked from vendorID. When vendorID is 0 or an unknown
					// vendor, nothing happens on submit.
					if (getVendorID() == 3018) {
						captureStartek();

					} else if (getVendorID() == 11279) {
						theMessage.setText(getString(R.string.Press_Finger));
						try {
							// The Mantra manager captures on a background task and reports an
							// iso_temp JSON through onTaskComplete; the other managers follow the
							// same contract.
							new MantraBiometricManager(this, this, theMessage, mfs100).execute("");

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
						}
					} else if (getVendorID() == 4450) {
						theMessage.setText(getString(R.string.Press_Finger));
						try {
							// The ValdaTor manager receives the template buffer and image size
							// that initValdator filled in, so it depends on a successful
							// initValdator.
							new ValdaTorBiometricManager(this, this, theMessage, EKYCmRegisterTemplate, sgfplib, mImageWidth,
									mImageHeight).execute("");
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();

						}

					} else if (getVendorID() == 1947 || getVendorID() == 8797) {

						theMessage.setText(getString(R.string.Press_Finger));
						try {
							// Uses the MorphoDevice opened by initMorpho.
							new MorphoBiometricManager(this, this, theMessage, morphoDevice).execute("");

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();

						}

					}
				} else {// Session Timed out
					// On OK, the dialog unreserves the number or moves to another screen according
					// to the retailer's connection type.
					showdialogBox("Restarting User Session");
				}

			} else if (v.getId() == R.id.DecBack) {
				try {
					// Adds isReturn=true to the same extras before sending them back, so the
					// details screen receives everything it passed forward plus that flag.
					prevBundle = prevIntent.getExtras();
					prevBundle.putBoolean("isReturn", true);
					Intent subscriberDetails = null;
					// In reverification mode the screen always returns to
					// SubscriberDetailsActivity. Otherwise it returns to the prepaid or postpaid
					// details screen chosen by the stored connection type.
					if (reverificationHelper.getValueIsReverified()) {
						subscriberDetails = new Intent(this, SubscriberDetailsActivity.class);

						subscriberDetails.putExtras(prevBundle);
						startActivity(subscriberDetails);

					} else {
						// With no stored retailer, or a connection type other than Prepaid or
						// Postpaid, subscriberDetails stays null. The following call then throws
						// and the catch shows the common error toast.
						if (registerDBHelper.isRetailerExist()) {
							if (registerDBHelper.getUser().getConnType().equals("Prepaid")) {
								subscriberDetails = new Intent(this, SubscriberDetailsActivity.class);

							} else if (registerDBHelper.getUser().getConnType().equals("Postpaid")) {
								subscriberDetails = new Intent(this, SubscriberDetailsActivityPostpaid.class);
							}
						}
						subscriberDetails.putExtras(prevBundle);
						startActivity(subscriberDetails);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
				}

			} else if (v.getId() == R.id.terms) {
				// Picks the terms page by the retailer's connection type. If neither type matches,
				// startActivity receives null, throws, and the outer catch only prints the
				// exception.
				Intent browserIntent = null;
				if (registerDBHelper.isRetailerExist()) {
					if (registerDBHelper.getUser().getConnType().equals("Postpaid")) {
						browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://ekyc.carrier.example:444/postpaid_tc.htm"));
					} else if (registerDBHelper.getUser().getConnType().equals("Prepaid")) {
						browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://ekyc.carrier.example:444/prepaid_tc.htm"));
					}
				}

				startActivity(browserIntent);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the text of the checked radio button in radioGroup1, trimmed. When nothing is
	 * checked, findViewById gets -1 and returns null, the access throws, and the previous value
	 * (initially "Rural") is returned.
	 */
	public String getSubcategory() {

		try {

			radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
			int selectedId = radioGroup1.getCheckedRadioButtonId();
			radioButton = (RadioButton) findViewById(selectedId);
			Subcategory = radioButton.getText().toString().trim();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return Subcategory;
	}

	/**
	 * Sets Productcategory to "MNP" when the mnp extra is the string "true" and to "Mobile"
	 * otherwise. A missing extra throws, and the catch keeps the previous value.
	 */
	public void getProductcategory() {
		try {
			if (prevIntent.getExtras().getString("mnp").equals("true")) {
				Productcategory = "MNP";
			} else {
				Productcategory = "Mobile";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles a USB attach delivered as a new Intent to the running activity. It records the
	 * device, requests permission and initialises it the same way the receiver does, except that
	 * FM220SDK is not recreated here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		try {
			super.onNewIntent(intent);
			if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
				UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (device != null) {

					int pid = device.getProductId();
					int vid = device.getVendorId();

					setVendorID(vid);
					setmVID(vid);
					setmPID(pid);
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

				} else {
					// An attach Intent without a device shows the Startek-detected message.
					theMessage.setText(getString(R.string.Startek_Detected));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Initialises the MFS100 scanner, with the branch chosen by the value passed in (the caller
	 * passes mPID). For 4101 it first tries Init with an empty key and, if that returns -1322,
	 * tries each stored device key in turn, stopping at the first that returns 0 and recording the
	 * serial.
	 */
	private boolean InitScanner(int s) {
		boolean result = false;
		try {
			int retValue = -1;
			// getDeviceKey is called twice; if it returns null, .length throws here, the catch
			// shows the device error toast, and the method returns false.
			int length = getDeviceKey(mPID, mVID).length;
			String[] ss = new String[length];
			String[] mantraKeyArray = getDeviceKey(mPID, mVID);
			// For 34323 only LoadFirmware runs, and result stays false whatever it returns, so the
			// button stays disabled after that call.
			if (s == 34323) {
				retValue = mfs100.LoadFirmware();
			}

			else if (s == 4101) {
				retValue = mfs100.Init("");
				// Return codes other than 0 and -1322 leave result false without trying the stored
				// keys.
				if (retValue == -1322) {

					// try each stored device key until one initializes the scanner
					for (int i = 0; i < length; i++) {
						byte[] Keybyte = Base64.decode(mantraKeyArray[i], Base64.DEFAULT);
						retValue = mfs100.Init(Keybyte);
						if (retValue == 0) {
							setDeviceSerialNum(mfs100.GetDeviceInfo().SerialNo());
							return true;
						}

					}

				} else if (retValue == 0) {
					setDeviceSerialNum(mfs100.GetDeviceInfo().SerialNo());
					result = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(appContext, getString(R.string.deviceError), Toast.LENGTH_SHORT).show();
			return result;
		}
		return result;
	}

	/**
	 * Releases the MFS100 scanner on detach; a failure is logged and swallowed.
	 */
	private void UnInitScanner() {
		try {
			mfs100.UnInit();

		} catch (Exception e) {
			Log.e("UnInitScanner.EX", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the decrypted keys for a vid/pid pair in the "mdeviceList" preference, a JSON array
	 * of objects with string "vid", "pid" and a "key" array. If several entries match, the last
	 * one wins. With no match it returns whatever encryptedKEys already held (null the first
	 * time). When the preference is missing, the "dummy" default is not a JSON array, so parsing
	 * throws and the method returns null after a toast.
	 */
	public String[] getDeviceKey(int pid, int vid) {
		SharedPreferences deviceSharedPref = getSharedPreferences("KEY_VALUE", Context.MODE_PRIVATE);
		String deviceString = deviceSharedPref.getString("mdeviceList", "dummy");

		try {
			JSONArray deviceStringjson = new JSONArray(deviceString);

			for (int i = 0; i < deviceStringjson.length(); i++) {
				JSONObject deviceData = deviceStringjson.getJSONObject(i);
				String tempVid = deviceData.getString("vid");
				String tempPid = deviceData.getString("pid");

				// vid and pid are compared as decimal strings, so the stored values must be
				// written as decimal, e.g. "4450", not hex.
				if (tempVid.equals(String.valueOf(vid)) && tempPid.equals(String.valueOf(pid))) {
					JSONArray jsonArrKey = deviceData.getJSONArray("key");
					encryptedKEys = new String[jsonArrKey.length()];
					for (int j = 0; j < jsonArrKey.length(); j++) {
						// A blank key makes getPassword throw IllegalArgumentException, which
						// lands in the catch below and turns the whole result into null.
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
	 * Decrypts one Base64 string with DESede using the key string from this method, encoded as
	 * UTF-8 bytes. Blank or null input throws IllegalArgumentException. A bad key, wrong padding
	 * or other listed crypto failure returns "" instead of throwing.
	 */
	public String getPassword(String password) {
		if (password == null || password.trim().length() <= 0) {
			throw new IllegalArgumentException("encrypted string was null or empty");
		}
		String myEncryptionKey = "REPLACE_WITH_24_BYTE_KEY";
		String myEncryptionScheme = "DESede";
		String UNICODE_FORMAT = "UTF8";
		String encryptedString = password;
		String s = "";
		KeySpec keySpec;

		try {
			// DESedeKeySpec reads the first 24 bytes of the array and throws InvalidKeyException
			// if fewer are present.
			byte[] keyAsBytes = myEncryptionKey.getBytes(UNICODE_FORMAT);
			keySpec = new DESedeKeySpec(keyAsBytes);
			SecretKeyFactory skf = SecretKeyFactory.getInstance(myEncryptionScheme);
			Cipher cipher = Cipher.getInstance(myEncryptionScheme);
			SecretKey key = skf.generateSecret(keySpec);
			cipher.init(Cipher.DECRYPT_MODE, key);
			// The Base64 text is decoded first; invalid Base64 makes Base64.decode throw
			// IllegalArgumentException, which this catch does not cover.
			byte[] cleartext = Base64.decode(encryptedString, Base64.DEFAULT);
			s = bytes2String(cipher.doFinal(cleartext));
		} catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeySpecException
				| IllegalBlockSizeException | BadPaddingException | IOException e) {

		}
		return s;
	}

	/**
	 * Maps each byte to one char with no charset decoding. Java sign-extends a negative byte, so
	 * 0xE9 becomes U+FFE9; only bytes 0 to 127 keep their value.
	 */
	private static String bytes2String(byte[] bytes) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			stringBuffer.append((char) bytes[i]);
		}
		return stringBuffer.toString();
	}

	public void OnCaptureCompleted(boolean bSuccess, int nErrorCode, String ErrorMsg, FingerData fingerData) {
	};

	/**
	 * MFS100 calls this when a scanner is attached. Only vendor 11279 is handled: the vendor is
	 * recorded and InitScanner runs with the pid, and the result decides whether the button is
	 * enabled.
	 */
	@Override
	public void OnDeviceAttached(int vid, int pid, boolean hasPermission) {

		if (vid == 11279) {
			setVendorID(vid);
			setmVID(vid);
			setmPID(pid);
			// mPID was just set from pid, so InitScanner chooses between LoadFirmware and Init
			// according to the attached pid.
			if (InitScanner(mPID)) {
				setEditTextActive();
			} else {
				setEditTextInactive();
			}

		}
	}

	@Override
	public void OnDeviceDetached() {
		if (getVendorID() == 11279) {
			UnInitScanner();
			setEditTextInactive();
		}

		// vendorID is cleared on every detach callback, including when another vendor was active,
		// so the submit button has no capture path afterwards.
		setVendorID(0);

	}

	@Override
	public void OnHostCheckFailed(String err) {
	};

	public void OnPreview(FingerData fingerData) {
	};

	/**
	 * 0 means no active scanner; 3018, 11279, 4450, 1947 and 8797 select the capture path in
	 * onClick.
	 */
	public int getVendorID() {
		return vendorID;
	}

	public void setVendorID(int vendorID) {
		this.vendorID = vendorID;
	}

	/**
	 * Receives both capture results and server replies. A JSON with iso_temp is a capture and is
	 * sent on for submission. Otherwise service_id separates the ECAF submission reply from the
	 * URSIM unreserve reply. Any parsing or JSON error shows the common error toast.
	 */
	@Override
	public void onTaskComplete(Object result) {

		try {

			// String.valueOf turns a null result into "null", so a null result falls into the
			// server error branch instead of throwing.
			String resStr = String.valueOf(result);
			if ("null".equals(resStr) || "Server Error".equals(resStr) || resStr.equals(null)) {
				Toast.makeText(appContext, "Server Error Please try after sometime", Toast.LENGTH_LONG).show();

			} else {
				jsonResult = new JSONObject(resStr);
				String calledService;

				if (jsonResult.has("iso_temp")) {

					// The biometric managers report a failed background capture with this fixed
					// text in iso_temp, and the button is re-enabled for another try.
					if (jsonResult.getString("iso_temp").equals("Exception doinbackground")) {
						Toast.makeText(appContext, getString(R.string.capture_unsuccess), Toast.LENGTH_LONG).show();
						setButtonActive();
					} else {
						String capturedTemp = jsonResult.getString("iso_temp");
						sendBiotoServer(capturedTemp);
					}

				} else {
					// An empty JSON object also counts as a failed capture rather than a server
					// reply.
					if (resStr.equals("{}")) {
						Toast.makeText(appContext, getString(R.string.capture_unsuccess), Toast.LENGTH_LONG).show();
						setButtonActive();

					} else {
						// getString and getBoolean throw when service_id or success is missing,
						// which leads to the common error toast in the catch.
						calledService = jsonResult.getString("service_id");
						isSuccess = jsonResult.getBoolean("success");
						if ("ECAF".equals(calledService)) {

							if (isSuccess) {

								// Clears the static reverification Intent once the submission
								// succeeds.
								ReverificationHelper.reVerificationIntent = null;
								// In reverification mode each element of reverifData is a JSON
								// string, parsed again into an object; ecef, type, imsi and msisdn
								// are all required, or the parse fails.
								if (reverificationHelper.getValueIsReverified()) {
									reverifyMetaData = new ArrayList<>();
									JSONArray jsonArr = jsonResult.getJSONArray("reverifData");
									for (int i = 0; i < jsonArr.length(); i++) {
										JSONObject reverifyObject = new JSONObject(jsonArr.getString(i));

										ReverifictionMetaData data = new ReverifictionMetaData();
										data.setEcef(reverifyObject.getString("ecef"));
										data.setType(reverifyObject.getString("type"));
										data.setImsi(reverifyObject.getString("imsi"));
										data.setMsisdn(reverifyObject.getString("msisdn"));
										reverifyMetaData.add(data);

									}
								}

								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setTitle("");

								if (reverificationHelper.getValueIsReverified()) {
									builder.setMessage(getString(R.string.recefSummisionTxt));
								} else {
									builder.setMessage(getString(R.string.cefSummisionTxt));
								}

								// The dialog cannot be dismissed; OK is the only way forward.
								builder.setCancelable(false);

								builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Call Intent
										Intent cafIntent;
										// The next screen is ServiceProviderActivityOut only when
										// outStation is present and true; otherwise
										// ServiceProviderActivity.
										if (prevIntent.hasExtra("outStation")) {
											outstation = prevIntent.getBooleanExtra("outStation", false);
											if (outstation) {
												cafIntent = new Intent(DeclarationSubscriberActivity.this,
														ServiceProviderActivityOut.class);
											} else {
												cafIntent = new Intent(DeclarationSubscriberActivity.this,
														ServiceProviderActivity.class);
											}
										} else {
											cafIntent = new Intent(DeclarationSubscriberActivity.this,
													ServiceProviderActivity.class);
										}

										// The server response is forwarded as cust_res2 along with
										// the consent flag and, when reverifying, the parsed
										// metadata list, so the next screen sees every earlier
										// extra plus these.
										prevBundle = prevIntent.getExtras();
										prevBundle.putString("cust_res2", jsonResult.toString());
										prevBundle.putBoolean("data_check", data_check);
										if (reverificationHelper.getValueIsReverified()) {
											prevBundle.putSerializable("reverifyList", (Serializable) reverifyMetaData);
										}
										// A missing ecef field only skips the eCef extra; the
										// navigation still happens.
										try {
											cafIntent.putExtra("eCef", jsonResult.getString("ecef"));
										} catch (Exception ex) {
											ex.printStackTrace();
										}
										cafIntent.putExtras(prevBundle);

										startActivity(cafIntent);
									}

								});
								AlertDialog alert = builder.show();
							} else {
								Toast.makeText(appContext, jsonResult.getString("message"), Toast.LENGTH_LONG).show();
								// Counts down from Max_count. With 2, the first and second
								// failures re-enable the button (2→1, 1→0) and the third failure
								// goes to the fallback below.
								if (retryCounter > 0) {
									setButtonActive();

									--retryCounter;
								} else {

									// In reverification mode the fallback does nothing, so the
									// button stays disabled. Otherwise Postpaid returns to POS
									// authentication, RD or plain according to the
									// is_for_rd_service preference, and Prepaid unreserves the
									// number.
									if (!reverificationHelper.getValueIsReverified()) {
										if (registerDBHelper.isRetailerExist()) {
											if (registerDBHelper.getUser().getConnType().equals("Postpaid")) {
												Intent launcherIntent = null;
												if (prefHelper.getPref("is_for_rd_service", false)) {
													launcherIntent = new Intent(this, POSAuthentictionActivityRD.class);
												} else {
													launcherIntent = new Intent(this, POSAuthenticationActivity.class);
												}
												startActivity(launcherIntent);
											} else {
												callUnreserve();
											}
										}

									}
								}

							}
						} else if ("URSIM".equals(calledService)) {
							// After a successful unreserve, the launcher opens after
							// UNRESERVE_TIMEOUT milliseconds, which gives the toast time to show.
							// Both preference branches open LauncherOptionsActivity.
							if (isSuccess) {
								Toast.makeText(appContext, "Unreserve Successfull", Toast.LENGTH_LONG).show();

								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										// This method will be executed once the timer is over
										Intent launcherIntent = null;
										if (prefHelper.getPref("is_for_rd_service", false)) {
											launcherIntent = new Intent(DeclarationSubscriberActivity.this,
													LauncherOptionsActivity.class);
										} else {
											launcherIntent = new Intent(DeclarationSubscriberActivity.this,
													LauncherOptionsActivity.class);
										}
										startActivity(launcherIntent);
									}
								}, UNRESERVE_TIMEOUT);
							} else {
								Toast.makeText(appContext, jsonResult.getString("message"), Toast.LENGTH_SHORT).show();
							}
						}

					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * Posts the ECAF request. Reverification uses the revgeneratecef path, and a normal
	 * declaration uses generatecef. Both go to the base URL from profile.properties, and the reply
	 * comes back through onTaskComplete.
	 */
	private void callCAFAuthentication(String hmac, String pid, String secKey, String cerId, String pidTS) {
		try {

			String pattern = "";
			if (reverificationHelper.getValueIsReverified()) {
				pattern = "/ekyc/rest/revgeneratecef";
			} else {
				pattern = "/ekyc/rest/generatecef";
			}

			// If prepareSendJSONData fails it returns null, toString throws, and the catch shows
			// the common error toast a second time.
			JSONObject sendData = prepareSendJSONData(hmac, pid, secKey, cerId, pidTS);
			NetworkConnectionManager connectionManager = new NetworkConnectionManager(appContext);
			// Checks connectivity first; without a connection only a toast is shown and nothing is
			// sent.
			if (connectionManager.checkInternetConenction()) {
				(new NetworkConnectionManager(this, this)).execute(properties.getProperty("urlhttp") + pattern, sendData.toString());
			} else {
				Toast.makeText(appContext, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Builds the full ECAF request from the cust_res and agent_res JSON extras, the stored
	 * retailer record, many Intent extras and the encrypted biometric block. Any exception, such
	 * as a missing required JSON field, returns null after a toast.
	 */
	private JSONObject prepareSendJSONData(String hmac, String pid, String secKey, String cerId, String pidTS) {
		JSONObject sendJsonData = null;
		String otp = null, retailerNo = null, posName = null, posCode = null, posVtc = null, posState = null, posPin = null, posAdd1 = null, posAdd2 = null, posAdd3 = null;

		try {
			// cust_res and agent_res are JSON strings from earlier verification screens; their
			// aadhar_num, name, transaction and related fields are required here.
			JSONObject custIntentJSON = new JSONObject(prevIntent.getExtras().getString("cust_res"));

			JSONObject agentIntentJSON = new JSONObject(prevIntent.getExtras().getString("agent_res"));

			// Without a stored retailer, all the retailer and POS values stay null; JSONObject.put
			// with a null value removes the key, so they are left out of the request.
			if (registerDBHelper.isRetailerExist()) {

				retailerReg = registerDBHelper.getUser();
				otp = retailerReg.getOtp();
				retailerNo = retailerReg.getRetailerNum();
				posName = retailerReg.getPosName();
				posCode = retailerReg.getPosCode();
				posVtc = retailerReg.getVtc();
				posState = retailerReg.getState();
				posPin = retailerReg.getPin();
				posAdd1 = retailerReg.getPosAdd1();
				posAdd2 = retailerReg.getPosAdd2();
				posAdd3 = retailerReg.getPosAdd3();
				Log.d("DEBUG", retailerNo);
			}

			sendJsonData = new JSONObject();
			sendJsonData.put("service_id", "ECAF");
			sendJsonData.put("r_msisdn", retailerNo);
			sendJsonData.put("r_otp", otp);
			// devInfo is "vid|pid|serial" using the values recorded at detection; for vendor 4450
			// it starts with "4450|".
			sendJsonData.put("devInfo", getmVID() + "|" + getmPID() + "|" + getDeviceSerialNum());
			sendJsonData.put("consent_text", "CustomerDeclarationConsent_1");

			// The encrypted capture from sendBiotoServer: Base64 PID, HMAC and session key, plus
			// the certificate identifier and timestamp.
			JSONObject bioJSONData = new JSONObject();

			bioJSONData.put("pid", pid);
			bioJSONData.put("hmac", hmac);
			bioJSONData.put("skey", secKey);
			bioJSONData.put("cert", cerId);
			bioJSONData.put("pidts", pidTS);
			sendJsonData.put("biometric", bioJSONData);

			JSONObject customerDetailsJSON = new JSONObject();

			customerDetailsJSON.put("uid", custIntentJSON.getString("aadhar_num"));
			customerDetailsJSON.put("name", custIntentJSON.getString("name"));
			customerDetailsJSON.put("gender", custIntentJSON.getString("gender"));
			customerDetailsJSON.put("father_name", prevIntent.getExtras().getString("fatherName"));

			customerDetailsJSON.put("transaction", custIntentJSON.getJSONObject("transaction"));

			customerDetailsJSON.put("pht", custIntentJSON.getString("pht"));

			customerDetailsJSON.put("dob", custIntentJSON.getString("dob"));

			// Address entered on the subscriber details screen
			JSONObject localAdd = new JSONObject();
			localAdd.put("vtc", prevIntent.getExtras().getString("pDistrict"));
			localAdd.put("state", prevIntent.getExtras().getString("pState"));
			localAdd.put("pin", prevIntent.getExtras().getString("pPinCode"));
			localAdd.put("addline_1", prevIntent.getExtras().getString("pHouseNo"));
			localAdd.put("addline_2", prevIntent.getExtras().getString("pStreet"));
			localAdd.put("addline_3", prevIntent.getExtras().getString("pLocality"));

			// For outstation customers the entered address is the local one (with care-of) and the
			// cust_res address is permanent. For other customers the roles are swapped.
			if (outstation) {
				localAdd.put("co", prevIntent.getExtras().getString("lor_careOf"));
				customerDetailsJSON.put("localaddr", localAdd);
				customerDetailsJSON.put("permaddr", custIntentJSON.getJSONObject("address"));
			} else {
				customerDetailsJSON.put("localaddr", custIntentJSON.getJSONObject("address"));
				customerDetailsJSON.put("permaddr", localAdd);
			}

			customerDetailsJSON.put("email", prevIntent.getExtras().getString("email"));
			customerDetailsJSON.put("status", prevIntent.getExtras().getString("subscriberStatus"));
			customerDetailsJSON.put("nationality", prevIntent.getExtras().getString("nationality"));
			customerDetailsJSON.put("total_conn", prevIntent.getExtras().getString("noOfCon"));
			customerDetailsJSON.put("altcontact_home", prevIntent.getExtras().getString("alHomeNo"));
			customerDetailsJSON.put("altcontact_business", prevIntent.getExtras().getString("alBusinessNo"));
			customerDetailsJSON.put("altcontact_mobile", prevIntent.getExtras().getString("alMobileNo"));
			customerDetailsJSON.put("profession", prevIntent.getExtras().getString("profession"));
			customerDetailsJSON.put("pan", prevIntent.getExtras().getString("panNo"));
			customerDetailsJSON.put("upc", prevIntent.getExtras().getString("upc"));
			customerDetailsJSON.put("donor_opr", prevIntent.getExtras().getString("donor_opr"));
			customerDetailsJSON.put("donor_circle", prevIntent.getExtras().getString("donor_circle"));

			sendJsonData.put("custdetail", customerDetailsJSON);

			JSONObject posDetails = new JSONObject();
			posDetails.put("uid", agentIntentJSON.getString("aadhar_num"));
			posDetails.put("name", agentIntentJSON.getString("name"));
			posDetails.put("pos_code", posCode);
			posDetails.put("pos_name", posName);

			posDetails.put("transaction", agentIntentJSON.getJSONObject("transaction"));
			JSONObject posAddress = new JSONObject();
			posAddress.put("vtc", posVtc);
			posAddress.put("state", posState);
			posAddress.put("pin", posPin);
			posAddress.put("addline_1", posAdd1);
			posAddress.put("addline_2", posAdd2);
			posAddress.put("addline_3", posAdd3);

			posDetails.put("address", posAddress);

			JSONObject serDetails = new JSONObject();
			// The service msisdn is the entered mobile number with "91" prepended; e.g. mobileNo
			// "9876543210" becomes "919876543210".
			serDetails.put("msisdn", "91" + prevIntent.getExtras().getString("mobileNo"));

			serDetails.put("imsi", prevIntent.getExtras().getString("imsi"));

			// getSimNumber falls back to "dummy" when the SIM preference is absent.
			String simNo = getSimNumber();
			serDetails.put("sim", simNo);
			serDetails.put("tariff_plan", prevIntent.getExtras().getString("tariffPlan"));
			serDetails.put("vas", prevIntent.getExtras().getString("valservice"));
			// payment information
			 if(registerDBHelper.isRetailerExist()){
			// conn_type is set only when a retailer record exists.
			serDetails.put("conn_type", registerDBHelper.getUser().getConnType());
			}
			// Payment fields for non-outstation, non-reverification requests. Postpaid copies them
			// from the extras, with a bank account of "NA" (any case) sent as "", and Prepaid
			// sends all of them as "".
			if (registerDBHelper.isRetailerExist() && (!reverificationHelper.getValueIsReverified()) && !outstation) {
				if (registerDBHelper.getUser().getConnType().equals("Postpaid")) {
				serDetails.put("pay_mode", prevIntent.getExtras().getString("pay_mode"));
				String acnum = prevIntent.getExtras().getString("bankacc");
				// A missing bankacc extra throws here, and the whole method then returns null.
				if (acnum.equalsIgnoreCase("NA")) {
					serDetails.put("bank_account_num", "");
				}

				else {
					serDetails.put("bank_account_num", acnum);
				}
				serDetails.put("bank_name", prevIntent.getExtras().getString("bankname"));
				serDetails.put("bank_addr", prevIntent.getExtras().getString("bankadd"));
				serDetails.put("vanity_price", prevIntent.getExtras().getString("vanity_price"));
				serDetails.put("vanity_charges_paid", prevIntent.getExtras().getString("vcharge"));
				serDetails.put("one_time_charges", prevIntent.getExtras().getString("otcharge"));
				serDetails.put("credit_limit", prevIntent.getExtras().getString("climit"));
				serDetails.put("security_deposit", prevIntent.getExtras().getString("secdep"));
				serDetails.put("product_type", prevIntent.getExtras().getString("product_type"));
				serDetails.put("service_type", prevIntent.getExtras().getString("service_type"));
				}
				else if (registerDBHelper.getUser().getConnType().equals("Prepaid")) {
					serDetails.put("pay_mode", "");
					serDetails.put("bank_account_num", "");
					serDetails.put("bank_name", "");
					serDetails.put("bank_addr", "");
					serDetails.put("vanity_price", "");
					serDetails.put("vanity_charges_paid", "");
					serDetails.put("one_time_charges", "");
					serDetails.put("credit_limit", "");
					serDetails.put("service_type", "");
					serDetails.put("product_type", "");
					serDetails.put("security_deposit", "");
				}
			}
			
			// Outstation requests get their payment fields here. Under Postpaid, reverification
			// sends blanks and otherwise the extras are copied, with "NA" or "null" accounts
			// blanked. Prepaid sends blanks. For outstation Postpaid, any exception while copying
			// is swallowed, leaving the remaining fields unset.
			if (outstation) {
				if (registerDBHelper.getUser().getConnType().equals("Postpaid")) {
				
				// Inside this block outstation is already true and Postpaid confirmed, so this
				// condition reduces to the retailer existing and reverification being on.
				if (registerDBHelper.isRetailerExist() &&( reverificationHelper.getValueIsReverified()) && outstation) {

					serDetails.put("pay_mode", "");
					serDetails.put("bank_account_num", "");
					serDetails.put("bank_name", "");
					serDetails.put("bank_addr", "");
					serDetails.put("vanity_price", "");
					serDetails.put("vanity_charges_paid", "");
					serDetails.put("one_time_charges", "");
					serDetails.put("credit_limit", "");
					serDetails.put("service_type", "");
					serDetails.put("product_type", "");
					serDetails.put("security_deposit", "");
				} else {
					serDetails.put("pay_mode", prevIntent.getExtras().getString("pay_mode"));
					try {
						String acnum = prevIntent.getExtras().getString("bankacc");
						if (acnum.equalsIgnoreCase("NA") || acnum.equalsIgnoreCase("null")) {
							serDetails.put("bank_account_num", "");
						} else {
							serDetails.put("bank_account_num", acnum);

						}
						serDetails.put("bank_name", prevIntent.getExtras().getString("bankname"));
						serDetails.put("bank_addr", prevIntent.getExtras().getString("bankadd"));
						serDetails.put("vanity_price", prevIntent.getExtras().getString("vanity_price"));
						serDetails.put("vanity_charges_paid", prevIntent.getExtras().getString("vcharge"));
						serDetails.put("one_time_charges", prevIntent.getExtras().getString("otcharge"));
						serDetails.put("credit_limit", prevIntent.getExtras().getString("climit"));
						serDetails.put("security_deposit", prevIntent.getExtras().getString("secdep"));
						serDetails.put("product_type", prevIntent.getExtras().getString("product_type"));
						serDetails.put("service_type", prevIntent.getExtras().getString("service_type"));
					} catch (Exception e) {

					}
				
				}
			}
			else if (registerDBHelper.getUser().getConnType().equals("Prepaid"))
			{
				serDetails.put("pay_mode", "");
				serDetails.put("bank_account_num", "");
				serDetails.put("bank_name", "");
				serDetails.put("bank_addr", "");
				serDetails.put("vanity_price", "");
				serDetails.put("vanity_charges_paid", "");
				serDetails.put("one_time_charges", "");
				serDetails.put("credit_limit", "");
				serDetails.put("service_type", "");
				serDetails.put("product_type", "");
				serDetails.put("security_deposit", "");
			}
			}
			// These service fields are always sent empty.
			serDetails.put("vas_serv_det", "");

			serDetails.put("acquisition_type", "");
			serDetails.put("risk_segment", "");
			serDetails.put("bus_unit", "");

			// getBoolean on Bundle returns false when pSameAddress is missing.
			sendJsonData.put("same_add", prevIntent.getExtras().getBoolean("pSameAddress"));

			// Reverification adds the billing flag, the 91-prefixed list of numbers being
			// reverified, and the dedup flag; the dedup count is added only when dedup_done is
			// true.
			if (reverificationHelper.getValueIsReverified()) {
				sendJsonData.put("crm_billing_flg", prevIntent.getExtras().getBoolean("crm_billing_flg"));

				reverifyIds = getMobileNumbers(prevIntent);
				JSONArray jsonArray = new JSONArray(reverifyIds);
				sendJsonData.put("reverify_num", jsonArray);
				sendJsonData.put("dedup_done", prevIntent.getExtras().getBoolean("dedup_done"));
				if (prevIntent.getExtras().getBoolean("dedup_done")) {
					sendJsonData.put("dedup_count", prevIntent.getExtras().getString("ext_con_count"));
				}

			}

			// is_vanity is copied as whatever Serializable the extras hold; when the extra is
			// missing, null removes the key.
			serDetails.put("is_vanity", prevIntent.getExtras().getSerializable("is_vanity"));
			// getSubcategory reads the current radio selection at submit time, not when the screen
			// opened.
			serDetails.put("subscr_category", getSubcategory());
			getProductcategory();
			serDetails.put("product_category", Productcategory);

			serDetails.put("data_enable", data_check);

			serDetails.put("temp_mnp_msisdn", prevIntent.getExtras().getString("temp_mnp_msisdn"));
		
			// serdetail and posdetail are attached only after all their fields are set, so an
			// exception above leaves no partial request, because the method returns null.
			sendJsonData.put("serdetail", serDetails);
			sendJsonData.put("posdetail", posDetails);

			if (outstation) {
				// Json Object for outStation
				sendJsonData.put("outstation", outstation);
				// Outstation requests carry the local reference and calling agent details plus the
				// agent_trans_out transaction, which must be a JSON string or the method fails.
				JSONObject outdetail = new JSONObject();
				outdetail.put("locaref_name", prevIntent.getExtras().getString("l_name"));
				outdetail.put("locaref_addr", prevIntent.getExtras().getString("l_add"));
				outdetail.put("locaref_num", prevIntent.getExtras().getString("l_num"));
				outdetail.put("locaref_contact", "");
				outdetail.put("calling_agent_no", prevIntent.getExtras().getString("agt_cno"));

				JSONObject agentOutJSON = new JSONObject(prevIntent.getExtras().getString("agent_trans_out"));
				outdetail.put("transaction", agentOutJSON);

				sendJsonData.put("outdetail", outdetail);

			}
		} catch (Exception e) {
			// Every failure path ends here: the caller receives null.
			sendJsonData = null;
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();

		}
		return sendJsonData;
	}

	/**
	 * Rebuilds reverifyIds from num1 to num9 on prevIntent, each with a "91" prefix and in key
	 * order; e.g. num1 and num3 present give ["91"+num1, "91"+num3]. It clears the shared list
	 * first, so repeated submissions do not duplicate numbers.
	 */
	private List<String> getMobileNumbers(Intent intent) {
		reverifyIds.clear();
		if (prevIntent.hasExtra("num1")) {
			reverifyIds.add("91" + prevIntent.getExtras().getString("num1"));
		}
		if (prevIntent.hasExtra("num2")) {
			reverifyIds.add("91" + prevIntent.getExtras().getString("num2"));
		}
		if (prevIntent.hasExtra("num3")) {
			reverifyIds.add("91" + prevIntent.getExtras().getString("num3"));
		}
		if (prevIntent.hasExtra("num4")) {
			reverifyIds.add("91" + prevIntent.getExtras().getString("num4"));
		}
		if (prevIntent.hasExtra("num5")) {
			reverifyIds.add("91" + prevIntent.getExtras().getString("num5"));
		}
		if (prevIntent.hasExtra("num6")) {
			reverifyIds.add("91" + prevIntent.getExtras().getString("num6"));
		}
		if (prevIntent.hasExtra("num7")) {
			reverifyIds.add("91" + prevIntent.getExtras().getString("num7"));
		}
		if (prevIntent.hasExtra("num8")) {
			reverifyIds.add("91" + prevIntent.getExtras().getString("num8"));
		}
		if (prevIntent.hasExtra("num9")) {
			reverifyIds.add("91" + prevIntent.getExtras().getString("num9"));
		}
		return reverifyIds;
	}

	/**
	 * Back is swallowed; the DecBack image is the screen's way back and carries the extras with
	 * isReturn set.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * The data consent switch only updates data_check. The POS checkbox enables or disables the
	 * capture button directly, which setEditTextActive also checks when a scanner is initialised.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.data_consent) {
			if (isChecked) {
				data_check = true;
			} else {
				data_check = false;
			}
		} else if (buttonView.getId() == checkBoxPOS.getId()) {
			if (isChecked) {
				setButtonActive();
			} else {
				setButtonInactive();
			}
		}

	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	}

	/**
	 * Drawer actions: 1 goes home, 2 opens the unreserve screen (only outside reverification and
	 * when the retailer is not Postpaid), 3 opens the RD-service options and 4 logs out. Every
	 * position then highlights the row, sets the title and closes the drawer.
	 */
	private void selectItem(int position) {
		try {
			if (position == 1) {
				callGohome();
			}
			if (position == 2) {
				if (!reverificationHelper.getValueIsReverified()) {
					if (registerDBHelper.isRetailerExist()) {
						if (!registerDBHelper.getUser().getConnType().equals("Postpaid")) {
							callUnreserveActivity();
						}
					}

				}
			}
			if (position == 3) {
				getRdServiceOptions();
			}

			if (position == 4) {
				callLogout();
			}
			Bundle args = new Bundle();

			// Highlight the selected item, update the title, and close the drawer
			mDrawerList.setItemChecked(position, true);
			// The title comes from mPlanetTitles, so a position beyond the array throws and is
			// caught below.
			setTitle(mPlanetTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);
		} catch (Exception ex) {
			ex.printStackTrace();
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
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Wraps the Base64 ISO template into an encrypted PID block through Encrypter and PidCreator.
	 * Any exception is logged and null is returned, which sendBiotoServer checks.
	 */
	public DeviceEncryptData getEncryptedData(String isoFeatureSet) {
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

	public void setmPID(int mPID) {
		this.mPID = mPID;
	}

	public int getmVID() {
		return mVID;
	}

	public void setmVID(int mVID) {
		this.mVID = mVID;
	}

	/**
	 * Sends the URSIM unreserve request. When mnp is "false" the msisdn is the entered mobile
	 * number with "91". For MNP it is the temporary number for Prepaid and "" for Postpaid. The
	 * reply is handled in onTaskComplete's URSIM branch.
	 */
	public void callUnreserve() {
		try {

			String msisdn = "";
			String pattern = "ekyc/rest/prepaid/unreserve";
			JSONObject unreserveJson = new JSONObject();
			unreserveJson.put("service_id", "URSIM");
			// A missing mnp extra throws here, and only the common error toast is shown.
			if (prevIntent.getExtras().getString("mnp").equals("false")) {
				msisdn = "91" + prevIntent.getExtras().getString("mobileNo");
			} else {

				if (registerDBHelper.isRetailerExist()) {
					if (registerDBHelper.getUser().getConnType().equals("Prepaid")) {
						msisdn = "91" + prevIntent.getExtras().getString("tempNumber");

					} else if (registerDBHelper.getUser().getConnType().equals("Postpaid")) {
						msisdn = "";
					}
				}
			}
			unreserveJson.put("msisdn", msisdn);
			// getUser is called without checking isRetailerExist here, so the request needs a
			// stored retailer.
			unreserveJson.put("r_msisdn", registerDBHelper.getUser().getRetailerNum());
			unreserveJson.put("sim", prevIntent.getExtras().getString("simNo"));

			NetworkConnectionManager connectionManager = new NetworkConnectionManager(appContext);
			if (connectionManager.checkInternetConenction()) {
				(new NetworkConnectionManager(this, this)).execute(properties.getProperty("urlhttp") + pattern, unreserveJson.toString());
			} else {
				Toast.makeText(appContext, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Sets up the JSGFPLib scanner and returns true only after Init returns 0 and a USB device is
	 * found. On success the image size, the template buffer and the serial number are in place for
	 * the ValdaTor capture.
	 */
	public boolean initValdator() {
		try {
			// Device has been detected, continue with Initialization of SDK with proper parameter

			if (sgfplib == null) {
				// The library object is created once and reused across re-attaches.
				sgfplib = new JSGFPLib((UsbManager) getSystemService(Context.USB_SERVICE));
			}
			// Any non-zero result from Init stops initialisation.
			long error = sgfplib.Init(255L); // Try to initialize with automatic device detection
			if (error != 0L) {
				return false;
			}

			UsbDevice usbDevice = sgfplib.GetUsbDevice();
			if (usbDevice == null) {

				return false;
			} else {

				// The return value of OpenDevice is stored but not checked; device info is read
				// next.
				error = sgfplib.OpenDevice(0);
				// Initialize device
				SGDeviceInfoParam deviceInfo = new SGDeviceInfoParam();
				sgfplib.GetDeviceInfo(deviceInfo);
				mImageWidth = deviceInfo.imageWidth;
				mImageHeight = deviceInfo.imageHeight;

				// Template format 768 is set here and again in capValdaTor before CreateTemplate.
				sgfplib.SetTemplateFormat((short) 768);
				sgfplib.GetMaxTemplateSize(mMaxTemplateSize);

				// The buffer length comes from GetMaxTemplateSize, so it must be read after the
				// template format is set.
				EKYCmRegisterTemplate = new byte[mMaxTemplateSize[0]];
				byte[] bytes = deviceInfo.deviceSN();
				// The serial bytes are decoded as UTF-8 and trimmed, which drops surrounding
				// whitespace and control characters such as zero padding, before being stored.
				String serialnum = new String(bytes, "UTF-8");
				setDeviceSerialNum(serialnum.trim());

				return true;
			}

		} catch (Exception e) {
			Toast.makeText(appContext, getString(R.string.deviceError), Toast.LENGTH_LONG).show();

			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Captures one image directly with JSGFPLib, builds a bitmap and an ISO template, and shows
	 * the Base64 template in a toast; it reuses the buffers from initValdator.
	 */
	public void capValdaTor() {

		try {
			// One byte per pixel: an image of width times height, e.g. 260×300 needs 78000 bytes.
			byte[] EKYCmRegisterImage = new byte[mImageWidth * mImageHeight];
			// The result must be 0 for the image to be used; any other value is shown in the error
			// toast.
			long result = sgfplib.GetImageEx(EKYCmRegisterImage, 15000, 40);
			if (result == 0L) {
				// Create Bitmap
				Bitmap b = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
				b.setHasAlpha(false);
				// Assign the byte data to pixel
				int[] intbuffer = new int[mImageWidth * mImageHeight];
				int i;
				// Each byte is widened to int with sign extension, so grey levels above 127 become
				// negative pixel values.
				for (i = 0; i < intbuffer.length; i++) {
					intbuffer[i] = (int) EKYCmRegisterImage[i];
				}
				b.setPixels(intbuffer, 0, mImageWidth, 0, 0, mImageWidth, mImageHeight);
				sgfplib.SetTemplateFormat((short) 768);
				// Template Creation
				SGFingerInfo fpInfo = new SGFingerInfo();
				// The template buffer is zeroed before CreateTemplate, so bytes from an earlier
				// capture do not remain past the new template's length.
				for (i = 0; i < EKYCmRegisterTemplate.length; i++) {
					EKYCmRegisterTemplate[i] = 0;
				}
				result = sgfplib.CreateTemplate(fpInfo, EKYCmRegisterImage, EKYCmRegisterTemplate);
				int[] len = new int[1];
				sgfplib.GetTemplateSize(EKYCmRegisterTemplate, len);
				// Only the first len[0] bytes reported by GetTemplateSize are encoded, not the
				// whole buffer.
				String base64uid = Base64.encodeToString(EKYCmRegisterTemplate, 0, len[0], Base64.NO_WRAP);
				Toast.makeText(this, "base64uid:: " + base64uid, Toast.LENGTH_LONG).show();

			} else {

				Toast.makeText(this, "Error while capturing:: " + result, Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Initialises the Morpho SDK and opens the first enumerated device. It returns true only when
	 * a USB device was recorded and enumeration returns 0; otherwise it returns false, with a
	 * device error toast when enumeration fails.
	 */
	public boolean initMorpho() {
		boolean result = false;
		try {
			// The USB manager singleton is initialised on every call, before any device access.
			USBManager.getInstance().initialize(this, "com.morpho.morphosample.USB_ACTION");

			// The MorphoDevice object is created once and reused; onClick passes it to
			// MorphoBiometricManager.
			if (morphoDevice == null) {
				morphoDevice = new MorphoDevice();

			}

			// List All connected Devices
			Integer nbUsbDevice = new Integer(0);

			// Enumeration runs only when usb_Dev was recorded first, which means the device must
			// have been found by onCreate, the receiver or onNewIntent.
			if (usb_Dev != null) {

				int ret = morphoDevice.initUsbDevicesNameEnum(nbUsbDevice);
				if (ret == 0) {
					// The name of device 0 is stored as the serial that goes into devInfo, and the
					// same name is used to open the device.
					String sensorName = morphoDevice.getUsbDeviceName(0);
					setDeviceSerialNum(sensorName);

					morphoDevice.openUsbDevice(sensorName, 0);

					return true;
				} else {

					Toast.makeText(appContext, getString(R.string.deviceError), Toast.LENGTH_LONG).show();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
		return result;
	}

	/**
	 * Disables the capture button and greys it out.
	 */
	public void setButtonInactive() {
		btnCapture.setEnabled(false);
		btnCapture.setBackgroundColor(getResources().getColor(R.color.buttonDisable));

	}

	/**
	 * Enables the capture button, colours it and replaces the message text with the button prompt.
	 */
	public void setButtonActive() {
		btnCapture.setEnabled(true);
		btnCapture.setBackgroundColor(getResources().getColor(R.color.red));
		theMessage.setText(getString(R.string.button_agentClick));
	}

	/**
	 * Despite its name, this controls the capture button: after a successful init the button is
	 * enabled only if the POS declaration checkbox is ticked.
	 */
	public void setEditTextActive() {
		if (checkBoxPOS.isChecked()) {
			setButtonActive();
		} else {
			setButtonInactive();
		}
	}

	/**
	 * Disables the capture button and asks for a device to be attached.
	 */
	public void setEditTextInactive() {
		setButtonInactive();
		theMessage.setText(getString(R.string.plsAttach));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Enables the button only at exactly 12 characters. Under 12 it is disabled, and above 12 the
	 * state is left as it was; e.g. typing a 13th character keeps the button enabled.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if (s.length() < 12)
		{
			setButtonInactive();
		}
		if (s.length() == 12) {
			setButtonActive();
		}
		if (s.length() == 0) {
			setButtonInactive();
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Reads the SIM number from the SIM_NUMBER preferences. The default is "dummy" when the key is
	 * absent, and "0" is returned only if reading throws.
	 */
	public String getSimNumber() {
		String simno = "0";
		try {
			SharedPreferences sharedPref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			simno = sharedPref.getString(SimNumber, "dummy");

		} catch (Exception e) {

			e.printStackTrace();
		}
		return simno;
	}

	/**
	 * FM220 capture callback. It runs on the UI thread because it touches the dialog and starts
	 * the submission. On success the ISO template is Base64-encoded and sent; on failure only the
	 * progress dialog closes.
	 */
	@Override
	public void ScanCompleteFM220(fm220_Capture_Result result) {
		try {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
					// A failed FM220 capture shows no message, and the button state is not
					// changed.
					if (result.getResult()) {
						String dataEncodedString = android.util.Base64.encodeToString(result.getISO_Template(), android.util.Base64.DEFAULT);

						sendBiotoServer(dataEncodedString);

					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, e.toString(), Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void ScanMatchFM220(fm220_Capture_Result result) {

	}

	@Override
	public void ScannerProgressFM220(boolean bSuccess, Bitmap bFingerImage, boolean ConnectStatus, String ErrorMsg) {

	}

	/**
	 * Shows a non-cancellable progress dialog, which ScanCompleteFM220 dismisses, then starts the
	 * FM220 capture. FM220SDK must have been created for a known pid, or the call throws into
	 * onClick's catch.
	 */
	public void captureStartek() {
		dialog = new ProgressDialog(this, 3);
		dialog.setMessage("Capturing");
		dialog.setCancelable(false);
		dialog.setIndeterminate(false);
		dialog.show();
		FM220SDK.CaptureFM220(2);
	}

	/**
	 * Shared end of every capture path. It encrypts the Base64 ISO template into a PID block and
	 * posts it with callCAFAuthentication. If encryption fails, it stops after an error toast and
	 * nothing is sent.
	 */
	public void sendBiotoServer(String dataEncodedString) {
		Toast.makeText(appContext, getString(R.string.Capture_Success), Toast.LENGTH_LONG).show();

		devdata = getEncryptedData(dataEncodedString);
		if (devdata == null) {
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
			return;
		}
		String Base64_hmac = devdata.getBase64hmac();
		String Base64_pid = devdata.getBase64pid();
		String Base64_skey = devdata.getBase64skey();
		String Certificateidentifier = devdata.getCertificateIdentifier();
		String ts = devdata.getTs();

		Log.d("DEBUG", "hmac" + Base64_hmac);
		Log.d("DEBUG", "pid" + Base64_pid);
		Log.d("DEBUG", "secKey" + Base64_skey);
		Log.d("DEBUG", "cerId" + Certificateidentifier);
		Log.d("DEBUG", "pidTS" + ts);

		// The five encrypted parts go into the "biometric" object of the ECAF request.
		callCAFAuthentication(Base64_hmac, Base64_pid, Base64_skey, Certificateidentifier, ts);
	}

	/**
	 * initialize startek device
	 */
	private boolean startekInit() {
		// Initialises the FM220 scanner with the stored keys for the current vid/pid joined by
		// commas; e.g. keys ["k1","k2"] become "k1,k2". When no keys are found, a fixed string is
		// passed instead. It returns the SDK's result and records its serial. Any exception,
		// including a null FM220SDK, shows a toast and returns false.
		try {

			fm220_Init_Result res = null;

			String startekKeybyte = "";

			String[] startekKeyArray = getDeviceKey(mPID, mVID);

			if (startekKeyArray != null) {

				// Each key is appended after a comma unless the joined string is still empty, so
				// the first key carries no leading comma.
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

			res = FM220SDK.InitScannerFM220(manager, usb_Dev, startekKeybyte);
			setDeviceSerialNum(res.getSerialNo());
			return res.getResult();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, "Exception::" + e, Toast.LENGTH_LONG).show();
			try {
				return false;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}

	}

	/**
	 * Reads the last capture time from the Last_capture preferences; "dummy" comes back when
	 * nothing is stored.
	 */
	public String getLastCapture() {
		SharedPreferences sharedPref = getSharedPreferences(PREF_CAPTURE, Context.MODE_PRIVATE);
		String date = sharedPref.getString(LastCapture, "dummy");
		return date;
	}

	/**
	 * Check for bio request validity
	 * 
	 * @return true when the last capture is older than the allowed time
	 */
	private boolean CheckSessionValidaity() {
		// Compares the stored last-capture time with now and returns true when more than 15
		// minutes have passed, which makes onClick refuse the capture. For example, a stored time
		// 16 minutes ago gives a difference of 960000 ms, which is more than 900000, so the result
		// is true.
		Calendar last;
		try {
			long TimeValidity = 900000; // 15 Minutes
			String LastString = getLastCapture();
			Calendar current = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date date = null;

			try {
				// The format is "yyyy/MM/dd HH:mm:ss". A value that does not match, such as the
				// "dummy" default, leaves date null and shows a toast.
				date = simpleDateFormat.parse(LastString);
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();

			}
			last = Calendar.getInstance();
			// An unparsable time falls back to now, so the difference is about 0 and the session
			// counts as valid.
			if (date == null) {
				date = last.getTime();
			}
			last.setTime(date);
			long lastms = last.getTimeInMillis();
			long currentms = current.getTimeInMillis();
			long diff = currentms - lastms;

			if (diff > TimeValidity) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return false;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}

	}

	/**
	 * Non-cancellable notice. On OK, a Postpaid retailer goes to POS authentication, a
	 * non-reverification session is unreserved, and a reverification session returns to the
	 * launcher. Nothing happens when no retailer is stored.
	 */
	public void showdialogBox(String msg) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(DeclarationSubscriberActivity.this);
			builder.setTitle("");
			builder.setMessage(msg);

			builder.setCancelable(false);

			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// call unresevre api
					if (registerDBHelper.isRetailerExist()) {
						if (registerDBHelper.getUser().getConnType().equals("Postpaid")) {
							Intent intent = new Intent(DeclarationSubscriberActivity.this, POSAuthenticationActivity.class);
							startActivity(intent);
						} else if (!reverificationHelper.getValueIsReverified()) {
							callUnreserve();
						} else {
							Intent intent = new Intent(DeclarationSubscriberActivity.this, LauncherOptionsActivity.class);
							startActivity(intent);
						}
					}
				}

			});
			AlertDialog alert = builder.show();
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

	/**
	 * Deletes the retailer record, the notifications with their refresh marker, the SR table and
	 * all preferences, then opens the login screen.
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
		// Clearing the preferences also removes the is_for_rd_service choice made in the RD
		// options dialog.
		prefHelper.clearAllPref();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);

	}

	/**
	 * Both branches open LauncherOptionsActivity.
	 */
	private void callGohome() {
		if (reverificationHelper.getValueIsReverified()) {
			Intent launcherScreen = new Intent(this, LauncherOptionsActivity.class);
			startActivity(launcherScreen);
		} else {
			Intent intent = new Intent(this, LauncherOptionsActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Opens the unreserve screen; selectItem only reaches it for non-Postpaid retailers outside
	 * reverification.
	 */
	private void callUnreserveActivity() {

		Intent unreserveIntent = new Intent(appContext, UnReserveActivity.class);
		startActivity(unreserveIntent);
	}

	/**
	 * Stores the given value as the last notification refresh in the Last_NotRefresh preferences;
	 * commit writes synchronously, and failures are only printed.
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

	/**
	 * Non-cancellable dialog for choosing RD service or open devices. It preselects the saved
	 * choice when one exists and saves the new choice to is_for_rd_service on Proceed. That
	 * preference decides which POS authentication screen follows a final ECAF failure.
	 */
	private void getRdServiceOptions() {

		dialog1 = new Dialog(this);
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1.setContentView(R.layout.rdservice_options);
		dialog1.setCancelable(false);
		RadioButton rdRadio = (RadioButton) dialog1.findViewById(R.id.radioRd);
		RadioButton openRadio = (RadioButton) dialog1.findViewById(R.id.radioOpen);

		if (prefHelper.isPrefExists("is_for_rd_service")) {
			if (prefHelper.getPref("is_for_rd_service", false)) {
				rdRadio.setChecked(true);
			} else {
				openRadio.setChecked(true);
			}
		}

		Button button = (Button) dialog1.findViewById(R.id.proceed);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// If neither radio was preselected and the user picks nothing, Proceed saves
				// false, the open-devices choice.
				if (rdRadio.isChecked()) {
					Toast.makeText(getApplicationContext(), "Rd service selected", Toast.LENGTH_SHORT).show();
					prefHelper.savePref("is_for_rd_service", true);
				} else {
					prefHelper.savePref("is_for_rd_service", false);
					Toast.makeText(getApplicationContext(), "open devices selected", Toast.LENGTH_SHORT).show();
				}

				dialog1.dismiss();
			}
		});

		dialog1.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unregisters the USB receiver registered in onCreate. If onCreate failed before
			// registering, the resulting exception is caught and printed.
			unregisterReceiver(mUsbReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
