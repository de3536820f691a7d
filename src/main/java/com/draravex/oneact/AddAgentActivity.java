/*
 * Registers a new agent under the locally stored retailer by capturing a fingerprint from
 * whichever supported USB reader is attached. Device setup runs from onCreate, onNewIntent,
 * mUsbReceiver and the MFS100 callback; each records vendorID, mVID, mPID, usb_Dev and
 * deviceSerialNum, which the capture dispatch and the request builders later read. A capture
 * yields a base64 ISO template, which sendBiotoServer encrypts into a PID block and posts as an
 * AAUTH request; a successful reply triggers a prepaid or postpaid add-agent request, and a
 * successful add appends the agent to the stored list. Every async result, from capture or
 * network, comes back through onTaskComplete, which dispatches on "iso_temp" or "service_id". The
 * UI gates input in order: device ready enables the number field, 12 digits enable the checkbox,
 * and ticking it enables the capture button.
 */
package com.draravex.oneact;

import ValdaTor.FDxSDKPro.JSGFPLib;
import ValdaTor.FDxSDKPro.SGDeviceInfoParam;
import ValdaTor.FDxSDKPro.SGFingerInfo;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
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
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.ReverificationHelper;
import com.draravex.oneact.helper.Validation;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.mantra.mfs100.FingerData;
import com.mantra.mfs100.MFS100;
import com.mantra.mfs100.MFS100Event;
import com.morpho.android.usb.USBManager;
import com.morpho.morphosmart.sdk.MorphoDevice;

import java.io.IOException;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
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
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The activity is its own listener for clicks, MFS100 events, async task results, the checkbox,
 * FM220 scanner callbacks and text changes in AdharNo, so every one of these events is handled by
 * methods of this class.
 */
public class AddAgentActivity extends Activity implements
		View.OnClickListener, MFS100Event,
		AsyncTaskCompleteListener<Object>, CompoundButton.OnCheckedChangeListener,FM220_Scanner_Interface, TextWatcher {

	Button btnCapture;
	Button goHome;
	EditText AdharNo;
	CheckBox checkBox;
	Validation validation;
	/**
	 * Filled by whichever init path last succeeded; sent as the third pipe-separated field of
	 * devInfo.
	 */
	String deviceSerialNum;
	/**
	 * Request body, rebuilt from scratch by each of the three request methods before it is sent.
	 */
	JSONObject json;
	TextView theMessage;
	ArrayAdapter<String> adapter;
	SharedPreferences settings;
	public static final String PREFS_NAME = "Last_login";
	String LastLogin;
	AssetsPropertyReader assetsPropertyReader;
	Properties properties;
	RegisterDbHelper registerDBHelper;
	private ReverificationHelper reverificationHelper;
	/**
	 * Parsed form of the latest async result in onTaskComplete.
	 */
	JSONObject jsonResult;
	RetailerRegister retailerRegister;
	Context appContext;
	/**
	 * Encrypted PID parts from the most recent capture, produced by getEncryptedData.
	 */
	DeviceEncryptData devdata;
	
	//To check Device Type
	boolean devType;
	
	//FM220
	  final int	U_CAPTURE_OK				= 0;
	final int MSG_SUCCESS					= 1;
	final int MSG_FAILURE					= 2;

	final int SHOW_PIC						= 3;
	final int CAPTURE_PLEASE_PRESS			= 5;
	/**
	 * Built only for vendor 3018 with pid 33317 or 33312; for any other pid of that vendor it
	 * keeps its previous value, possibly null.
	 */
	private acpl_FM220_SDK	FM220SDK;
	private UsbDevice usb_Dev;
	private UsbManager manager;
	private PendingIntent mPermissionIntent;
	/**
	 * Last seen vendor and product id; used both to look up stored device keys and to build
	 * devInfo.
	 */
	int mVID;
	int mPID;
	/**
	 * Selects the capture path in onClick; 0 matches no branch, so a capture click then does
	 * nothing.
	 */
	int vendorID = 0;
	int minQuality = 60;
	int timeout = 10000;
	private IntentFilter filter;
	/**
	 * Action carried by mPermissionIntent; mUsbReceiver matches it to learn whether the user
	 * granted USB access.
	 */
	private static final String	ACTION_USB_PERMISSION	= "com.ACPL.FM220_Airtel.USB_PERMISSION";
	/**
	 * Holds the decrypted keys of the last matching entry and is kept between calls, so a lookup
	 * that matches nothing returns the array from the previous call, or null if none matched yet.
	 */
	private String[] encryptedKEys;
	
	//layout
	RelativeLayout layout2;
	RelativeLayout layout3;
	RelativeLayout numLayout;

	
	//Valdator
	private JSGFPLib        sgfplib = null;
	/**
	 * Sized to the SDK's maximum template size in initValdator, handed to
	 * ValdaTorBiometricManager, and set to null on detach of vendor 4450.
	 */
	private byte[] EKYCmRegisterTemplate;
	/**
	 * One-element array used as an out-parameter by GetMaxTemplateSize.
	 */
	private int[]           mMaxTemplateSize = new int[1];
	/**
	 * Image size reported by the JSGFPLib device; a raw capture buffer needs width times height
	 * bytes.
	 */
	private int             mImageWidth;
	private int 		    mImageHeight;

	//Mantra
	MFS100 mfs100;
	//Morpho
	MorphoDevice morphoDevice = null;
	/**
	 * Default used when the "MFSVer" preference is absent; otherwise the stored string replaces
	 * it.
	 */
	int mfsVer = 41;
	
	EditText agentNumber;
	EditText agentName;
	
	//progressdialog
	ProgressDialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only Resources.NotFoundException is caught here; any other runtime exception from setup
		// leaves onCreate.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_addagent);
			appContext = getApplicationContext();
			validation = new Validation(this);
			assetsPropertyReader = new AssetsPropertyReader(appContext);
			reverificationHelper  = new ReverificationHelper(appContext);
			// Supplies "urlhttp", the base URL that every request method prefixes to its path.
			properties = assetsPropertyReader.getProperties("profile.properties");
			registerDBHelper = new RegisterDbHelper(appContext);
			
			numLayout = (RelativeLayout) findViewById(R.id.layNum);

			//actionBar settings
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
			
				// Prepaid retailers get no agent number field and postpaid ones do, because only
				// addPostAgent sends agent_msisdn; with no stored retailer or another type the
				// layout keeps its default visibility.
				if(registerDBHelper.isRetailerExist()) {
					if(registerDBHelper.getUser().getConnType().equals("Prepaid")) {
						numLayout.setVisibility(View.GONE);
					} else if(registerDBHelper.getUser().getConnType().equals("Postpaid")) {
						numLayout.setVisibility(View.VISIBLE);
					}
				}
			agentNumber = (EditText) findViewById(R.id.agentNumber);
			btnCapture.setOnClickListener(this);
			goHome.setOnClickListener(this);
			checkBox.setOnCheckedChangeListener(this);
			// Ticking the box here calls onCheckedChanged, but setEditTextInactive just below
			// unchecks and disables it again, so the screen starts with the capture button off.
			checkBox.setChecked(true);
			AdharNo.addTextChangedListener(this);
			
			// Must run after the listeners above are attached, so that clearing AdharNo and
			// unchecking the box also reset the button through onTextChanged and onCheckedChanged.
			setEditTextInactive();

			settings = PreferenceManager.getDefaultSharedPreferences(this);
			// The preference is stored as a string, so it is read as one and parsed; with no
			// stored value the current mfsVer of 41 is used.
			mfsVer = Integer.parseInt(settings.getString("MFSVer", String.valueOf(mfsVer)));
			PubVar.sharedPrefernceDeviceMode = appContext.getSharedPreferences(PubVar.strSpDeviceKey, Context.MODE_PRIVATE);
			
			// MFS100 gets this activity as its MFS100Event listener; readers with vendor 11279 are
			// initialised in OnDeviceAttached rather than in the loop below.
			mfs100 = new MFS100(this);
			mfs100.SetApplicationContext(appContext);

			manager = (UsbManager) getSystemService(Context.USB_SERVICE);
			mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
			filter = new IntentFilter(ACTION_USB_PERMISSION);
			filter.addAction(ACTION_USB_PERMISSION);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			// Paired with unregisterReceiver in onDestroy.
			registerReceiver(mUsbReceiver, filter);
			
				// Every enumerated device overwrites mPID, mVID and vendorID, even an unrecognised
				// one, and the loop stops at the first recognised vendor; with no match the ids of
				// the last device enumerated remain.
				for (UsbDevice mdevice : manager.getDeviceList().values()) {

					int pid = mdevice.getProductId();
					int vid = mdevice.getVendorId();
					mPID=pid;
					mVID=vid;
					
					setmVID(vid);
					setmPID(pid);
					
					setVendorID(vid);

					// Vendor 3018 picks the FM220SDK flavour from the pid; an unknown pid still
					// sets usb_Dev and requests permission, but leaves FM220SDK unchanged.
					if (vid == 3018) {
						if(pid == 33317) {
							FM220SDK = new acpl_FM220_SDK(getApplicationContext(),this,true);
							devType = true;
						} else if(pid == 33312) {
							FM220SDK = new acpl_FM220_SDK(getApplicationContext(),this,false);
							devType = false;
						}
						usb_Dev = mdevice;
						manager.requestPermission(usb_Dev, mPermissionIntent);
						break;
					} else if (vid == 11279) {
						// this is mantra
						usb_Dev = mdevice;
						manager.requestPermission(usb_Dev, mPermissionIntent);
						break;
					} else if (vid == 4450) {
						// this is valdator
						usb_Dev = mdevice;
						manager.requestPermission(usb_Dev, mPermissionIntent);
						break;
					} else if (vid == 1947 || vid == 8797) {
						// this is morpho
						usb_Dev = mdevice;
						manager.requestPermission(usb_Dev, mPermissionIntent);
						break;
					}
				}
				// Initialisation runs right away without waiting for the permission answer, and
				// again in mUsbReceiver if permission is granted; vendor 11279 has no branch here
				// because MFS100 handles it.
				if (usb_Dev == null) {
					theMessage.setText(getString(R.string.plsAttach));
				} else {
					if (getVendorID() == 3018) {
						if (startekInit()) {
							setEditTextActive();
						}else{
							setEditTextInactive();
						}
					} else if (getVendorID() == 4450) {
						if (initValdator()) {
							setEditTextActive();
						}else{
							setEditTextInactive();
						}
					} else if (getVendorID() == 1947 || getVendorID() == 8797) {
						if (initMorpho()) {
							setEditTextActive();
						}else{
							setEditTextInactive();
						}
					}
				}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initialises the MFS100 by product id: 34323 only loads firmware and returns false, 4101
	 * tries Init without and then with each stored key, and any other id returns false. For
	 * example, with two stored keys and a first result of -1322, key 0 is tried, then key 1; the
	 * first Init returning 0 records the serial and returns true, and if neither does the method
	 * returns false.
	 */
	private boolean InitScanner(int PID) {
		boolean success = false;

		try {

			// getDeviceKey returns null when no key list can be parsed; the NullPointerException
			// that follows is caught below and shown as a device error.
			int TotalKeys = getDeviceKey(getmPID(), getmVID()).length;

			String[] mantraKeyArray = new String[TotalKeys];
			mantraKeyArray = getDeviceKey(getmPID(), getmVID());

			if (PID == 34323) {
				// firmware load result is not checked
				mfs100.LoadFirmware();
			} else if (PID == 4101) {
				// try without key
				int ret = mfs100.Init("");
				if (ret == -1322) {

					for (int i = 0; i < TotalKeys; i++) {

						byte[] Keybyte = null;
						// Stored keys are base64 text; Init takes the raw bytes.
						Keybyte= Base64.decode(mantraKeyArray[i], Base64.DEFAULT);
						ret = mfs100.Init(Keybyte);

						if (ret == 0) {
							String SerialNo = mfs100.GetDeviceInfo().SerialNo();
							setDeviceSerialNum(SerialNo);

							return true;
						}
					}
				} else if (ret == 0) {
					String SerialNo = mfs100.GetDeviceInfo().SerialNo();
					setDeviceSerialNum(SerialNo);

					success = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(appContext, getString(R.string.deviceError), Toast.LENGTH_SHORT).show();
		}
		return success;
	}

	private void UnInitScanner() {
		try {
			mfs100.UnInit();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext,getString(R.string.deviceError), Toast.LENGTH_SHORT).show();
		}
	}

	public int getVendorID() {
		return vendorID;
	}

	public void setVendorID(int vendorID) {
		this.vendorID = vendorID;
	}

	/**
	 * Builds the AAUTH request from the entered number, the retailer number, the device identity
	 * and the encrypted PID parts, then sends it; the reply reaches onTaskComplete with service_id
	 * "AAUTH".
	 */
	private void callAgentAuthentication(String hmac, String pid, String secKey, String cerId, String pidTS) {

		try {

			String pattern = "/ekyc/rest/kycrequest";
			String retailerNo = null;
			if (registerDBHelper.isRetailerExist()) {
				RetailerRegister retailerReg = registerDBHelper.getUser();
				retailerNo = retailerReg.getRetailerNum();
			}

			json = new JSONObject();
			json.put("service_id", "AAUTH");

			String agent_adhar=AdharNo.getText().toString().trim();

			json.put("uid", agent_adhar);
			json.put("type", "ADDAGENT");
			json.put("r_msisdn", retailerNo);
			// The reverification flag is added only when true, never as false.
			if (reverificationHelper.getValueIsReverified()) {
				json.put("reverification", true);
			}
			if(registerDBHelper.isRetailerExist()) {
				if(registerDBHelper.getUser().getConnType().equals("Prepaid")) {
			json.put("sub_type", "Prepaid");
				} else if(registerDBHelper.getUser().getConnType().equals("Postpaid")) {
			json.put("sub_type", "Postpaid");
				}
			}
			// Joins vendor id, product id and serial with pipes, e.g. mVID 4450, mPID 8192 and
			// serial "S1" give "4450|8192|S1".
			json.put("devInfo",getmVID()+"|"+ getmPID() + "|"+ getDeviceSerialNum());
			
			json.put("consent_text", "AddAgentConsent_1");
			
			JSONObject bioJSONData = new JSONObject();
			bioJSONData.put("pid", pid);
			bioJSONData.put("hmac", hmac);
			bioJSONData.put("skey", secKey);
			bioJSONData.put("cert", cerId);
			bioJSONData.put("pidts", pidTS);
			
			json.put("biometric", bioJSONData);

			// The first NetworkConnectionManager only checks connectivity; the second runs the
			// POST asynchronously and delivers the response to onTaskComplete through this
			// listener.
			if (new NetworkConnectionManager(appContext).checkInternetConenction()) {
				new NetworkConnectionManager(this, this)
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
	 * Takes a base64 ISO template from any reader, encrypts it and starts agent authentication;
	 * when encryption fails, getEncryptedData returns null and the request is not sent.
	 */
	public void sendBiotoServer(String isoTemplateResponseString) {
		Toast.makeText(appContext, getString(R.string.Capture_Success), Toast.LENGTH_LONG).show();
		devdata = getEncryptedData(isoTemplateResponseString);
		if (devdata == null) {
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
			return;
		}

		String hmac = devdata.getBase64hmac();
		String pid = devdata.getBase64pid();
		String secKey = devdata.getBase64skey();
		String cerId = devdata.getCertificateIdentifier();
		String pidTS = devdata.getTs();

		Log.d("DEBUG", "hmac" + hmac);
		Log.d("DEBUG", "pid" + pid);
		Log.d("DEBUG", "cerId" + cerId);
		Log.d("DEBUG", "pidTS" + pidTS);

		callAgentAuthentication(hmac, pid, secKey, cerId, pidTS);


	}

	/**
	 * Handles a USB attach delivered to the running activity: permission is requested and the
	 * reader initialised at once, as in onCreate. An intent with no action throws a
	 * NullPointerException, which the catch absorbs.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		try {
			super.onNewIntent(intent);
			if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)){
				UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

				if (device != null) {

					int pid = device.getProductId();
					int vid = device.getVendorId();

					setmVID(vid);
					setmPID(pid);

					if (vid == 3018) {

						usb_Dev = device;
						manager.requestPermission(usb_Dev, mPermissionIntent);
						if (startekInit()) {
							setEditTextActive();
						}else{
							setEditTextInactive();
						}
					} else if (vid == 4450) {

						usb_Dev = device;
						manager.requestPermission(usb_Dev, mPermissionIntent);
						if (initValdator()) {

							setEditTextActive();

						}else{
							setEditTextInactive();
						}
						
					} else if (vid == 1947 || vid == 8797) {
						
						usb_Dev = device;
						manager.requestPermission(usb_Dev, mPermissionIntent);
						if (initMorpho()) {

							setEditTextActive();

						}else{
							setEditTextInactive();
						}
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the JSON array stored under "mdeviceList" in the "KEY_VALUE" preferences, finds
	 * entries whose string "vid" and "pid" equal the given ids, and decrypts each of their "key"
	 * strings with getPassword. When several entries match, the last one wins. The default "dummy"
	 * is not valid JSON, so with nothing stored the parse fails, a toast is shown and null is
	 * returned.
	 */
	public String[] getDeviceKey(int pid, int vid) {
		String deviceString = getSharedPreferences("KEY_VALUE", Context.MODE_PRIVATE).getString("mdeviceList","dummy");
		try {
			JSONArray deviceStringjson = new JSONArray(deviceString);

			for (int i = 0; i < deviceStringjson.length(); i++) {
				JSONObject deviceData = deviceStringjson.getJSONObject(i);
				String tempVid = deviceData.getString("vid");
				String tempPid = deviceData.getString("pid");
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
		} catch (Exception e1) {
			e1.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
			return null;
		}

		return encryptedKEys;
	}


	/**
	 * Base64-decodes the input, decrypts it with DESede and turns the plain bytes into a string
	 * with bytes2String. Null or blank input throws IllegalArgumentException; any listed checked
	 * exception leaves tempString at its initial value, which is then returned, while bad base64
	 * throws from Base64.decode up to the caller.
	 */
	public String getPassword(String password) {
        String encryptedString = password;
        if (encryptedString == null || encryptedString.trim().length() <= 0) {
            throw new IllegalArgumentException("encrypted string was null or empty");
        }

        final String encryptionScheme = "DESede";
        final String encryptionKey = "121212121212121212121212";
        final String UNICODE_FORMAT = "UTF8";

        String tempString = "";

        try {
            byte[] arrayBytes = encryptionKey.getBytes(UNICODE_FORMAT);
            KeySpec ks = new DESedeKeySpec(arrayBytes);
            SecretKeyFactory skf = SecretKeyFactory.getInstance(encryptionScheme);
            Cipher cipher = Cipher.getInstance(encryptionScheme);
            SecretKey key = skf.generateSecret(ks);
            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] encryptedText = Base64.decode(encryptedString, Base64.DEFAULT);
            byte[] plainText = cipher.doFinal(encryptedText);

            tempString = bytes2String(plainText);

        } catch (InvalidKeyException e) {


        } catch (NoSuchAlgorithmException e) {

        } catch (NoSuchPaddingException e) {

        } catch (InvalidKeySpecException e) {

        } catch (IllegalBlockSizeException e) {

        } catch (BadPaddingException e) {
        } catch (IOException e) {

        }

        return tempString;
    }

	private static String bytes2String(byte[] bytes) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			stringBuffer.append((char) bytes[i]);
		}
		return stringBuffer.toString();
	}

	// Permission

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();

				if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {

					// A broadcast without the device extra makes detKey null; the resulting
					// exception is caught at the end of onReceive.
					UsbDevice detKey = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					int productId = detKey.getProductId();
					int vendorID = detKey.getVendorId();

					// Only a vendor 3018 detach also clears usb_Dev and resets vendorID to 0; for
					// the other vendors vendorID keeps its value and only the input is disabled.
					if (vendorID == 3018) {
						FM220SDK.unInitFM220();

						usb_Dev = null;
						 setEditTextInactive();
						 setVendorID(0);
					} else if (vendorID == 4450) {

						// The template buffer is rebuilt by initValdator when the reader is
						// initialised again.
						EKYCmRegisterTemplate = null;
						setEditTextInactive();
					} else if (vendorID == 1947 || vendorID == 8797) {
						setEditTextInactive();
					}
				}

				if (ACTION_USB_PERMISSION.equals(action)) {

					synchronized (this) {
						UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

						// On a grant the ids are recorded and the matching init runs; for vendor
						// 3018 a new FM220SDK is built first, so an init after a fresh grant never
						// reuses an earlier SDK object.
						if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
							// user granted the permission

							if (device != null) {

								int pid = device.getProductId();
								int vid = device.getVendorId();

								setVendorID(vid);
								setmVID(vid);
								setmPID(pid);
								if (vid == 3018) {

									if (pid == 33317) {
										// The cast throws ClassCastException if the receiving
										// context is not an FM220_Scanner_Interface; the catch at
										// the end of onReceive absorbs it.
										FM220SDK = new acpl_FM220_SDK(getApplicationContext(),(FM220_Scanner_Interface) context,true);
										devType = true;
									} else if (pid == 33312) {
										FM220SDK = new acpl_FM220_SDK(getApplicationContext(),(FM220_Scanner_Interface) context,false);
										devType = false;
									}
									
									if (startekInit()) {
										setEditTextActive();
									}else{
										setEditTextInactive();
									}
									
								} else if (vid == 4450) {
									// this is valdator
									if (initValdator()) {
										setEditTextActive();
									}else{
										setEditTextInactive();
									}
								} else if (vid == 1947 || vid == 8797) {
									if (initMorpho()) {
										setEditTextActive();
									}else{
										setEditTextInactive();
									}
								}

							}
						} else {
							// user denied the permission
							theMessage.setText(getString(R.string.PermsnDenied));
							// Denial disables input but keeps vendorID, so onClick can still pick
							// a capture branch.
							setEditTextInactive();
						}

					}

				}

				// Permission is requested and init is attempted right away, so a reader can be
				// initialised twice: here and again when the grant arrives.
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

								if (pid == 33317) {
									FM220SDK = new acpl_FM220_SDK(getApplicationContext(),(FM220_Scanner_Interface) context,true);
									devType = true;
								} else if (pid == 33312) {
									FM220SDK = new acpl_FM220_SDK(getApplicationContext(), (FM220_Scanner_Interface)context,false);
									devType = false;
									
								}
								
								if (startekInit()) {
									setEditTextActive();
								}else{
									setEditTextInactive();
								}

							} else if (vid == 4450) {

								usb_Dev = device;
								manager.requestPermission(usb_Dev, mPermissionIntent);
								if (initValdator()) {

									setEditTextActive();

								}else{
									setEditTextInactive();
								}

							} else if (vid == 1947 || vid == 8797) {

								usb_Dev = device;
								manager.requestPermission(usb_Dev, mPermissionIntent);
								if (initMorpho()) {

									setEditTextActive();

								}else{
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

	/**
	 * Wraps the template into an encrypted PID with Encrypter and PidCreator; any exception is
	 * logged and null is returned, which sendBiotoServer checks.
	 */
	public DeviceEncryptData getEncryptedData(String capturedBIoT) {
		DeviceEncryptData devlepdata = null;

		try {

			Encrypter enc = new Encrypter(appContext);
			PidCreator createPID = new PidCreator(enc);
			devlepdata = createPID.generateEncryptPid(capturedBIoT);
			Log.d("DEBUG", "devlepdata ::" + devlepdata);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("DEBUG", "Exception ::" + e);
		}
		return devlepdata;
	}

	/**
	 * A capture starts only after validation accepts the agent name, and the branch is chosen by
	 * vendorID. The three manager tasks pass this activity as listener, and onTaskComplete handles
	 * results carrying "iso_temp"; the vendor 3018 path answers through ScanCompleteFM220 instead.
	 */
	@Override
	public void onClick(View v) {
		try {
			
			if (v.getId() == R.id.posStart) {
				
				if(validation.isValidAgentName(agentName)) {

				if (getVendorID() == 3018) {
					captureStartek();
				} else if (getVendorID() == 11279) {
					theMessage.setText(getString(R.string.Press_Finger));
					try {

						new MantraBiometricManager(this, this, theMessage, mfs100).execute("");
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
					}
				} else if (getVendorID() == 4450) {
					theMessage.setText(getString(R.string.Press_Finger));

					try {
						new ValdaTorBiometricManager(this, this, theMessage, EKYCmRegisterTemplate, sgfplib,
								mImageWidth, mImageHeight).execute("");
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
					}
				} else if (getVendorID() == 1947 || getVendorID() == 8797) {
					theMessage.setText(getString(R.string.Press_Finger));
					try {
						new MorphoBiometricManager(this, this, theMessage, morphoDevice).execute("");
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
					}
				}
			 }
			} else if (v.getId() == R.id.goHome) {
				callGoHome();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Single sink for capture tasks and server calls. A result with "iso_temp" holds a template or
	 * a capture error marker; without it, "{}" means a failed capture and anything else is a
	 * server reply dispatched on service_id. For example {"service_id":"AAUTH","success":true}
	 * shows a toast and, 3000 ms later, sends the prepaid or postpaid add-agent request.
	 */
	@Override
	public void onTaskComplete(Object result) {
		try {

			String resStr = String.valueOf(result);

			// String.valueOf turns a null result into "null", so the first test already covers
			// null.
			if ("null".equals(resStr) || "Server Error".equals(resStr) || resStr.equals(null)) {

				Toast.makeText(appContext,"Server Error Please try after sometime",Toast.LENGTH_LONG).show();

			} else {

				jsonResult = new JSONObject(resStr);
				if (!jsonResult.has("iso_temp")) {
					// Only the exact text "{}" counts as a failed capture; other JSON lacking
					// service_id or success throws at getString or getBoolean and ends in the
					// generic error toast.
					if (resStr.equals("{}")) {
						Toast.makeText(appContext, getString(R.string.capture_unsuccess),Toast.LENGTH_LONG).show();
						setButtonActive();

					} else {
						String calledService = jsonResult.getString("service_id");
						boolean isSuccess = jsonResult.getBoolean("success");

						if ("AAUTH".equals(calledService)) {
							if (isSuccess) {

								Toast.makeText(appContext, "Agent Autheticated successfully", Toast.LENGTH_LONG).show();
								
								// The Handler uses the looper of the thread running this method
								// and runs the add request 3000 ms later; the request is chosen
								// from the retailer's connection type, and with no retailer
								// nothing is sent.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										if(registerDBHelper.isRetailerExist()) {
											if(registerDBHelper.getUser().getConnType().equals("Prepaid")) {
												callAddAgent();
											} else if(registerDBHelper.getUser().getConnType().equals("Postpaid")) {
									
												addPostAgent();
											}
										}
									}
								}, 3000);
							}else {
								Toast.makeText(appContext, jsonResult.getString("message"),
										Toast.LENGTH_LONG).show();
								setButtonActive();
							}
						} else if ("ADDAGENT".equals(calledService)) {
							Toast.makeText(appContext, jsonResult.getString("message"),
									Toast.LENGTH_LONG).show();
							if(isSuccess) {
							refreshAgent();
							}
							
						} else if("AddAgent".equals(calledService)) {
							Toast.makeText(appContext, jsonResult.getString("message"),
									Toast.LENGTH_LONG).show();
							if(isSuccess) {
							refreshAgent();
							}
						} else if ("agentlist".equals(calledService)) {
							// Only the exact result "success" produces the toast; any other text
							// from updateRetailerData, such as an exception message, is only
							// logged.
							String updateResult = updateRetailerData(resStr);
							Log.d("DEBUG","updateResult::"+ updateResult.toString());
							if (updateResult.equals("success")) {
								Toast.makeText(appContext,
										"Agent List Updated Successfully",
										Toast.LENGTH_LONG).show();
								
							}
						}
					}
				} else {

					// The capture task reports failure through this marker string instead of a
					// template.
					if (jsonResult.getString("iso_temp").equals("Exception doinbackground")) {
						Toast.makeText(appContext, getString(R.string.capture_unsuccess),Toast.LENGTH_LONG).show();
						setButtonActive();
					} else {

						 String capturedTemp =jsonResult.getString("iso_temp");
						sendBiotoServer(capturedTemp);
					}

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Prepaid add-agent request: sends name and number only, with service_id "ADDAGENT", to the
	 * addagent path.
	 */
	private void callAddAgent() {

		try {

			String pattern = "/ekyc/rest/addagent";

			String retailerNo = null;

			if (registerDBHelper.isRetailerExist()) {
				RetailerRegister retailerReg = registerDBHelper.getUser();
				retailerNo = retailerReg.getRetailerNum();
			}

			json = new JSONObject();
			json.put("service_id", "ADDAGENT");
			json.put("r_msisdn", retailerNo);
			json.put("agent_name", agentName.getText().toString().trim());
			json.put("agent_aadhar", AdharNo.getText().toString().trim());				
			if (new NetworkConnectionManager(appContext).checkInternetConenction()) {
				new NetworkConnectionManager(this, this)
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
	 * Postpaid add-agent request; the agent number is prefixed with "91", so an entry of
	 * 9000000000 is sent as 919000000000.
	 */
	public void addPostAgent() {

		try {

			String pattern = "/ekyc/rest/postpaidagent/add";

			String retailerNo = null;

			if (registerDBHelper.isRetailerExist()) {
				RetailerRegister retailerReg = registerDBHelper.getUser();
				retailerNo = retailerReg.getRetailerNum();
			}

			json = new JSONObject();
			json.put("service_id", "AddAgent");
			json.put("r_msisdn", retailerNo);
			json.put("agent_name", agentName.getText().toString().trim());
			json.put("agent_aadhar", AdharNo.getText().toString().trim());
			json.put("agent_msisdn", "91"+agentNumber.getText().toString().trim());
			if (new NetworkConnectionManager(appContext).checkInternetConenction()) {
				new NetworkConnectionManager(this, this)
						.execute(properties.getProperty("urlhttp") + pattern, json.toString());

			} else {
				Toast.makeText(appContext, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		// back navigation is disabled on this screen
		return;
	}

	/**
	 * Starts LauncherOptionsActivity without finishing this one.
	 */
	private void callGoHome() {
		Intent posIntent = new Intent(appContext, LauncherOptionsActivity.class);

		startActivity(posIntent);
	}

	public void OnCaptureCompleted(boolean status, int ErrorNumber, String isoTemplateResponseString,
			FingerData fingerData) {

	}

	/**
	 * Only vendor 11279 is handled here, and hasPermission is not consulted; InitScanner decides
	 * success from the product id.
	 */
	@Override
	public void OnDeviceAttached(int vid, int pid, boolean hasPermission) {
		if (vid == 11279) {
			setVendorID(vid);
			setmVID(vid);
			setmPID(pid);
			if (InitScanner(getmPID())) {
				setEditTextActive();
			}else{
				setEditTextInactive();
			}
		}

	}

	/**
	 * vendorID is reset to 0 whichever reader is active, so after this callback capture clicks do
	 * nothing until a reader is set up again.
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
	public void OnHostCheckFailed(String errorMsg) {

	}

	public void OnPreview(FingerData fingerData) {

	}

	/**
	 * Appends one "name-number" entry to the stored list, e.g. "Choose POS Agent,X" with name "B"
	 * and number 123456789012 becomes "Choose POS Agent,X,B-123456789012".
	 */
	public void refreshAgent() {

		try {

			String UIDAI = registerDBHelper.getUser().getUidai();
			UIDAI = UIDAI+","+agentName.getText().toString().trim()+"-"+AdharNo.getText().toString().trim();

			registerDBHelper.updateAgentList(UIDAI);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Rebuilds the retailer record from an agentlist reply and saves it. The agent list string
	 * starts with the "Choose POS Agent" label and gets each agent_uidai entry after a comma, so
	 * ["X","Y"] becomes "Choose POS Agent,X,Y". Returns the database result, or the exception
	 * message when a key is missing or the update fails.
	 */
	public String updateRetailerData(String data) {
		String responseFromDB = null;
		try {

			String uidai = "Choose POS Agent";

			JSONObject jsonData = new JSONObject(data);

			JSONObject address = jsonData.getJSONObject("pos_address");
			// Object to save into database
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

			for (int i = 0; i < jsonArr.length(); i++) {

				uidai = uidai + "," + jsonArr.getString(i);
			}

			retailerRegister.setUidai(uidai);

			responseFromDB = registerDBHelper.updateRetailer(retailerRegister);
			Log.d("DEBUG","response update retailer::"+responseFromDB);

		} catch (Exception e) {
			responseFromDB = e.getLocalizedMessage();
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
		return responseFromDB;

	}

	/**
	 * Ticking the box is what enables the capture button; unticking disables it.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.checkBox1) {

			if (isChecked) {
				setButtonActive();
				
			} else {
				setButtonInactive();
			}
		}
	}

	/**
	 * The SDK callback may arrive off the main thread, so the work is posted to the UI thread. It
	 * dismisses the dialog opened by captureStartek, so a capture must have been started through
	 * that method. A failed result only dismisses it; a success base64-encodes the ISO template
	 * with line wrapping and sends it.
	 */
	@Override
	public void ScanCompleteFM220(final fm220_Capture_Result result) {
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					dialog.dismiss();
					
					if (result.getResult()) {

						String dataEncodedString = Base64.encodeToString(result.getISO_Template(), Base64.DEFAULT);

						sendBiotoServer(dataEncodedString);

					}

				}
			});
		} catch (Exception ex0) {

			ex0.printStackTrace();
			Toast.makeText(appContext, ex0.toString(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void ScanMatchFM220(fm220_Capture_Result result) {
		
	}

	@Override
	public void ScannerProgressFM220(boolean status, Bitmap imageBuf, boolean ImageQuality, String textStatus) {
		
	}

	/**
	 * Shows a non-cancelable progress dialog that only ScanCompleteFM220 dismisses, then starts
	 * the FM220 capture.
	 */
	public void captureStartek() {

		dialog =  new ProgressDialog(AddAgentActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
		dialog.setMessage("Capturing");

		dialog.setCancelable(false);
		dialog.setIndeterminate(false);

		dialog.show();
		
		FM220SDK.CaptureFM220(2);
	}

	/**
	 * Joins the stored keys with commas, e.g. ["k1","k2"] gives "k1,k2", uses a fixed fallback
	 * string when no key list is available, and initialises the FM220 with it. The serial is
	 * recorded whatever the result. With FM220SDK null, the NullPointerException is caught and
	 * false is returned.
	 */
	private boolean startekInit() {

		try {
 			
			String startekKeybyte="";			
			String[] startekKeyArray = getDeviceKey(getmPID(), getmVID());
			 
			if (startekKeyArray != null) {	
  				
				    for (int i = 0; i < startekKeyArray.length; i++) {	
				    			
				    	if("".equals(startekKeybyte)) {
				    		startekKeybyte = startekKeyArray[i];
				    	}else {
				    		startekKeybyte = startekKeybyte + "," + startekKeyArray[i];
				    	}
				    				
					}
				
			} else {				
				startekKeybyte="cbnnnnnnn";
				
			}
			
			fm220_Init_Result res= FM220SDK.InitScannerFM220(manager,usb_Dev,startekKeybyte); 
			
			String serialNo = res.getSerialNo();
			setDeviceSerialNum(serialNo);
						
			return res.getResult();

		}catch (Exception e1) {
							
			e1.printStackTrace();
			
			Toast.makeText(appContext,"Exception::"+e1,Toast.LENGTH_LONG).show();
			
			return false;

		}
	}
	
	/**
	 * Disabling the button also replaces the status text with the checkbox prompt.
	 */
	public void setButtonInactive(){
		btnCapture.setEnabled(false);
		btnCapture.setBackgroundColor(getResources().getColor(R.color.buttonDisable));
		theMessage.setText(getString(R.string.check_cusDec));
	}
	
	public void setButtonActive(){
		btnCapture.setEnabled(true);
		btnCapture.setBackgroundColor(getResources().getColor(R.color.red));
		theMessage.setText(getString(R.string.button_agentClick));
	}
	
	/**
	 * Enables the box but leaves it unchecked, so the user still has to tick it before capture.
	 */
	public void setCheckboxActive() {
		checkBox.setEnabled(true);
		theMessage.setText(getString(R.string.check_cusDec));
	}
	
	public void setCheckboxInactive() {
		checkBox.setEnabled(false);
		// setChecked(false) notifies the listener only when the state actually changes, so
		// setButtonInactive is also called directly to cover a box that was already unchecked.
		checkBox.setChecked(false);
		setButtonInactive();
		theMessage.setText(getString(R.string.enterAdharNo));
	}
	/**
	 * Enables number entry while resetting the checkbox and button; the message set last overrides
	 * the one from setCheckboxInactive.
	 */
	public void setEditTextActive() {
		AdharNo.setEnabled(true);
		setCheckboxInactive();
		theMessage.setText(getString(R.string.enterAdharNo));
	}
	
	public void setEditTextInactive() {
		AdharNo.setEnabled(false);
		// Clearing the text fires onTextChanged with length 0, which runs setCheckboxInactive once
		// more.
		AdharNo.setText("");
		setCheckboxInactive();
		theMessage.setText(getString(R.string.plsAttach));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	/**
	 * Exactly 12 characters enable the checkbox; fewer, including 0, disable and untick it. Typing
	 * the 12th digit enables it, and deleting one digit disables it again. A length above 12
	 * changes nothing.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		if (s.length() < 12) {
			setCheckboxInactive();
		}
		if (s.length() == 12) {
			setCheckboxActive();
			
		}
		if (s.length() == 0) {
			setCheckboxInactive();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	//*************************** Valdator*****************************
	
	public boolean initValdator() {
		// Creates JSGFPLib once and reuses it. The device counts as ready only when Init returns 0
		// and GetUsbDevice is non-null; then it opens device 0, reads image size and serial, fixes
		// the template format and allocates the template buffer. The setCheckboxActive call here
		// is undone when the caller runs setEditTextActive, which resets the checkbox.
		boolean result= false;
		try {

			if (sgfplib == null) {
				sgfplib = new JSGFPLib((UsbManager) getSystemService(Context.USB_SERVICE));
			}
			// 255: auto-detect the device model
			long error = sgfplib.Init(255L);

			if (error != 0L) {
				
			} else {
				UsbDevice usbDevice = sgfplib.GetUsbDevice();

				if (usbDevice == null) {
					
				} else {
					setCheckboxActive();
					
					error = sgfplib.OpenDevice(0);
					
					SGDeviceInfoParam deviceInfo = new SGDeviceInfoParam();
					 sgfplib.GetDeviceInfo(deviceInfo);
					 
					 mImageWidth  = deviceInfo.imageWidth;
					 mImageHeight =  deviceInfo.imageHeight;
							 
					// 768: ISO 19794 template format
					sgfplib.SetTemplateFormat((short) 768);

					sgfplib.GetMaxTemplateSize( mMaxTemplateSize );
					
					// The buffer must hold the largest template the device can produce, since
					// CreateTemplate writes into it.
					EKYCmRegisterTemplate = new byte[mMaxTemplateSize[0]];
					
					byte[] deviceSerialBuffer = deviceInfo.deviceSN();
					
					// The serial buffer is decoded as UTF-8 and trimmed before being stored.
					String serialNo=new String(deviceSerialBuffer ,"UTF-8");
					setDeviceSerialNum(serialNo.trim());
					
					result= true;

				}

			}
		} catch (Exception e) {

			Toast.makeText(appContext, getString(R.string.deviceError), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Captures one image synchronously with a 15000 ms timeout and quality threshold 40, builds an
	 * ISO template from it and shows its base64 form in a toast.
	 */
	public void capValdaTor(){
		
		try{		
				byte[] EKYCmRegisterImage = new byte[mImageWidth * mImageHeight];

			
				long dwTimeout = 15000;// timeout
				long dwQuality = 40;
				if (sgfplib.GetImageEx(EKYCmRegisterImage, dwTimeout, (long) dwQuality) == 0){
					
					Bitmap b = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
					b.setHasAlpha(false);

					int[] inttempbuffer = new int[mImageWidth * mImageHeight];
					for (int i = 0; i < inttempbuffer.length; i++) {
						// Each signed byte is widened to int, so byte 0x7F becomes 127 and byte
						// 0x80 becomes -128, i.e. 0xFFFFFF80.
						inttempbuffer[i] = (int) EKYCmRegisterImage[i];
					}
					b.setPixels(inttempbuffer, 0, mImageWidth, 0, 0, mImageWidth, mImageHeight);
					
					// 768: ISO 19794 template format
					sgfplib.SetTemplateFormat((short) 768);
					
					SGFingerInfo fpInfo = new SGFingerInfo();
					
		            // The buffer is zeroed first so that no bytes from an earlier template remain
		            // in it.
		            for(int i = 0; i < EKYCmRegisterTemplate.length; i++){
		            	EKYCmRegisterTemplate[i] = 0;
		            }
				
					sgfplib.CreateTemplate(fpInfo,EKYCmRegisterImage, EKYCmRegisterTemplate);
					int[] fpQuality = new int[1];
					// GetTemplateSize writes the template length into fpQuality[0], and that
					// length limits the bytes that are encoded.
					sgfplib.GetTemplateSize(EKYCmRegisterTemplate,fpQuality);
					//base64encoded string
					String base64uid = Base64.encodeToString(EKYCmRegisterTemplate, 0, fpQuality[0], Base64.NO_WRAP);
					Toast.makeText(this,"base64uid:: "+base64uid,Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(appContext, getString(R.string.deviceError), Toast.LENGTH_LONG).show();
				}
			
		}catch (Exception ex1) {
			ex1.printStackTrace();
				}
		}
	
	//Morpho
	public boolean initMorpho(){
		// Creates MorphoDevice once and works only when usb_Dev is set. After a successful
		// enumeration, the name of device 0 is used both to open it and as the serial sent in
		// devInfo.
		boolean result= false;
		try{
			
			USBManager.getInstance().initialize(this, "com.morpho.morphosample.USB_ACTION");
			if(morphoDevice == null)
				morphoDevice = new MorphoDevice();
			

			Integer nbUsbDevice = new Integer(0);
			if(usb_Dev != null){
				int ret = morphoDevice.initUsbDevicesNameEnum(nbUsbDevice);

				if (ret == 0) {
					String sensorName = morphoDevice.getUsbDeviceName(0);
					setDeviceSerialNum(sensorName);
					morphoDevice.openUsbDevice(sensorName, 0);
					result= true;
				}else{
					Toast.makeText(getApplicationContext(), "retval not ok : " + ret, Toast.LENGTH_LONG).show();
				}
			}
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(appContext,getString(R.string.deviceError),Toast.LENGTH_LONG).show();
			}
		return result;
		
	}
	
	//ScanResult
	  public void launchScanner(View v) {
		    // Opens the ZBar scanner for the two symbol types listed, only when the device reports
		    // a camera; the result returns in onActivityResult under ZBAR_SCANNER_REQUEST.
		    try {
		      if (isCameraAvailable()) {
		        Intent intent = new Intent(this, ZBarScannerActivity.class);
		        // ZBar symbol types to scan for
		        intent.putExtra("SCAN_MODES", new int[]{
		            64,
		            128
		        });
		        startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
		      } else {
		        Toast.makeText(this, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
		      }
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
		  }

		  public boolean isCameraAvailable() {
		    boolean isCameraAvailable = false;
		    try {
		      isCameraAvailable = getPackageManager().hasSystemFeature(
		          PackageManager.FEATURE_CAMERA);
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
		    return isCameraAvailable;
		  }

		  private static final int ZBAR_SCANNER_REQUEST = 0;
		  /**
		   * Handled exactly like ZBAR_SCANNER_REQUEST in onActivityResult.
		   */
		  private static final int ZBAR_QR_SCANNER_REQUEST = 1;



		  /**
		   * A scan of exactly 12 digits is used as is, an XML payload is parsed for its uid
		   * attribute, and anything else leaves scannedAdhaarNo at its initial value. Setting
		   * AdharNo runs onTextChanged, so a 12-digit result enables the checkbox.
		   */
		  @Override
		  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    switch (requestCode) {
		    case ZBAR_SCANNER_REQUEST:
		    case ZBAR_QR_SCANNER_REQUEST:
		      if (resultCode == RESULT_OK) {
		    	   
		        String data_Scan = data.getStringExtra("SCAN_RESULT");
		        String scannedAdhaarNo="";
		        if(checkScannedAdhaar(data_Scan)){
		        	scannedAdhaarNo = data_Scan;
		        } else if(data_Scan.contains("<?xml version=")){	
		        	scannedAdhaarNo = getUid(data.getStringExtra("SCAN_RESULT"));
		        }
		        AdharNo.setText(scannedAdhaarNo);
		       
		      } else if (resultCode == RESULT_CANCELED && data != null) {
		        String error = data.getStringExtra("ERROR_INFO");
		        if (!TextUtils.isEmpty(error)) {
		          Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
		        }
		      }
		      break;

		    default:
		      break;
		    }
		  }
		  
		/**
		 * Parse errors surface as SAXException or IOException to the caller, which here is getUid.
		 */
		public static Document stringToDom(String xmlSource)throws SAXException, ParserConfigurationException, IOException {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not expand entity references from scanned input
			factory.setExpandEntityReferences(false);
		                DocumentBuilder builder = factory.newDocumentBuilder();
		 
		                return builder.parse(new InputSource(new StringReader(xmlSource)));
		}
		
		/**
		 * Reads the uid attribute of the first PrintLetterBarcodeData element, so
		 * '<PrintLetterBarcodeData uid="123456789012"/>' gives "123456789012"; when parsing fails,
		 * the element or attribute is missing, the exception is printed and the initial uid is
		 * returned.
		 */
		public String getUid(String data){
			String uid="";
			try {

				Document doc=stringToDom(data);

	            NodeList nodeList = doc.getElementsByTagName("PrintLetterBarcodeData");
					  
			     uid = nodeList.item(0).getAttributes().getNamedItem("uid").getNodeValue();       
			                  System.out.println( "nodeList::"+nodeList.item(0).getAttributes().getNamedItem("uid").getNodeValue());
		        }catch (Exception e) {
		            System.out.println(e);
		       }	
			return uid;		
		}
		
		/**
		 * matches tests the whole string, so "123456789012" passes, while "12345678901" (11
		 * digits) and "12345678901a" fail.
		 */
		public boolean checkScannedAdhaar (String scanned){
			return scanned.matches("\\d*") && scanned.length() == 12;
		}
		
		
		
		public String getDeviceSerialNum() {
			return deviceSerialNum;
		}

		public void setDeviceSerialNum(String deviceSerialNum) {
			this.deviceSerialNum = deviceSerialNum;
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
	 * If onCreate stopped before registering the receiver, unregisterReceiver throws; the catch
	 * absorbs it so destruction still completes.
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
