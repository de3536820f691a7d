/*
 * Runs the customer authentication screen: the user enters or scans a 12-digit number, ticks the
 * consent box and captures a fingerprint on whichever USB reader is attached. Reader detection
 * runs in onCreate, mUsbReceiver and onNewIntent, and for vendor 0x2C0F in OnDeviceAttached. Each
 * of these records the ids in vendorID, mVID and mPID, initializes the matching SDK and then locks
 * or unlocks input through setEditTextActive or setEditTextInactive. A capture ends as a base64
 * ISO template, which sendBiotoServer encrypts and posts. onTaskComplete handles both capture
 * results and the server reply, moving on to the next screen or allowing a limited number of
 * retries.
 */
package com.draravex.oneact;

import ValdaTor.FDxSDKPro.JSGFPLib;
import ValdaTor.FDxSDKPro.SGDeviceInfoParam;
import ValdaTor.FDxSDKPro.SGFingerInfo;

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
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.ListView;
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
import com.draravex.oneact.helper.Utils;
import com.draravex.oneact.simswap.SimSwapPersonalDetailsActivity;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The activity is its own click, text, checkbox, MFS100 and FM220 listener, and also the
 * AsyncTaskCompleteListener handed to every biometric manager and to NetworkConnectionManager. All
 * results therefore arrive in methods of this one object and act on the shared fields below.
 */
public class CustomerAuthenticationActivity extends Activity implements View.OnClickListener, MFS100Event,AsyncTaskCompleteListener<Object>,CompoundButton.OnCheckedChangeListener,TextWatcher,FM220_Scanner_Interface {
	Button btnCapture,Scanner;
	CheckBox checkBox;
	EditText AdharNo;
	TextView theMessage;

	Context appContext;
	Validation validation;
	SharedPreferences settings;
	AssetsPropertyReader assetsPropertyReader;
	Properties properties;
	String deviceSerialNum;
	JSONObject json;
	JSONObject jsonResult;
	RegisterDbHelper registerDBHelper;
	SRDbHelper srDBHelper;
	
	private static final int ZBAR_SCANNER_REQUEST = 0;
	private static final int ZBAR_QR_SCANNER_REQUEST = 1;

	/**
	 * Delay in milliseconds that onTaskComplete waits, once retries are used up, before opening
	 * the POS authentication screen.
	 */
	private static int UNRESERVE_TIMEOUT = 1500;
	Intent prevIntent;
	DeviceEncryptData devdata;
	private IntentFilter filter;
	/**
	 * Action of the broadcast PendingIntent used for every requestPermission call; mUsbReceiver
	 * matches on it to learn whether the user granted access.
	 */
	private static final String ACTION_USB_PERMISSION = "com.ACPL.FM220_Airtel.USB_PERMISSION";
	private PendingIntent mPermissionIntent;
	private UsbDevice usb_Dev;
	private UsbManager manager;
	private UsbDeviceConnection usbConn;
	/**
	 * Set from the CAUTH reply and read later by the dialog's OK handler to choose between the
	 * outstation screen and the launcher, so any dialog shown afterwards follows whatever value is
	 * left here.
	 */
	private boolean outStation;
	/**
	 * Product and vendor ids of the device last examined; they are sent in devInfo and used as the
	 * lookup pair in getDeviceKey.
	 */
	int mPID;
	int mVID;
	/**
	 * Remaining retries after a failed non-popup CAUTH reply; reset to Max_count in onCreate.
	 */
	int retryCounter;
	
	public static final String PREF_CAPTURE = "Last_capture";
	private String agent_uidai_Orginal;
	private String agent_uidai_XXXX ;
	/**
	 * Preference key that getLastCapture reads the last capture time under.
	 */
	String LastCapture;
	final int U_CAPTURE_OK = 0;
	final int MSG_SUCCESS = 1;
	final int MSG_FAILURE = 2;
	final int SHOW_PIC = 3;
	final int CAPTURE_PLEASE_PRESS =5; 
	private acpl_FM220_SDK FM220SDK;
	private int FM220_Connect_Status= -1;
	/**
	 * Vendor id of the reader in use, and the value onClick dispatches capture on; 0 means no
	 * reader, as the detach paths reset it to 0.
	 */
	int vendorID =0;
	/**
	 * Number of failed non-popup CAUTH replies that still re-enable the capture button before the
	 * screen gives up.
	 */
	int Max_count = 2;  
	/**
	 * One-element out parameter filled by GetMaxTemplateSize; its value sizes
	 * EKYCmRegisterTemplate.
	 */
	private int[] mMaxTemplateSize = new int[1];
	
	private CharSequence mTitle;
	private ActionBarDrawerToggle mDrawerToggle;		
	/**
	 * Drawer labels from resources; entry 0 is replaced with a greeting in onCreate and each entry
	 * becomes the title when selected.
	 */
	private String[] mPlanetTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private PrefsHelper prefsHelper;
	/**
	 * True when the FM220 SDK was built for product 0x8225, false for 0x8220.
	 */
	private boolean devType;

	
    private JSGFPLib sgfplib = null;
    /**
     * Default version, overwritten in onCreate from the MFSVer preference.
     */
    int mfsVer = 41;
    /**
     * Template buffer allocated by initValdator, set to null on a 0x1162 detach and passed to
     * ValdaTorBiometricManager for each capture.
     */
    private byte[] EKYCmRegisterTemplate;
    private int mImageWidth;
	private int mImageHeight;
	MorphoDevice morphoDevice = null;
	/**
	 * Last key list produced by getDeviceKey; it persists between calls, so a lookup that matches
	 * nothing returns the previous list.
	 */
	private String[] encryptedKEys;
	 MFS100 mfs100 ;
	 /**
	  * Progress dialog created by captureStartek and dismissed by ScanCompleteFM220, so those two
	  * must run in that order.
	  */
	 ProgressDialog dialog =null;
	 private ReverificationHelper reverificationHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Everything runs in one try, so an exception at any step skips all later steps, including
		// receiver registration and device detection. For example, a non-numeric MFSVer preference
		// ends setup early. A SecurityException gets its own toast.
		try
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_authentication);
		appContext = getApplicationContext();
		validation = new Validation(this);
		registerDBHelper = new RegisterDbHelper(appContext);
		srDBHelper = new SRDbHelper(appContext);
		reverificationHelper = new ReverificationHelper(appContext);
 		assetsPropertyReader = new AssetsPropertyReader(appContext);
		properties = assetsPropertyReader .getProperties("profile.properties");
		
		mTitle ="";
		mPlanetTitles = getResources().getStringArray(R.array.navigation_items);
		// registerDBHelper.getUser() must return a stored user here, or the rest of onCreate is
		// skipped by the catch.
		mPlanetTitles[0] = "Welcome "+registerDBHelper.getUser().getPosName();
		mDrawerLayout =(DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		// set up the drawer's list view with items and click listener
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,R.layout.drawer_list_item, mPlanetTitles));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setCustomView(R.layout.actionbar_custom_view);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		
		prefsHelper = new PrefsHelper(this);
		
		
		
		// Refreshes the options menu whenever the drawer finishes opening or closing, so
		// onPrepareOptionsMenu runs again.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.menu,/* nav drawer icon to replace 'Up' caret */
				R.string.drawer_open,/* "open drawer" description */
				R.string.drawer_close/* "close drawer" description */
		) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Only on a fresh start; position 0 launches nothing, so selectItem just highlights the
		// greeting, sets the title and closes the drawer.
		if (savedInstanceState == null) {
			selectItem(0);
		}
		prevIntent = getIntent();
		// Each new screen starts with the full retry allowance.
		retryCounter = Max_count;
		 
		//Binding the components of xml
		btnCapture = (Button)findViewById(R.id.cusStart);
		Scanner = (Button)findViewById(R.id.Scanner); 
		AdharNo = (EditText) findViewById(R.id.adharNo); 
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		theMessage = (TextView) findViewById(R.id.textView3);
		
		btnCapture.setOnClickListener(this);
		checkBox.setOnCheckedChangeListener(this);
		AdharNo.addTextChangedListener(this);
		
		// In reverification the number arrives in the adhNo extra. The field shows the masked form
		// from Utils.replaceLastEightDigit, while the unmasked value stays in agent_uidai_Orginal
		// for callCustomerAuthentication; the field and the scanner button are locked.
		if (reverificationHelper.getValueIsReverified()) {
			if(prevIntent.hasExtra("adhNo")){
				agent_uidai_Orginal = prevIntent.getExtras().getString("adhNo").toString();
				agent_uidai_XXXX = Utils.replaceLastEightDigit(agent_uidai_Orginal,0,8,"XXXXXXXX").toString();
	        	AdharNo.setText(agent_uidai_XXXX);
	        	AdharNo.setEnabled(false);
	        	Scanner.setVisibility(View.GONE);
			}
		}
		// Input starts locked until a reader initializes. In reverification mode the prefilled
		// text survives, because setEditTextInactive only clears the field when not reverified.
		setEditTextInactive();
		// The SIM-swap prefill runs after setEditTextInactive, so its masked text is never
		// cleared. The intent must carry the sim_swap_adhar_number extra, or getString on the
		// missing value throws and ends setup.
		if(prefsHelper.getPref("is_for_sim_swap", false)){
			agent_uidai_Orginal = prevIntent.getExtras().getString("sim_swap_adhar_number").toString();
			agent_uidai_XXXX = Utils.replaceLastEightDigit(agent_uidai_Orginal,0,8,"XXXXXXXX").toString();
        	AdharNo.setText(agent_uidai_XXXX);
        	AdharNo.setEnabled(false);
        	Scanner.setVisibility(View.GONE);
		}
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored preference is a string, so it is parsed; the current default of 41 is used
		// when the key is absent.
		mfsVer = Integer.parseInt(settings.getString("MFSVer",String.valueOf(mfsVer)));
		// Stores the device-mode preferences in the shared PubVar holder for other classes.
		PubVar.sharedPrefernceDeviceMode = appContext.getSharedPreferences(PubVar.strSpDeviceKey, Context.MODE_PRIVATE);
		
		 // This activity is passed as the MFS100Event listener, so attach and detach for vendor
		 // 0x2C0F arrive through OnDeviceAttached and OnDeviceDetached.
		 mfs100 = new MFS100(this);
		 mfs100.SetApplicationContext(appContext);
		    	//usb manager object
	       	manager = (UsbManager) getSystemService(Context.USB_SERVICE);
	        	     	
	        //permission intent object
	        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
	        
	        //intent filter object
	        filter = new IntentFilter(ACTION_USB_PERMISSION);
	        
	        //add action mention to filter object
	        filter.addAction(ACTION_USB_PERMISSION);	
	        
	        //on usb detached
	        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
	        
	        //on usb attached
	        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
	        
	        //register mUsbReceiver
	        registerReceiver(mUsbReceiver, filter);
	        
	        // The receiver is registered before scanning. The loop stops at the first device whose
	        // vendor id is recognized, keeps it in usb_Dev and asks for permission. Ids are stored
	        // for every device visited, so when none matches, mVID, mPID and vendorID hold the
	        // last device's ids while usb_Dev stays null.
	        for(UsbDevice mdevice : manager.getDeviceList().values()) {
	        	int pid = mdevice.getProductId(); 
	        	int vid = mdevice.getVendorId();
	        	mPID = pid;
	        	mVID = vid;
	        	setVendorID(vid);	
	        	setmVID(vid);
	        	setmPID(pid);
	        	// For vendor 0x0BCA the FM220 SDK is built with a flag taken from the product id:
	        	// true for 0x8225 and false for 0x8220. Any other product id leaves FM220SDK as it
	        	// was.
	        	if (vid == 0x0BCA) {
	        		if (pid == 0x8225) {
	        			FM220SDK =  new acpl_FM220_SDK(getApplicationContext(),this,true);
	        			devType = true;
	        		}
	        		else
	        			if (pid == 0x8220) {
	        				FM220SDK =  new acpl_FM220_SDK(getApplicationContext(),this,false);
	        				devType = false;
	        			}
	        		usb_Dev = mdevice;
	            	manager.requestPermission(usb_Dev, mPermissionIntent);
	            	break;
	        	}
	        	else if(vid == 0x2C0F) {
	        		theMessage.setText(getString(R.string.Mantra_Detected));
	        		usb_Dev = mdevice;
	        		manager.requestPermission(usb_Dev, mPermissionIntent);
	        		break;
	        	}
	        	else if (vid == 0x1162) {
	        		usb_Dev = mdevice;
	        		manager.requestPermission(usb_Dev, mPermissionIntent);
	        		break;
	        	}
	        	else if (vid == 0x079B || vid == 0x225D) {
	        		usb_Dev = mdevice;
	        		manager.requestPermission(usb_Dev, mPermissionIntent);
	        		break;
	        	}
	        }
	        
	        // Initialization is tried at once, even though the permission request above may still
	        // be open; mUsbReceiver tries again when the permission broadcast arrives.
	        if (usb_Dev == null) {
	        	theMessage.setText(getString(R.string.plsAttach));
	        	
	        }
	        else{
	        if (getVendorID() == 0x0BCA) {
	        	if(startekInit()){//Start of starteck auto detect
	        		setEditTextActive();
	        	}// End of starteck auto detect
	        	else {
	        	    setEditTextInactive();
	        	}
	        }
	        else if (getVendorID() == 0x1162) {
	        	if(initValdator()){	
	        		setEditTextActive();
	        	}
	        	else {
	        	    setEditTextInactive();
	        	}
	        }
	        else if (getVendorID() == 0x079B || getVendorID() == 0x225D) {
	        	if(initMorpho()){	
	        		setEditTextActive();
	        	}
	        	else {
	        	    setEditTextInactive();
	        	}
	        	
	        }
		}
		}
		catch (Resources.NotFoundException e) {
		    e.printStackTrace();
		}
		catch (SecurityException se){
			Toast.makeText(appContext, getString(R.string.securityException), Toast.LENGTH_SHORT).show();
			se.printStackTrace();
		}catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only from the 0x1005 branch when an Init call returns 0; for 0x8613 it loads
	 * firmware and returns false either way. Under 0x1005 it first calls Init with an empty key.
	 * If that returns -1322, it tries each stored key, base64-decoded, and stops at the first that
	 * returns 0. Example with keys k1 and k2 where only k2 works: Init with the empty key gives
	 * -1322, Init(k1) fails, Init(k2) gives 0 and the serial is recorded.
	 */
	private boolean InitScanner(int vpid){//Start of Mantra Init Function
        int ret = 0;
        boolean returnValue = false;
        try {      
            String MantraMasterKey ="";
            
            // A null key list from getDeviceKey throws here; the catch shows the device-error
            // toast and false is returned.
            int length = this.getDeviceKey(getmPID(), getmVID()).length;
            String[] mantraKeyArray = this.getDeviceKey(getmPID(), getmVID());
            
            if(vpid == 0x8613) {
                ret = mfs100.LoadFirmware();                
                if (ret != 0) {
                	return returnValue;
                } 
            }
            else if(vpid == 0x1005){
                ret = mfs100.Init(MantraMasterKey);
                if (ret == -1322) {
                    for (int i = 0; i < length; i++) {
                        byte[] Keybyte1 = Base64.decode(mantraKeyArray[i], Base64.DEFAULT);
                        ret = mfs100.Init(Keybyte1);
                        if (ret == 0) {
                            returnValue = true;
                            this.setDeviceSerialNum(mfs100.GetDeviceInfo().SerialNo());
                            
                            break;
                        }
                    }
                } else if (ret == 0) {
                    
                    this.setDeviceSerialNum(mfs100.GetDeviceInfo().SerialNo());
                    returnValue = true;
                }
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        	Toast.makeText(appContext, getString(R.string.deviceError), Toast.LENGTH_SHORT).show();
           
        }
        return returnValue;
    }//End of Mantra Init Function
	
	public int getVendorID() {
        return vendorID;
    }

    public void setVendorID(int vendorID) {
        this.vendorID = vendorID;
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.customer_authentication, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	

//....................Drawer..............................
	
	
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
	
	
	/**
	 * Forwards drawer taps to selectItem with the tapped index.
	 */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}


	
	/** Handles a selection in the navigation drawer */
	
	private void selectItem(int position) {
		// Positions 1, 2 and 3 start home, unreserve and logout. Every position, including 0, is
		// then highlighted, used as the title, and closes the drawer.
		try {
			
			if(position==1){
				
				callGohome();
			}
			if(position==2 ){
				
				// Unreserve opens only outside reverification, when a retailer is stored and its
				// connection type is not Postpaid; otherwise tapping item 2 only highlights it.
				if (!reverificationHelper.getValueIsReverified() && registerDBHelper.isRetailerExist()) {
				
					if (!registerDBHelper.getUser().getConnType().equals("Postpaid")) {
						callUnreserve();
					}
					
				}
				
			}
		if(position == 3){
					
					callLogout();
					
				}
		
		Bundle args = new Bundle();
			// Highlight the selected item, update the title, and close the drawer
			mDrawerList.setItemChecked(position, true);
			setTitle(mPlanetTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);
		}
		catch (Exception e) {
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
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	
	
//...........................Drawer Code ends...........................
	
	
	/*
	 * (non-Javadoc) Methods For Capturing Fingerprint by calling Callasync task *
	 */
	@Override
	public void onClick(View v) {
		// Capture starts only while the session is valid and the number passes
		// isValidAadharNumber, and vendorID decides which capture runs. The 0x0BCA path reports
		// through ScanCompleteFM220. The other managers receive this activity as listener, so
		// their results reach onTaskComplete.
		try {
			// CheckSessionValidaity returns true when the last capture is over 15 minutes old, so
			// true here means expired and the user is sent through the restart dialog.
			if(!CheckSessionValidaity()){
				if (v.getId() == R.id.cusStart) {
					if(validation.isValidAadharNumber(AdharNo, true)){
						if (getVendorID() == 0x0BCA) {//start of start button click condition for startek
								captureStartek();
						}
					    else if(getVendorID() == 0x2C0F)//mantra
						{
							theMessage.setText(getString(R.string.Press_Finger));
							try 
							{
								new MantraBiometricManager(this, this, theMessage,mfs100).execute("");
							}
							catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
							}
						} else if(getVendorID() == 0x1162) {
							theMessage.setText(getString(R.string.Press_Finger));
							try {
								new ValdaTorBiometricManager(this, this, theMessage, EKYCmRegisterTemplate, 
										sgfplib, mImageWidth, mImageHeight).execute("");
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
							}
						} else if(getVendorID() == 0x079B || getVendorID() == 0x225D) {
							theMessage.setText(getString(R.string.Press_Finger));
							try {
								new  MorphoBiometricManager(this, this, theMessage, morphoDevice).execute("");
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
							}
							
						}
					}
				}
			}
			else{
				// The dialog's OK goes to the launcher unless outStation was left true by an
				// earlier reply.
				showdialogBox("Restarting User Session");
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
/*-----------------Call customer authentication service------------------*/
	private void callCustomerAuthentication(String hmac, String pid, String secKey, String cerId, String pidTS ) {
		// Builds the CAUTH request and posts it to the urlhttp property followed by the kycrequest
		// path; the reply comes back through onTaskComplete. The five encrypted pieces from
		// sendBiotoServer are nested under biometric.
		try {
			String pattern = "/ekyc/rest/kycrequest";
			 String retailerNo=null;
			// When no retailer is stored, retailerNo stays null, and JSONObject.put with a null
			// value leaves r_msisdn out of the request.
			if(registerDBHelper.isRetailerExist()){
				RetailerRegister retailerReg = registerDBHelper.getUser();
				
				retailerNo = retailerReg.getRetailerNum();
			} 
			
			json = new JSONObject();
			json.put("service_id", "CAUTH");
			// Outside reverification and SIM swap the uid comes from the field; there the field
			// holds masked text, so the unmasked value kept from the intent is sent.
			if (!reverificationHelper.getValueIsReverified() && !prefsHelper.getPref("is_for_sim_swap", false)) {
				agent_uidai_Orginal =  AdharNo.getText().toString();
			}
			json.put("uid", agent_uidai_Orginal);
			json.put("type", "CUSTOMER");
			json.put("r_msisdn", retailerNo);
			// Reverification requests carry the msisdn_list extra as a JSON array along with fixed
			// reverification, roaming and out_enable flags.
			if (reverificationHelper.getValueIsReverified()) {
				json.put("reverification", true);
				json.put("out_enable", "true");
				JSONArray jsonArray = new JSONArray(getIntent().getStringArrayListExtra("msisdn_list"));
				json.put("msisdnList",jsonArray);
				json.put("roaming", true);
				
			}
			// sub_type is set only for Prepaid or Postpaid. A non-reverified request from a
			// retailer with any other connection type carries neither sub_type nor out_enable.
			if(registerDBHelper.isRetailerExist()){
				if(registerDBHelper.getUser().getConnType().equals("Prepaid")){
				json.put("sub_type", "Prepaid");
				if (!reverificationHelper.getValueIsReverified()) {
					json.put("out_enable", "true");
				}
				}else if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
					json.put("sub_type", "Postpaid");
					if (!reverificationHelper.getValueIsReverified()) {
					json.put("out_enable", "true");
					}
				}
			}
			
			// The ints are concatenated in decimal with pipes; for example vid 10, pid 20 and
			// serial S1 give "10|20|S1".
			json.put("devInfo", getmVID() +"|"+getmPID() +"|"+ getDeviceSerialNum());
			json.put("consent_text", "CustomerKYCConsent_1");
			
			JSONObject bioJSONData = new JSONObject();
			bioJSONData.put("pid", pid);
			bioJSONData.put("hmac", hmac);
			bioJSONData.put("skey", secKey);
			bioJSONData.put("cert", cerId);
			bioJSONData.put("pidts", pidTS);
			json.put("biometric", bioJSONData);
			// Connectivity is checked first, so no request is made offline and only a toast is
			// shown.
			if(new NetworkConnectionManager(appContext).checkInternetConenction()){
			new NetworkConnectionManager(this,this).execute(properties.getProperty("urlhttp")+pattern,json.toString());
			
			}
			else{
				Toast.makeText(appContext, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onTaskComplete(Object result) {
		// Receives three kinds of result, told apart in this order: capture output carrying
		// iso_temp, an empty object for a failed capture, and the CAUTH service reply. Capture
		// output goes to sendBiotoServer, whose request reply comes back into this same method.
		try {
			String resStr = String.valueOf(result);
			// String.valueOf turns a null result into "null", so a missing result and a literal
			// Server Error both show the same toast and leave the button unchanged.
			if( "null".equals(resStr) || "Server Error".equals(resStr) || resStr.equals(null) ) {
				Toast.makeText(appContext, "Server Error Please try after sometime", Toast.LENGTH_LONG).show();
			} else {
			
			
			jsonResult = new JSONObject(resStr);
			
			if(jsonResult.has("iso_temp")){
				// The manager reports a capture exception through this exact iso_temp text;
				// capture is then re-enabled instead of sending anything.
				if(jsonResult.getString("iso_temp").equals("Exception doinbackground")){
					Toast.makeText(appContext, getString(R.string.capture_unsuccess), Toast.LENGTH_LONG).show();
					setButtonActive();
				}else{
					String capturedTemp = jsonResult.getString("iso_temp");
					sendBiotoServer(capturedTemp);
				}
			}else if(resStr.equals("{}")){
				Toast.makeText(appContext, getString(R.string.capture_unsuccess), Toast.LENGTH_LONG).show();
				setButtonActive();
			}else{
				// A reply without service_id or success throws JSONException into the catch, which
				// shows the common error toast.
				String calledService = jsonResult.getString("service_id");
				Boolean isSuccess = jsonResult.getBoolean("success");
				if ("CAUTH".equals(calledService)) {
					if (isSuccess) {
						String cusUIDAImage =  jsonResult.getString("message");
						if (prefsHelper.getPref("is_for_sim_swap", false)) {
							Intent simSwapDetails = new Intent(CustomerAuthenticationActivity.this, SimSwapPersonalDetailsActivity.class);
							Bundle prevBundle = prevIntent.getExtras();
							prevBundle.putString("cust_res", jsonResult.toString());
							prevBundle.putString("cust_uidai", agent_uidai_Orginal);
							simSwapDetails.putExtras(prevBundle);
							startActivity(simSwapDetails);
							return;
						}
						// outstation decides the path: a dialog that leads to the outstation
						// screen, or PersonalDetailsActivity directly. Either way the previous
						// extras go forward together with the reply and the unmasked number.
						outStation = jsonResult.getBoolean("outstation");
						if(outStation){
							showdialogBox("This is a outstation customer Local address and Local reference details required.");
						}else{
							Intent personalDetails = new Intent(CustomerAuthenticationActivity.this,PersonalDetailsActivity.class);
							Bundle prevBundle = prevIntent.getExtras();
							prevBundle.putBoolean("outStation",outStation);
							prevBundle.putString("cust_res", jsonResult.toString());
							prevBundle.putString("cust_uidai", agent_uidai_Orginal);
							personalDetails.putExtras(prevBundle);
							startActivity(personalDetails);
						}
						
					}
					else{
						String receivedMessage = jsonResult.getString("message");
						// When popup is true the message is shown in a non-cancelable dialog with
						// ". Aborting Process." appended, and no retry is offered.
						boolean popup = jsonResult.getBoolean("popup");
						if(popup){
							showdialogBox(receivedMessage+". Aborting Process.");
						}else{
							
							Toast.makeText(appContext, receivedMessage, Toast.LENGTH_LONG).show();
							// With Max_count 2, the first two such failures re-enable capture and
							// take the counter to 1 and then 0. The third failure waits
							// UNRESERVE_TIMEOUT ms and opens the RD or non-RD POS authentication
							// screen, depending on the is_for_rd_service preference.
							if(retryCounter > 0){ 
								setButtonActive();
								retryCounter--;
							}
							else 
							{
								new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									Intent launcherIntent;
									if(prefsHelper.getPref("is_for_rd_service", false)){
										launcherIntent = new Intent(CustomerAuthenticationActivity.this,POSAuthentictionActivityRD.class);
									}else{
										launcherIntent = new Intent(CustomerAuthenticationActivity.this,POSAuthenticationActivity.class);
									}
									startActivity(launcherIntent);
								}
								} , UNRESERVE_TIMEOUT);
							}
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
	/*
	 * Handles a USB device attach delivered as a new intent
	 */
	
    @Override
	protected void onNewIntent(Intent in) {
		// Handles ACTION_USB_DEVICE_ATTACHED delivered as a new intent, with the same vendor
		// branches as mUsbReceiver's attach case. Here FM220SDK is not rebuilt, so the existing
		// instance is reused, and vendor 0x2C0F is not handled.
		try {
			super.onNewIntent(in);
			if(in.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)){
		    	UsbDevice device = in.getParcelableExtra(UsbManager.EXTRA_DEVICE);
	            if (device != null) {
		            int pid = device.getProductId();
		            int vid = device.getVendorId();
		            setVendorID(vid);
		            setmVID(vid);
		            setmPID(pid);
	            	
	            	if (vid == 0x0BCA) {
		            	usb_Dev = device;
	            		manager.requestPermission(usb_Dev, mPermissionIntent);
	            		if(startekInit()){
	    	        		setEditTextActive();
	    	        	}
	    	        	else {
	    	        	    setEditTextInactive();
	    	        	}
	            	}else if (vid == 0x1162) {
	            		usb_Dev = device;
		            	manager.requestPermission(usb_Dev, mPermissionIntent);
		            	if(initValdator()){	
			        		setEditTextActive();
			        		}
			        	else {
			        	    setEditTextInactive();
			        	}
	            	}
	            	else if (vid == 0x079B || vid == 0x225D) {
	            		usb_Dev = device;
		            	manager.requestPermission(usb_Dev, mPermissionIntent);		            
		            	if(initMorpho()){	
			        		setEditTextActive();
			        	}
			        	else {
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
     * Reads the device list saved as a JSON array under mdeviceList and finds the entry whose vid
     * and pid match. Each of its key strings is decrypted with getPassword. When the stored value
     * is missing, the "dummy" default is not JSON, so parsing throws; a toast is shown and null is
     * returned. If several entries match, the last one wins.
     */
    public String[] getDeviceKey(int pid, int vid) {
    	SharedPreferences sharedPrefernce = this.getSharedPreferences("KEY_VALUE", Context.MODE_PRIVATE);
		String deviceString= sharedPrefernce.getString("mdeviceList", "dummy");
		try {
			JSONArray deviceStringjson = new JSONArray(deviceString);
			for (int i = 0; i < deviceStringjson.length(); i++) {
				JSONObject deviceData = deviceStringjson.getJSONObject(i);	
				String tempVid = deviceData.getString("vid");
				String tempPid = deviceData.getString("pid"); 
		    	
				// Ids are compared as decimal strings, so an entry for vid 10 must store "10".
				if(tempVid.equals(String.valueOf(vid)) && tempPid.equals(String.valueOf(pid))){
					JSONArray jsonArrKey = deviceData.getJSONArray("key");
					encryptedKEys = new String[jsonArrKey.length()];
					for (int j = 0; j < jsonArrKey.length(); j++) 
					{
						String encrypted = this.getPassword(jsonArrKey.getString(j));
						String value = String.valueOf(encrypted);
						encryptedKEys[j] =  value;		
					}
				}
		    	
			}
		}catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
			return null;
		}
		return encryptedKEys;
    }
    
    /**
     * Decrypts one base64 value with DESede, using a key held in this method, and turns the
     * plaintext bytes into a string with bytes2String. Null or blank input throws
     * IllegalArgumentException, which getDeviceKey's catch turns into a null key list. The listed
     * cryptographic and encoding exceptions make it return an empty string instead.
     */
    public String getPassword(String password) {
    	String encryptedString = password;
		String password1 = "";
		if (encryptedString == null || encryptedString.trim().length() <= 0) {
			throw new IllegalArgumentException("encrypted string was null or empty");
		}
		String encryptionScheme = "DESede";
		String encryptionKey = "CHANGE_ME_DESEDE_KEY_24B";
		String UNICODE_FORMAT = "UTF8";
		try {
			byte[] encryptedText = Base64.decode(encryptedString, Base64.DEFAULT);
			byte[] keyAsBytes = encryptionKey.getBytes(UNICODE_FORMAT);
			KeySpec keySpec = new DESedeKeySpec(keyAsBytes);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(encryptionScheme);
			Cipher cipher = Cipher.getInstance(encryptionScheme);
			SecretKey key = keyFactory.generateSecret(keySpec);
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] plainText = cipher.doFinal(encryptedText);
			password1 = bytes2String(plainText);	
			
		} catch (InvalidKeyException e) 
		{
		} catch (NoSuchAlgorithmException e) 
		{
		} catch (NoSuchPaddingException e) 
		{
		} catch (InvalidKeySpecException e) 
		{
		} catch (IllegalBlockSizeException e) 
		{
		} catch (BadPaddingException e)
		{
		} catch (IOException e)
		{
		}
		return password1;
	}
    
    /**
     * Turns each byte into one char with a plain cast, so the result has exactly as many chars as
     * there are input bytes; bytes 0 to 127 become the matching ASCII characters.
     */
    private static String bytes2String(byte[] bytes) 
	{
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) 
		{
			stringBuffer.append((char) bytes[i]);
		}
		
		return stringBuffer.toString();
	}
    	
    	//method to open connections with allocated device
    	private void Connect2Reader() {

    		// Opens the stored device only when permission is already held, then releases and
    		// force-claims interface 0 so this connection owns it. It logs each outcome and shows
    		// the reader-available message; with no device or no permission it does nothing.
    		try {
    			if(null != usb_Dev) {
    				//get interface selected device
    				UsbInterface usbIf = usb_Dev.getInterface(0);

    				if(manager.hasPermission(usb_Dev)) {

    					
    					//open selected USB device
    					usbConn = manager.openDevice(usb_Dev);

    					if(usbConn.getFileDescriptor() == -1 ) Log.d("FM220","Fails to open DeviceConnection");
    					else Log.d("FM220","Opened DeviceConnection"+Integer.toString(usbConn.getFileDescriptor()));


    					//release usb interface
    					if (usbConn.releaseInterface(usbIf)) Log.d("USB", "Released OK");
    					else Log.d("USB", "Released fails");


    					//claim usb interface
    					if (usbConn.claimInterface(usbIf, true)) Log.d("USB", "Claim OK"); 
    					else Log.d("USB", "Claim fails");

    					

    					theMessage.setText(getString(R.string.STARTEK_AVAILABLE));
    					
    				}
    			}

    		} catch(Exception e) {
    			e.printStackTrace();
    		}

    	} 
    	
    //broadcast receiver for usb permission and attach and detach
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		
		// The three action checks are separate ifs, but an intent has one action, so at most one
		// branch runs per broadcast.
		@Override
		public void onReceive(Context context, Intent intent) {		      
			
			try {
			    String action = intent.getAction();
			    if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
			    {
			    	// Detach cleanup depends on the vendor. 0x0BCA is uninitialized and vendorID
			    	// reset to 0. The 0x1162 branch drops the buffer that initValdator allocates,
			    	// so initValdator must run again before capture. The other vendors only lock
			    	// input and keep their old vendorID.
			    	UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			        //User has disconnected device
			        int pid = device.getProductId();
			        int vid = device.getVendorId();
			        if (vid == 0x0BCA) {	 
			        	FM220SDK.unInitFM220();		        	
			        	usb_Dev = null;
			        	setEditTextInactive();
			        	setVendorID(0);//restting the initial condition vendorID = 0
			        	
			        }
			        else if (vid == 0x1162) {
			        	EKYCmRegisterTemplate = null;
			        	setEditTextInactive();
			        }
			        else if (vid == 0x079B || vid == 0x225D) {
			        	setEditTextInactive();
			        }
			        
			    }

			    if (ACTION_USB_PERMISSION.equals(action))
			    {
			        synchronized (this)
			        {
			        	UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			            // On a granted permission the reader is initialized again. For 0x0BCA the
			            // SDK is rebuilt from the product id, and the cast depends on the
			            // receiving context being this activity, which registered the receiver.
			            if(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
			            {
			            	if(null != device)
				            {
				                int pid = device.getProductId();
				                int vid = device.getVendorId();
				                setmVID(vid);
					        	setmPID(pid);
				                setVendorID(vid);
				                if (vid == 0x0BCA) {
				                	if (pid == 0x8225) {
				        				FM220SDK =  new acpl_FM220_SDK(getApplicationContext(),(FM220_Scanner_Interface) context,true);
				        				devType = true;
				        			}else if (pid == 0x8220) {
						        		FM220SDK =  new acpl_FM220_SDK(getApplicationContext(),(FM220_Scanner_Interface) context,false);
						        		devType = false;
						        	}
				                	if(startekInit()){//Start of starteck auto detect
				        	        		setEditTextActive();
				        	        	}//End of starteck auto detect	
				        	        else {
				        	    		setEditTextInactive();
				        	        
				        	        }
				                	}
				                else if (vid == 0x1162) {
				                	if(initValdator()){
				                		setEditTextActive();
				                		}
				                else {
					                	setEditTextInactive();
					            }
				                }
				                else if (vid == 0x079B || vid == 0x225D) {
				                	if(initMorpho()){	
						        		setEditTextActive();
						        	}
						        	else {
						        	    setEditTextInactive();
						        	}
				                }
				            }
			            }
			            else
			            {
			            	// A refusal only changes the message; input stays as it was until
			            	// another attach or permission event.
			            	theMessage.setText(getString(R.string.PermsnDenied));
			            }
			        }
			    }
			    if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))
			    {
			        // Attach asks for permission and immediately tries to initialize; when the
			        // permission broadcast arrives, the branch above initializes again.
			        synchronized (this)
			        {
			        	UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			            if(device != null)
			            {
			            	int pid = device.getProductId();
			                int vid = device.getVendorId();
			                setVendorID(vid);
			                setmVID(vid);
				        	setmPID(pid);
				        	
				        	if (vid == 0x0BCA) {
				        		usb_Dev = device;
				        		manager.requestPermission(usb_Dev, mPermissionIntent);
				        		if (pid == 0x8225) {
				        			FM220SDK =  new acpl_FM220_SDK(getApplicationContext(),(FM220_Scanner_Interface) context,true);
				        			devType = true;
				        		}else if (pid == 0x8220) {
						        		FM220SDK =  new acpl_FM220_SDK(getApplicationContext(),(FM220_Scanner_Interface) context,false);
						        		devType = false;
						        	}
				        		
				        		if(startekInit()){//Start of starteck auto detect
				        	        		setEditTextActive();
				        	        	}
				        	        else {
				        	    		setEditTextInactive();
				        	        }
				        		}
				        	else if (vid == 0x1162) {
				        		usb_Dev = device;
				        		manager.requestPermission(usb_Dev, mPermissionIntent);
				        		if(initValdator()){	
					        		setEditTextActive();
					        	}
					        	else {
					        	    setEditTextInactive();
					        	}
				        		
				        	}
				        	else if (vid == 0x079B || vid == 0x225D) {
				        		usb_Dev = device;
				        		manager.requestPermission(usb_Dev, mPermissionIntent);
				        		if(initMorpho()){	
					        		setEditTextActive();
					        	}
					        	else {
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
    
		public void OnCaptureCompleted(boolean status, int errorCode,
				String errorMsg, FingerData FingerData) {
	
	}
	@Override
	public void OnDeviceAttached(int vid, int pid, boolean hasPermission) {
		// Only vendor 0x2C0F is handled here; InitScanner runs without checking hasPermission, and
		// its result decides whether input is unlocked.
		if (vid == 0x2C0F) {//start of the attach function
			setVendorID(vid);
        	setmVID(vid);
        	setmPID(pid);
			if (InitScanner(getmPID())) {
				setEditTextActive();
			}else {
				setEditTextInactive();
			}

		}//end of the attach function
	}
	
	//on detach 
	@Override
	public void OnDeviceDetached() {
		// vendorID goes to 0 on every MFS100 detach event, so onClick starts no capture until
		// another reader is initialized.
		if (getVendorID() == 0x2C0F) {
			UnInitScanner();
			setEditTextInactive();
			
		}
		setVendorID(0);
		
	}

	@Override
	public void OnHostCheckFailed(String err) {
		
	}

	public void OnPreview(FingerData FingerData) {
	}
	/**
	 * The UnInit return code is stored but not checked; only an exception produces the
	 * device-error toast.
	 */
	private void UnInitScanner() {
		try {
			int ret = mfs100.UnInit();
		} catch (Exception ex) {
			Log.e("UnInitScanner.EX", ex.toString());
			ex.printStackTrace();
			Toast.makeText(appContext, getString(R.string.deviceError), Toast.LENGTH_LONG).show();
		}
	}
	
    
	@Override
	public void onBackPressed()
	{
		// back navigation is disabled on this screen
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
	
	  /*
     * (non-Javadoc) Method For Initializing the Valdator SDK
     */
    public boolean initValdator(){
    	// The library is created once and kept in sgfplib. Init and GetUsbDevice must both succeed
    	// before the device is opened. Image size and the maximum template size are then read to
    	// size the buffers used by capValdaTor and ValdaTorBiometricManager.
    	try {
			
			if(sgfplib == null){
				sgfplib  = new JSGFPLib((UsbManager)getSystemService(Context.USB_SERVICE));
			}
			
	        // 255 = auto-detect device
	        long error = sgfplib.Init(255L);
	        if (error != 0L) {
	            return false;
	        }
	    	UsbDevice usbDevice = sgfplib.GetUsbDevice();
	        if (usbDevice == null) {
	            return false;
	        }
	        // The checkbox is enabled before the device opens. On success the caller's
	        // setEditTextActive changes it again: outside reverification it is disabled until a
	        // 12-digit number is typed.
	        setCheckboxActive();
	        error = sgfplib.OpenDevice(0L);
	        SGDeviceInfoParam deviceInfo = new SGDeviceInfoParam();
        	error = sgfplib.GetDeviceInfo(deviceInfo);
        	mImageWidth = deviceInfo.imageWidth;
	        mImageHeight = deviceInfo.imageHeight;
	        // 768 = ISO 19794 template format
	        sgfplib.SetTemplateFormat((short) 768);
	        sgfplib.GetMaxTemplateSize(mMaxTemplateSize);
	        // The buffer has the maximum template size; the real length of each template is asked
	        // for after creation.
	        EKYCmRegisterTemplate = new byte[mMaxTemplateSize[0]];
	       
	        byte[] sn = deviceInfo.deviceSN();
	        String serialNum = new String(sn, "UTF-8");
	        // The serial comes from the raw deviceSN bytes as UTF-8, trimmed of surrounding
	        // whitespace, and is sent later in devInfo.
	        setDeviceSerialNum(serialNum.trim());
	        
    	} catch( Exception e) {
    		Toast.makeText(appContext, getString(R.string.deviceError), Toast.LENGTH_LONG).show();
    		e.printStackTrace();
    		return false;
    	}

        
        
		return true;
    } 
    public void capValdaTor(){
    	// Captures one image into a width times height byte buffer; for example 260 by 300 gives
    	// 78000 bytes. The template buffer is zeroed before CreateTemplate so bytes from an
    	// earlier capture do not remain. Only the first GetTemplateSize bytes are base64-encoded
    	// without line breaks and shown in a toast.
    	try  {
				byte[] registerImage = new byte[mImageWidth * mImageHeight];
				
				long error = sgfplib.GetImageEx(registerImage,15000,40);			
				if(error ==  0L) {
					// Each gray byte is cast to int and written into a bitmap of the image size.
					Bitmap b = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
					b.setHasAlpha(false);
					int[] intbuffer = new int[mImageWidth * mImageHeight];
					for( int i=0; i < intbuffer.length; i++) {
						intbuffer[i] = (int) registerImage[i];
					}

					b.setPixels(intbuffer, 0, mImageWidth, 0, 0, mImageWidth, mImageHeight);
					sgfplib.SetTemplateFormat((short) 768);
					SGFingerInfo fpInfo=new SGFingerInfo();
					for (int i = 0; i < EKYCmRegisterTemplate.length; i++) {
						EKYCmRegisterTemplate[i]=0;
					}
					sgfplib.CreateTemplate(fpInfo, registerImage, EKYCmRegisterTemplate);
					int[] len = new int[1];
					sgfplib.GetTemplateSize(EKYCmRegisterTemplate, len);
					String base64uid=Base64.encodeToString(EKYCmRegisterTemplate, 0, len[0],Base64.NO_WRAP);
					Toast.makeText(this, "base64uid:: "+base64uid, Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(this, "Error while capturing:: "+error, Toast.LENGTH_LONG).show();
				}
				
			
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
			
		}
		
    }
    
    public boolean initMorpho(){
    	// Registers the USB helper with its action string and creates MorphoDevice once. Devices
    	// are enumerated only when usb_Dev is set. A nonzero return code is shown in a toast and
    	// false is returned; otherwise the first device is opened and true is returned.
    	try {
			USBManager.getInstance().initialize(this,"com.morpho.morphosample.USB_ACTION");	
			if (morphoDevice == null) {
				morphoDevice = new MorphoDevice();
			}
			int retval = 0;
			Integer nbUsbDevice = new Integer(0);
				if (usb_Dev != null) {
					retval = morphoDevice.initUsbDevicesNameEnum(nbUsbDevice);
					if (retval != 0) {
						Toast.makeText(getApplicationContext(), "retval not ok : " + retval, Toast.LENGTH_LONG).show();
					}
					else{
						// The first device's name is stored as the serial, so devInfo for this
						// reader carries that name.
						String sensorName = morphoDevice.getUsbDeviceName(0);
						setDeviceSerialNum(sensorName);
						morphoDevice.openUsbDevice(sensorName, 0);
					return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(appContext, getString(R.string.deviceError), Toast.LENGTH_LONG).show();
			}
		return false;
    }
    public void showdialogBox(String msg){
		// The dialog is non-cancelable, so OK is the only way out, and outStation chooses where OK
		// leads. On the outstation path it needs jsonResult and the previous intent's extras from
		// the CAUTH reply.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			builder.setMessage(msg);
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	if(outStation){
			    		Intent intent;
						// The is_for_rd_service preference picks the RD or non-RD outstation
						// screen.
						if(prefsHelper.getPref("is_for_rd_service", false)){
							intent = new Intent(CustomerAuthenticationActivity.this, OutstationCutomerActivityRD.class);
						}else{
			    		intent = new Intent(CustomerAuthenticationActivity.this, OutstationCutomerActivity.class);
						}
						Bundle prevBundle = prevIntent.getExtras();
						prevBundle.putBoolean("outStation", outStation);
						prevBundle.putString("cust_res", jsonResult.toString());
						prevBundle.putString("cust_uidai", agent_uidai_Orginal);
						intent.putExtras(prevBundle);
						startActivity(intent);
			    	}else{
			    		Intent intent = new Intent(CustomerAuthenticationActivity.this, LauncherOptionsActivity.class);
			    		startActivity(intent);
			    	}
			    }
			});

			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
	}
    /**
     * Button, checkbox and field form a chain: both setEditText methods call setCheckboxInactive,
     * which unchecks the box and calls this method. Locking the field therefore always disables
     * capture.
     */
    public void setButtonInactive(){
    	btnCapture.setEnabled(false);
    	btnCapture.setBackgroundColor(getResources().getColor(R.color.buttonDisable));
		theMessage.setText(getString(R.string.check_cusDec));
    }
    /**
     * Capture is enabled only from onCheckedChanged and from the retry and failed-capture paths of
     * onTaskComplete.
     */
    public void setButtonActive(){
    	btnCapture.setEnabled(true);
    	btnCapture.setBackgroundColor(getResources().getColor(R.color.red));
		theMessage.setText(getString(R.string.button_agentClick));
    }
    public void setCheckboxActive(){
    	checkBox.setEnabled(true);
    	theMessage.setText(getString(R.string.check_cusDec));
		
    }
    public void setCheckboxInactive(){
    	// Unchecking fires onCheckedChanged, which calls setButtonInactive once more. The messages
    	// overwrite each other, so enterAdharNo is the text left shown.
    	checkBox.setEnabled(false);
    	checkBox.setChecked(false);
    	setButtonInactive();
    	theMessage.setText(getString(R.string.enterAdharNo));
		
    }
    /**
     * Outside reverification the field is unlocked and the checkbox waits for 12 digits. In
     * reverification the number is fixed, so the field stays disabled and the checkbox is enabled
     * at once.
     */
    public void setEditTextActive(){
    	if (!reverificationHelper.getValueIsReverified()) {
    	AdharNo.setEnabled(true);
    	setCheckboxInactive();
		theMessage.setText(getString(R.string.enterAdharNo));
    	}else {
    		theMessage.setText("");
    		setCheckboxActive();
    	}
    	Scanner.setEnabled(true);
    	
    }
    /**
     * Ends with plsAttach as the visible message, because it runs after setCheckboxInactive's own
     * message changes.
     */
    public void setEditTextInactive(){
    	AdharNo.setEnabled(false);
    	if (!reverificationHelper.getValueIsReverified()) {
    		AdharNo.setText("");
    	}
    	setCheckboxInactive();
    	theMessage.setText(getString(R.string.plsAttach));
    	Scanner.setEnabled(false);
    	
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only a length of exactly 12 enables the checkbox. Shorter text disables it and capture
		// with it, and longer text leaves the state as it was; for example typing a 13th digit
		// keeps the box enabled.
		if(s.length()<12){
			setCheckboxInactive();
		}
		if(s.length()==12){
			setCheckboxActive();
		}
		if(s.length()==0){
			setCheckboxInactive();
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	
	@Override
	public void onCheckedChanged(
			CompoundButton buttonView,
			boolean isChecked) {
	// The consent box directly controls the capture button: checking enables it and unchecking
	// disables it.
	if (buttonView.getId() == R.id.checkBox1){
			if (isChecked) {
				this.setButtonActive();
		    }
			else
			{
				this.setButtonInactive();
		    }
		}
	}

	@Override
	public void ScanMatchFM220(fm220_Capture_Result result) {
		
	}

	@Override
	public void ScanCompleteFM220(final fm220_Capture_Result result) {
		// All work is posted to the UI thread because it touches dialogs and views. dialog must be
		// the one shown by captureStartek. On a failed capture the dialog just closes, and no
		// message or retry state changes.
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					dialog.dismiss();
					if (result.getResult() == true) {
					
						// Base64.DEFAULT inserts line breaks into long output, unlike the NO_WRAP
						// encoding in capValdaTor.
						String dataEncodedString = Base64.encodeToString(result.getISO_Template(), Base64.DEFAULT);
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
	public void ScannerProgressFM220(boolean fingerStatus, Bitmap fp_Image,
			boolean template_Status, String msg) {
		
	}
	
	public void captureStartek()
	{
		// Shows a non-cancelable progress dialog, then starts an FM220 capture with argument 2;
		// ScanCompleteFM220 dismisses the dialog when the result arrives.
		dialog = new ProgressDialog(this, 3);
        dialog.setMessage("Capturing");
        dialog.setCancelable(false);
        dialog.setIndeterminate(false);
        dialog.show();
		FM220SDK.CaptureFM220(2);

	}

	public void sendBiotoServer(String capturedTemp){
		// getEncryptedData returns null after an exception, whose toast it has shown; otherwise
		// the five parts are passed on to build the request.
		Toast.makeText(appContext, getString(R.string.Capture_Success), Toast.LENGTH_LONG).show();
		devdata = getEncryptedData(capturedTemp);
		if (devdata == null) {
			return;
		}
		String hmac = devdata.getBase64hmac();
		String pid = devdata.getBase64pid();
		String secKey = devdata.getBase64skey();
		String cerId = devdata.getCertificateIdentifier();
		String pidTS = devdata.getTs();
		//Log to check the encrypted data
		Log.d("DEBUG","hmac"+ hmac);
		Log.d("DEBUG","pid"+ pid);
		Log.d("DEBUG","secKey"+ secKey);
		Log.d("DEBUG","cerId"+ cerId);
		Log.d("DEBUG","pidTS"+ pidTS);
		callCustomerAuthentication(hmac, pid, secKey, cerId, pidTS );
	}
//starteck init
	private boolean startekInit(){
		// Joins the stored keys with commas, for example keys a and b become "a,b", and falls back
		// to a fixed string when getDeviceKey returns null. The serial is stored even when the
		// result reports failure.
		boolean isInit = false;
		try {
			String startekKeybyte = "";
			String[] startekKeyArray = this.getDeviceKey(getmPID(), getmVID());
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
			fm220_Init_Result res = FM220SDK.InitScannerFM220(manager,usb_Dev,startekKeybyte);
			this.setDeviceSerialNum(res.getSerialNo());
			isInit = res.getResult();
			return isInit;
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(appContext,"Exception::"+ex,Toast.LENGTH_LONG).show();
		}
		return isInit;
	}

	
	public String getLastCapture() {
		
		// Reads the saved capture time, defaulting to "dummy" when nothing is stored.
		SharedPreferences sharedPref = getSharedPreferences(PREF_CAPTURE, Context.MODE_PRIVATE);
		String date= sharedPref.getString(LastCapture, "dummy");
		return date;
                  
       }
	
	private boolean CheckSessionValidaity() {
		boolean Flag = false;
		try {
					
			// The window is 900000 ms. For example, last 10:00:00 and now 10:16:00 give a 960000
			// ms difference, which is more than the window, so true (expired) is returned.
			long TimeValidity = 1000 * 60 * 15; //  1000 * 60 * 15 15 mins
			String LastString = getLastCapture();
			Calendar current = Calendar.getInstance();
			SimpleDateFormat  simpleDateFormat= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date D = null;
			try {
				D = simpleDateFormat.parse(LastString);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
			}
			Calendar last = Calendar.getInstance();
			// A missing or unparseable time is treated as now, so the difference is about zero and
			// the session counts as valid.
			if (D==null) {
				D=last.getTime();	
			}
			last.setTime(D);
			long lastms = last.getTimeInMillis();
			long currentms = current.getTimeInMillis();
			long diff = currentms - lastms;
			if( diff > TimeValidity ) {
				Flag = true;
				return Flag;
			}
			return Flag;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return Flag;
	}
	
	public void launchScanner(View v) {
		// Takes a View so it can serve as a layout click handler. The result returns to
		// onActivityResult under ZBAR_SCANNER_REQUEST and is restricted to the two scan modes
		// listed.
		try {
			if (isCameraAvailable()) {
			    Intent intent = new Intent(this, ZBarScannerActivity.class);
			    // 64 = QR code, 128 = Code 128
			    intent.putExtra("SCAN_MODES", new int[]{64, 128});
				 startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
			} else {
			    Toast.makeText(this, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public boolean isCameraAvailable() {
		boolean flag=false;
		try {
			PackageManager pm = getPackageManager();
			// FEATURE_CAMERA reports a rear-facing camera, which matches the toast shown when it
			// is missing.
			flag= pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Both request codes share one handler.
	    switch(requestCode) {
	        case ( ZBAR_SCANNER_REQUEST) :
	        case ( ZBAR_QR_SCANNER_REQUEST) : 
	            if (resultCode == RESULT_OK) {
                    String data_Scan = data.getStringExtra("SCAN_RESULT");
                    String scannedAdhaarNo ="";
					// A plain 12-digit scan is used as it is, and an XML payload is parsed for its
					// uid. Anything else empties the field, and setText then fires onTextChanged,
					// which updates the checkbox.
					if(checkScannedAdhaar(data_Scan)){
						 scannedAdhaarNo = data_Scan;
					}else if(data_Scan.contains("<?xml version=")){
						scannedAdhaarNo= getUid(data.getStringExtra("SCAN_RESULT"));
					}
				AdharNo.setText(scannedAdhaarNo);
	            } else if(resultCode == RESULT_CANCELED && data != null) {
	            	String error = data.getStringExtra("ERROR_INFO");
	                if(!TextUtils.isEmpty(error)) {
					Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
	            	}
	            }
	        break;
	    }
	}
	public static Document stringToDom(String xmlSource)
	        throws SAXException, ParserConfigurationException, IOException {
	    // Entity expansion is off, and the resolver answers every external reference with empty
	    // input, so parsing scanned data never loads anything from outside the string.
	    DocumentBuilderFactory factory = DocumentBuilderFactory
	            .newInstance();
	    factory.setExpandEntityReferences(false);
	    DocumentBuilder builder = factory.newDocumentBuilder();
	    // never resolve external entities from scanned data
	    builder.setEntityResolver(new EntityResolver() {
	        @Override
	        public InputSource resolveEntity(String publicId, String systemId) {
	            return new InputSource(new StringReader(""));
	        }
	    });
	    return builder.parse(new InputSource(new StringReader(xmlSource)));
	}
	 public String getUid(String scannedData){
		 // Returns the uid attribute of the first PrintLetterBarcodeData element. A parse error or
		 // a missing element or attribute throws into the catch, and the empty string is returned.
		 String uid ="";
		try {
		
			Document doc = stringToDom(scannedData);
			NodeList nodeList = doc.getElementsByTagName("PrintLetterBarcodeData");
			uid = nodeList.item(0).getAttributes().getNamedItem("uid").getNodeValue();
			System.out.println("nodeList::"+nodeList.item(0).getAttributes().getNamedItem("uid").getNodeValue());
			
		} catch (Exception e) {
			System.out.println(e);
		}
		return uid;
	
	}
	public boolean checkScannedAdhaar(String scanned){
		// Matches exactly 12 digits: "123456789012" passes, while "12345678901A" and any 11-digit
		// string fail.
		return scanned.matches("\\d*") && scanned.length() == 12;
	}
	public String getDeviceSerialNum() {
		return deviceSerialNum;
	}
	public void setDeviceSerialNum(String deviceSerialNum) {
		this.deviceSerialNum = deviceSerialNum;
	}
	
	public DeviceEncryptData getEncryptedData(String isoFeatureSet){
		DeviceEncryptData devlepdata = null;
		// Wraps the ISO template into an encrypted PID through PidCreator; after any exception it
		// shows a toast and returns null.
		try{
			PidCreator pidcreator = new PidCreator(new Encrypter(appContext));
			devlepdata = pidcreator.generateEncryptPid(isoFeatureSet);
			Log.d("DEBUG","devlepdata ::"+devlepdata);
		}catch(Exception e){
			e.printStackTrace();
			Log.d("DEBUG","Exception ::"+e);
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
		return devlepdata;
	}
	
	
	
	
	// LOGOUT
	private void callLogout() {
		// Clears the stored retailer, notifications and their refresh marker, the SR table and all
		// preferences before opening the login screen.
		if(registerDBHelper.isRetailerExist()){ 	
			registerDBHelper.deleteRecord();
			}
		if(registerDBHelper.isNotiifcationAvailable()){
			registerDBHelper.deleteNotificationRecord();
			
			SaveLastRefreshNotification("");
		}
		//Delete SR details
		if(srDBHelper.isDBexist()) {
			srDBHelper.deleteTable();
		}
		prefsHelper.clearAllPref();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	//Main Page
	private void callGohome() {
		// Both branches open LauncherOptionsActivity.
		if(reverificationHelper.getValueIsReverified()){
			Intent launcherScreen = new Intent(CustomerAuthenticationActivity.this, LauncherOptionsActivity.class);
			startActivity(launcherScreen);
			
		}else{
		Intent intent = new Intent(this, LauncherOptionsActivity.class);
		startActivity(intent);
		}
		
	}
	
	/*-------Unreservee---------*/

	
	private void callUnreserve() {
		
	            // Built from the application context, which startActivity here accepts because it
	            // is called from this activity.
	            Intent unreserveIntent = new Intent(appContext,UnReserveActivity.class);
	            startActivity(unreserveIntent);
	      
	}
	
	/*-------Unreservee---------*/
	/*------Save Last Call Notification-----*/
	public static final String LAST_NOTIFICATIONREFRESH = "Last_NotRefresh";
	/**
	 * Preference key used by SaveLastRefreshNotification.
	 */
	String LastNtfRefresh;
	
	/**
	 * commit writes synchronously, so the new value is saved before callLogout goes on to start
	 * the login screen.
	 */
	public void SaveLastRefreshNotification(String currentRefresh){
		try{
		SharedPreferences sharedPref = getSharedPreferences(LAST_NOTIFICATIONREFRESH, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(LastNtfRefresh, currentRefresh);
		editor.commit();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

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
