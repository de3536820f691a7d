/*
 * Runs the subscriber declaration step of an enrolment flow. USB attach and detach events map a
 * fingerprint reader's vendor ID to an RD service package; that package is asked to capture a
 * biometric PID block, and the PID block is posted with customer, agent and service details to a
 * CEF endpoint. Input comes from the launching Intent's extras, the stored retailer record and
 * shared preferences, and the field attachedDevice links the USB receiver, onClick, getPIDOptions
 * and onActivityResult. Submit first checks a 15-minute session window and then starts the
 * capture; onActivityResult turns the XML reply into a request whose reply onTaskComplete handles.
 * That handler moves to the next screen, allows a limited number of retries, or releases the
 * reserved number.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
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

import com.acpl.access_computech_fm220_sdk.acpl_FM220_SDK;
import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.common.PubVar;
import com.draravex.oneact.encryption.helper.DeviceEncryptData;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.entity.ReverifictionMetaData;
import com.draravex.oneact.helper.PrefsHelper;
import com.draravex.oneact.helper.RdServiceConfig;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.ReverificationHelper;
import com.draravex.oneact.helper.SRDbHelper;
import com.draravex.oneact.helper.Utils;
import com.draravex.oneact.helper.Validation;
import com.draravex.oneact.rdservice_model.CustOpts;
import com.draravex.oneact.rdservice_model.Demo;
import com.draravex.oneact.rdservice_model.DeviceInfo;
import com.draravex.oneact.rdservice_model.Opts;
import com.draravex.oneact.rdservice_model.Param;
import com.draravex.oneact.rdservice_model.PidData;
import com.draravex.oneact.rdservice_model.PidOptions;
import com.draravex.oneact.rdservice_model.RDService;
import com.draravex.oneact.simswap.SimSwapServiceProviderActivity;
import com.mantra.mfs100.MFS100;
import com.morpho.morphosmart.sdk.MorphoDevice;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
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
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * The activity is its own click, checked-change, text and network-completion listener, so all
 * events from these sources come back to this one instance and are told apart by view id in
 * onClick and onCheckedChanged, or by service_id in onTaskComplete.
 */
public class DeclarationSubscriberActivityRD extends Activity implements View.OnClickListener,
		AsyncTaskCompleteListener<Object>, CompoundButton.OnCheckedChangeListener,
		TextWatcher {
	
	/**
	 * Name of the preferences file that SaveLastRefreshNotification writes to; callLogout resets
	 * the stored value to an empty string.
	 */
	public static final String LAST_NOTIFICATIONREFRESH = "Last_NotRefresh";
	Switch Data_consent;
	private RadioGroup radioGroup1;
	private RadioButton radioButton;
	EditText aadharNo;
	EditText BankAccNo, bankName, bankAddress;
	Button btnCapture;
	TextView theMessage,terms,posDec,additionalInfo;
	CheckBox checkBox;
	ImageView DecBack;
	private CheckBox checkBox4,checkBoxPOS;
	Spinner paymentForm;
	Context appContext;
	JSONObject jsonResult;
	/**
	 * Number of failed ECAF replies that may still re-enable the submit button; onCreate sets it
	 * to Max_count and onTaskComplete counts it down.
	 */
	int retryCounter = 0;
	private List<String> reverifyIds;
	final int U_CAPTURE_OK = 0;
	final int MSG_SUCCESS = 1;
	final int MSG_FAILURE = 2;
	final int SHOW_PIC = 3;
	final int CAPTURE_PLEASE_PRESS = 5;
	AssetsPropertyReader assetsPropertyReader;
	Properties properties;
	RegisterDbHelper registerDBHelper;
	SRDbHelper srDBHelper;
	RetailerRegister retailerReg;
	private List<ReverifictionMetaData> reverifyMetaData;
	RelativeLayout layout,consentLay;
	private IntentFilter filter;
	private static final String ACTION_USB_PERMISSION = "com.ACPL.FM220_Airtel.USB_PERMISSION";
	private UsbManager manager;
	private PendingIntent mPermissionIntent;
	private acpl_FM220_SDK FM220SDK;
	private byte[] EKYCmRegisterTemplate;
	private String[] encryptedKEys;
	int vendorID = 0;
	int minQuality = 60, timeout = 10000;
	Intent prevIntent;
	Bundle prevBundle;
	/**
	 * With 2, a subscriber gets two more attempts after a failed ECAF reply, and the third failure
	 * moves on to unreserve or re-login.
	 */
	int Max_count = 2;
	/**
	 * Data consent flag: onCreate sets it true before wiring the switch, onCheckedChanged mirrors
	 * the switch, and it is sent as serdetail.data_enable and forwarded as the data_check extra.
	 */
	Boolean data_check = false;
	Validation validation;
	/**
	 * Default sent as subscr_category when getSubcategory cannot read a checked radio button.
	 */
	String Subcategory = "Rural";
	/**
	 * Default product category; getProductcategory sets MNP when the mnp extra equals true.
	 */
	String Productcategory = "Mobile";
	boolean isSuccess = false;
	private JSGFPLib sgfplib;
	private int[] mMaxTemplateSize = new int[1];
	MorphoDevice morphoDevice = null;
	MFS100 mfs100;
	DeviceEncryptData devdata;
	String eCef;
	int mfsVer = 41; // device version
	/* Used to determine USB device vendor */
	int mVID;
	/* Used to determine USB device product */
	int mPID;

	private UsbDevice usb_Dev;
	private UsbDeviceConnection usbConn;
	SharedPreferences settings;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	boolean devType;
	private CharSequence mTitle;
	private String[] mPlanetTitles;
	/**
	 * Preferences file read by getSimNumber for the value sent as serdetail.sim.
	 */
	public static final String PREFS_NAME = "SIM_NUMBER";
	/**
	 * Preferences file holding the last capture time, parsed as yyyy/MM/dd HH:mm:ss by
	 * CheckSessionValidaity.
	 */
	public static final String PREF_CAPTURE = "Last_capture";
	private PrefsHelper prefHelper;
	ProgressDialog dialog = null;
	String SimNumber, LastCapture, IMSINumber, deviceSerialNum;
	private int exit = 0;
	/**
	 * Reads the label of the checked button in radioGroup1, trimmed. If nothing is checked, the
	 * button lookup yields no view and the text read throws inside the try, so the previous value
	 * is returned (Rural at first). The result also overwrites the Subcategory field.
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
	 * Sets Productcategory to MNP when the mnp extra is the string true, and to Mobile for any
	 * other value. A missing mnp extra throws inside the try and leaves the previous value in
	 * place.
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
	 * Wraps the POS declaration checkbox; onCreate hides it in both the reverification branch and
	 * the normal branch.
	 */
	private LinearLayout llPOS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_declaration_subscriber_new);
			
			// Helpers and toasts use the application context, while the dialogs below are built
			// with the activity itself, because an AlertDialog needs an activity window.
			appContext = getApplicationContext();			
			validation = new Validation(this);
			reverificationHelper = new ReverificationHelper(appContext);
			assetsPropertyReader = new AssetsPropertyReader(appContext);
			// profile.properties supplies urlhttp, the base that callCAFAuthentication and
			// callUnreserve put in front of their paths.
			properties = assetsPropertyReader.getProperties("profile.properties");

			registerDBHelper = new RegisterDbHelper(appContext);
			srDBHelper = new SRDbHelper(appContext);			
			consentLay=(RelativeLayout) findViewById(R.id.consentLay);
			additionalInfo=(TextView)findViewById(R.id.additionalInfo);
			posDec=(TextView)findViewById(R.id.posDec);
			llPOS=(LinearLayout)findViewById(R.id.llPOS);
			checkBoxPOS=(CheckBox)findViewById(R.id.checkBoxPOS);
			checkBoxPOS.setOnCheckedChangeListener(this);
			reverifyIds = new ArrayList<String>();
			
			mTitle = "";
			mPlanetTitles = getResources().getStringArray(
					R.array.navigation_items);
			// Entry 0 of the drawer becomes a greeting built from the stored retailer's POS name;
			// selectItem attaches no action to position 0.
			mPlanetTitles[0] = "Welcome "
					+ registerDBHelper.getUser().getPosName();
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.left_drawer);
			checkBox4 = (CheckBox) findViewById(R.id.checkBox4);

			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
					GravityCompat.START);

			mDrawerList.setAdapter(new ArrayAdapter<String>(this,
					R.layout.drawer_list_item, mPlanetTitles));

			mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

			getActionBar()
					.setDisplayHomeAsUpEnabled(true);
			getActionBar()
					.setHomeButtonEnabled(true);
					ColorDrawable colorDrawable = new ColorDrawable(
							Color.parseColor("#ffffff"));
					getActionBar().setBackgroundDrawable(
							colorDrawable);
					getActionBar()
							.setDisplayShowHomeEnabled(false);
					getActionBar().setCustomView(
							R.layout.actionbar_custom_view);
					getActionBar()
							.setDisplayShowTitleEnabled(false);
					getActionBar().setDisplayShowCustomEnabled(
							true);

			prefHelper = new PrefsHelper(this);

			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
					R.drawable.menu, R.string.drawer_open,
					R.string.drawer_close) {

				public void onDrawerClosed(View view) {

					invalidateOptionsMenu();
				}

				public void onDrawerOpened(View drawerView) {

					invalidateOptionsMenu();
				}
			};
			mDrawerLayout.setDrawerListener(mDrawerToggle);
			// Only on a fresh start does this select item 0; that sets the title to the greeting
			// and closes the drawer, with no navigation.
			if (savedInstanceState == null) {
				selectItem(0);
			}
			// The retry budget is restored each time the screen is created.
			retryCounter = Max_count;
			prevIntent = getIntent();
			// outstation switches address roles, payment fields and the outdetail block in
			// prepareSendJSONData, and picks the next screen after success.
			if(prevIntent.hasExtra("outStation")){
				outstation=prevIntent.getBooleanExtra("outStation", false);
			}
			// Reverification replaces the consent area with a declaration text that embeds the
			// numbers from the num1 to num9 extras. The normal flow shows the consent switch, the
			// additional info and checkBox4 instead.
			if(reverificationHelper.getValueIsReverified()){
				llPOS.setVisibility(View.GONE);
				String repo=getAllReverifedNum(prevIntent);
				consentLay.setVisibility(View.GONE);
				additionalInfo.setVisibility(View.GONE);
				posDec.setText(getString(R.string.SubDeclarationReverifyTxt1)+repo+getString(R.string.SubDeclarationReverifyTxt2));
				checkBox4.setVisibility(View.GONE);
			}else{
				llPOS.setVisibility(View.GONE);
				consentLay.setVisibility(View.VISIBLE);
				posDec.setText(R.string.SubDeclarationTxt);
				additionalInfo.setVisibility(View.VISIBLE);
				checkBox4.setVisibility(View.VISIBLE);
			}
			btnCapture = (Button) this.findViewById(R.id.submitbtn);
			theMessage = (TextView) findViewById(R.id.message);
			checkBox = (CheckBox) findViewById(R.id.checkBox1);
			// The terms checkbox is forced on and disabled, so the user cannot untick it.
			checkBox.setChecked(true);
			checkBox.setEnabled(false);
			terms = (TextView) findViewById(R.id.terms);
			btnCapture.setOnClickListener(this);
			terms.setOnClickListener(this);
			// The underline spans the whole terms string so the full text reads as a link; taps
			// are handled in onClick.
			SpannableString mystring=new SpannableString(getString(R.string.terms));
			mystring.setSpan(new UnderlineSpan(), 0, mystring.length(),
				    Spannable.SPAN_PARAGRAPH);
			terms.setText(mystring);

			aadharNo = (EditText) findViewById(R.id.aadharNo);
			Data_consent = (Switch) findViewById(R.id.data_consent);
			// Consent starts as given, matching the switch's initial state, before the listener is
			// attached.
			data_check = true;
			Data_consent.setOnCheckedChangeListener(this);
			DecBack = (ImageView) findViewById(R.id.DecBack);
			DecBack.setOnClickListener(this);

			theMessage.append("PLEASE ATTACH USB DEVICE");
			// Capture stays disabled until a supported reader is found below or attached later;
			// setEditTextInactive also replaces the text appended just above with the plsAttach
			// string.
			setEditTextInactive();
			settings = PreferenceManager.getDefaultSharedPreferences(this);
			PubVar.sharedPrefernceDeviceMode = appContext.getSharedPreferences(
					PubVar.strSpDeviceKey, Context.MODE_PRIVATE);
			
			// The cust_uidai extra is kept in agent_uidai_Orginal. The field shows only what
			// Utils.replaceLastEightDigit returns for that value and cannot be edited.
			agent_uidai_Orginal = prevIntent.getExtras().getString("cust_uidai");
			
			aadharNo.setText(Utils.replaceLastEightDigit(agent_uidai_Orginal, 0, 8,"XXXXXXXX"));
			aadharNo.setEnabled(false);
			
			
			// USB device attach/detach handling
			manager = (UsbManager) getSystemService(Context.USB_SERVICE);

			// The filter takes the permission action plus attach and detach; mUsbReceiver acts
			// only on attach and detach.
			mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(
					ACTION_USB_PERMISSION), 0);

			filter = new IntentFilter(ACTION_USB_PERMISSION);

			filter.addAction(ACTION_USB_PERMISSION);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);

			// Registered here and unregistered in onDestroy.
			registerReceiver(mUsbReceiver, filter);
			
			// A reader plugged in before the screen opened sends no attach broadcast to this
			// receiver, so the current device list is scanned once here.
			HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			
			
			while (deviceIterator.hasNext()) {
				UsbDevice mdevice = deviceIterator.next();
				int pid = mdevice.getProductId();
				int vid = mdevice.getVendorId();
				// mVID and mPID are overwritten for every listed device, matched or not, so with
				// several USB devices the last one iterated supplies the ids later sent in
				// devInfo.
				mPID = pid;
				mVID = vid;
				setmVID(vid);
				setmPID(pid);
				setVendorID(vid);
				if (vid == 3018) //checking Device vid and picking the matching RD service package
				{
					attachedDevice = "com.acpl.registersdk";
					setEditTextActive();
				}else if (vid == 4450)
				{
					attachedDevice = "com.valdator.rdservice";
					setEditTextActive();
				}else if (vid == 11279)
				{
					attachedDevice = "com.mantra.rdservice";
					setEditTextActive();
				}else if (vid == 1947 || vid == 8797)
				{
					attachedDevice = "com.scl.rdservice";
					setEditTextActive();
				}
				
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} 
		catch (SecurityException se) {
			// A SecurityException from USB access is shown to the user; all other failures are
			// only printed and leave the screen partly set up.
			Toast.makeText(appContext, getString(R.string.securityException), Toast.LENGTH_SHORT).show();
			se.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		//SIM Swap hides the extra layout
		if(prefHelper.getPref("is_for_sim_swap", false)){
			// This runs after the try, so the SIM swap flow hides the consent area even if setup
			// stopped early.
			consentLay.setVisibility(View.GONE);	
			additionalInfo.setVisibility(View.GONE);			
		}
	}
	/**
	 * Unmasked cust_uidai value; only the masked form is displayed.
	 */
	private String agent_uidai_Orginal;
	private int mImageWidth;
	private int mImageHeight;
	private ReverificationHelper reverificationHelper;
	private boolean outstation=false;
	/**
	 * RD service package for the reader now attached, or null. It is set from the vendor ID in
	 * onCreate and mUsbReceiver and read by onClick, getPIDOptions and onActivityResult.
	 */
	private String attachedDevice=null;
	/**
	 * Serial number from the INFO reply of com.scl.rdservice; for that device it is the serial
	 * sent in devInfo.
	 */
	private String morphoSerialNumber=null;
	
	/**
	 * Joins the num1 to num9 extras for the reverification text, in order. Each number except num9
	 * is followed by a comma and space. With num1 = 111 and num3 = 333 the result is " 111, 333,
	 * ", and with no such extras it is empty. The method reads the prevIntent field, not its
	 * parameter.
	 */
	private String getAllReverifedNum(Intent prevIntent2) {
		String numbers="";
		if(prevIntent.hasExtra("num1")){
			numbers +=" "+prevIntent.getExtras().getString("num1")+", ";
		}
		if(prevIntent.hasExtra("num2")){
			numbers +=prevIntent.getExtras().getString("num2")+", ";
		}
		if(prevIntent.hasExtra("num3")){
			numbers +=prevIntent.getExtras().getString("num3")+", ";
		}
		if(prevIntent.hasExtra("num4")){
			numbers +=prevIntent.getExtras().getString("num4")+", ";
		}
		if(prevIntent.hasExtra("num5")){
			numbers +=prevIntent.getExtras().getString("num5")+", ";
		}
		if(prevIntent.hasExtra("num6")){
			numbers +=prevIntent.getExtras().getString("num6")+", ";
		}
		if(prevIntent.hasExtra("num7")){
			numbers +=prevIntent.getExtras().getString("num7")+", ";
		}
		if(prevIntent.hasExtra("num8")){
			numbers +=prevIntent.getExtras().getString("num8")+", ";
		}
		if(prevIntent.hasExtra("num9")){
			numbers +=prevIntent.getExtras().getString("num9")+" ";
		}
		return numbers;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The service menu is inflated before the default handling, so its items join the action
		// bar.
		getMenuInflater().inflate(R.menu.service, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle consumes taps on the home icon and opens or closes the drawer; other
		// items fall through.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		try {
			// Submit flow: an expired session only shows the restart dialog. Otherwise a reader
			// must be attached, its RD service must answer the INFO action, and getPIDOptions must
			// produce XML before any capture is started.
			if (v.getId() == R.id.submitbtn) {
				// CheckSessionValidaity returns true when the last capture is more than 15 minutes
				// old, so true here means the session has lapsed.
				if(!CheckSessionValidaity()){
					if(attachedDevice!=null){
						// The intent lists activities that answer the RD service INFO action, so
						// checkIfPackageInstalled can confirm the package for the attached reader
						// is present.
						Intent intentInfo = new Intent("in.gov.uidai.rdservice.fp.INFO");
						List<ResolveInfo> list = getPackageManager().queryIntentActivities(intentInfo,PackageManager.MATCH_DEFAULT_ONLY);
						boolean nonStandardSetup = checkIfPackageInstalled(list);
						if(nonStandardSetup){
							
							try {
								String pidOptions = getPIDOptions();
								if (pidOptions != null) {
									// com.scl.rdservice first gets an INFO request with code 1;
									// its reply supplies the serial number, and capture follows
									// from onActivityResult.
									if(attachedDevice.equalsIgnoreCase("com.scl.rdservice")){
										intentInfo.setPackage("com.scl.rdservice");
										startActivityForResult(intentInfo,1);
									}
									else{
										// Other readers go straight to CAPTURE, addressed to their
										// own package, with the reply arriving as request code 2.
										Intent intent = new Intent();
										intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
										if(attachedDevice.equalsIgnoreCase("com.acpl.registersdk")){
											intent.setPackage("com.acpl.registersdk");
										}else if(attachedDevice.equalsIgnoreCase("com.valdator.rdservice")){
											intent.setPackage("com.valdator.rdservice");
										}else if(attachedDevice.equalsIgnoreCase("com.mantra.rdservice")){
											intent.setPackage("com.mantra.rdservice");
										}
										intent.putExtra("PID_OPTIONS", pidOptions);
										
										startActivityForResult(intent, 2);
									}
									
								}
							} catch (Exception e) {
								// Any failure while starting the RD service, such as no matching
								// activity for the package, is reported with this toast.
								Toast.makeText(this, "RDService not found",Toast.LENGTH_SHORT).show();
							}
						}else
						{
							Toast.makeText(getApplicationContext(),"Please Installed Corresponding RD Service from playstore",Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getApplicationContext(),"Please Attach your Biometric device.",Toast.LENGTH_SHORT).show();
					}
									
				}
				else{
					// After 15 idle minutes the user must confirm a dialog that releases the
					// reservation or returns to the launcher before going on.
					showdialogBox("Restarting User Session");
				}
			} else if (v.getId() == R.id.DecBack) { // Short Back Button
				// Going back passes the same extras plus isReturn set to true to the details
				// screen. Reverification always returns to SubscriberDetailsActivity; otherwise
				// the retailer's connection type picks the Prepaid or Postpaid details activity.
				try {
					prevBundle = prevIntent.getExtras();
					prevBundle.putBoolean("isReturn", true);
					Intent DeclarationIntent = null;
					if(reverificationHelper.getValueIsReverified()){
						DeclarationIntent = new Intent(this,SubscriberDetailsActivity.class);
						DeclarationIntent.putExtras(prevBundle);
						startActivity(DeclarationIntent);
					}
					else{
						if (registerDBHelper.isRetailerExist()) {
							if (registerDBHelper.getUser().getConnType().equals("Prepaid")) {
								DeclarationIntent = new Intent(this,SubscriberDetailsActivity.class);
							}
							else if (registerDBHelper.getUser().getConnType().equals("Postpaid")) {
								DeclarationIntent = new Intent(this,SubscriberDetailsActivityPostpaid.class);
							}
						}
						DeclarationIntent.putExtras(prevBundle);
						startActivity(DeclarationIntent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(appContext,getString(R.string.CommonException), Toast.LENGTH_LONG).show();
				}

			} else if (v.getId() == R.id.terms) {

				// Opens the Postpaid or Prepaid terms page in a browser, chosen by the stored
				// retailer's connection type.
				Intent browserIntent = null;
				if (registerDBHelper.isRetailerExist()) {
					if (registerDBHelper.getUser().getConnType().equals("Postpaid")) {
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://ekyc.telco.example:444/postpaid_tc.htm"));
					}
					else if (registerDBHelper.getUser().getConnType().equals("Prepaid")) {
						browserIntent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("https://ekyc.telco.example:444/prepaid_tc.htm"));
					}
				}
				startActivity(browserIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when one of the activities found for the INFO action belongs to the package in
	 * attachedDevice, compared ignoring case. It returns false for an empty list, and every
	 * candidate package name is logged.
	 */
	private boolean checkIfPackageInstalled(List<ResolveInfo> list) {
		for(ResolveInfo rs : list){
			Log.e("package name",rs.activityInfo.packageName);
			if(rs.activityInfo.packageName.equalsIgnoreCase(attachedDevice)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps capture availability in step with the USB bus after start-up by applying the same
	 * vendor table as onCreate to attach and detach broadcasts.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				int pid = 0, vid = 0;
				// Any detach zeroes vendorID and disables capture, but attachedDevice is cleared
				// only when the detached device has one of the listed vendor IDs; mVID and mPID
				// keep their last values.
				if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) { // Detached
					UsbDevice device = (UsbDevice) intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					pid = device.getProductId();
					vid = device.getVendorId();

					setVendorID(0);
					setEditTextInactive();
					if (vid == 3018)
					{
						setEditTextInactive();

						Toast.makeText(getApplicationContext(), "Startek detach", Toast.LENGTH_SHORT).show();
						
						attachedDevice = null;
					}
					else if (vid == 4450)
					{
						attachedDevice = null;
						setEditTextInactive();
						Toast.makeText(getApplicationContext(), "Valdator detach", Toast.LENGTH_SHORT).show();
					}else if (vid == 1947 || vid == 8797)
					{
						attachedDevice = null;
						setEditTextInactive();
						Toast.makeText(getApplicationContext(), "Morpho detach", Toast.LENGTH_SHORT).show();
					}else if (vid == 11279)
					{
						attachedDevice = null;
						setEditTextInactive();
						Toast.makeText(getApplicationContext(), "Mantra detach", Toast.LENGTH_SHORT).show();
					}
				}
				if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) { // Attached
					// Attach records the new ids and selects the package by vendor ID;
					// setEditTextActive then enables submit only if the POS checkbox is ticked.
					synchronized (this) {
						UsbDevice device = (UsbDevice) intent
								.getParcelableExtra(UsbManager.EXTRA_DEVICE);
						if (device != null) {
							pid = device.getProductId();
							vid = device.getVendorId();
							setVendorID(vid);
							
							setmVID(vid);
							setmPID(pid);
							
							if (vid == 3018)
							{
								attachedDevice = "com.acpl.registersdk";
								setEditTextActive();
								Toast.makeText(getApplicationContext(),"Startek Attached", Toast.LENGTH_SHORT)
								.show();
							}
							else if (vid == 4450)
							{
								attachedDevice = "com.valdator.rdservice";
								setEditTextActive();
								Toast.makeText(getApplicationContext(),"Valdator Attached", Toast.LENGTH_SHORT).show();
								
							}else if (vid == 1947 || vid == 8797)
							{
								attachedDevice = "com.scl.rdservice";
								setEditTextActive();
								Toast.makeText(getApplicationContext(),"Morpho Attached", Toast.LENGTH_SHORT).show();
								
							}else if (vid == 11279)
							{
								attachedDevice = "com.mantra.rdservice";
								setEditTextActive();
								Toast.makeText(getApplicationContext(),"Mantra Attached", Toast.LENGTH_SHORT).show();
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
	 * Vendor ID of the last attached reader, or 0 after any detach.
	 */
	public int getVendorID() {
		return vendorID;
	}

	public void setVendorID(int vendorID) {
		this.vendorID = vendorID;
	}

	@Override
	public void onTaskComplete(Object result) {
		try {
			// String.valueOf turns a null result into the text null, so that case is rejected by
			// the same test as a literal Server Error reply.
			String resStr = String.valueOf(result);
			if (!"null".equals(resStr) && !"Server Error".equals(resStr) && !resStr.equals(null)) {
				jsonResult = new JSONObject(resStr);
				// A reply with iso_temp carries a capture outcome rather than a service answer;
				// the Exception doinbackground marker re-enables submit with a failure toast.
				if (jsonResult.has("iso_temp")) {
					if (jsonResult.getString("iso_temp").equals("Exception doinbackground")) {
						Toast.makeText(appContext,getString(R.string.capture_unsuccess),Toast.LENGTH_LONG).show();
						setButtonActive();
					} else {
						jsonResult.getString("iso_temp");
					}
				}else if(resStr.equals("{}")){
					Toast.makeText(appContext,getString(R.string.capture_unsuccess),Toast.LENGTH_LONG).show();
					setButtonActive();
				}
				else {
					// Every other reply must carry service_id and success; a missing key throws
					// and ends in the generic error toast.
					String calledService = jsonResult.getString("service_id");
					isSuccess = jsonResult.getBoolean("success");
					if ("ECAF".equals(calledService)) {
						if (isSuccess) {
							// A generated CEF clears the static reverification intent held by
							// ReverificationHelper.
							ReverificationHelper.reVerificationIntent=null;
							if(reverificationHelper.getValueIsReverified()){
								// Each reverifData entry is read as JSON text and copied into a
								// ReverifictionMetaData with ecef, type, imsi and msisdn; the list
								// travels on as the reverifyList extra.
								reverifyMetaData= new ArrayList<ReverifictionMetaData>();
								JSONArray jsonArr = jsonResult.getJSONArray("reverifData");
								for(int i=0; i<jsonArr.length(); i++ ){
									JSONObject jsonObj = new JSONObject(jsonArr.getString(i));
									ReverifictionMetaData reverifyMetaDataObj = new ReverifictionMetaData();
									reverifyMetaDataObj.setEcef(jsonObj.getString("ecef"));
									reverifyMetaDataObj.setType(jsonObj.getString("type"));
									reverifyMetaDataObj.setImsi(jsonObj.getString("imsi"));
									reverifyMetaDataObj.setMsisdn(jsonObj.getString("msisdn"));
									reverifyMetaData.add(reverifyMetaDataObj);
								}
							}
								// The dialog cannot be cancelled, so moving on requires Ok.
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setTitle("");
								if(reverificationHelper.getValueIsReverified()){
									builder.setMessage(getString(R.string.recefSummisionTxt));
								}else{
									builder.setMessage(getString(R.string.cefSummisionTxt));
								}
								builder.setCancelable(false);
								builder.setPositiveButton(
										"Ok",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Next screen: the outStation extra is checked first
												// and picks ServiceProviderActivityOut or
												// ServiceProviderActivity. SIM swap goes to
												// SimSwapServiceProviderActivity, and everything
												// else to ServiceProviderActivity.
												Intent CaFIntent=null;
												if (prevIntent.hasExtra("outStation")) {
													outstation = prevIntent.getBooleanExtra("outStation",false);
													if(outstation){
														CaFIntent = new Intent(DeclarationSubscriberActivityRD.this,ServiceProviderActivityOut.class);
													}else{
														CaFIntent = new Intent(DeclarationSubscriberActivityRD.this,ServiceProviderActivity.class);
													}
												}else if(prefHelper.getPref("is_for_sim_swap", false)){
													CaFIntent = new Intent(DeclarationSubscriberActivityRD.this,SimSwapServiceProviderActivity.class);	
												}else{
													CaFIntent = new Intent(DeclarationSubscriberActivityRD.this,ServiceProviderActivity.class);
												}
												
												prevBundle = prevIntent.getExtras();
												// The full server reply goes forward as cust_res2,
												// together with the consent flag.
												prevBundle.putString("cust_res2",jsonResult.toString());
												prevBundle.putBoolean("data_check",data_check);
												if(reverificationHelper.getValueIsReverified()){
													prevBundle.putSerializable("reverifyList", (Serializable)reverifyMetaData);
												}
												try{
													// A reply without ecef is only logged, and the next
													// screen starts without the eCef extra.
													CaFIntent.putExtra("eCef", jsonResult.getString("ecef"));
												}catch(Exception e){
													e.printStackTrace();
												}
												CaFIntent.putExtras(prevBundle);
												startActivity(CaFIntent);
											}
										});
								builder.show();
							
						} else {
							Toast.makeText(appContext,jsonResult.getString("message"),Toast.LENGTH_LONG).show();
							// retryCounter starts at Max_count, 2. The first failure re-enables
							// submit and leaves 1, the second leaves 0, and the third takes the
							// else branch.
							if (retryCounter > 0) {
								setButtonActive();
								retryCounter--;
							} else {
								// With retries used up in the normal flow, a Postpaid retailer
								// goes back to POS authentication, with the RD or non-RD screen
								// picked by is_for_rd_service. Other connection types release the
								// number through callUnreserve, whose reply returns here as URSIM.
								// Reverification takes no further step.
								if (!reverificationHelper.getValueIsReverified()){
									if (registerDBHelper.isRetailerExist()) {
											if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
												Intent LoginIntent =null;
												if(prefHelper.getPref("is_for_rd_service", false)){
													LoginIntent = new Intent(this,
															POSAuthentictionActivityRD.class);
												}else{
													LoginIntent = new Intent(this,
															POSAuthenticationActivity.class);
												}
												startActivity(LoginIntent);
											}else{
												callUnreserve();
											} 
									}
								}
							}
						}
					}
					else if ("URSIM".equals(calledService)) {
						// A successful unreserve shows a toast and, after UNRESERVE_TIMEOUT (3000
						// ms), opens LauncherOptionsActivity.
						if (isSuccess) {
							Toast.makeText(appContext,"Unreserve Successfull",Toast.LENGTH_LONG).show();
							new Handler().postDelayed(new Runnable() {
								 @Override
							      public void run() {
									Intent LoginIntent =null;
									if(prefHelper.getPref("is_for_rd_service", false)){
										LoginIntent = new Intent(DeclarationSubscriberActivityRD.this,
												LauncherOptionsActivity.class);
									}else{
										LoginIntent = new Intent(DeclarationSubscriberActivityRD.this,
												LauncherOptionsActivity.class);
									}
									startActivity(LoginIntent);
							       }
								}, UNRESERVE_TIMEOUT);
						}else{
							Toast.makeText(appContext,jsonResult.getString("message"),Toast.LENGTH_SHORT).show();
						}
					}
				}
			}else{
				// Covers the null result and the literal Server Error reply.
				Toast.makeText(appContext,"Server Error Please try after sometime",Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext,getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Picks the endpoint by flow: reverification first, then SIM swap, then the plain generatecef
	 * path. It then builds the payload and posts it to urlhttp plus that path.
	 */
	private void callCAFAuthentication(JSONObject bioObject,String srlNo) {
		JSONObject sendData=null;
		try {
			String METHOD_NAME = null;
			if(reverificationHelper.getValueIsReverified()){
				METHOD_NAME = "/ekyc/rest/revgeneratecef";
			}
			else if(prefHelper.getPref("is_for_sim_swap", false)){
				METHOD_NAME = "/ekyc/rest/simswapecef";
			}
			else{
				METHOD_NAME = "/ekyc/rest/generatecef";
			}
			sendData=prepareSendJSONData(bioObject,srlNo);
			// One NetworkConnectionManager, built from the application context, only checks
			// connectivity. A second one is given this activity as its completion listener and
			// runs the request.
			if(new NetworkConnectionManager(appContext).checkInternetConenction()){
				new NetworkConnectionManager(this,this).execute(properties.getProperty("urlhttp") + METHOD_NAME,sendData.toString());
			}else{
				Toast.makeText(appContext,getString(R.string.internet_conn_error),Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext,getString(R.string.CommonException),Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds the ECAF request with a header (retailer number, OTP, devInfo, consent text,
	 * biometric) and three sections: custdetail, posdetail and serdetail. Flags come afterwards.
	 * Most values come straight from Intent extras, so a missing extra gives a null value.
	 */
	private JSONObject prepareSendJSONData(JSONObject bioObject,String srlNo) {
		JSONObject sendJsonData = null;
		String retailerNo = null, posName = null, posCode = null;
		String otp = null;
		
		String posVtc = null, posState = null, posPin = null;
		String posAdd1 = null, posAdd2 = null, posAdd3 = null;
		try {
			// cust_res and agent_res must hold JSON text; if either is missing or malformed the
			// method ends in the catch and returns null.
			JSONObject custIntentJSON = new JSONObject(prevIntent.getExtras().getString("cust_res"));
			JSONObject agenInfo = new JSONObject(prevIntent.getExtras().getString("agent_res"));
			
			// Without a stored retailer these fields stay null. org.json's put removes a key when
			// given null, so such fields, and any missing string extras, are left out of the
			// payload.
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
			}
			sendJsonData = new JSONObject();
			sendJsonData.put("service_id", "ECAF");
			sendJsonData.put("r_msisdn", retailerNo);
			sendJsonData.put("r_otp", otp);

			// Vendor ID, product ID and serial joined by bars: mVID 3018, mPID 33317 and a null
			// srlNo give "3018|33317|null".
			sendJsonData.put("devInfo", mVID+"|"+mPID+"|"+srlNo);
			sendJsonData.put("consent_text","CustomerDeclarationConsent_1");	
			sendJsonData.put("biometric", bioObject);

			//======================Customer Details===================//
			JSONObject custDetails = new JSONObject();
			custDetails.put("uid", custIntentJSON.getString("aadhar_num"));
			custDetails.put("name", custIntentJSON.getString("name"));
			custDetails.put("gender", custIntentJSON.getString("gender"));
			custDetails.put("father_name", prevIntent.getExtras().getString("fatherName"));
			custDetails.put("transaction", custIntentJSON.getJSONObject("transaction"));
			custDetails.put("pht", custIntentJSON.getString("pht"));
			custDetails.put("dob", custIntentJSON.getString("dob"));
			JSONObject pAdd = new JSONObject();
			pAdd.put("vtc", prevIntent.getExtras().getString("pDistrict"));
			pAdd.put("state", prevIntent.getExtras().getString("pState"));
			pAdd.put("pin", prevIntent.getExtras().getString("pPinCode"));
			pAdd.put("addline_1", prevIntent.getExtras().getString("pHouseNo"));
			pAdd.put("addline_2", prevIntent.getExtras().getString("pStreet"));
			pAdd.put("addline_3", prevIntent.getExtras().getString("pLocality"));
			
			// Outstation swaps address roles: the entered address, with its care-of name, becomes
			// localaddr and the address from cust_res becomes permaddr. Otherwise cust_res
			// supplies the local address and the entered one is permanent.
			if(outstation){
				pAdd.put("co", prevIntent.getExtras().getString("lor_careOf"));
				custDetails.put("localaddr", pAdd);
				custDetails.put("permaddr", custIntentJSON.getJSONObject("address"));
			}else{
				custDetails.put("localaddr", custIntentJSON.getJSONObject("address"));
				custDetails.put("permaddr", pAdd);
			}
			custDetails.put("email", prevIntent.getExtras().getString("email"));
			custDetails.put("status", prevIntent.getExtras().getString("subscriberStatus"));
			custDetails.put("nationality", "Indian");
			custDetails.put("total_conn", prevIntent.getExtras().getString("noOfCon"));
			custDetails.put("altcontact_home", prevIntent.getExtras().getString("alHomeNo"));
			custDetails.put("altcontact_business", prevIntent.getExtras().getString("alBusinessNo"));
			custDetails.put("altcontact_mobile", prevIntent.getExtras().getString("alMobileNo"));
			custDetails.put("profession", prevIntent.getExtras().getString("profession"));
			custDetails.put("pan", prevIntent.getExtras().getString("panNo"));
			custDetails.put("upc", prevIntent.getExtras().getString("upc"));
			
			//Code for MNP(port in request) 
			custDetails.put("donor_opr", prevIntent.getExtras().getString("donor_opr"));
			custDetails.put("donor_circle", prevIntent.getExtras().getString("donor_circle"));		
			sendJsonData.put("custdetail", custDetails);
			//======================Agent Details================//
			JSONObject agentDetails = new JSONObject();
			agentDetails.put("uid", agenInfo.getString("aadhar_num"));
			agentDetails.put("name", agenInfo.getString("name"));
			agentDetails.put("pos_code", posCode);
			agentDetails.put("pos_name", posName);
			agentDetails.put("transaction", agenInfo.getJSONObject("transaction"));
			JSONObject add = new JSONObject();
			add.put("vtc", posVtc);
			add.put("state", posState);
			add.put("pin", posPin);
			add.put("addline_1", posAdd1);
			add.put("addline_2", posAdd2);
			add.put("addline_3", posAdd3);		
			agentDetails.put("address", add);
			sendJsonData.put("posdetail", agentDetails);

			//===============Service Details==============//
			JSONObject serviceDetails = new JSONObject();
			// The country prefix is added to the bare number, so a ten-digit mobileNo becomes a
			// twelve-digit msisdn starting with 91.
			serviceDetails.put("msisdn", "91"+prevIntent.getExtras().getString("mobileNo"));
			serviceDetails.put("imsi", prevIntent.getExtras().getString("imsi"));
			// getSimNumber reads the SIM_NUMBER preferences and returns dummy when nothing is
			// stored under the key.
			String simNo=getSimNumber();
			serviceDetails.put("sim", simNo);
			serviceDetails.put("tariff_plan", prevIntent.getExtras().getString("tariffPlan"));
			serviceDetails.put("vas", prevIntent.getExtras().getString("valservice"));
			
			if(registerDBHelper.isRetailerExist()){
				serviceDetails.put("conn_type",registerDBHelper.getUser().getConnType());
			}

			// Normal flow only: Postpaid copies the payment and charge extras, while Prepaid sends
			// every such field as an empty string.
			if (registerDBHelper.isRetailerExist() && !reverificationHelper.getValueIsReverified() && !outstation) {
				if (registerDBHelper.getUser().getConnType().equals("Postpaid")) {
					serviceDetails.put("pay_mode", prevIntent.getExtras().getString("pay_mode"));
					String acnum = prevIntent.getExtras().getString("bankacc");
					// Postpaid expects the bankacc extra; the value NA, in any case, is sent as an
					// empty account number.
					if(acnum.equalsIgnoreCase("NA")){
						serviceDetails.put("bank_account_num", "");
					}else{
						serviceDetails.put("bank_account_num", acnum);	
					}					
					serviceDetails.put("bank_name", prevIntent.getExtras().getString("bankname"));
					serviceDetails.put("bank_addr", prevIntent.getExtras().getString("bankadd"));
					serviceDetails.put("vanity_price", prevIntent.getExtras().getString("vanity_price"));
					serviceDetails.put("vanity_charges_paid", prevIntent.getExtras().getString("vcharge"));
					serviceDetails.put("one_time_charges", prevIntent.getExtras().getString("otcharge"));
					serviceDetails.put("credit_limit", prevIntent.getExtras().getString("climit"));
					serviceDetails.put("security_deposit", prevIntent.getExtras().getString("secdep"));
					serviceDetails.put("product_type", prevIntent.getExtras().getString("product_type"));
					serviceDetails.put("service_type", prevIntent.getExtras().getString("service_type"));
				}else if(registerDBHelper.getUser().getConnType().equals("Prepaid")){
					serviceDetails.put("pay_mode", "");
					serviceDetails.put("bank_account_num", "");
					serviceDetails.put("bank_name", "");
					serviceDetails.put("bank_addr", "");
					serviceDetails.put("vanity_price", "");
					serviceDetails.put("vanity_charges_paid", "");
					serviceDetails.put("one_time_charges", "");
					serviceDetails.put("credit_limit", "");
					serviceDetails.put("service_type", "");
					serviceDetails.put("product_type", "");
					serviceDetails.put("security_deposit", "");
				}
			}
			// Outstation has its own payment rules: reverified Postpaid and all Prepaid send
			// blanks, while other Postpaid copies the extras.
			if(outstation){
				if (registerDBHelper.getUser().getConnType().equals("Postpaid")) {
					if (registerDBHelper.isRetailerExist() && reverificationHelper.getValueIsReverified() && outstation) {
						serviceDetails.put("pay_mode", "");
						serviceDetails.put("bank_account_num", "");
						serviceDetails.put("bank_name", "");
						serviceDetails.put("bank_addr", "");
						serviceDetails.put("vanity_price", "");
						serviceDetails.put("vanity_charges_paid", "");
						serviceDetails.put("one_time_charges", "");
						serviceDetails.put("credit_limit", "");
						serviceDetails.put("service_type", "");
						serviceDetails.put("product_type", "");
						serviceDetails.put("security_deposit", "");
					}else{
						serviceDetails.put("pay_mode", prevIntent.getExtras().getString("pay_mode"));
						try{
							String acnum = prevIntent.getExtras().getString("bankacc");
							// Here the text null is also treated as no account; any failure inside
							// this block is swallowed, so the fields filled before it remain.
							if(acnum.equalsIgnoreCase("NA") || acnum.equalsIgnoreCase("null")){
								serviceDetails.put("bank_account_num", "");
							}else{
								serviceDetails.put("bank_account_num", acnum);	
							}
							serviceDetails.put("bank_name", prevIntent.getExtras().getString("bankname"));
							serviceDetails.put("bank_addr", prevIntent.getExtras().getString("bankadd"));
							serviceDetails.put("vanity_price", prevIntent.getExtras().getString("vanity_price"));
							serviceDetails.put("vanity_charges_paid", prevIntent.getExtras().getString("vcharge"));
							serviceDetails.put("one_time_charges", prevIntent.getExtras().getString("otcharge"));
							serviceDetails.put("credit_limit", prevIntent.getExtras().getString("climit"));
							serviceDetails.put("security_deposit", prevIntent.getExtras().getString("secdep"));
							serviceDetails.put("product_type", prevIntent.getExtras().getString("product_type"));
							serviceDetails.put("service_type", prevIntent.getExtras().getString("service_type"));
						}catch(Exception e){
							
						}
					}
				}else if(registerDBHelper.getUser().getConnType().equals("Prepaid")){
					serviceDetails.put("pay_mode", "");
					serviceDetails.put("bank_account_num", "");
					serviceDetails.put("bank_name", "");
					serviceDetails.put("bank_addr", "");
					serviceDetails.put("vanity_price", "");
					serviceDetails.put("vanity_charges_paid", "");
					serviceDetails.put("one_time_charges", "");
					serviceDetails.put("credit_limit", "");
					serviceDetails.put("service_type", "");
					serviceDetails.put("product_type", "");
					serviceDetails.put("security_deposit", "");
				}
			}
			// These service fields are always sent empty.
			serviceDetails.put("vas_serv_det", "");
			serviceDetails.put("acquisition_type", "");
			serviceDetails.put("risk_segment", "");
			serviceDetails.put("bus_unit","");
			// getSerializable keeps the extra's own type, so a Boolean is sent as a JSON boolean
			// rather than as text.
			serviceDetails.put("is_vanity", prevIntent.getExtras().getSerializable("is_vanity"));			
			serviceDetails.put("subscr_category", getSubcategory());
			// getProductcategory must run before Productcategory is read, since it refreshes the
			// field from the mnp extra.
			getProductcategory();
			serviceDetails.put("product_category", Productcategory);
			serviceDetails.put("data_enable", data_check);
			serviceDetails.put("temp_mnp_msisdn", prevIntent.getExtras().getString("temp_mnp_msisdn"));
			
			//SIM Swap
			if(prefHelper.getPref("is_for_sim_swap", false)){
				serviceDetails.put("msisdn", "91"+prevIntent.getExtras().getString("sim_swap_mobile_number"));
				serviceDetails.put("old_sim", prevIntent.getExtras().get("sim_swap_old_sim_number"));
				serviceDetails.put("simswap_reason", prevIntent.getExtras().get("sim_swap_reason"));
				serviceDetails.put("crmid", prevIntent.getExtras().get("sim_swap_crmid"));
				serviceDetails.put("imsi", prevIntent.getExtras().getString("sim_swap_new_imsi"));
				serviceDetails.put("sim", prevIntent.getExtras().getString("sim_swap_new_number"));
			}
			
			sendJsonData.put("serdetail", serviceDetails);			
			sendJsonData.put("same_add", prevIntent.getExtras().getBoolean("pSameAddress"));
			
			// Reverification adds the billing flag and the numbers being reverified, each with the
			// 91 prefix. It also adds the dedup flag, with dedup_count only when dedup_done is
			// true.
			if(reverificationHelper.getValueIsReverified()){
				sendJsonData.put("crm_billing_flg", prevIntent.getExtras().getBoolean("crm_billing_flg"));
				reverifyIds = getMobileNumbers(prevIntent);
				JSONArray mobNumArr= new JSONArray(reverifyIds);
				sendJsonData.put("reverify_num", mobNumArr );
				sendJsonData.put("dedup_done", prevIntent.getExtras().getBoolean("dedup_done"));
				if(prevIntent.getExtras().getBoolean("dedup_done"))
					sendJsonData.put("dedup_count", prevIntent.getExtras().getString("ext_con_count"));
			}
			// Outstation adds the local reference and calling agent details. agent_trans_out must
			// hold JSON text, or the whole payload becomes null.
			if(outstation){
				sendJsonData.put("outstation", outstation);
				JSONObject outstationdetails = new JSONObject();
				outstationdetails.put("locaref_name", prevIntent.getExtras().getString("l_name"));
				outstationdetails.put("locaref_addr", prevIntent.getExtras().getString("l_add"));
				outstationdetails.put("locaref_num", prevIntent.getExtras().getString("l_num"));
				outstationdetails.put("locaref_contact", "");
				outstationdetails.put("calling_agent_no", prevIntent.getExtras().getString("agt_cno"));
				JSONObject transact = new JSONObject(prevIntent.getExtras().getString("agent_trans_out"));
				outstationdetails.put("transaction", transact);
				sendJsonData.put("outdetail", outstationdetails);
			}
		} catch (Exception e) {
			// Any failure yields null rather than a partial payload, and a toast is shown.
			sendJsonData = null;
			e.printStackTrace();
			Toast.makeText(appContext,getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
		return sendJsonData;
	}
	
	/**
	 * Refills the shared reverifyIds list with num1 to num9, in order, each prefixed with 91: num1
	 * = 111 gives 91111. Clearing first stops repeated submissions from piling up duplicates. The
	 * list returned is the field itself.
	 */
	private List<String> getMobileNumbers(Intent prevIntent) {
		reverifyIds.clear();

		if(prevIntent.hasExtra("num1")){
			reverifyIds.add("91"+prevIntent.getExtras().getString("num1"));
		}
		if(prevIntent.hasExtra("num2")){
			reverifyIds.add("91"+prevIntent.getExtras().getString("num2"));
		}
		if(prevIntent.hasExtra("num3")){
			reverifyIds.add("91"+prevIntent.getExtras().getString("num3"));
		}
		if(prevIntent.hasExtra("num4")){
			reverifyIds.add("91"+prevIntent.getExtras().getString("num4"));
		}
		if(prevIntent.hasExtra("num5")){
			reverifyIds.add("91"+prevIntent.getExtras().getString("num5"));
		}
		if(prevIntent.hasExtra("num6")){
			reverifyIds.add("91"+prevIntent.getExtras().getString("num6"));
		}
		if(prevIntent.hasExtra("num7")){
			reverifyIds.add("91"+prevIntent.getExtras().getString("num7"));
		}
		if(prevIntent.hasExtra("num8")){
			reverifyIds.add("91"+prevIntent.getExtras().getString("num8"));
		}
		if(prevIntent.hasExtra("num9")){
			reverifyIds.add("91"+prevIntent.getExtras().getString("num9"));
		}
		return reverifyIds;
	}

	/**
	 * Left empty, so the hardware back key does nothing; the DecBack image is the way back.
	 */
	@Override
	public void onBackPressed() {
	}
	
	
	/**
	 * The consent switch only updates data_check. The POS checkbox directly enables or disables
	 * submit, which is also why setEditTextActive checks it.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.getId()==R.id.data_consent){
			if(isChecked) {
				data_check=true;			
			}else{
				data_check=false;
			}
		}
		else if (buttonView.getId()==R.id.checkBoxPOS) {
			if (isChecked) {
				setButtonActive();
			}else{
				setButtonInactive();
			}
		}
	}
	
	/**
	 * Forwards drawer taps to selectItem with the row position.
	 */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}
	
	/**
	 * Position 1 goes home, 2 opens unreserve, 3 logs out, and 0 does nothing. In every case the
	 * row is then marked, the title is set from mPlanetTitles and the drawer is closed.
	 */
	private void selectItem(int position) {
		try {
			if (position == 1) {
				callGohome();
			}			
			if (position == 2) {
				// Unreserve is offered only outside reverification and only for retailers whose
				// connection type is not Postpaid; otherwise position 2 just marks the row.
				if (!reverificationHelper.getValueIsReverified() && registerDBHelper.isRetailerExist()) {
					if(! registerDBHelper.getUser().getConnType().equals("Postpaid")){
						callUnreserveActivity();
					}
				}
			}
			if (position == 3) {
				callLogout();
			}
			Bundle args = new Bundle();
			mDrawerList.setItemChecked(position, true);
			setTitle(mPlanetTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);
		} catch (Exception e) {
			e.printStackTrace();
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
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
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
	  * Sends a URSIM request to release the reserved number. Its reply is handled in
	  * onTaskComplete, which opens the launcher after a delay on success.
	  */
	 public void callUnreserve(){
	    	String msisdn="";
	    	String pattern ="ekyc/rest/prepaid/unreserve";
	    	JSONObject cust_info=null;
	    	try{
	    		cust_info = new JSONObject();
	    		cust_info.put("service_id", "URSIM");
	    		// msisdn depends on the flow: mnp equal to false uses mobileNo, a Prepaid port-in
	    		// uses tempNumber, and Postpaid sends an empty string. A missing mnp extra ends in
	    		// the catch toast.
	    		if (prevIntent.getExtras().getString("mnp").equals("false")) {
	    			msisdn = "91"+prevIntent.getExtras().getString("mobileNo");
				}else if(registerDBHelper.isRetailerExist()){
					if (registerDBHelper.getUser().getConnType().equals("Prepaid")){
						msisdn = "91"+prevIntent.getExtras().getString("tempNumber");
					}
					else if (registerDBHelper.getUser().getConnType().equals("Postpaid")){
						msisdn = "";
					}
				}
	    		cust_info.put("msisdn", msisdn);
	    		// Needs a stored retailer; without one getUser's result is dereferenced and the
	    		// catch shows the generic error.
	    		cust_info.put("r_msisdn", registerDBHelper.getUser().getRetailerNum());
	    		cust_info.put("sim", prevIntent.getExtras().getString("simNo"));
	    		if(new NetworkConnectionManager(appContext).checkInternetConenction()){
	    			new NetworkConnectionManager(this,this).execute(properties.getProperty("urlhttp") + pattern,cust_info.toString());
				}else{
					Toast.makeText(appContext,getString(R.string.internet_conn_error),Toast.LENGTH_LONG).show();
				}
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		Toast.makeText(appContext,getString(R.string.CommonException), Toast.LENGTH_LONG).show();
	    	}
	    }

	 /**
	  * Code 1 is the INFO reply from com.scl.rdservice and leads on to capture. Code 2 is any
	  * capture reply: its PID XML becomes the biometric object sent by callCAFAuthentication.
	  */
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (requestCode) { 
			
			// The INFO reply is handled without checking resultCode or data; a null data throws
			// here and is only printed.
			case 1:
				try {

                    String deviceInfo=data.getStringExtra("DEVICE_INFO");
                    String deviceServicestatus=data.getStringExtra("RD_SERVICE_INFO");
                    Serializer serializer = new Persister();
                    // RD_SERVICE_INFO and DEVICE_INFO are XML documents mapped onto RDService and
                    // DeviceInfo by the Simple XML Persister.
                    RDService deviceStatus=serializer.read(RDService.class, deviceServicestatus);
                    DeviceInfo deviceInfoData=serializer.read(DeviceInfo.class, deviceInfo);
                    // A NOTREADY status only shows the service's info text, and capture is not
                    // started.
                    if(deviceStatus.status.equalsIgnoreCase("NOTREADY"))
                    {
                        Toast.makeText(getApplicationContext(),deviceStatus.info, Toast.LENGTH_LONG).show();
                    }else
                    {
                        // Takes the first additional_info parameter named serial_number, ignoring
                        // case.
                        for (int i=0;i<deviceInfoData.additional_info.Param.size();i++)
                        {
                            if (deviceInfoData.additional_info.Param.get(i).name.equalsIgnoreCase("serial_number"))
                            {
                                morphoSerialNumber=deviceInfoData.additional_info.Param.get(i).value;
                                break;
                            }
                        }


                        // Capture starts only when a serial number was found; the reply comes back
                        // as code 2.
                        if (morphoSerialNumber != null) {
                            String pidOptions = getPIDOptions();
                            Intent intent = new Intent();
                            intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                            intent.setPackage("com.scl.rdservice");
                            intent.putExtra("PID_OPTIONS", pidOptions);

                            startActivityForResult(intent, 2);
                        }
                    }



				} catch (Exception e) {
                    e.printStackTrace();
                }
				break;
			case 2:

				// Cancelled captures and empty results are ignored, leaving the button as it was.
				if (resultCode == RESULT_OK) {
					if (data != null) {
						try {
							// com.scl.rdservice may answer with DNC or DNR instead of PID data, so
							// those extras are checked first.
							if(attachedDevice.equalsIgnoreCase("com.scl.rdservice")){
								Bundle b=data.getExtras();
								if (b!=null)
								{
									String result=b.getString("PID_DATA");
									String dnc=b.getString("DNC","");
									String dnr=b.getString("DNR","");
									// A non-empty DNC is only logged, and nothing is sent.
									if (!dnc.isEmpty())
									{
										Log.e("dnc data is : ",dnc);
									}
									else if(!dnr.isEmpty())
									{
										// A non-empty DNR prompts registration by broadcasting a
										// value to the service through registeredIfRequired.
										Toast.makeText(this, dnr+" call registration here",Toast.LENGTH_LONG).show();
										registeredIfRequired("ACL-1234-1234-124");
									}
									else {
										Log.e("capture data", "PID data received");
										Serializer serializer = new Persister();
										PidData deviceInfo=serializer.read(PidData.class, result);
										// errCode 0 means a good capture; any other code shows
										// errInfo and sends nothing.
										if (!deviceInfo.resp.errCode.trim().equalsIgnoreCase("0")) {
											Toast.makeText(getApplicationContext(), deviceInfo.resp.errInfo.trim(), Toast.LENGTH_SHORT).show();
										} else {
											// pidts is always empty. The rest copies PidData's
											// data block, hmac, session key with its ci attribute,
											// and the device identity attributes.
											JSONObject bioObject=new JSONObject();
											bioObject.put("pid", deviceInfo.data.text);
											bioObject.put("hmac", deviceInfo.hmac.text);
											bioObject.put("skey", deviceInfo.skey.text);
											bioObject.put("cert", deviceInfo.skey.ci);
											bioObject.put("pidts", "");
											bioObject.put("dpId",deviceInfo.deviceInfo.dpId);
											bioObject.put("rdsId",deviceInfo.deviceInfo.rdsId);
											bioObject.put("rdsVer",deviceInfo.deviceInfo.rdsVer);
											bioObject.put("dc",deviceInfo.deviceInfo.dc);
											bioObject.put("mi",deviceInfo.deviceInfo.mi);
											bioObject.put("mc",deviceInfo.deviceInfo.mc);
											callCAFAuthentication(bioObject, morphoSerialNumber);
										}
									}
								}

							}else {
								// Other readers return PID_DATA directly as an Intent extra, and a
								// null value is ignored.
								String result = data.getStringExtra("PID_DATA");
								if (result != null) {
									String srlNo = null;
									Log.e("capture data", "PID data received");
									Serializer serializer = new Persister();

									PidData deviceInfo = serializer.read(PidData.class, result);
									if (!deviceInfo.resp.errCode.trim().equalsIgnoreCase("0")) {
										Toast.makeText(getApplicationContext(), deviceInfo.resp.errInfo.trim(), Toast.LENGTH_SHORT).show();
									} else {
										// The last parameter named srno wins; with none, srlNo
										// stays null and devInfo ends in null.
										List<Param> paramLst = deviceInfo.deviceInfo.additional_info.Param;
										for (Param param : paramLst) {
											if (param.getName().equalsIgnoreCase("srno")) {
												srlNo = param.getValue();
											}
										}
										JSONObject bioObject = new JSONObject();
										bioObject.put("pid", deviceInfo.data.text);
										bioObject.put("hmac", deviceInfo.hmac.text);
										bioObject.put("skey", deviceInfo.skey.text);
										bioObject.put("cert", deviceInfo.skey.ci);
										bioObject.put("pidts", "");
										bioObject.put("dpId", deviceInfo.deviceInfo.dpId);
										bioObject.put("rdsId", deviceInfo.deviceInfo.rdsId);
										bioObject.put("rdsVer", deviceInfo.deviceInfo.rdsVer);
										bioObject.put("dc", deviceInfo.deviceInfo.dc);
										bioObject.put("mi", deviceInfo.deviceInfo.mi);
										bioObject.put("mc", deviceInfo.deviceInfo.mc);
										callCAFAuthentication(bioObject, srlNo);
									}
								}
							}

						}catch (Exception e) {
							// Parse failures are logged with their stack trace, and nothing is
							// sent.
							Log.e("Error", "Error while deserialize pid data", e);
						}
					}

				}
			}
		}

		/**
		 * Sends the value as the OTP extra of a broadcast addressed only to com.scl.rdservice.
		 */
		private void registeredIfRequired(String otpscl) {
			Intent intent=new Intent("android.intent.action.SCL_RDSERVICE_OTP_RECIEVER");
			intent.putExtra("OTP",otpscl);
			intent.setPackage("com.scl.rdservice");
			try {
				sendBroadcast(intent);
			}catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(this,"RD Service not installed",Toast.LENGTH_LONG);
			}
		}

	 /**
	  * Builds the PID_OPTIONS XML for a capture from the fixed counts, types, format, timeout,
	  * posh and environment in RdServiceConfig. It returns null on any failure, and onClick then
	  * starts no capture.
	  */
	 private String getPIDOptions() {
		   
		     String pidOptionsTemplate;
		      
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

					// The ValidationKey custom parameter carries getStartekDeviceKey's result and
					// is attached only for com.acpl.registersdk.
					CustOpts cust=new CustOpts();
					Param param=new Param();
					param.name="ValidationKey";
					param.value=getStartekDeviceKey();
					cust.params=new ArrayList<Param>();
					cust.params.add(param);

				PidOptions pidOptions = new PidOptions();
		        // The PidOptions version is fixed at 2.0.
		        pidOptions.ver = "2.0";
		        pidOptions.Opts = opts;
					if (attachedDevice.equalsIgnoreCase("com.acpl.registersdk"))
					{
						pidOptions.CustOpts=cust;
					}else if( attachedDevice.equalsIgnoreCase("com.scl.rdservice"))
					{
						// com.scl.rdservice gets an empty CustOpts and an empty Demo element;
						// other packages get neither.
						CustOpts custOpts = new CustOpts();
						pidOptions.CustOpts = custOpts;
						Demo dm = new Demo();
						pidOptions.Demo = dm;
					}
		        Serializer serializer = new Persister();
		       StringWriter writer = new StringWriter();
		        // The Persister writes the annotated PidOptions object graph into the StringWriter
		        // as XML text.
		        serializer.write(pidOptions, writer);
					Log.e("gaba", "test");
		        pidOptionsTemplate = writer.toString();
				} catch (Exception ex) {
					 Log.e("Error", ex.toString());
					ex.printStackTrace();
					pidOptionsTemplate = null;
				}
		return pidOptionsTemplate;
	    }

	  //Set Button inActive
  	public void setButtonInactive(){
		// The enabled flag and the background colour change together, so the colour shows whether
		// submit can be tapped.
		btnCapture.setEnabled(false);
		btnCapture.setBackgroundColor(getResources().getColor(R.color.buttonDisable));
  	}
  	public void setButtonActive(){
		// Also replaces theMessage with the button_agentClick prompt, which overwrites any
		// plsAttach text.
		btnCapture.setEnabled(true);
		btnCapture.setBackgroundColor(getResources().getColor(R.color.red));
  	  		theMessage.setText(getString(R.string.button_agentClick));
  	  }
  	//Enable the button only when the POS declaration is checked
  	public void setEditTextActive(){
		// Called when a reader is found; with the POS box unticked, submit stays disabled even
		// though a reader is present.
		if (checkBoxPOS.isChecked()) {
			setButtonActive();
		}
		else{
			setButtonInactive();
		}
    }
  	public void setEditTextInactive(){
		// Disables submit and sets the attach prompt, undoing both changes made by
		// setButtonActive.
		setButtonInactive();
  		theMessage.setText(getString(R.string.plsAttach));
    }
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		 // Exactly 12 characters enable submit and fewer disable it; a longer text leaves the
		 // button as it was, so 13 characters keep it enabled.
		 if (s.length() < 12) {
			 setButtonInactive();
	    }
	    if (s.length() == 12) {
	            setButtonActive();
	    }
	    if(s.length() == 0){
	    	setButtonInactive();
	    }		
	}
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * Returns the value stored under the key held in SimNumber in the SIM_NUMBER preferences,
	 * dummy if none is stored, and 0 only if reading throws.
	 */
	public String getSimNumber() {
		String simNumber="0";
		try{
			SharedPreferences sharedPref = getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
			simNumber = sharedPref.getString(SimNumber, "dummy");	
		}catch(Exception e){
			e.printStackTrace();
		}
		return simNumber;
	}
	/**
	 * Returns the last capture time stored under the key held in LastCapture in the Last_capture
	 * preferences, or dummy when absent.
	 */
	public String getLastCapture() {
		SharedPreferences sharedPref = getSharedPreferences(PREF_CAPTURE,Context.MODE_PRIVATE);
		String LastString = sharedPref.getString(LastCapture, "dummy");
		return LastString;
	}
	/**
	 * Returns true when the last capture is more than 15 minutes old, which onClick treats as an
	 * expired session.
	 */
	private boolean CheckSessionValidaity() {
	    // 15 × 60 × 1000 = 900000 ms.
	    long TimeValidity = 15 * 60 * 1000;// Milisecond

	    try {
		String LastString = getLastCapture();
		// Get current time and convert it into milisecond
		Calendar now = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date d=null;
		try{
			d = dateFormat.parse(LastString);
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(appContext,getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
		Calendar cal = Calendar.getInstance();
		// An unparsable value such as dummy is replaced by the current time, so the difference is
		// about zero and the session counts as valid.
		if (d == null) {
		    Date date = cal.getTime();
		    d = date;
		}
		cal.setTime(d);
		// Get last Time Stamp and convert it into milisecond
		long last = cal.getTimeInMillis();
		// Get current time
		long current = now.getTimeInMillis();
		// A capture 16 minutes ago gives 960000 ms, which is over 900000 and returns true; one at
		// 10 minutes gives 600000 and returns false.
		long diffrenece = current - last;
		if (diffrenece > TimeValidity) {
		    return true;
		} else {
		    return false;
		}
	    } catch (Exception e) {
		e.printStackTrace();
		// Any other failure also returns false, letting capture go ahead.
		return false;
	    }
	}
	/**
	 * Non-cancellable notice shown when the session has expired. Ok sends a Postpaid retailer, or
	 * any retailer during reverification, to LauncherOptionsActivity; otherwise it calls
	 * callUnreserve, whose reply leads to the launcher. Without a stored retailer, Ok does
	 * nothing.
	 */
	public void showdialogBox(String msg) {
		try {
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle("");
			build.setMessage(msg);
			build.setCancelable(false);

			build.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {							
							if (registerDBHelper.isRetailerExist()) {
								if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
									Intent DeclarationIntent = new Intent(
											DeclarationSubscriberActivityRD.this,LauncherOptionsActivity.class);
									startActivity(DeclarationIntent);
								}else{
									if(!reverificationHelper.getValueIsReverified()){
										callUnreserve();
									}else{
										Intent DeclarationIntent = new Intent(
												DeclarationSubscriberActivityRD.this,LauncherOptionsActivity.class);
										startActivity(DeclarationIntent);
									}
								}
								
							}
						}
					});
			build.show();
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
	private static int UNRESERVE_TIMEOUT = 3000; // 3 sec
	/**
	 * Clears the local session: the retailer record, notification records with their refresh time,
	 * the SR table and every stored preference. Then it opens LoginActivity.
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
		Intent LoginIntent = new Intent(DeclarationSubscriberActivityRD.this,
				LoginActivity.class);
		startActivity(LoginIntent);
	}
	
	/**
	 * Both the reverification and the normal case open LauncherOptionsActivity.
	 */
	private void callGohome() {
		if(reverificationHelper.getValueIsReverified()){		
				Intent launcherScreen = new Intent(DeclarationSubscriberActivityRD.this,LauncherOptionsActivity.class);
				startActivity(launcherScreen);		
		}else{
			Intent intent = new Intent(this, LauncherOptionsActivity.class);
			startActivity(intent);
		}
	}
	
private void callUnreserveActivity() {
		
		// Opens the separate unreserve screen; unlike callUnreserve, nothing is sent from here.
		Intent unreserveIntent= new Intent(appContext,UnReserveActivity.class);
		startActivity(unreserveIntent);
	}
	
	/**
	 * commit writes synchronously, so the value is stored before callLogout goes on to clear the
	 * other preferences.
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
	String LastNtfRefresh;
	/**
	 * Reads the regdeviceList JSON array from the KEY_VALUE preferences and decrypts the first key
	 * of the first entry. A missing or malformed list ends in the catch, with a toast and null.
	 */
	public String getStartekDeviceKey() {
		SharedPreferences sharedPref=getSharedPreferences("KEY_VALUE",Context.MODE_PRIVATE);
    	String deviceString=sharedPref.getString("regdeviceList", "");
		String encriptedKetData=null;

    	try{
			JSONArray arr=new JSONArray(deviceString);
			JSONObject obj=arr.getJSONObject(0);
			String tempVid = obj.getString("vid");
			String tempPid = obj.getString("pid");
			// Only the first entry is examined, and only vid 3018 with pid 33317 yields a key; any
			// other pair returns null without a toast.
			if(tempVid.equals("3018") && tempPid.equals("33317")){
				JSONArray keybiojson = obj.getJSONArray("key");
				String encriptedKet= keybiojson.getString(0);
					String key = getPassword(encriptedKet);
				encriptedKetData=String.valueOf(key);
			}
		}catch(Exception e){
			e.printStackTrace();

			Toast.makeText(appContext,getString(R.string.CommonException), Toast.LENGTH_LONG).show();
			encriptedKetData=null;
		}
    	return encriptedKetData;
    }
	/**
	 * Decodes the Base64 text and decrypts it with DESede under the fixed key, then turns the
	 * plain bytes into a String one char per byte. Null or blank input throws
	 * IllegalArgumentException to the caller.
	 */
	public String getPassword(String encryptedString) {
		String encryptionScheme = "DESede";
		String encryptionKey = "DESEDE_KEY_PLACEHOLDER_24";
		String UNICODE_FORMAT = "UTF8";
		if (encryptedString == null || encryptedString.trim().length() <= 0) {
			throw new IllegalArgumentException(
					"encrypted string was null or empty");
		}

		SecretKey key = null;
		String decrypt = "";
		try {
			// DESedeKeySpec takes the first 24 bytes of the UTF-8 key string and throws if fewer
			// are present.
			byte[] arrayBytes = encryptionKey.getBytes(UNICODE_FORMAT);
			KeySpec ks = new DESedeKeySpec(arrayBytes);
			SecretKeyFactory skf = SecretKeyFactory.getInstance(encryptionScheme);
			// The bare algorithm name makes the provider choose its default mode and padding,
			// which must match how the stored value was encrypted.
			Cipher cipher = Cipher.getInstance(encryptionScheme);
			key = skf.generateSecret(ks);
			cipher.init(Cipher.DECRYPT_MODE, key);

			// Base64.DEFAULT accepts text with line breaks, and doFinal then decrypts the whole
			// buffer at once.
			byte[] result = Base64.decode(encryptedString, Base64.DEFAULT);
			result = cipher.doFinal(result);
			decrypt = bytes2String(result);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return decrypt;
	}
	/**
	 * Each byte becomes one char without a charset, so the byte 0x41 yields A.
	 */
	private static String bytes2String(byte[] bytes) {
		StringBuffer stringBuffer = new StringBuffer();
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
			// onCreate failed before registerReceiver, so the call is guarded.
			unregisterReceiver(mUsbReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
