/*
 * Runs a screen that enrolls a new agent under the stored retailer. The agent's name and a
 * 12-digit Aadhaar number are typed or scanned, then a fingerprint is captured through an external
 * RD service app, chosen by the vendor id of the attached USB reader. The captured PID block is
 * posted for authentication before the agent itself is added. USB state reaches attachedDevice
 * from the onCreate scan, onNewIntent and mUsbReceiver. Capture results come back in
 * onActivityResult, and server replies arrive in onTaskComplete, which dispatches on service_id.
 * The controls unlock in a chain: a known reader enables the Aadhaar field, exactly twelve
 * characters enable the consent box, and ticking it enables the capture button.
 */
package com.draravex.oneact;

import ValdaTor.FDxSDKPro.JSGFPLib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.acpl.access_computech_fm220_sdk.acpl_FM220_SDK;
import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.common.PubVar;
import com.draravex.oneact.encryption.helper.DeviceEncryptData;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.RdServiceConfig;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.ReverificationHelper;
import com.draravex.oneact.helper.Validation;
import com.draravex.oneact.rdservice_model.CustOpts;
import com.draravex.oneact.rdservice_model.Demo;
import com.draravex.oneact.rdservice_model.DeviceInfo;
import com.draravex.oneact.rdservice_model.Opts;
import com.draravex.oneact.rdservice_model.Param;
import com.draravex.oneact.rdservice_model.PidData;
import com.draravex.oneact.rdservice_model.PidOptions;
import com.draravex.oneact.rdservice_model.RDService;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.mantra.mfs100.MFS100;
import com.morpho.morphosmart.sdk.MorphoDevice;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The activity is its own click, checkbox, text-change and network-completion listener, so every
 * callback reads and writes the same fields below.
 */
public class AddAgentActivityRD extends Activity implements
		View.OnClickListener, AsyncTaskCompleteListener<Object>,
		CompoundButton.OnCheckedChangeListener, TextWatcher {

	/**
	 * These are scanner request codes, and onActivityResult handles both the same way. The literal
	 * codes 2 and 5 used there mean RD capture and RD device info.
	 */
	private static final int ZBAR_SCANNER_REQUEST = 0;
	private static final int ZBAR_QR_SCANNER_REQUEST = 1;
	Button btnCapture, goHome;
	RelativeLayout layout2, layout3;
	EditText agentName, AdharNo, agentNumber;
	CheckBox checkBox;
	TextView theMessage;
	Validation validation;
	Context appContext;
	AssetsPropertyReader assetsPropertyReader;
	Properties properties;
	/**
	 * json holds the most recent outgoing request body, and each request builder replaces it.
	 * jsonResult holds the last parsed server reply.
	 */
	JSONObject json, jsonResult;
	RegisterDbHelper registerDBHelper;
	RetailerRegister retailerRegister;
	private ReverificationHelper reverificationHelper;
	public static final String PREFS_NAME = "Last_login";
	SharedPreferences settings;
	String deviceSerialNum, LastLogin;
	ArrayAdapter<String> adapter;
	RelativeLayout numLayout;
	
	//fingerprint
	final int U_CAPTURE_OK = 0;
	final int MSG_SUCCESS = 1;
	final int MSG_FAILURE = 2;
	final int SHOW_PIC = 3;
	final int CAPTURE_PLEASE_PRESS = 5;
	// ==========================================
	// Constants
	// ==========================================
	//Checking for USB permission
	private static final String ACTION_USB_PERMISSION = "com.ACPL.FM220_Airtel.USB_PERMISSION";
	/**
	 * Both are built in onCreate. The filter also carries the attach and detach actions, so
	 * mUsbReceiver sees plug events for as long as it is registered.
	 */
	private PendingIntent mPermissionIntent;
	private IntentFilter filter;
	// ======================================== 
	private JSGFPLib sgfplib = null ;
	/**
	 * This is written by the onCreate scan and by the receiver's attach branch, but not by
	 * onNewIntent.
	 */
	int vendorID = 0;
	/**
	 * These are the product and vendor ids of the last device seen. callAgentAuthentication joins
	 * them with a serial number into devInfo as vid|pid|serial.
	 */
	int mPID;
	int mVID;
	int minQuality = 60;
	int timeout = 10000;
	private int mImageWidth;
	private int mImageHeight;
	private int[] mMaxTemplateSize = new int[1];
	private byte[] EKYCmRegisterTemplate;
	
	//Morpho device
	MorphoDevice morphoDevice = null;
	
	private acpl_FM220_SDK FM220SDK;
	
	private UsbDevice usb_Dev;
	
	boolean devType;
	//Mantra
	MFS100 mfs100;
	private UsbManager manager;
	private UsbDeviceConnection usbConn;
	
	/**
	 * This holds the package name of the RD service that matches the attached reader, or null when
	 * no known reader is present. onClick, getPIDOptions, checkIfPackageInstalled and
	 * onActivityResult all branch on it, and a detach of a known vendor sets it back to null.
	 */
	private String attachedDevice;
	/**
	 * The default is 41. onCreate replaces it with the MFSVer preference, which is stored as a
	 * string and parsed with Integer.parseInt.
	 */
	int mfsVer=41;


	ProgressDialog dialog = null;
	/**
	 * This is filled from the serial_number param of the device-info reply (request 5) and used as
	 * the serial in devInfo on the com.scl.rdservice path. It stays null until that reply arrives.
	 */
	private String morphoSerialNumber = null;
	
	DeviceEncryptData devdata;
	private String[] encryptedKEys;
	/**
	 * Wires the views and sets the locked starting state. It then registers the USB receiver and
	 * scans readers that are already attached. The scan must come after setEditTextInactive, so
	 * that a reader found there can re-enable the Aadhaar field. Only Resources.NotFoundException
	 * is caught here.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try 
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_addagent);
			appContext = getApplicationContext();
			validation = new Validation(this);
			assetsPropertyReader = new AssetsPropertyReader(appContext);
			reverificationHelper = new ReverificationHelper(appContext);
			properties = assetsPropertyReader.getProperties("profile.properties");
			registerDBHelper = new RegisterDbHelper(appContext);
			numLayout = (RelativeLayout)findViewById(R.id.layNum);
			ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
			getActionBar().setBackgroundDrawable(colorDrawable);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setCustomView(R.layout.actionbar_custom_view);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowCustomEnabled(true);
			theMessage = (TextView) findViewById(R.id.textView3);
			AdharNo = (EditText) findViewById(R.id.adhaarNo);
			agentName = (EditText) findViewById(R.id.agentName);
			checkBox = (CheckBox) findViewById(R.id.checkBox1);
			btnCapture = (Button) findViewById(R.id.posStart);
			goHome = (Button) findViewById(R.id.goHome);
			// The agent phone row is shown only for postpaid retailers, because addPostAgent reads
			// agentNumber and callAddAgent does not. With no stored retailer, the layout keeps its
			// XML visibility.
			if(registerDBHelper.isRetailerExist())
			{
				if(registerDBHelper.getUser().getConnType().equals("Prepaid"))
				{
					numLayout.setVisibility(View.GONE);
				}
				else if(registerDBHelper.getUser().getConnType().equals("Postpaid"))
				{
					numLayout.setVisibility(View.VISIBLE);
				}
			}
			agentNumber = (EditText) findViewById(R.id.agentNumber);
			btnCapture.setOnClickListener(this);
			goHome.setOnClickListener(this);
			checkBox.setOnCheckedChangeListener(this);
			// Ticking the box here can run onCheckedChanged. setEditTextInactive just below then
			// unchecks and disables it, so the screen starts with the field, the box and the
			// button all locked.
			checkBox.setChecked(true);
			AdharNo.addTextChangedListener(this);
			
			setEditTextInactive();
			settings = PreferenceManager.
					getDefaultSharedPreferences(this);
			mfsVer = Integer.parseInt(settings.getString("MFSVer", String.valueOf(mfsVer)));
			// The device-mode preferences are kept in the static PubVar field rather than in this
			// activity.
			PubVar.sharedPrefernceDeviceMode = appContext.getSharedPreferences(PubVar.strSpDeviceKey, Context.MODE_PRIVATE);
			manager = (UsbManager) getSystemService(Context.USB_SERVICE);
			mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(
					ACTION_USB_PERMISSION), 0);
			filter = new IntentFilter(ACTION_USB_PERMISSION);
			// The receiver registered here is unregistered in onDestroy.
			filter.addAction(ACTION_USB_PERMISSION);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			registerReceiver(mUsbReceiver, filter);
			
			// Map each already attached device's vendor id to its RD service package
			for(UsbDevice mdevice : manager.getDeviceList().values())
			{
				int pid = mdevice.getProductId();
				int vid = mdevice.getVendorId();
				// Each device in the loop overwrites the ids and attachedDevice. With several
				// readers plugged in, the last matching one in the map's iteration order wins. An
				// unknown vendor still updates the ids but leaves attachedDevice and the field
				// state unchanged.
				mPID=pid;
				mVID=vid;
				setmVID(vid);
				setmPID(pid);
				setVendorID(vid);
				// Example: a device with vendor id 0x1162 sets attachedDevice to
				// com.valdator.rdservice and unlocks the Aadhaar field.
				if(vid == 0x0BCA){
					attachedDevice = "com.acpl.registersdk";
					setEditTextActive();
				}else
				if(vid==0x1162){
					attachedDevice = "com.valdator.rdservice";
					setEditTextActive();
				}else
				if(vid==0x079B || vid == 0x225D){
					attachedDevice = "com.scl.rdservice";
					setEditTextActive();
				}else
				if(vid==0x2C0F){
					attachedDevice = "com.mantra.rdservice";
					setEditTextActive();
				}
			}

		} catch (Resources.NotFoundException e) 
		{
			e.printStackTrace();
		} 
		
		}
	
	public int getVendorID() 
	{
		return this.vendorID;
	}
	
	public void setVendorID(int vendorID) 
	{
		this.vendorID = vendorID;
	}
		
	
	/**
	 * Builds the AAUTH request from the trimmed Aadhaar text, the retailer number, the connection
	 * type, devInfo and the biometric block, then posts it asynchronously. The reply comes back
	 * through onTaskComplete.
	 */
	private void callAgentAuthentication(JSONObject bioObject, String srNo)
	{
		try
		{
			String pattern = "/ekyc/rest/kycrequest";
			StringBuilder stringBuilder = new StringBuilder();
			
			// This stays null when no retailer is stored. The platform JSONObject.put with a null
			// value removes the key, so r_msisdn is then left out of the body.
			String retailerNo = null;
			if(registerDBHelper.isRetailerExist()) 
			{
				RetailerRegister retailerReg = registerDBHelper.getUser();
				retailerNo = retailerReg.getRetailerNum();
			}
			json = new JSONObject();
			json.put("service_id", "AAUTH");
			String agent_adhar = AdharNo.getText().toString().trim();
			json.put("uid", agent_adhar);
			json.put("type", "ADDAGENT");
			json.put("r_msisdn", retailerNo);
			// The reverification key is added only when the helper reports true. Otherwise it is
			// absent rather than false.
			if(reverificationHelper.getValueIsReverified())	
				json.put("reverification", true);
					
			if(registerDBHelper.isRetailerExist()) 
			{
				if(registerDBHelper.getUser().getConnType().equals("Prepaid"))
					json.put("sub_type", "Prepaid");
				else if(registerDBHelper.getUser().getConnType().equals("Postpaid"))
					json.put("sub_type", "Postpaid");
			}
			// Example: mVID 4450, mPID 2 and serial "AB12" give "4450|2|AB12". A null serial is
			// appended by StringBuilder as the text "null".
			json.put("devInfo", stringBuilder.append(getmVID()).append("|").append(getmPID()).append("|").append(srNo).toString());
			json.put("consent_text", "AddAgentConsent_1");
			json.put("biometric", bioObject);
			// One manager instance checks connectivity, and a second one, bound to this activity
			// as the completion listener, sends the request. When offline, only a toast is shown.
			if(new NetworkConnectionManager(appContext).checkInternetConenction())	
				new NetworkConnectionManager(AddAgentActivityRD.this	, AddAgentActivityRD.this).execute( properties.getProperty("urlhttp") + pattern, json.toString());
			else
				Toast.makeText(appContext, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Handles an attach action delivered as a new intent. Unlike the receiver, it does not set
	 * vendorID and does not re-enable the Aadhaar field: it only records the ids and the package.
	 * A null action throws inside the try and is only printed.
	 */
	@Override
	protected void onNewIntent(Intent intent) 
	{
		try
		{
			super.onNewIntent(intent);
			String action = intent.getAction();
			if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) 
			{
				UsbDevice dev = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (dev != null)
				{
					int pid = dev.getProductId();
					int vid = dev.getVendorId(); 
					setmVID(vid);
					setmPID(pid);
					if(vid == 0x0BCA){
						attachedDevice = "com.acpl.registersdk";
						Toast.makeText(getApplicationContext(), "Startek Attached", Toast.LENGTH_SHORT).show();
					}else
					if(vid==0x1162){
						attachedDevice = "com.valdator.rdservice";
						Toast.makeText(getApplicationContext(), "Valdator Attached", Toast.LENGTH_SHORT).show();
					}else
					if(vid==0x079B || vid == 0x225D){
						attachedDevice = "com.scl.rdservice";
						Toast.makeText(getApplicationContext(), "Morpho Attached", Toast.LENGTH_SHORT).show();
					}else
					if(vid==0x2C0F){
						attachedDevice = "com.mantra.rdservice";
						Toast.makeText(getApplicationContext(), "Mantra Attached", Toast.LENGTH_SHORT).show();
					}
				}
				}
			}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The consent box alone gates the capture button.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		if(buttonView.getId() == R.id.checkBox1)
		{
			if(isChecked)
				setButtonActive();
			else
				setButtonInactive();
		}
	}
	
	// fingerprint
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver()
	{
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent) 
		{
			try 
			{	
					String action = intent.getAction();	
					
					if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) 
				{
					UsbDevice dev = (UsbDevice) intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					int pid = dev.getProductId();
					int vid = dev.getVendorId();
					
					// The reset runs for any detached device, known or not. Unplugging an
					// unrelated USB device therefore also clears the typed Aadhaar number.
					setEditTextInactive();
					if(vid == 0x0BCA){
						Toast.makeText(getApplicationContext(), "Startek detach", Toast.LENGTH_SHORT).show();	
						attachedDevice = null;
					}else
					if(vid==0x2C0F){
						attachedDevice = null;
						Toast.makeText(getApplicationContext(), "Mantra detach", Toast.LENGTH_SHORT).show();
					}
					else if(vid==0x1162){
						attachedDevice = null;
						Toast.makeText(getApplicationContext(), "Valdator detach", Toast.LENGTH_SHORT).show();
					}
					else if(vid==0x079B || vid == 0x225D){
						attachedDevice = null;
						Toast.makeText(getApplicationContext(), "Morpho detach", Toast.LENGTH_SHORT).show();
					}
				}
					
				if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) 
				{
					// The lock is taken on the receiver instance, not on the activity.
					synchronized (this) 
					{
						UsbDevice dev = (UsbDevice) intent
								.getParcelableExtra(UsbManager.EXTRA_DEVICE);
						if (dev != null)
						{
							int pid = dev.getProductId();
							int vid = dev.getVendorId();
							setVendorID(vid);
							setmVID(vid);
							setmPID(pid);
							if(vid == 0x0BCA){
								attachedDevice = "com.acpl.registersdk";	
								setEditTextActive();
								Toast.makeText(getApplicationContext(), "Startek Attached", Toast.LENGTH_SHORT).show();
							}else
							if(vid == 0x1162){
								attachedDevice = "com.valdator.rdservice";
								setEditTextActive();
								Toast.makeText(getApplicationContext(), "Valdator Attached", Toast.LENGTH_SHORT).show();
							}else
							if(vid==0x079B || vid == 0x225D){
								attachedDevice = "com.scl.rdservice";
								setEditTextActive();
								Toast.makeText(getApplicationContext(), "Morpho Attached", Toast.LENGTH_SHORT).show();
							}else
							if(vid==0x2C0F){
								attachedDevice = "com.mantra.rdservice";
								setEditTextActive();
								Toast.makeText(getApplicationContext(), "Mantra Attached", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				
			} catch (Exception e) 
			{
				e.printStackTrace();
				
			}

		}
	};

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
	 * setCheckboxInactive runs this and then overwrites the message with its own text.
	 */
	public void setButtonInactive()
	{
		btnCapture.setEnabled(false);
		btnCapture.setBackgroundColor(getResources().getColor(R.color.buttonDisable));
		theMessage.setText(getString(R.string.check_cusDec));
	}
	
	public void setButtonActive()
	{
		btnCapture.setEnabled(true);
		btnCapture.setBackgroundColor(getResources().getColor(R.color.red));
		theMessage.setText(getString(R.string.button_agentClick));
	}
	
	/**
	 * The box is enabled but not ticked, so the button stays disabled until the user ticks it.
	 */
	public void setCheckboxActive()
	{
		checkBox.setEnabled(true);
		theMessage.setText(getString(R.string.check_cusDec));
	}
	
	/**
	 * Unchecking the box runs onCheckedChanged, which disables the button. The direct
	 * setButtonInactive call covers a box that was already unchecked, where no callback fires.
	 */
	public void setCheckboxInactive()
	{
		checkBox.setEnabled(false);
		checkBox.setChecked(false);
		setButtonInactive();
		theMessage.setText(getString(R.string.enterAdharNo));
	}
	
	/**
	 * Enables the Aadhaar field without clearing it. The box and button stay locked until
	 * onTextChanged sees exactly twelve characters.
	 */
	public void setEditTextActive()
	{
		AdharNo.setEnabled(true);
		setCheckboxInactive();
		theMessage.setText(getString(R.string.enterAdharNo));
	}
	
	/**
	 * Clearing the text here also fires onTextChanged with length 0, which locks the box once
	 * more.
	 */
	public void setEditTextInactive()
	{
		AdharNo.setEnabled(false);
		AdharNo.setText("");
		setCheckboxInactive();
		theMessage.setText(getString(R.string.plsAttach));
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}

	/**
	 * Only a length of exactly 12 unlocks the box. Any shorter length, including zero, unchecks
	 * and locks it, and a length above 12 leaves the state as it was. Example: typing the twelfth
	 * digit enables the box, and deleting one digit unchecks it and disables the capture button.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(s.length()<12)
			setCheckboxInactive();
		if(s.length()==12)
			setCheckboxActive();
		if(s.length()==0)
			setCheckboxInactive();
	
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * For the capture button, the agent name must pass validation and a reader must be known. The
	 * installed apps that answer the INFO action are then searched for attachedDevice's package.
	 * The com.scl.rdservice path first asks for device info (request 5) to obtain the serial.
	 * Other packages go straight to CAPTURE (request 2) with the PID options XML. If getPIDOptions
	 * returns null, nothing starts.
	 */
	@Override
	public void onClick(View v)
	{
		try
		{
			if(v.getId() == R.id.posStart)
			{
				if (validation.isValidAgentName(agentName))
				{
					if(attachedDevice!=null)
					{
						// On most paths this intent is only used to list handlers. On the scl path
						// it is also launched.
						Intent intentInfo = new Intent("in.gov.uidai.rdservice.fp.INFO");
						PackageManager pm = getPackageManager();
						List<ResolveInfo> activities = pm.queryIntentActivities(intentInfo, PackageManager.MATCH_DEFAULT_ONLY);
						boolean isPackageInstalled = checkIfPackageInstalled(activities);
						if(isPackageInstalled){
							try
							{
								String pidOption = getPIDOptions();
								if(pidOption!=null)
								{
									if(attachedDevice.equalsIgnoreCase("com.scl.rdservice"))
									{
										//start activity for info
										intentInfo.setPackage("com.scl.rdservice");
										startActivityForResult(intentInfo, 5);
									}
									else
									{
										Intent intent = new Intent();
										intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
										if(attachedDevice.equalsIgnoreCase("com.acpl.registersdk"))
											intent.setPackage("com.acpl.registersdk");
										else if(attachedDevice.equalsIgnoreCase("com.valdator.rdservice"))
											intent.setPackage("com.valdator.rdservice");
										else if(attachedDevice.equalsIgnoreCase("com.mantra.rdservice"))
											intent.setPackage("com.mantra.rdservice");
										intent.putExtra("PID_OPTIONS", pidOption);
										startActivityForResult(intent, 2);
									}
								}

							}
							catch (Exception e)
							{
								Toast.makeText(this, "RDService not found", Toast.LENGTH_SHORT).show();
							}
						}
						else
							Toast.makeText(getApplicationContext(), "Please Installed Corresponding RD Service from playstore", Toast.LENGTH_SHORT).show();
					}
					else
						Toast.makeText(getApplicationContext(), "Please Attach your Biometric device.", Toast.LENGTH_SHORT).show();
				}
			}
			else if(v.getId() == R.id.goHome)
				callGoHome();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The package names are compared with attachedDevice case-insensitively. An empty list or no
	 * match returns false.
	 */
	private boolean checkIfPackageInstalled(List<ResolveInfo> list){
		for(ResolveInfo info:list){
			Log.e("package name",info.activityInfo.packageName);
			if(info.activityInfo.packageName.equalsIgnoreCase(attachedDevice))
				return true;
		}
		return false;
	}

	/**
	 * Serialises a PidOptions tree to XML with the Simple XML Persister, taking every capture
	 * option from RdServiceConfig. Custom options differ by package: com.acpl.registersdk gets a
	 * ValidationKey param, com.scl.rdservice gets empty CustOpts and an empty Demo element, and
	 * the rest get neither. getStartekDeviceKey is called for every package, so its error toast
	 * can appear even when the key is then dropped. Any failure is logged and null is returned.
	 */
	private String getPIDOptions(){
		
		try{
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
			opts.posh = RdServiceConfig.RdServicePosh ;
			opts.env = RdServiceConfig.RdServiceEnvironment;
			CustOpts cust=new CustOpts();
			Param param=new Param();
			param.name="ValidationKey";
			param.value = getStartekDeviceKey(); 
			cust.params=new ArrayList<Param>();
			cust.params.add(param);
			PidOptions pidOptions = new PidOptions();
			pidOptions.ver = "2.0";
			pidOptions.Opts = opts;
			if(attachedDevice.equalsIgnoreCase("com.acpl.registersdk"))
				pidOptions.CustOpts = cust;
			else if(attachedDevice.equalsIgnoreCase("com.scl.rdservice"))
			{
				CustOpts custOpts_modified = new CustOpts();
				pidOptions.CustOpts=custOpts_modified;
				Demo obj = new Demo();
				pidOptions.Demo = obj;
			}

			Serializer serializer = new Persister();
			StringWriter writer = new StringWriter();
			serializer.write(pidOptions, writer);
			Log.e("gaba","test");
			return writer.toString();
		}
		catch (Exception e){
			Log.e("Error", e.toString());
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Dispatches a server reply by its shape and then by service_id. Replies with iso_temp, and
	 * the empty object "{}", are capture results that re-enable the button on failure. Every other
	 * reply must carry service_id and success: a missing key throws and ends in the generic error
	 * toast.
	 */
	@Override
	public void onTaskComplete(Object result) 
	{
		try
		{
			// String.valueOf turns a null result into the text "null", which the following check
			// catches.
			String resStr =String.valueOf(result);
			if("null".equals(resStr) || "Server Error".equals(resStr) || resStr.equals(null))
				Toast.makeText(appContext, "Server Error Please try after sometime", Toast.LENGTH_LONG).show();
			else
			{
				jsonResult = new JSONObject(resStr);
				if(jsonResult.has("iso_temp"))
				{
					if(jsonResult.getString("iso_temp").equals("Exception doinbackground")){
						Toast.makeText(appContext, getString(R.string.capture_unsuccess), Toast.LENGTH_LONG).show();
						setButtonActive();
					}
					else
						jsonResult.getString("iso_temp");
				}
				else
				{
					if(resStr.equals("{}"))
					{
						Toast.makeText(appContext, getString(R.string.capture_unsuccess), Toast.LENGTH_LONG).show(); 
						setButtonActive();
					}
					else
					{
					String calledService = jsonResult.getString("service_id");
					boolean isSuccess = jsonResult.getBoolean("success");
					// On success, the add request is posted 3000 ms later on a Handler tied to the
					// calling thread's looper. The retailer's connection type then picks
					// callAddAgent for prepaid or addPostAgent for postpaid. With no stored
					// retailer, nothing is sent.
					if("AAUTH".equals(calledService))
					{	
						if(isSuccess)
						{
							Toast.makeText(appContext, "Agent Autheticated successfully", Toast.LENGTH_LONG).show();
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() 
								{
									if(registerDBHelper.isRetailerExist())
									{
										if(registerDBHelper.getUser().getConnType().equals("Prepaid"))
											callAddAgent();
										else if(registerDBHelper.getUser().getConnType().equals("Postpaid"))
											addPostAgent();
										
									}
								}
							}, 3000);
						}
						else
						{
							Toast.makeText(appContext, jsonResult.getString("message"), Toast.LENGTH_LONG).show();
							setButtonActive();
						}

					}
					else if("ADDAGENT".equals(calledService))
					{
						Toast.makeText(appContext, jsonResult.getString("message"), Toast.LENGTH_LONG).show();
						if(isSuccess)
							refreshAgent();

					}
					else if("AddAgent".equals(calledService))
					{
						Toast.makeText(appContext, jsonResult.getString("message"), Toast.LENGTH_LONG).show();
						if(isSuccess)
							refreshAgent();
					}
					else if("agentlist".equals(calledService))
					{
						// The full reply text is handed over, and only the exact string "success"
						// produces the confirmation toast.
						String updateResult = updateRetailerData(resStr);
						Log.d("DEBUG", "updateResult::"+updateResult.toString());
						if(updateResult.equals("success"))
							Toast.makeText(appContext, "Agent List Updated Successfully", Toast.LENGTH_LONG).show();
					}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * This is the prepaid add request: it sends the retailer number, the trimmed agent name and
	 * the Aadhaar number, without any agent phone number.
	 */
	private void callAddAgent(){

		try
		{
			String pattern = "/ekyc/rest/addagent";
			String retailerNo = null;
			if(registerDBHelper.isRetailerExist()) 
			{
				RetailerRegister retailerReg = registerDBHelper.getUser();
				retailerNo = retailerReg.getRetailerNum();
			}
			json = new JSONObject();
			json.put("service_id", "ADDAGENT");
			json.put("r_msisdn", retailerNo);
			json.put("agent_name", agentName.getText().toString().trim());
			json.put("agent_aadhar", AdharNo.getText().toString().trim());
			if(new NetworkConnectionManager(appContext).checkInternetConenction())
				new NetworkConnectionManager(AddAgentActivityRD.this	, AddAgentActivityRD.this).execute( properties.getProperty("urlhttp") + pattern, json.toString());
			else
				Toast.makeText(appContext, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * This is the postpaid add request: it sends the same fields plus agent_msisdn, which is the
	 * typed number with 91 in front. Example: typed 9000000000 is sent as 919000000000.
	 */
	public void addPostAgent() 
	{
		try
		{
			String pattern = "/ekyc/rest/postpaidagent/add";
			String retailerNo = null;
			if(registerDBHelper.isRetailerExist()) 
			{
				RetailerRegister retailerReg = registerDBHelper.getUser();
				retailerNo = retailerReg.getRetailerNum();
			}
			json = new JSONObject();
			json.put("service_id", "AddAgent");
			json.put("r_msisdn", retailerNo);
			json.put("agent_name", agentName.getText().toString().trim());
			json.put("agent_aadhar", AdharNo.getText().toString().trim());
			json.put("agent_msisdn", "91"+agentNumber.getText().toString().trim());
			if(new NetworkConnectionManager(appContext).checkInternetConenction())
				new NetworkConnectionManager(AddAgentActivityRD.this	, AddAgentActivityRD.this).execute( properties.getProperty("urlhttp") + pattern, json.toString());
			else
				Toast.makeText(appContext, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The empty body makes the back key do nothing, so the goHome button is the way out of this
	 * screen.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Starts the launcher screen without finishing this one.
	 */
	private void callGoHome()
	{
		Intent posIntent = new Intent(appContext, LauncherOptionsActivity.class);
		startActivity(posIntent);
		
	}

	/**
	 * Appends a "name-aadhaar" entry to the comma-separated agent list stored with the retailer.
	 * Example: the list "Choose POS Agent,X-111111111111" plus agent Y with 222222222222 becomes
	 * "Choose POS Agent,X-111111111111,Y-222222222222".
	 */
	public void refreshAgent() {
		try
		{
		String UIDAI = registerDBHelper.getUser().getUidai();
		UIDAI = UIDAI + "," + agentName.getText().toString().trim() + "-" +AdharNo.getText().toString().trim();
	
		registerDBHelper.updateAgentList(UIDAI);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Rebuilds a RetailerRegister from an agentlist reply: POS code, name, three address lines,
	 * vtc, state, pin and the agent list, and stores it through the helper. Example: agent_uidai
	 * ["a","b"] gives "Choose POS Agent,a,b". The method returns the helper's result string, or
	 * the exception's message on any parse or store failure.
	 */
	public String updateRetailerData(String data)
	{
		String response = "success";
		try
		{
			String uidai = "Choose POS Agent";
			JSONObject jsonData = new JSONObject(data);
			JSONObject address = jsonData.getJSONObject("pos_address");
			retailerRegister = new RetailerRegister();
			retailerRegister.setPosCode(jsonData.getString("pos_code"));
			retailerRegister.setPosName(jsonData.getString("pos_name"));
			retailerRegister.setPosAdd1(address.getString("addline_1"));
			retailerRegister.setPosAdd2(address.getString("addline_2"));
			retailerRegister.setPosAdd3(address.getString("addline_3"));
			retailerRegister.setVtc(address.getString("vtc"));
			retailerRegister.setState(address.getString("state"));
			retailerRegister.setPin(address.getString("pin"));
			JSONArray jsonArr = jsonData.getJSONArray("agent_uidai");
			for(int i=0; i<jsonArr.length() ; i++)
			{
				uidai = uidai + "," + jsonArr.getString(i);
			}
			retailerRegister.setUidai(uidai);

			response = registerDBHelper.updateRetailer(retailerRegister);
			Log.d("DEBUG", "response update retailer::"+response);
			
		}
		catch (Exception e) 
		{
			response= e.getLocalizedMessage();
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
		return response;
	}
	/**
	 * Opens the barcode scanner with the two listed scan modes. The result returns under
	 * ZBAR_SCANNER_REQUEST.
	 */
	public void launchScanner(View v)
	{
		try{
		if(isCameraAvailable()) 
		{
			Intent intent = new Intent(this, ZBarScannerActivity.class);
			int[] formats = new int[]{64, 128};
			intent.putExtra("SCAN_MODES", formats);
			startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
		} 
		else 
			Toast.makeText(this, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * FEATURE_CAMERA refers to a rear-facing camera on the platform. Any exception leaves the
	 * result false.
	 */
	public boolean isCameraAvailable() 
	{
		boolean isCamera = false;
		try{
		PackageManager pm = getPackageManager();
		isCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isCamera;
	}
	
	/**
	 * Routes the results of the scanner, the RD capture (2) and the RD device info (5).
	 */
	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
		final Intent data) 
		{
		switch (requestCode) 
		{
			case ZBAR_SCANNER_REQUEST:
			case ZBAR_QR_SCANNER_REQUEST:
				if (resultCode == RESULT_OK) 
				{
					// A plain 12-digit scan is used as it is, and XML content has its uid
					// attribute extracted by getUid. Anything else sets the field to an empty
					// string. Setting the text runs onTextChanged, so a 12-character result
					// unlocks the consent box directly.
					String data_Scan = data.getStringExtra("SCAN_RESULT");
					String scannedAdhaarNo = "";
					if(checkScannedAdhaar(data_Scan))
					{
						scannedAdhaarNo= data_Scan;
					}
					else if(data_Scan.contains("<?xml version="))
					{
						scannedAdhaarNo = getUid(data.getStringExtra("SCAN_RESULT"));
					}
					AdharNo.setText(scannedAdhaarNo);
				} 
				else if(resultCode == RESULT_CANCELED && data != null) 
				{
					String error = data.getStringExtra("ERROR_INFO");
					if(!TextUtils.isEmpty(error)) 
					{
						Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// On the scl path, the extras are read from the bundle. A non-empty DNC is logged and
			// processing stops. A non-empty DNR broadcasts an OTP through registeredIfRequired and
			// stops. Otherwise both paths parse the PID_DATA XML and, when errCode is 0, pass the
			// biometric block to callAgentAuthentication.
			case 2:
				if (resultCode == RESULT_OK && data != null)
				{
					try {
						if(attachedDevice.equalsIgnoreCase("com.scl.rdservice")) {
							Bundle b = data.getExtras();
							if (b == null)
								return;
							String pidData;
							pidData = b.getString("PID_DATA");
							String dnc = b.getString("DNC", "");
							String dnr = b.getString("DNR", "");
							if(!dnc.isEmpty()) {
								Log.e("dnc data is : ", dnc);
								return;
							}
							if(!dnr.isEmpty()) {
								Toast.makeText(this, dnr+" call registration here", Toast.LENGTH_LONG).show();
								registeredIfRequired("ACL-1234-1234-124");
								return;
							}
							Log.e("capture data", pidData);
							Serializer pidSerializer = new Persister();
							PidData pidData1 = null;
							pidData1 = pidSerializer.read(PidData.class, pidData);
							// errCode is trimmed before comparison, so " 0 " also counts as
							// success. Any other code shows errInfo instead.
							if (pidData1.resp.errCode.trim().equalsIgnoreCase("0")) {
								JSONObject biometric = new org.json.JSONObject();
								biometric.put("pid", pidData1.data.text);
								biometric.put("hmac", pidData1.hmac.text);
								biometric.put("skey", pidData1.skey.text);
								biometric.put("cert", pidData1.skey.ci);
								// pidts is always sent as an empty string on both paths.
								biometric.put("pidts", "");
								biometric.put("dpId",pidData1.deviceInfo.dpId);
								biometric.put("rdsId",pidData1.deviceInfo.rdsId);
								biometric.put("rdsVer",pidData1.deviceInfo.rdsVer);
								biometric.put("dc",pidData1.deviceInfo.dc);
								biometric.put("mi",pidData1.deviceInfo.mi);
								biometric.put("mc",pidData1.deviceInfo.mc);
								// On this path the serial comes from morphoSerialNumber, filled by
								// the earlier device-info reply, not from the PID block.
								callAgentAuthentication(biometric, this.morphoSerialNumber);
								return;
							} else {
								Toast.makeText(getApplicationContext(), pidData1.resp.errInfo.trim(), Toast.LENGTH_SHORT).show();
								return;
							}
						}
						String pidData = data.getStringExtra("PID_DATA");
						if(pidData!=null){
							Log.e("capture data",pidData);
							Serializer pidSerializer = new Persister();
							PidData pidData1 = null;
							pidData1 = pidSerializer.read(PidData.class,pidData);

							if (pidData1.resp.errCode.trim().equalsIgnoreCase("0")) 
							{
								// The serial is the value of the last additional_info param named
								// srno, compared case-insensitively. If there is none it stays
								// null, and devInfo then ends in "null".
								String srno = null;
								List<Param>  paramList = pidData1.deviceInfo.additional_info.Param;
								for (Param param : paramList) 
								{
									if(param.getName().equalsIgnoreCase("srno"))
										srno = param.getValue();
								}
								JSONObject biometric = new org.json.JSONObject();
								biometric.put("pid", pidData1.data.text);
								biometric.put("hmac", pidData1.hmac.text);
								biometric.put("skey", pidData1.skey.text);
								biometric.put("cert", pidData1.skey.ci);
								biometric.put("pidts", "");
								biometric.put("dpId",pidData1.deviceInfo.dpId);
								biometric.put("rdsId",pidData1.deviceInfo.rdsId);
								biometric.put("rdsVer",pidData1.deviceInfo.rdsVer);
								biometric.put("dc",pidData1.deviceInfo.dc);
								biometric.put("mi",pidData1.deviceInfo.mi);
								biometric.put("mc",pidData1.deviceInfo.mc);
								callAgentAuthentication(biometric,srno);
							}
							else
							{
							  Toast.makeText(getApplicationContext(),pidData1.resp.errInfo.trim(),Toast.LENGTH_SHORT).show();
							}
						}

					}
					catch (Exception e)
					{
						Log.e("Error", "Error while deserialize pid data", e);
					}
				}
				break;
			// This is the device-info reply for the scl path. NOTREADY shows the service's info
			// text. Otherwise the first serial_number param is stored and capture starts as
			// request 2 with fresh PID options. Without a serial, no capture starts. The result
			// code is not checked, so a null data intent throws inside the try and is only
			// printed.
			case 5:
				try
				{
					String deviceInfo = data.getStringExtra("DEVICE_INFO");
					String rdService = data.getStringExtra("RD_SERVICE_INFO");
					Serializer rdInfoSerializer = new Persister();
					RDService rdInfo = rdInfoSerializer.read(RDService.class, rdService);
					DeviceInfo deviceInfoData = rdInfoSerializer.read(DeviceInfo.class, deviceInfo);
					if (rdInfo.status.equalsIgnoreCase("NOTREADY")) {
						Toast.makeText(getApplicationContext(), rdInfo.info, Toast.LENGTH_LONG).show();
					} else {
						for (int i = 0; i < deviceInfoData.additional_info.Param.size(); i++) {
							if (deviceInfoData.additional_info.Param.get(i).name.equalsIgnoreCase("serial_number")) {
								morphoSerialNumber = deviceInfoData.additional_info.Param.get(i).value;
								break;
							}
						}

						//start activity for capture
						if (morphoSerialNumber != null) {
							String pidOption = getPIDOptions();

							Intent intent = new Intent();
							intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
							intent.setPackage("com.scl.rdservice");
							intent.putExtra("PID_OPTIONS", pidOption);
							startActivityForResult(intent, 2);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Sends the OTP as a broadcast limited to the com.scl.rdservice package.
	 */
	private void registeredIfRequired(String otp){
		Intent intent = new Intent("android.intent.action.SCL_RDSERVICE_OTP_RECIEVER");
		intent.putExtra("OTP",otp);
		intent.setPackage("com.scl.rdservice");
		try {
			sendBroadcast(intent);
		}
		catch (Exception e){
			e.printStackTrace();
			Toast.makeText(this, "RD Service not installed", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Parses an XML string into a DOM Document, and parse errors propagate to the caller. The
	 * disallow-doctype feature is tried first. Entity expansion is turned off instead only when
	 * the factory rejects that feature.
	 */
	public static Document stringToDom(String xmlSource) throws SAXException, ParserConfigurationException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Scanned data is untrusted: refuse DTDs, or at least do not expand entities
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			factory.setExpandEntityReferences(false);
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new InputSource(new StringReader(xmlSource)));
	}

	/**
	 * Returns the uid attribute of the first PrintLetterBarcodeData element. If parsing fails, the
	 * element is missing or it has no uid, the resulting exception is caught and the empty string
	 * is returned.
	 */
	public String getUid(String result) {
		String uidValue = "";
		try {

			Document document = stringToDom(result);
			NodeList nodeList = document.getElementsByTagName("PrintLetterBarcodeData");
			uidValue =  nodeList.item(0).getAttributes().getNamedItem("uid").getNodeValue();
			System.out.println("nodeList::"+nodeList.item(0).getAttributes().getNamedItem("uid").getNodeValue());
		}
		catch (Exception e){
			System.out.println(e);
		}
		return uidValue;
	}

	/**
	 * \d matches only 0-9 by default, so "123412341234" passes and "1234 1234 1234" fails because
	 * of the spaces.
	 */
	public boolean checkScannedAdhaar(String scannedAdhaar) {
        return (scannedAdhaar.matches("\\d*")) && (scannedAdhaar.length() == 12);
	}

	public String getDeviceSerialNum() {
		return deviceSerialNum;
	}

	public void setDeviceSerialNum(String deviceSerialNum) {
		this.deviceSerialNum = deviceSerialNum;
	}
	/**
	 * Reads the JSON array stored under regdeviceList in the KEY_VALUE preferences and looks only
	 * at its first entry. When that entry's vid and pid strings equal the listed pair, the first
	 * element of its key array is decrypted with getPassword. A mismatch returns null. An absent
	 * list fails JSON parsing, shows the generic toast and also returns null.
	 */
	public String getStartekDeviceKey(){
		String encriptedKetData = null;

		SharedPreferences sp = getSharedPreferences("KEY_VALUE", MODE_PRIVATE);
		String regdeviceList = sp.getString("regdeviceList", "");
		try {
			JSONArray array = new JSONArray(regdeviceList);
			JSONObject jsonObject = array.getJSONObject(0);
			String tempVid = jsonObject.getString("vid");
			String tempPid = jsonObject.getString("pid");
			if(tempVid.equals("3018")&&tempPid.equals("33317")){
				JSONArray keyData = jsonObject.getJSONArray("key");
				String enckey = keyData.getString(0);
				encriptedKetData = String.valueOf(getPassword(enckey));
			}
		}
		catch (Exception e){
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
			encriptedKetData = null;
		}
		return encriptedKetData;
	}

	/**
	 * Decodes Base64 text and decrypts it with DESede, using a key made from the UTF-8 bytes of
	 * the fixed key string. DESedeKeySpec needs at least 24 bytes. Null or blank input throws
	 * IllegalArgumentException, which getStartekDeviceKey catches. Any of the listed crypto or IO
	 * failures returns "" instead.
	 */
	public String getPassword(String encryptedString) {


		if (encryptedString == null || encryptedString.trim().length() <= 0) {
			throw new IllegalArgumentException(
					"encrypted string was null or empty");
		}

		String clearText = "";
		String encryptionScheme = "DESede";

		String encryptionKey = "REPLACE_WITH_DESEDE_KEY_";
		String UNICODE_FORMAT = "UTF8";

		try{
			byte[] myKeyData = encryptionKey.getBytes(UNICODE_FORMAT);
			KeySpec myKeySpec = new DESedeKeySpec(myKeyData);
			SecretKeyFactory mySecretKeyFactory = SecretKeyFactory.getInstance(encryptionScheme);
			Cipher cipher = Cipher.getInstance(encryptionScheme);
			SecretKey key = mySecretKeyFactory.generateSecret(myKeySpec);

			// cipher is not thread safe
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] encrypedPwdBytes = Base64.decode(encryptedString, Base64.DEFAULT);
			byte[] decrypedValueBytes = (cipher.doFinal(encrypedPwdBytes));

			clearText = bytes2String(decrypedValueBytes);
		}
		catch (InvalidKeyException e){}
		catch (NoSuchAlgorithmException e){}
		catch (NoSuchPaddingException e){}
		catch (InvalidKeySpecException e){}
		catch (IllegalBlockSizeException e){}
		catch (BadPaddingException e){}
		catch (IOException e){}


		return clearText;
	}
	/**
	 * Each byte is cast straight to a char, with no charset decoding.
	 */
	private static String bytes2String(byte[] bytes) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			stringBuffer.append((char) bytes[i]);
		}
		return stringBuffer.toString();
	}

	/**
	 * Unregisters the receiver from onCreate. The catch covers the case where onCreate stopped
	 * before registering it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mUsbReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
