/*
 * Runs the last step of a SIM-swap enrolment. It takes a fingerprint from one of several USB
 * scanners, wraps it in an encrypted PID block, and posts it to the simswapecef endpoint together
 * with customer, retailer and service details taken from the launching Intent's extras. Scanners
 * are detected in onCreate, in mUsbReceiver, in onNewIntent and through the MFS100Event callbacks.
 * Each of those paths records vendorID, mVID and mPID, and these values later choose both the init
 * routine and the capture manager that onClick starts. Capture results pass through onTaskComplete
 * or ScanCompleteFM220 into sendBiotoServer and then callCAFAuthentication. The server reply comes
 * back to onTaskComplete, which either moves on to SimSwapServiceProviderActivity or, once the
 * retries run out, sends the URSIM unreserve request.
 */
package com.draravex.oneact.simswap;

import ValdaTor.FDxSDKPro.JSGFPLib;
import ValdaTor.FDxSDKPro.SGDeviceInfoParam;
import ValdaTor.FDxSDKPro.SGFDxConstant;
import ValdaTor.FDxSDKPro.SGFDxDeviceName;
import ValdaTor.FDxSDKPro.SGFDxErrorCode;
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
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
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
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.acpl.access_computech_fm220_sdk.FM220_Scanner_Interface;
import com.acpl.access_computech_fm220_sdk.acpl_FM220_SDK;
import com.acpl.access_computech_fm220_sdk.fm220_Capture_Result;
import com.acpl.access_computech_fm220_sdk.fm220_Init_Result;
import com.draravex.oneact.LauncherOptionsActivity;
import com.draravex.oneact.LoginActivity;
import com.draravex.oneact.R;
import com.draravex.oneact.UnReserveActivity;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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
 * The activity is the callback target for everything it starts. MFS100Event reports attach and
 * detach of the MFS100 scanner. FM220_Scanner_Interface receives FM220 scan results.
 * AsyncTaskCompleteListener receives both biometric-manager captures and NetworkConnectionManager
 * replies through the single onTaskComplete.
 */
public class SimSwapDeclarationSubscriberActivity extends Activity implements View.OnClickListener, MFS100Event, AsyncTaskCompleteListener<Object>,CompoundButton.OnCheckedChangeListener, TextWatcher, FM220_Scanner_Interface {
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private CharSequence mTitle;
	private String[] mPlanetTitles;
	RelativeLayout layout;
	AssetsPropertyReader assetsPropertyReader;	
	Properties properties;
	String SimNumber;
	String LastCapture;
	String LastNtfRefresh;
	public static final String PREFS_NAME = "SIM_NUMBER";
	/**
	 * Name of the preference file that getLastCapture reads; CheckSessionValidaity uses the
	 * capture time stored there to decide whether the session has expired.
	 */
	public static final String PREF_CAPTURE = "Last_capture";
	Bundle prevBundle;
	Intent prevIntent;
	Button btnCapture;
	TextView theMessage;
	Context appContext;
	String eCef;
	JSONObject jsonResult;
	RetailerRegister retailerReg;
	RegisterDbHelper registerDBHelper;
	Validation validation;
	Switch Data_consent;
	private RadioGroup radioGroup1;
	private RadioButton radioButton;
	EditText BankAccNo;
	EditText bankName;
	EditText bankAddress;
	Spinner paymentForm;
	ImageView DecBack;	
	CheckBox checkBox;
	private CheckBox checkBoxPOS;
	private RelativeLayout consentLay;
	TextView terms,additionalInfo,posDec;
	private PrefsHelper prefHelper;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CheckBox checkBox4;
	private Dialog dialog1;
	private ReverificationHelper reverificationHelper;
 	/**
 	 * Filled with an empty list in onCreate and not read again within this class.
 	 */
 	private List<String> reverifyIds;
	private LinearLayout llPOS;
	
	final int U_CAPTURE_OK = 0;
    final int MSG_SUCCESS = 1;
    final int MSG_FAILURE = 2;
    final int SHOW_PIC = 3;
    final int CAPTURE_PLEASE_PRESS = 5;
    public static final String LAST_NOTIFICATIONREFRESH = "Last_NotRefresh";  
    /**
     * Built in onTaskComplete from the "reverifData" array of a successful ECAF reply, but only
     * when the reverification flag is set.
     */
    private List<ReverifictionMetaData> reverifyMetaData;	
    private int FM220_Connect_Status = -1;
    /**
     * Vendor id of the scanner currently in use; 0 means none. Every detection path writes it, and
     * onClick reads it to pick the capture route. Ids 3018, 11279, 4450 and 1947/8797 each map to
     * their own init and capture code.
     */
    int vendorID = 0;
    EditText aadharNo;	
    /**
     * Action carried by mPermissionIntent. Because mUsbReceiver's filter listens for the same
     * action, the user's answer to requestPermission comes back as a broadcast to that receiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.ACPL.FM220_Airtel.USB_PERMISSION";
    int minQuality = 60; 
    int timeout = 10000;
    /**
     * Retry budget copied into retryCounter in onCreate. With 2, the first and second rejected
     * ECAF replies re-enable the button (counter 2→1→0), and the third rejection triggers
     * callUnreserve.
     */
    int Max_count = 2;
    int retryCounter;
    private acpl_FM220_SDK FM220SDK;
    /**
     * Template buffer sized in initValdator from GetMaxTemplateSize. It is handed to
     * ValdaTorBiometricManager and filled by capValdaTor, and it is set to null when a vendor-4450
     * device is detached.
     */
    private byte[] EKYCmRegisterTemplate;
    /**
     * One-element array used as an out parameter for GetMaxTemplateSize.
     */
    private int[] mMaxTemplateSize = new int[1];
    /**
     * Data-consent flag. It starts true in onCreate, follows the data_consent switch, is sent as
     * "data_enable" and is passed on as the "data_check" extra.
     */
    Boolean data_check = false;
    /**
     * Default returned by getSubcategory when no radio button can be read.
     */
    String Subcategory = "Rural";
    /**
     * Sent as "product_category". getProductcategory overwrites it with "MNP" when the "mnp" extra
     * is "true".
     */
    String Productcategory = "Mobile";
    /**
     * Image width and height come from the device info in initValdator; capValdaTor sizes its
     * buffers as width times height.
     */
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Set true for product id 33317 and false for 33312 whenever an FM220SDK is built; it matches
     * the boolean given to the SDK constructor.
     */
    boolean devType;
    DeviceEncryptData devdata;
    MFS100 mfs100;
    boolean isSuccess = false;
    //ValdaTor
    private JSGFPLib sgfplib = null;
    private UsbManager manager;
    MorphoDevice morphoDevice = null;
	/**
	 * Overridden in onCreate from the default preference "MFSVer"; a non-numeric stored value
	 * throws and is caught by onCreate's outer handler.
	 */
	int mfsVer = 41;
    /**
     * Progress dialog that captureStartek shows and ScanCompleteFM220 dismisses, so it must be
     * created before any FM220 scan result arrives.
     */
    ProgressDialog dialog = null;
    int mVID;
    int mPID;
    /**
     * Set by whichever init routine succeeds and sent as the last part of "devInfo" in the ECAF
     * request.
     */
    String deviceSerialNum;
    SharedPreferences settings;
    private PendingIntent mPermissionIntent;
    private IntentFilter filter;
    /**
     * USB device chosen for the current scanner. initMorpho only enumerates when it is non-null,
     * and onCreate shows the attach prompt when it stays null.
     */
    private UsbDevice usb_Dev;
    SRDbHelper srDBHelper = null;
    /**
     * Holds the strings that getPassword returns for the last matching device entry; getDeviceKey
     * returns it and reuses it across calls.
     */
    private String[] encryptedKEys;
    private UsbDeviceConnection usbConn;
	/**
	 * Delay in milliseconds between a successful unreserve reply and the jump to
	 * LauncherOptionsActivity.
	 */
	private static int UNRESERVE_TIMEOUT=3000; 
	String IMSINumber;
	/**
	 * Read from the "outStation" extra. When true, the local and permanent addresses swap roles in
	 * the request and the payment fields are left out.
	 */
	private boolean outstation=false;
	/**
	 * Handles three broadcast actions in turn: device detached, USB permission result and device
	 * attached. Any exception is only printed, so a failed init leaves the previous button state
	 * unless setEditTextInactive already ran.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// On detach, each known vendor drops its own state; whatever the device, vendorID
				// ends at 0, so onClick starts no capture until a new device is found.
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
				// Permission result: on a grant, the FM220 SDK is rebuilt for the granted product
				// id and the matching init runs. Vendor 11279 has no branch here because its init
				// comes through OnDeviceAttached.
				if (ACTION_USB_PERMISSION.equals(action)) {
					synchronized (this) {
						UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
						if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
							if (device != null) {
								int pid = device.getProductId();
								int vid = device.getVendorId();
								setVendorID(vid);
								setmVID(vid);
								setmPID(pid);	
								if (vid == 3018) {
									if (pid == 33317) {
										// The cast requires the context delivered to onReceive to
										// implement FM220_Scanner_Interface, so that scan results
										// reach this activity's FM220 callbacks.
										FM220SDK = new acpl_FM220_SDK(appContext, (FM220_Scanner_Interface) context, true);
										devType = true;
									} else if (pid == 33312) {
										FM220SDK = new acpl_FM220_SDK(appContext, (FM220_Scanner_Interface) context, false);
										devType = false;
									}
									// Runs init right after building the SDK, since startekInit
									// calls InitScannerFM220 on whatever FM220SDK now holds.
									if (startekInit()) {
										setEditTextActive();
									} else {
										setEditTextInactive();
									}
								} else if (vid == 4450) {
									if (initValdator()) {
										setEditTextActive();
									} else {
										setEditTextInactive();
									}
								} else if (vid == 1947 || vid == 8797) {
									if (initMorpho()) {
										setEditTextActive();
									} else {
										setEditTextInactive();
									}
								}
							}
						} else {
							// A denied permission leaves the button state unchanged and only
							// replaces the status text.
							theMessage.setText(getString(R.string.PermsnDenied));
						}
					}
				}
				// Attach: the device is stored and permission requested, and init is attempted
				// straight away. The permission answer arrives later in the branch above, which
				// runs the same init again for the same vendor.
				if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
					synchronized (this) {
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
								setmVID(vid);
								setmPID(pid);
								if (pid == 33317) {
									FM220SDK = new acpl_FM220_SDK(appContext, (FM220_Scanner_Interface) context, true);
									devType = true;
								} else if (pid == 33312) {
									FM220SDK = new acpl_FM220_SDK(appContext, (FM220_Scanner_Interface) context, false);
									devType = false;
								}
								if (startekInit()) {
									setEditTextActive();
								} else {
									setEditTextInactive();
								}
							} else if (vid == 4450) {
								// Only this vendor enables the button before its init has run;
								// setEditTextInactive below disables it again if initValdator
								// fails.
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
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		};
	};
	private int exit = 0;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Every view lookup below depends on this layout, and a missing id throws into the
			// Resources.NotFoundException catch.
			setContentView(R.layout.activity_declaration_subscriber_new);
			appContext = getApplicationContext();
			validation = new Validation(this);
			reverificationHelper = new ReverificationHelper(appContext);
			assetsPropertyReader = new AssetsPropertyReader(appContext);
			// The "urlhttp" property read from this file is the base URL that
			// callCAFAuthentication and callUnreserve put in front of their paths.
			properties = assetsPropertyReader.getProperties("profile.properties");
			registerDBHelper = new RegisterDbHelper(appContext);
			srDBHelper = new SRDbHelper(appContext);
			consentLay = (RelativeLayout) findViewById(R.id.consentLay);
			additionalInfo = (TextView) findViewById(R.id.additionalInfo);
			posDec = (TextView) findViewById(R.id.posDec);
			llPOS = (LinearLayout) findViewById(R.id.llPOS);
			checkBoxPOS = (CheckBox)findViewById(R.id.checkBoxPOS);
			checkBoxPOS.setOnCheckedChangeListener(this);
			reverifyIds = new ArrayList<String>();
			mTitle = "";
			mPlanetTitles = getResources().getStringArray(R.array.navigation_items_declaration_rd);
			// The first drawer entry is replaced with a greeting built from the stored retailer's
			// POS name; this requires a retailer record to exist.
			mPlanetTitles[0] = "Welcome "+registerDBHelper.getUser().getPosName();
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.left_drawer);
			checkBox4 = (CheckBox)findViewById(R.id.checkBox4);

			// set up the drawer's list view with items and click listener
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

			mDrawerList.setAdapter(
			        new ArrayAdapter<String>(
			                this, // Context for the method
			                 R.layout.drawer_list_item, // Layout to use (create)
			                mPlanetTitles // Items to be displayed
			        ){
			            // Highlights the RD service entry of the drawer
			            public View getView(
			                    int position, View convertView,
			                    ViewGroup parent) {
			                View view = super.getView(position,
			                        convertView, parent);
			                TextView text = (TextView) view
			                        .findViewById(R.id.text1);

			                // Position 3 is the entry that selectItem turns into the RD service
			                // options dialog, so that row gets its own background.
			                if(position==3) {
			                	
			                    text.setBackgroundColor(Color
			                    		.parseColor("#fff0f0ff"));
			                
			                }
			                
			                return view;
			            }
			        });
			mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
			// enable ActionBar app icon to behave as action to toggle nav drawer
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
			ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
			getActionBar().setBackgroundDrawable(colorDrawable);

			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setCustomView(R.layout.actionbar_custom_view);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowCustomEnabled(true);
			prefHelper = new PrefsHelper(this);


			// ActionBarDrawerToggle ties together the the proper interactions
			// between the sliding drawer and the action bar app icon
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
			 		 R.drawable.menu, R.string.drawer_open, 
			 		 R.string.drawer_close) {
			 		 // Invalidating the options menu on open and close makes onPrepareOptionsMenu
			 		 // run again.
			 		 public void onDrawerClosed(View view) {
			 		 invalidateOptionsMenu();
			 		 }
			 		
			 		 public void onDrawerOpened(View drawerView) {
			 		 invalidateOptionsMenu();
			 		 }
			 		 };
			mDrawerLayout.setDrawerListener(mDrawerToggle);
			// On a fresh start, position 0 triggers no navigation in selectItem; it only marks the
			// first entry and sets the title.
			if (savedInstanceState == null) {
				  selectItem(0);
				 }
			retryCounter = Max_count;
			prevIntent = getIntent();
			if(prevIntent.hasExtra("outStation")) {
				outstation=prevIntent.getBooleanExtra("outStation", false);
			}	
			consentLay.setVisibility(View.VISIBLE);
			posDec.setText(R.string.SubDeclarationTxt);
			additionalInfo.setVisibility(View.VISIBLE);
			checkBox4.setVisibility(View.VISIBLE);
			
			btnCapture = (Button) findViewById(R.id.submitbtn);
			
			theMessage = (TextView) findViewById(R.id.message);
			checkBox = (CheckBox)findViewById(R.id.checkBox1);
			// The declaration checkbox is always shown ticked and cannot be changed; capture is
			// gated by checkBoxPOS instead.
			checkBox.setChecked(true);
			checkBox.setEnabled(false);
			terms = (TextView)findViewById(R.id.terms);
			btnCapture.setOnClickListener(this);
		
			terms.setOnClickListener(this);
			SpannableString termsText = new SpannableString( getString(R.string.terms) );
			// Underlines the whole terms text so it reads as the link that onClick opens.
			termsText.setSpan(new UnderlineSpan(), 0, termsText.length(), Spanned.SPAN_PARAGRAPH);
			terms.setText(termsText);
            aadharNo = (EditText)findViewById(R.id.aadharNo);
		
			Data_consent = (Switch)findViewById(R.id.data_consent);
			data_check = true;
			Data_consent.setOnCheckedChangeListener(this);
			DecBack = (ImageView)findViewById(R.id.DecBack);
			DecBack.setOnClickListener(this);
			// setEditTextInactive straight after replaces this text with the attach prompt and
			// keeps the button disabled until a scanner initialises.
			theMessage.append("PLEASE ATTACH USB DEVICE");
			setEditTextInactive();
			
			settings = PreferenceManager.getDefaultSharedPreferences(this);
			mfsVer = Integer.parseInt(settings.getString("MFSVer", String.valueOf(mfsVer)));
			PubVar.sharedPrefernceDeviceMode = appContext.getSharedPreferences(PubVar.strSpDeviceKey, Context.MODE_PRIVATE);
			// MFS100 gets this activity as its event listener, so the MFS100 scanner's attach and
			// detach arrive through OnDeviceAttached and OnDeviceDetached rather than through
			// mUsbReceiver.
			mfs100 = new MFS100(this);
			mfs100.SetApplicationContext(appContext);

			// The Aadhaar number comes from the "cust_uidai" extra and is shown read-only.
			aadharNo.setText(prevIntent.getExtras().getString("cust_uidai"));
			aadharNo.setEnabled(false);

			// USB Manager
			manager = (UsbManager) getSystemService(Context.USB_SERVICE);

			mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
			filter = new IntentFilter(ACTION_USB_PERMISSION);
			filter.addAction(ACTION_USB_PERMISSION);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			// Registered here and unregistered in onDestroy, so the receiver lives exactly as long
			// as the activity.
			registerReceiver(mUsbReceiver, filter);
			
			// Check for permissions at the very beginning.
			HashMap<String, UsbDevice> mdeviceList = manager.getDeviceList();
			Iterator<UsbDevice> mdeviceIterator = mdeviceList.values().iterator();
			UsbDevice mdevice = null;

			// Walks the attached devices and stops at the first known vendor. mVID, mPID and
			// vendorID are overwritten for every device examined. When no device matches, they
			// keep the ids of the last device seen while usb_Dev stays null, and the code below
			// then shows the attach prompt.
			while (mdeviceIterator.hasNext()) {
				mdevice = mdeviceIterator.next();
				int pid = mdevice.getProductId();
				int vid = mdevice.getVendorId();
				mPID = pid;
				mVID = vid;
				setmVID(vid);
				setmPID(pid);
				setVendorID(vid);
				if (vid == 3018) {
					if (pid == 33317) {
						FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, true);
						devType = true;
					} else if (pid == 33312) {
						FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, false);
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
			
			if (usb_Dev == null) {
				theMessage.setText(getString(R.string.plsAttach));
			} else {
				// Init is attempted right after requestPermission without waiting for the answer;
				// the permission broadcast re-runs the same init when it arrives.
				if (getVendorID() == 3018) {
					if (startekInit()) {
						setEditTextActive();
					} else {
						setEditTextInactive();
					}
				} else if (getVendorID() == 4450) {
					if (initValdator()) {
						setEditTextActive();
					} else {
						setEditTextInactive();
					}
				} else if (getVendorID() == 1947 || getVendorID() == 8797) {
					if (initMorpho()) {
						setEditTextActive();
					} else {
						setEditTextInactive();
					}
				}
			}


		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException se) {
			// A SecurityException, for example from USB access, gets its own toast; other failures
			// are only printed.
			Toast.makeText(appContext, getString(R.string.securityException), Toast.LENGTH_SHORT).show();
			se.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs after the try block, even when setup failed. In sim-swap mode the consent layout
		// and additional info are hidden again although they were made visible above.
		if(prefHelper.getPref("is_for_sim_swap", false)){
			consentLay.setVisibility(View.GONE);
			additionalInfo.setVisibility(View.GONE);
				
			}
		
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.service, menu);

		return super.onCreateOptionsMenu(menu);
	}
	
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
	
	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.submitbtn) {
				// CheckSessionValidaity returns true when the last capture is older than 15
				// minutes. In that case the restart dialog replaces the capture.
				if (!CheckSessionValidaity()) {
					// Each capture route reports back asynchronously. The FM220 route ends in
					// ScanCompleteFM220, and the three manager tasks end in onTaskComplete with an
					// "iso_temp" field.
					if (getVendorID() == 3018) {
						captureStartek();
					} else if (getVendorID() == 11279) {
						theMessage.setText(getString(R.string.Press_Finger));
						try {
							// The MFS100 capture is passed the shared mfs100 instance that
							// OnDeviceAttached initialised.
							new MantraBiometricManager(this, this, theMessage, mfs100).execute("");
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
						}
					} else if (getVendorID() == 4450) {
						theMessage.setText(getString(R.string.Press_Finger));
						try {
							// The template buffer and image size come from initValdator; before
							// that runs the buffer is null and both sizes are 0.
							new ValdaTorBiometricManager(this, this, theMessage, EKYCmRegisterTemplate, sgfplib, mImageWidth, mImageHeight).execute("");
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
						}
					} else if (getVendorID() == 1947 || vendorID == 8797) {
						theMessage.setText(getString(R.string.Press_Finger));
						try {
							new MorphoBiometricManager(this, this, theMessage, morphoDevice).execute("");
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
						}

					}
				} else {
					// The dialog's OK button either unreserves or returns to the launcher,
					// depending on connection type and reverification state.
					showdialogBox("Restarting User Session");
				}
			} else if (v.getId() == R.id.DecBack) {
				// Returns to the personal-details screen, passing the original extras back with
				// "isReturn" set true. Intent is null when no retailer exists, and the resulting
				// exception becomes the generic toast.
				try {
					prevBundle = prevIntent.getExtras();
					prevBundle.putBoolean("isReturn", true);
					Intent subscriberDetails =null;
					if (registerDBHelper.isRetailerExist()) {
						subscriberDetails = new Intent(this, SimSwapNextToPersonalDetailActivity.class);
					}
					subscriberDetails.putExtras(prevBundle);
					startActivity(subscriberDetails);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
				}
			} else if (v.getId() == R.id.terms) {
				// The conditions page is chosen by the retailer's connection type; any other type
				// leaves the intent null and the exception is only printed.
				Intent browserIntent=null;
				if (registerDBHelper.isRetailerExist()) {
					if (registerDBHelper.getUser().getConnType().equals("Postpaid")==true) {
						browserIntent = new Intent(Intent.ACTION_VIEW, Uri.
								parse("https://ekyc.operator.example:444/postpaid_tc.htm"));
					} else if (registerDBHelper.getUser().getConnType().equals("Prepaid")==true) {
						browserIntent = new Intent(Intent.ACTION_VIEW, Uri.
								parse("https://ekyc.operator.example:444/prepaid_tc.htm"));
					}
				}
				startActivity(browserIntent);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the trimmed text of the checked radio button. When none is checked, the id lookup
	 * yields no view, the exception is printed, and the previous value is returned ("Rural" by
	 * default).
	 */
	public String getSubcategory() {

        try {
            radioGroup1 = (RadioGroup)findViewById(R.id.radioGroup1);
            int selectedId = radioGroup1.getCheckedRadioButtonId();
            radioButton = (RadioButton) findViewById(selectedId);
            Subcategory = radioButton.getText().toString().trim();
            
        }
catch(Exception ex) {
	ex.printStackTrace();
}
        return Subcategory;
    }

    /**
     * Maps the "mnp" extra to a product category: "true" gives "MNP" and any other value gives
     * "Mobile". A missing extra throws, is printed, and leaves Productcategory unchanged.
     */
    public void getProductcategory() {
		try {

			if (prevIntent.getExtras().getString("mnp").equals("true")) {
				Productcategory = "MNP";
			} else {
				Productcategory = "Mobile";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Handles a device attach delivered as a new Intent to the running activity. Unlike the
	 * receiver, the vendor-3018 path here does not rebuild FM220SDK; it initialises the SDK
	 * instance that already exists.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		try {
			super.onNewIntent(intent);

			// A new intent without an action makes this comparison throw, and the outer catch only
			// prints it.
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
					theMessage.setText(getString(R.string.Startek_Detected));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	//MFS100
	
	private boolean InitScanner(int idModel) {
		boolean success = false;
		try {
			int ret;
			// getDeviceKey is read twice. If it returns null, reading its length throws, which
			// gives the deviceError toast and a false result.
			int length = getDeviceKey(getmPID(), getmVID()).length;
			String[] mq = new String[length];
			String[] mantraKeyArray = getDeviceKey(getmPID(), getmVID());

			if (idModel == 34323) {
				if (mfs100.LoadFirmware() != 0) {
				}
			} else if (idModel == 4101) {
				ret = mfs100.Init("");
				if (ret == -1322) {
					for (int j = 0; j < length; j++) {
						byte[] Keybyte = Base64.decode(mantraKeyArray[j], Base64.DEFAULT);
						ret = mfs100.Init(Keybyte);
						if (ret == 0) {
							setDeviceSerialNum(mfs100.GetDeviceInfo().SerialNo());
							success = true;
							break;
						}
					}
				} else {
					if (ret == 0) {
						setDeviceSerialNum(mfs100.GetDeviceInfo().SerialNo());
						success = true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(appContext, getString(R.string.deviceError), Toast.LENGTH_SHORT).show();
		}
		return success;
	}

    /**
     * The return code of UnInit is not checked; only exceptions are logged.
     */
    private void UnInitScanner() {
		try {
			int ret = mfs100.UnInit();
		} catch (Exception ex) {
			Log.e("UnInitScanner.EX", ex.toString());
			ex.printStackTrace();
		}
	}
    

	/**
	 * Looks up the decryption keys for one scanner. The "mdeviceList" preference holds a JSON
	 * array of objects with string "vid", "pid" and a "key" array. Ids are compared as decimal
	 * text, so vid 3018 and pid 33317 match "3018" and "33317". Each key of a matching entry goes
	 * through getPassword. When nothing matches, the array left from an earlier call is returned,
	 * or null if none. Unparseable JSON gives a toast and null.
	 */
	public String[] getDeviceKey(int mPID, int mVID) {
		String deviceString = getSharedPreferences("KEY_VALUE", MODE_PRIVATE).getString("mdeviceList", "dummy");
		try {
			JSONArray deviceStringjson = new JSONArray(deviceString);
			for (int i = 0; i < deviceStringjson.length(); i++) {
				JSONObject deviceData = deviceStringjson.getJSONObject(i);
				String tempVid = deviceData.getString("vid");
				String tempPid = deviceData.getString("pid");

				if (tempVid.equals(String.valueOf(mVID)) && tempPid.equals(String.valueOf(mPID))) {

					JSONArray jsonArrKey = deviceData.getJSONArray("key");
					encryptedKEys = new String[jsonArrKey.length()];
					for (int j = 0; j < jsonArrKey.length(); j++) {
						String encrypted = getPassword(jsonArrKey.getString(j));
						String value = String.valueOf(encrypted);
						encryptedKEys[j] = value;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
			return null;
		}
		return encryptedKEys;
	}
	
	/**
	 * Decrypts one Base64 string with DESede, using the UTF-8 bytes of a fixed key string and the
	 * provider's default mode and padding for "DESede". A null or blank input throws
	 * IllegalArgumentException, while every checked crypto failure is swallowed and yields "".
	 * Other runtime errors, such as bad Base64, still propagate.
	 */
	public String getPassword(String encryptedPwd) {
		String decryptedPwd = "";
		if (encryptedPwd == null || encryptedPwd.trim().length() <= 0) {
			throw new IllegalArgumentException("encrypted string was null or empty");
		}
		try {
			final String encryptionScheme = "DESede";
			final String encryptionKey = "REPLACE_WITH_24_BYTE_KEY";
			byte[] arrayBytes;
			final String UNICODE_FORMAT = "UTF8";
			SecretKey key;
			arrayBytes = encryptionKey.getBytes(UNICODE_FORMAT);
			KeySpec ks = new DESedeKeySpec(arrayBytes);
			SecretKeyFactory skf = SecretKeyFactory.getInstance(encryptionScheme);
			Cipher cipher = Cipher.getInstance(encryptionScheme);
			key = skf.generateSecret(ks);
			cipher.init(Cipher.DECRYPT_MODE, key);
			// Get the bytes of the encrypted string.
			byte[] cleartext = Base64.decode(encryptedPwd, Base64.DEFAULT);
			final byte[] plainText = cipher.doFinal(cleartext);
			decryptedPwd = bytes2String(plainText);

		} catch (InvalidKeyException e) {
		} catch (NoSuchAlgorithmException e) {
		} catch (NoSuchPaddingException e) {
		} catch (InvalidKeySpecException e) {
		} catch (IllegalBlockSizeException e) {
		} catch (BadPaddingException e) {
		} catch (IOException e) {
		}
		return decryptedPwd;
	}

	/**
	 * Turns each byte into one char by a plain cast, so only bytes 0–127 come through as the same
	 * characters. A byte such as 0xE9 is sign-extended and becomes U+FFE9.
	 */
	private static String bytes2String(byte[] bytes) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			stringBuffer.append((char) bytes[i]);
		}
		return stringBuffer.toString();
	}

	public void OnCaptureCompleted(boolean arg0, int arg1, String arg2, FingerData arg3) {
	}

	/**
	 * MFS100 attach callback. Only vendor 11279 is handled: the ids are recorded and the product
	 * id is passed to InitScanner as the model.
	 */
	@Override
	public void OnDeviceAttached(int vid, int pid, boolean arg2) {

		if (vid == 11279) {

			setVendorID(vid);
			setmVID(vid);
			setmPID(pid);
			if (InitScanner(getmPID())) {
				setEditTextActive();
			} else {
				setEditTextInactive();
			}
		}
	}

	/**
	 * vendorID is cleared on every MFS100 detach callback, even when another vendor's scanner is
	 * the current one.
	 */
	@Override
	public void OnDeviceDetached() {

		if (getVendorID() == 11279) {
			UnInitScanner();
			setEditTextInactive();
		}
		setVendorID(0);

	}

	@Override
	public void OnHostCheckFailed(String arg0) {
	}

	public void OnPreview(FingerData arg0) {
	}
	
	public int getVendorID() {
        return vendorID;
    }

    public void setVendorID(int vendorID) {
        this.vendorID = vendorID;
    }

    /**
     * Single sink for all async results. "null" or "Server Error" gives the server-error toast. A
     * reply with "iso_temp" is a capture result, "{}" is a failed capture, and anything else is a
     * service reply whose "service_id" is ECAF or URSIM.
     */
    @Override
	public void onTaskComplete(Object result) {	
		try	{
			String resStr = String.valueOf(result);
			if(!"null".equals(resStr) && !"Server Error".equals(resStr) && !resStr.equals(null)) {
			jsonResult = new JSONObject(resStr);
			if (jsonResult.has("iso_temp")) {
				// Biometric managers put this marker in "iso_temp" when their background work
				// failed; the button is re-enabled so the user can capture again.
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
				isSuccess = jsonResult.getBoolean("success");
				if ("ECAF".equals(calledService)) {
					if (isSuccess) {
						// A successful ECAF clears the static reverification intent before the
						// reverification data is parsed.
						ReverificationHelper.reVerificationIntent=null;	
						if(reverificationHelper.getValueIsReverified()) {
							reverifyMetaData= new ArrayList<ReverifictionMetaData>();
						    JSONArray jsonArr=jsonResult.getJSONArray("reverifData");
						    for(int i=0; i<jsonArr.length(); i++) {
						    	// Each array element is read as a string and parsed again, so the
						    	// entries may be stored as JSON text.
						    	JSONObject reverifyObject=new JSONObject(jsonArr.getString(i));
						    	ReverifictionMetaData data=new ReverifictionMetaData();
						    	data.setEcef(reverifyObject.getString("ecef"));
						    	data.setType(reverifyObject.getString("type"));
						    	data.setImsi(reverifyObject.getString("imsi"));
						    	data.setMsisdn(reverifyObject.getString("msisdn"));
						    	reverifyMetaData.add(data);
						    }
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("");
                        if(reverificationHelper.getValueIsReverified()) {
                            builder.setMessage(getString(R.string.recefSummisionTxt));
                        } else {
                            builder.setMessage(getString(R.string.cefSummisionTxt));
                        }
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            // The next screen gets the original extras, the full reply as
                            // "cust_res2", the consent flag, and the "ecef" value. A missing
                            // "ecef" is only printed, so navigation still happens.
                            Intent cafIntent=new Intent(SimSwapDeclarationSubscriberActivity.this,SimSwapServiceProviderActivity.class);
								prevBundle=prevIntent.getExtras();
								prevBundle.putString("cust_res2", jsonResult.toString());
								prevBundle.putBoolean("data_check", data_check);
								try { 
								cafIntent.putExtra("eCef", jsonResult.getString("ecef"));
								} catch(Exception ex) {
									ex.printStackTrace();
								}
								cafIntent.putExtras(prevBundle);
								startActivity(cafIntent);

						    }
						});
                        
                        builder.show();
						
        			} else {
        				// The server's message is shown, and then either another attempt is
        				// allowed or, with no attempts left, the reserved number is released.
        				Toast.makeText(appContext, jsonResult.getString("message"), Toast.LENGTH_LONG).show();
        				if (retryCounter > 0) {
        					setButtonActive();
        					retryCounter--;
        				} else {	
        				    callUnreserve();	        			    
        				}
        			}
				} else if ("URSIM".equals(calledService)) {
					if (isSuccess){
						Toast.makeText(appContext, "Unreserve Successfull", Toast.LENGTH_LONG).show();
						// Waits UNRESERVE_TIMEOUT before leaving so the success toast can be seen;
						// both values of the RD preference open LauncherOptionsActivity.
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
						  @Override
						  public void run() {
							  final Intent intent;
								if(prefHelper.getPref("is_for_rd_service",false)) {
									intent = new Intent(SimSwapDeclarationSubscriberActivity.this, LauncherOptionsActivity.class);
								} else {
									intent = new Intent(SimSwapDeclarationSubscriberActivity.this, LauncherOptionsActivity.class);
								}
								startActivity(intent);
						  }
					  }, 
					UNRESERVE_TIMEOUT);
						
					} else {
						Toast.makeText(appContext,jsonResult.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}
			}
			} else {
				Toast.makeText(appContext,"Server Error Please try after sometime", Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * Builds the ECAF payload and posts it to base URL plus the simswapecef path, after a
	 * connectivity check; the reply arrives in onTaskComplete. If the payload builder returned
	 * null, toString throws and the generic toast is shown.
	 */
	private void callCAFAuthentication(String hmacIsoTemp, String pidBase64, String sessionKey, String ci, String ts){
		try {
			String pattern = "/ekyc/rest/simswapecef";
			JSONObject sendData=prepareSendJSONData(hmacIsoTemp, pidBase64, sessionKey, ci, ts);
			NetworkConnectionManager netMngr=new NetworkConnectionManager(appContext);
			if(netMngr.checkInternetConenction()) {
				NetworkConnectionManager connMngr=new NetworkConnectionManager(this, this);
	    		connMngr.execute(properties.getProperty("urlhttp")+pattern,sendData.toString());
			} else {
				Toast.makeText(appContext, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
			}
			
		} catch(Exception ex) {
			ex.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Builds the request body from the Intent extras, the stored retailer record and the biometric
	 * parts. The "cust_res" and "agent_res" extras must hold JSON with fields such as aadhar_num,
	 * name and transaction. Any missing required field or parse error returns null.
	 */
	private JSONObject prepareSendJSONData(String hmacIsoTemp, String pidBase64, String sessionKey, String ci, String ts) {
		JSONObject sendJsonData=null;
		String otp=null;
		String retailerNo=null;
		String posName=null;
		String posCode=null;
		String posVtc=null;
		String posState=null;
		String posPin=null;
		String posAdd1=null;
		String posAdd2=null;
		String posAdd3=null;
		
		try {
			JSONObject custIntentJSON = new JSONObject(prevIntent.getExtras().getString("cust_res"));
			JSONObject agentIntentJSON = new JSONObject(prevIntent.getExtras().getString("agent_res"));
			// Without a stored retailer, all retailer and POS fields stay null and are sent as
			// such.
			if(registerDBHelper.isRetailerExist()) {
				retailerReg=registerDBHelper.getUser();
				otp=retailerReg.getOtp();
				retailerNo=retailerReg.getRetailerNum();
				posName = retailerReg.getPosName();
				posCode = retailerReg.getPosCode();
				posVtc = retailerReg.getVtc();
				posState = retailerReg.getState();
				posPin = retailerReg.getPin();
				posAdd1 = retailerReg.getPosAdd1();
				posAdd2 = retailerReg.getPosAdd2();
				posAdd3 = retailerReg.getPosAdd3();
		 		Log.d("DEBUG", retailerNo );
			}
			sendJsonData=new JSONObject();
			sendJsonData.put("service_id", "ECAF");
			sendJsonData.put("r_msisdn", retailerNo);
			sendJsonData.put("r_otp", otp);
			// devInfo joins vendor id, product id and serial with pipes; vid 3018, pid 33317 and
			// serial S1 give "3018|33317|S1".
			sendJsonData.put("devInfo", getmVID()+"|"+getmPID()+"|"+getDeviceSerialNum());
			sendJsonData.put("consent_text", "CustomerDeclarationConsent");
		
			JSONObject bioJSONData=new JSONObject();
			bioJSONData.put("pid", pidBase64);
			bioJSONData.put("hmac", hmacIsoTemp);
			bioJSONData.put("skey", sessionKey);
			bioJSONData.put("cert", ci);
			bioJSONData.put("pidts", ts);
			
			sendJsonData.put("biometric", bioJSONData);
										
			JSONObject customerDetailsJSON=new JSONObject();
			customerDetailsJSON.put("uid", custIntentJSON.getString("aadhar_num"));
			customerDetailsJSON.put("name", custIntentJSON.getString("name"));
			customerDetailsJSON.put("gender", custIntentJSON.getString("gender"));
			customerDetailsJSON.put("father_name", prevIntent.getExtras().getString("fatherName"));			
			customerDetailsJSON.put("transaction", custIntentJSON.getJSONObject("transaction"));
			customerDetailsJSON.put("pht", custIntentJSON.getString("pht"));
			customerDetailsJSON.put("dob", custIntentJSON.getString("dob"));
			JSONObject permanentAdd=new JSONObject();

			permanentAdd.put("vtc", prevIntent.getExtras().getString("pDistrict"));
			permanentAdd.put("state", prevIntent.getExtras().getString("pState"));
			permanentAdd.put("pin", prevIntent.getExtras().getString("pPinCode"));
			permanentAdd.put("addline_1", prevIntent.getExtras().getString("pHouseNo"));
			permanentAdd.put("addline_2", prevIntent.getExtras().getString("pStreet"));
			permanentAdd.put("addline_3", prevIntent.getExtras().getString("pLocality"));
			
			// For an outstation customer, the entered address (with care-of) becomes the local
			// address and the Aadhaar address becomes the permanent one. Otherwise the Aadhaar
			// address is local and the entered address is permanent.
			if(outstation){
				permanentAdd.put("co", prevIntent.getExtras().getString("lor_careOf"));	
				customerDetailsJSON.put("localaddr",permanentAdd);
				customerDetailsJSON.put("permaddr",custIntentJSON.getJSONObject("address") );
			}else{
				customerDetailsJSON.put("localaddr", custIntentJSON.getJSONObject("address"));
			customerDetailsJSON.put("permaddr",permanentAdd);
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
       
         JSONObject posDetails=new JSONObject();
         posDetails.put("uid", agentIntentJSON.getString("aadhar_num"));
         posDetails.put("name", agentIntentJSON.getString("name"));
         posDetails.put("pos_code", posCode);
         posDetails.put("pos_name", posName);
         posDetails.put("transaction", agentIntentJSON.getJSONObject("transaction"));
         JSONObject posAddress=new JSONObject();
         posAddress.put("vtc", posVtc);
         posAddress.put("state", posState);
         posAddress.put("pin", posPin);
         posAddress.put("addline_1", posAdd1);
         posAddress.put("addline_2", posAdd2);
         posAddress.put("addline_3", posAdd3);
         posDetails.put("address", posAddress);

        JSONObject serDetails=new JSONObject();
        // The msisdn, imsi and sim set here are replaced further down by the sim_swap_* extras,
        // because JSONObject.put overwrites an existing key.
        serDetails.put("msisdn", "91"+prevIntent.getExtras().getString("mobileNo"));
        serDetails.put("imsi", prevIntent.getExtras().getString("imsi"));
        String simNo = getSimNumber();
         serDetails.put("sim",simNo);
         serDetails.put("tariff_plan", prevIntent.getExtras().getString("tariffPlan"));
         serDetails.put("vas", prevIntent.getExtras().getString("valservice"));
         if(registerDBHelper.isRetailerExist()) {
			serDetails.put("conn_type", registerDBHelper.getUser().getConnType());
         }
         // Payment fields are added only when a retailer exists, the flow is not a reverification
         // and not outstation. Postpaid takes them from the extras, prepaid sends blanks, and any
         // other type sends none.
         if(registerDBHelper.isRetailerExist() && !reverificationHelper.getValueIsReverified() && !outstation) {
         	if (registerDBHelper.getUser().getConnType().equals("Postpaid") == true) {
         		serDetails.put("pay_mode", prevIntent.getExtras().getString("pay_mode"));
				// "NA" means no account number was given
				String acnum = prevIntent.getExtras().getString("bankacc");
				// A missing "bankacc" extra throws here, which makes the whole method return null.
				if(acnum.equalsIgnoreCase("NA")){
					serDetails.put("bank_account_num", "");
				}else{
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
         	} else if (registerDBHelper.getUser().getConnType().equals("Prepaid") == true) {
         		serDetails.put("pay_mode", "");
         		serDetails.put("bank_account_num", "");
         		serDetails.put("bank_name", "");
         		serDetails.put("bank_addr", "");
				serDetails.put("vanity_price", "");
         		serDetails.put("vanity_charges_paid", "");
         		serDetails.put("one_time_charges", "");
         		serDetails.put("credit_limit", "");
				serDetails.put("service_type","");
				serDetails.put("product_type","");
         		serDetails.put("security_deposit", "");
         	}
         }
		serDetails.put("vas_serv_det", "");
		serDetails.put("acquisition_type", "");
		serDetails.put("risk_segment", "");
		serDetails.put("bus_unit", "");


         
         // "same_add" goes on the top level, not inside serdetail; a missing extra reads as false.
         sendJsonData.put("same_add", prevIntent.getExtras().getBoolean("pSameAddress"));
		serDetails.put("is_vanity", prevIntent.getExtras().getSerializable("is_vanity"));
		// Reads the radio group at send time, so the subscriber category reflects the UI at the
		// moment of capture.
		serDetails.put("subscr_category", getSubcategory());
         serDetails.put("product_category", Productcategory);
         serDetails.put("data_enable", data_check);
		  serDetails.put("temp_mnp_msisdn", prevIntent.getExtras().getString("temp_mnp_msisdn"));
		// These sim-swap extras are the values finally sent for msisdn, imsi and sim; the number
		// again gets the "91" prefix.
		serDetails.put("msisdn", "91"+prevIntent.getExtras().getString("sim_swap_mobile_number"));
		serDetails.put("old_sim", prevIntent.getExtras().get("sim_swap_old_sim_number"));
		serDetails.put("simswap_reason", prevIntent.getExtras().get("sim_swap_reason"));
		serDetails.put("crmid", prevIntent.getExtras().get("sim_swap_crmid"));
		serDetails.put("imsi", prevIntent.getExtras().getString("sim_swap_new_imsi"));
		serDetails.put("sim", prevIntent.getExtras().getString("sim_swap_new_number"));
        
        sendJsonData.put("serdetail", serDetails);        
        sendJsonData.put("posdetail", posDetails);
        
		} catch(Exception ex) {
			sendJsonData = null;
			ex.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
		return sendJsonData;
	}
	



	/**
	 * The back key is ignored; the screen is left through DecBack, the drawer or the dialogs.
	 */
	@Override
	public void onBackPressed() {
	}
	
	/**
	 * The data-consent switch drives data_check. checkBoxPOS enables or disables the capture
	 * button directly, without looking at vendorID.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.getId()==R.id.data_consent){
			if(isChecked){
	            data_check = true;
	        }
	        else{
	            data_check = false;
	
			}

		}else if(buttonView.getId()==R.id.checkBoxPOS){
			if(isChecked){
				setButtonActive();
			}
			else{
				setButtonInactive();

			}

			}
	}	
	/**
	 * Drawer positions: 1 goes home, 2 opens unreserve (only for non-reverified, non-postpaid
	 * retailers), 3 opens the RD options dialog, and 4 logs out. The entry is then marked, the
	 * title set and the drawer closed; an index outside mPlanetTitles throws and is only printed.
	 */
	private void selectItem(int position) {
		try {
			if(position==1) {
				callGohome();
			}
			//position 2 opens the unreserve screen
			if(position==2) {
				if(!reverificationHelper.getValueIsReverified()) {				
					if (registerDBHelper.isRetailerExist()) {
						if (!registerDBHelper.getUser().getConnType().equals("Postpaid")) {
							callUnreserveActivity();
						}	
					}
				}
			}
			if(position==3) {
				getRdServiceOptions(); ;
			}
			if(position==4) {
				callLogout();
			}
			Bundle args = new Bundle();
			mDrawerList.setItemChecked(position, true);
			setTitle(mPlanetTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	
 public void setButtonInactive(){
        btnCapture.setEnabled(false);
        btnCapture.setBackgroundColor(getResources().getColor(R.color.buttonDisable));
    }

    public void setButtonActive(){

        btnCapture.setEnabled(true);
        btnCapture.setBackgroundColor(getResources().getColor(R.color.red));
        theMessage.setText(getString(R.string.button_agentClick));
    }
    
    /**
     * Called after a scanner initialises. The button becomes usable only when the POS declaration
     * is also ticked, so both conditions are needed.
     */
    public void setEditTextActive() {
    	 if(checkBoxPOS.isChecked()) {
     		setButtonActive();
     	} else {
     		setButtonInactive();
     	}
    }

    /**
     * Used for every detach or failed init; besides disabling the button it restores the attach
     * prompt.
     */
    public void setEditTextInactive() {
        setButtonInactive();
        theMessage.setText(getString(R.string.plsAttach));
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/**
	 * Enables the button only at exactly 12 characters. For example, 11 characters disable it, 12
	 * enable it and set the prompt, and 13 or more leave its state unchanged.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		
		if (s.length() < 12) {
			   btnCapture.setEnabled(false);
		          btnCapture.setBackgroundColor(getResources().getColor(R.color.buttonDisable));
		}
		if (s.length() == 12) {
			   btnCapture.setEnabled(true);
		          btnCapture.setBackgroundColor(getResources().getColor(R.color.red));
		          theMessage.setText(R.string.button_agentClick);

		}
		if (s.length() == 0) {
			   btnCapture.setEnabled(false);
		          btnCapture.setBackgroundColor(getResources().getColor(R.color.buttonDisable));
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * Reads the "SIM_NUMBER" preferences using the SimNumber field's value as the key, with
	 * "dummy" as the default; any exception returns "0".
	 */
	public String getSimNumber() {
		SharedPreferences sharedPref;
		String SimNumber;
		try {
			sharedPref = getSharedPreferences("SIM_NUMBER", Context.MODE_PRIVATE);
			//dummy is dummy text
			SimNumber = sharedPref.getString(this.SimNumber, "dummy");
		} catch (Exception ex) {
			ex.printStackTrace();
			SimNumber = "0";
		}
		return SimNumber;
	}
    
    public void  ScanCompleteFM220(final fm220_Capture_Result result) {
    	
    	    try
    	    {
    	    	
    	    	// The SDK callback may come off the UI thread, so the dialog and the following
    	    	// work are posted to the UI thread.
    	    	this.runOnUiThread(new Runnable() 
    	        {
    	               public void run() {
    	            	   dialog.dismiss();
    	                   // Only a successful scan goes on; a failed one just closes the dialog
    	                   // and leaves the button as it was. Base64.DEFAULT inserts line breaks
    	                   // into the encoded template.
    	                   if (result.getResult() == true) {
    	                       String dataEncodedString = Base64.encodeToString(result.getISO_Template(), Base64.DEFAULT);
    	                       sendBiotoServer(dataEncodedString);
    	                   }
    	               }
    	        });
    	    }
    	    catch(Exception ex)
    	    {
    	    	ex.printStackTrace();
    	    	Toast.makeText(appContext, ex.toString(), Toast.LENGTH_LONG).show();
    	    }

    }

	@Override
	public void ScannerProgressFM220(boolean arg0, Bitmap arg1, boolean arg2,
			String arg3) {

	}

    /**
     * Shows a non-cancelable progress dialog before starting the scan. ScanCompleteFM220 dismisses
     * it, and FM220SDK must already exist.
     */
    public void captureStartek(){      
		dialog = new ProgressDialog(this,
				AlertDialog.THEME_HOLO_LIGHT);
		dialog.setMessage("Capturing");
		dialog.setCancelable(false);
		dialog.setIndeterminate(false);
		dialog.show();

		FM220SDK.CaptureFM220(2);
	}

	/**
	 * Encrypts the ISO template into a PID block and forwards its five parts to
	 * callCAFAuthentication. A null result from getEncryptedData stops here with the generic
	 * toast.
	 */
	public void sendBiotoServer(String isoFeature) {
		Toast.makeText(appContext, getString(R.string.Capture_Success), Toast.LENGTH_LONG).show();
		devdata = getEncryptedData(isoFeature);
		if (devdata == null) {
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
			return;
		}
		String hmacIsoTemp = devdata.getBase64hmac();
		String pidBase64 = devdata.getBase64pid();
		String sessionKey = devdata.getBase64skey();
		String ci = devdata.getCertificateIdentifier();
		String ts = devdata.getTs();

		callCAFAuthentication(hmacIsoTemp, pidBase64, sessionKey, ci, ts);
	}
	
	/**
	 * Joins the decrypted device keys with commas, so ["a","b","c"] becomes "a,b,c". Without keys,
	 * a fixed fallback string is used instead. The init result gives both the serial and the
	 * return value; a null FM220SDK, for a product id that builds none, throws and returns false.
	 */
	private boolean startekInit() {
		try {
			boolean check = false;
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
			fm220_Init_Result res;
			res = FM220SDK.InitScannerFM220(manager, usb_Dev, startekKeybyte);
			setDeviceSerialNum(res.getSerialNo());
			check = res.getResult();
			return check;
		} catch(Exception ex) {
			ex.printStackTrace();
			Toast.makeText(appContext, "Exception::"+ex, Toast.LENGTH_LONG).show();
			return false;
		}
	}
	/**
	 * Returns the stored last-capture time string, or "dummy" when none is stored; the key is the
	 * LastCapture field's value.
	 */
	public String getLastCapture() {
		SharedPreferences sharedPref = getSharedPreferences(PREF_CAPTURE, Context.MODE_PRIVATE);
		//dummy is dummy text
		String date = sharedPref.getString(this.LastCapture, "dummy");
		return date;
	}
  
    /**
     * Returns true when more than 15 minutes (900000 ms) have passed since the stored capture. For
     * example, 10:00:00 to 10:16:00 is 960000 ms, which gives true. An unparseable value, such as
     * the default, is treated as now: it gives a toast and false. Other failures also return
     * false.
     */
    private boolean CheckSessionValidaity() {
    	try {
    		long TimeValidity = 900000; //15 MIN
    		String LastString = getLastCapture();
    		Calendar current = Calendar.getInstance();
    		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    		Date date = null;
    		try {
    			date = simpleDateFormat.parse(LastString);
    		} catch (Exception ex) {
    			ex.printStackTrace();
				Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
    		}
    		Calendar last = Calendar.getInstance();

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
    	} catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
    }

 
	/**
	 * Non-cancelable dialog. Its OK button sends postpaid retailers to the launcher. Other
	 * connection types go to callUnreserve unless reverified, in which case they go to the
	 * launcher. Without a retailer record, OK only closes the dialog.
	 */
	public void showdialogBox(String msg) {
	try {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			
			if (registerDBHelper.isRetailerExist()) {
				if (registerDBHelper.getUser().getConnType().equals("Postpaid")==true) {
					 //LauncherScreen
					 Intent subscriberDetails = new Intent(SimSwapDeclarationSubscriberActivity.this,LauncherOptionsActivity.class);
					 startActivity(subscriberDetails);
				} else {
		    		 //LauncherScreen
					if(!reverificationHelper.getValueIsReverified()) {
						callUnreserve();
					} else {
						Intent subscriberDetails = new Intent(SimSwapDeclarationSubscriberActivity.this, LauncherOptionsActivity.class);
	                    startActivity(subscriberDetails);
					}
				}
			} 

	    }
	});

	builder.show();
	} catch(Exception ex) {
		ex.printStackTrace();
	}
	}
	

	/**
	 * Builds the URSIM release request. When "mnp" is "false" the number is "91" plus mobileNo.
	 * Otherwise prepaid retailers send "91" plus tempNumber and postpaid send "". A missing "mnp"
	 * extra throws and shows the generic toast. The reply is handled in onTaskComplete's URSIM
	 * branch.
	 */
	public void callUnreserve() 
	{
		try 
		{
			String pattern="ekyc/rest/prepaid/unreserve";	
			JSONObject unreserveJson=new JSONObject();
			unreserveJson.put("service_id", "URSIM");
			String msisdn="";	
			if(prevIntent.getExtras().getString("mnp").equals("false")) 
			{		
				msisdn= "91"+prevIntent.getExtras().getString("mobileNo");	
			}else{		
				if(registerDBHelper.isRetailerExist())
				{	
					if (registerDBHelper.getUser().getConnType().equals("Prepaid")==true) 
					{
						msisdn = "91"+prevIntent.getExtras().getString("tempNumber");
					}else if(registerDBHelper.getUser().getConnType().equals("Postpaid")==true) 
					{
						msisdn="";
					}	
				}
			}
			unreserveJson.put("msisdn", msisdn);
			unreserveJson.put("r_msisdn",registerDBHelper.getUser().getRetailerNum()); 
			unreserveJson.put("sim", prevIntent.getExtras().getString("simNo"));
			
			NetworkConnectionManager netMngr=new NetworkConnectionManager(appContext);
			if(netMngr.checkInternetConenction())
			{
				NetworkConnectionManager connMngr=new NetworkConnectionManager(this, this);
				connMngr.execute(properties.getProperty("urlhttp")+pattern,unreserveJson.toString());
			}
			else
			{
				Toast.makeText(appContext, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
			}
		} 
		catch(Exception ex)
		{
			ex.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}		
	}	
  
	/**
	 * Creates JSGFPLib once and then reinitialises it on every call. Success needs Init to return
	 * no error and a USB device to be found. It then opens device 0, reads the image size, selects
	 * ISO19794 templates, sizes the template buffer and stores the trimmed serial.
	 */
	public boolean initValdator() {
		long error;
		boolean check = false;
		try {
			if (sgfplib == null) {
				sgfplib = new JSGFPLib((UsbManager) getSystemService(Context.USB_SERVICE));
			}
			error = sgfplib.Init(SGFDxDeviceName.SG_DEV_AUTO);
			if (error != SGFDxErrorCode.SGFDX_ERROR_NONE) {
				check = false;
			} else {
				UsbDevice usbDevice = sgfplib.GetUsbDevice();
				if (usbDevice == null) {

					check = false;
				} else {
					sgfplib.OpenDevice(0);
					
					SGDeviceInfoParam deviceInfo = new SGDeviceInfoParam();
					sgfplib.GetDeviceInfo(deviceInfo);
					mImageWidth = deviceInfo.imageWidth;
					mImageHeight = deviceInfo.imageHeight;
					 
					sgfplib.SetTemplateFormat(SGFDxConstant.TEMPLATE_FORMAT_ISO19794);
					sgfplib.GetMaxTemplateSize(mMaxTemplateSize);
					EKYCmRegisterTemplate = new byte[mMaxTemplateSize[0]];
					byte[] bytes = deviceInfo.deviceSN();
					String serialNum = new String(bytes, "UTF-8");
					setDeviceSerialNum(serialNum.trim());
					check = true;
				}
			}
		} catch (Exception ex) {
			Toast.makeText(appContext, getString(R.string.deviceError), Toast.LENGTH_LONG).show();
			ex.printStackTrace();
			check = false;
		}
		return check;
	}

	/**
	 * Captures one image into a width×height buffer, for example 260×300 gives 78000 bytes, and
	 * copies it into int pixels for a Bitmap. It then zeros the template buffer and builds an ISO
	 * template. Only the first GetTemplateSize bytes are Base64-encoded and shown in a toast.
	 */
	public void capValdaTor() {
		try {
			byte[] EKYCmRegisterImage = new byte[mImageWidth * mImageHeight];
			long result = sgfplib.GetImageEx(EKYCmRegisterImage, 15000, 40);
			if (result == SGFDxErrorCode.SGFDX_ERROR_NONE) {
				Bitmap bitmap = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
				bitmap.setHasAlpha(false);
				int[] intbuffer = new int[mImageWidth * mImageHeight];
				for (int i = 0; i < intbuffer.length; ++i) {
					intbuffer[i] = (int) EKYCmRegisterImage[i];
				}
				bitmap.setPixels(intbuffer, 0, mImageWidth, 0, 0, mImageWidth, mImageHeight);
				sgfplib.SetTemplateFormat(SGFDxConstant.TEMPLATE_FORMAT_ISO19794);
				SGFingerInfo fpInfo = new SGFingerInfo();
				for (int i = 0; i < EKYCmRegisterTemplate.length; ++i)
					EKYCmRegisterTemplate[i] = 0;
				sgfplib.CreateTemplate(fpInfo, EKYCmRegisterImage, EKYCmRegisterTemplate);
				int[] len = new int[1];
				sgfplib.GetTemplateSize(EKYCmRegisterTemplate, len);
				String base64uid = Base64.encodeToString(EKYCmRegisterTemplate, 0, len[0], Base64.NO_WRAP);
				Toast.makeText(this, "base64uid:: " + base64uid, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "Error while capturing:: " + result, Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// morpho
	public boolean initMorpho() {
		boolean check = false;
		try {
			USBManager.getInstance().initialize(this, "com.morpho.morphosample.USB_ACTION");
			if (morphoDevice == null) {
				morphoDevice = new MorphoDevice();
			}
            Integer nbUsbDevice = new Integer(0);
            if(usb_Dev != null){
            	
            	int ret = morphoDevice.initUsbDevicesNameEnum(nbUsbDevice);
                if (ret == 0) {
                	String sensorName = morphoDevice.getUsbDeviceName(0);
					setDeviceSerialNum(sensorName);
                	morphoDevice.openUsbDevice(sensorName, 0);
                    check = true;
                } else {
                	Toast.makeText(appContext, getString(R.string.deviceError), Toast.LENGTH_LONG).show();
                }
            }
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
		return check;
	}

	/**
	 * Wraps the template with Encrypter and PidCreator; exceptions are logged and give null, which
	 * sendBiotoServer checks.
	 */
	public DeviceEncryptData getEncryptedData(String isotmp) {
		DeviceEncryptData devlepdata = null;
		try {
			Encrypter itEnc = new Encrypter(appContext);
			PidCreator pidcreator = new PidCreator(itEnc);
			devlepdata = pidcreator.generateEncryptPid(isotmp);
			 Log.d("DEBUG", "devlepdata ::" + devlepdata);
		} catch (Exception ex) {
			ex.printStackTrace();
			 Log.d("DEBUG", "Exception ::" + ex);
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
    
    public String getDeviceSerialNum() {
		return deviceSerialNum;
	}

	public void setDeviceSerialNum(String deviceSerialNum) {
		this.deviceSerialNum = deviceSerialNum;
	}   

   
	@Override
	public void ScanMatchFM220(fm220_Capture_Result arg0) {
		
	}
	/**
	 * Clears the retailer record, notifications (with their refresh stamp), the SR table and every
	 * preference, then opens the login screen.
	 */
	private void callLogout(){
		if(registerDBHelper.isRetailerExist()) {
			registerDBHelper.deleteRecord();
		}
		if(registerDBHelper.isNotiifcationAvailable()) {
			registerDBHelper.deleteNotificationRecord();
			SaveLastRefreshNotification("");
		}
		if(srDBHelper.isDBexist()) {
			srDBHelper.deleteTable();
		}
		prefHelper.clearAllPref();
		Intent intent = new Intent(SimSwapDeclarationSubscriberActivity.this, LoginActivity.class);
	    startActivity(intent);
	}
	
	/**
	 * Both branches open LauncherOptionsActivity.
	 */
	private void callGohome(){
		if(reverificationHelper.getValueIsReverified()) {         
			Intent launcherScreen =new Intent(SimSwapDeclarationSubscriberActivity.this,LauncherOptionsActivity.class);
		    startActivity(launcherScreen);
		} else {
			Intent intent=new Intent(SimSwapDeclarationSubscriberActivity.this,LauncherOptionsActivity.class);
		    startActivity(intent);			
		}
	}
	
	private void callUnreserveActivity() {
		Intent unreserveIntent= new Intent (appContext, UnReserveActivity.class);
		startActivity(unreserveIntent);
	}
	
	public void SaveLastRefreshNotification(String currentRefresh) {
		SharedPreferences sharedPref;
		try {
        sharedPref = getSharedPreferences(LAST_NOTIFICATIONREFRESH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // commit writes synchronously; the key is the LastNtfRefresh field's value.
        editor.putString(this.LastNtfRefresh, currentRefresh);
        editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}
	
	/**
	 * Preselects a radio button only when "is_for_rd_service" has been saved before. Proceed
	 * stores the choice, and the dialog can only be closed through that button.
	 */
	private void getRdServiceOptions() {
		dialog1= new Dialog(this);
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		dialog1.setContentView(R.layout.rdservice_options);
		dialog1.setCancelable(false);
		final RadioButton rdRadio = (RadioButton)dialog1.findViewById(R.id.radioRd);
		final RadioButton openRadio = (RadioButton)dialog1.findViewById(R.id.radioOpen);
		if(prefHelper.isPrefExists("is_for_rd_service")) {
			if(prefHelper.getPref("is_for_rd_service",false)) {
				rdRadio.setChecked(true);
			} else {
				openRadio.setChecked(true);
			}
		}
		Button button = (Button)dialog1.findViewById(R.id.proceed);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rdRadio.isChecked()) {
					Toast.makeText(getApplicationContext(), "Rd service selected", Toast.LENGTH_SHORT).show();
					prefHelper.savePref("is_for_rd_service",true);
				} else {
					prefHelper.savePref("is_for_rd_service",false);
					Toast.makeText(getApplicationContext(), "open devices selected",Toast.LENGTH_SHORT).show();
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
			// Balances the registerReceiver in onCreate; an unregister failure is only printed.
			unregisterReceiver(mUsbReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
