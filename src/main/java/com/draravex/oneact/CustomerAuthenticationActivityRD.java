/*
 * Drives the customer fingerprint step of an activation flow. It tracks which USB fingerprint
 * scanner is attached and lets the agent type or scan the customer's 12-digit Aadhaar number. It
 * then asks the matching RD service app to capture a fingerprint and posts the result to the
 * server as a CAUTH request. USB attach and detach events arrive through mUsbReceiver and
 * onNewIntent; they set attachedDevice, mVID and mPID, which onClick, getPIDOptions and
 * callCustomerAuthentication read later. onActivityResult turns the RD service XML into a
 * biometric JSON block, and onTaskComplete picks the next screen from the server reply. The
 * reverification and SIM swap flags decide whether the number is prefilled, masked and locked.
 */
package com.draravex.oneact;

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
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.common.PubVar;
import com.draravex.oneact.encryption.helper.DeviceEncryptData;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.CommonMethods;
import com.draravex.oneact.helper.NavigationDrawerbaseActivtityFourMenu;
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
import com.draravex.oneact.simswap.SimSwapPersonalDetailsActivity;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.mantra.mfs100.MFS100;
import com.morpho.morphosmart.sdk.MorphoDevice;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The class is its own click, checkbox, text-change and network-completion listener, so all UI and
 * network callbacks land in the methods below and share the instance fields.
 */
public class CustomerAuthenticationActivityRD extends
NavigationDrawerbaseActivtityFourMenu implements View.OnClickListener, AsyncTaskCompleteListener<Object>,
CompoundButton.OnCheckedChangeListener, TextWatcher {

  final int U_CAPTURE_OK = 0;
  final int MSG_SUCCESS = 1;
  /**
   * Used as the startActivityForResult request code for a fingerprint capture, so onActivityResult
   * reads PID_DATA under this value.
   */
  final int MSG_FAILURE = 2;
  final int SHOW_PIC = 3;
  /**
   * Used as the request code for the device information query that comes before a
   * com.scl.rdservice capture.
   */
  final int CAPTURE_PLEASE_PRESS = 5;

  MFS100 mfs100;
  int vendorID = 0;

  /** The retry count. */
  int retryCounter;
  /** The jsargument. */
  JSONObject json;
  /** The jsresult. */
  JSONObject jsonResult;
  /** The Max_count. */
  int Max_count = 2;
  /** The parent intent. */
  Intent prevIntent;
  /** The properties. */
  Properties properties;
  /** The app context. */
  Context appContext;
  EditText AdharNo;
  CheckBox checkBox;
  TextView theMessage;
  Button btnCapture, Scanner;
  /**
   * Set from the server's outstation flag on a successful CAUTH reply. The OK button of
   * showdialogBox reads it to choose between the outstation form and the launcher screen.
   */
  private boolean outStation;
  Validation validation;
  /**
   * Vendor and product id of the latest USB device seen. callCustomerAuthentication joins them
   * with the serial number into devInfo.
   */
  int mVID, mPID;
  private PrefsHelper prefsHelper;
  /** The assets property reader. */
  AssetsPropertyReader assetsPropertyReader;
  /** The common methods. */
  private CommonMethods commonMethods;
  /** The device enc data. */
  DeviceEncryptData devdata;
  /** The device ser num. */
  String deviceSerialNum;
  boolean devType;
  SharedPreferences settings;
  /**
   * Name of the preferences file that getLastCapture reads. CheckSessionValidaity compares the
   * stored time with now.
   */
  public static final String PREF_CAPTURE = "Last_capture";
  String LastCapture;
  public static final String LAST_NOTIFICATIONREFRESH = "Last_NotRefresh";
  String LastNtfRefresh;
  String agent_uidai;
  /**
   * The full number, which is sent in the request and passed on as cust_uidai, and its masked
   * form. The masked form is only shown in AdharNo when the number comes prefilled from the
   * launching intent.
   */
  private String agent_uidai_Orginal, agent_uidai_XXXX;
  /**
   * Source of the registered retailer whose number and connection type go into the request.
   */
  RegisterDbHelper registerDBHelper;
  
  SRDbHelper srDBHelper = null;
	
  /**
   * Its reverified flag switches the screen between typed entry and a prefilled, locked number.
   */
  private ReverificationHelper reverificationHelper;
   
  // RD Service variable
	 
	private IntentFilter filter;
	/**
	 * Action of the permission broadcast. It is added to the receiver's filter, but mUsbReceiver
	 * only acts on attach and detach.
	 */
	private static final String ACTION_USB_PERMISSION ="com.ACPL.FM220_Airtel.USB_PERMISSION";
	private UsbManager manager;
	/**
	 * Delay in milliseconds before leaving for POS authentication once the retries are used up.
	 */
	private static int UNRESERVE_TIMEOUT = 1500;
	/**
	 * Request codes for the barcode scanner; onActivityResult treats both alike.
	 */
	private static final int ZBAR_SCANNER_REQUEST = 0;
	private static final int ZBAR_QR_SCANNER_REQUEST = 1;
	/**
	 * attachedDevice holds the RD service package chosen from the attached scanner's vendor id, or
	 * null when no known scanner is present. morphoSerialNumber is filled from the device
	 * information reply before a com.scl.rdservice capture.
	 */
	private String attachedDevice = null, morphoSerialNumber = null;
	ProgressDialog dialog = null;
	int mfsVer = 41;
	MorphoDevice morphoDevice = null;

  protected void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_customer_authentication);
      onCreateDrawer();
      appContext = CustomerAuthenticationActivityRD.this
                   .getApplicationContext();
      validation = new Validation(this);
      commonMethods = new CommonMethods(CustomerAuthenticationActivityRD.this);
      prefsHelper = new PrefsHelper(CustomerAuthenticationActivityRD.this);
      registerDBHelper = new RegisterDbHelper(appContext);
      srDBHelper = new SRDbHelper(appContext);
      reverificationHelper = new ReverificationHelper(appContext);
      assetsPropertyReader = new AssetsPropertyReader(appContext);
      // The server base URL (urlhttp) that callCustomerAuthentication posts to comes from this
      // asset file.
      properties = assetsPropertyReader.getProperties("profile.properties");
      prevIntent = getIntent();
      // Starts the retry budget at Max_count, which is 2.
      retryCounter = Max_count;
      btnCapture = (Button) findViewById(R.id.cusStart);
      Scanner = (Button) findViewById(R.id.Scanner);
      AdharNo = (EditText) findViewById(R.id.adharNo);
      checkBox = (CheckBox) findViewById(R.id.checkBox1);
      theMessage = (TextView) findViewById(R.id.textView3);
      btnCapture.setOnClickListener(this);
      checkBox.setOnCheckedChangeListener(this);
      AdharNo.addTextChangedListener(this);
      
      // In reverification the number comes from the launching intent. The masked form is shown and
      // locked, while agent_uidai_Orginal keeps the full value for the request.
      if (reverificationHelper.getValueIsReverified()) {
    	  if (prevIntent.hasExtra("adhNo")) {
    		  agent_uidai_Orginal = prevIntent.getExtras().getString("adhNo")
    			                    .toString();
    		  agent_uidai_XXXX = Utils.replaceLastEightDigit(agent_uidai_Orginal, 0, 8, "XXXXXXXX").toString();
    		  AdharNo.setText(agent_uidai_XXXX);
    		  AdharNo.setEnabled(false);
    		  Scanner.setVisibility(View.GONE);
    	  }
      }
     
      // Input stays locked until a known scanner is found. The device loop below unlocks it
      // through setEditTextActive.
      setEditTextInactive();
      settings = PreferenceManager.getDefaultSharedPreferences(this);
      PubVar.sharedPrefernceDeviceMode = appContext.getSharedPreferences(PubVar.strSpDeviceKey, Context.MODE_PRIVATE);
			
			manager = (UsbManager) getSystemService(Context.USB_SERVICE);
			PendingIntent mPermissionIntent = PendingIntent.getBroadcast(
					this,
					0,
					new Intent(ACTION_USB_PERMISSION),
					0);
			filter = new IntentFilter(ACTION_USB_PERMISSION);
			filter.addAction(ACTION_USB_PERMISSION);
			// below line for list the device detach 
			filter.addAction(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED);
			// below line for list the Device Attach  
			filter.addAction(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED);
			// Registered before the device scan, so later attach and detach events keep
			// attachedDevice current.
			registerReceiver(mUsbReceiver, filter);
			HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
			Iterator<UsbDevice> it = deviceList.values().iterator();
			// Every listed device overwrites mVID, mPID and vendorID. With several devices the
			// last one iterated wins, even when its vendor id is not in the table and
			// attachedDevice stays unset.
			while (it.hasNext()) {

				UsbDevice mdevice = it.next();

				int pid = mdevice.getProductId();
				int vid = mdevice.getVendorId();
				mPID = pid;
				mVID = vid;
				this.setVendorID(vid);
				this.setmVID(vid);
				this.setmPID(pid);

				// map the vendor id of an attached scanner to its RD service package
				if( vid == 3018) {
					attachedDevice = "com.acpl.registersdk";
					setEditTextActive();
				}else if (vid == 4450 ) {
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
    } catch (Resources.NotFoundException e1) {
      e1.printStackTrace();
    } catch (SecurityException se) {
      Toast.makeText(appContext, getString(R.string.securityException), Toast.LENGTH_SHORT).show();
      se.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    // This block runs outside the try block and needs the launching intent to carry
    // sim_swap_adhar_number. It masks and locks the field as reverification does, and
    // setEditTextInactive left the field uncleared because SIM swap mode is on.
    if (prefsHelper.getPref("is_for_sim_swap",false)) {
    	
    	agent_uidai_Orginal = prevIntent.getExtras().getString("sim_swap_adhar_number")
                .toString();
    	agent_uidai_XXXX = Utils.replaceLastEightDigit(agent_uidai_Orginal, 0, 8, "XXXXXXXX").toString();
    	AdharNo.setText(agent_uidai_XXXX);
    	AdharNo.setEnabled(false);
    	AdharNo.setClickable(false);
    	Scanner.setVisibility(View.GONE);
    	
    }
  }

  public int getVendorID() {
		return vendorID;
	}

	public void setVendorID(int vendorID) {
		this.vendorID = vendorID;
	}

  /**
   * Capture is refused with a session-restart dialog when more than 15 minutes have passed since
   * the last capture. Otherwise it needs the capture button, a valid number in AdharNo and a known
   * scanner.
   */
  @Override
  public void onClick(View v) {
    try {
    	if (!CheckSessionValidaity()) {
    		if (v.getId() == R.id.cusStart
    				&& validation.isValidAadharNumber(AdharNo, true)) {


    			if(attachedDevice != null){
    				String pidOption = null;

    				// The INFO action only finds installed RD service apps. Capture goes ahead
    				// only when one of them is the package mapped from the scanner's vendor id.
    				Intent intentInfo = new Intent ("in.gov.uidai.rdservice.fp.INFO");
    				PackageManager pm = getPackageManager ();
    				List<ResolveInfo> resinfoList = pm.queryIntentActivities(intentInfo,PackageManager.MATCH_DEFAULT_ONLY);
    				if(checkIfPackageInstalled(resinfoList)) {
    					try {
    						// A null result means the options XML could not be built, and the
    						// click then does nothing.
    						pidOption = getPIDOptions();
    						if (pidOption != null) {

    							// This package first gets an INFO request under code 5 so its
    							// serial number can be read. The capture intent is sent later from
    							// onActivityResult, and the options built above are not attached
    							// to the INFO intent.
    							if(attachedDevice.equalsIgnoreCase("com.scl.rdservice")){
    								intentInfo.setPackage("com.scl.rdservice");
    								startActivityForResult(intentInfo, CAPTURE_PLEASE_PRESS);
    							}else {
    								// Other packages are asked to capture at once, with the PID
    								// options XML in PID_OPTIONS. The result comes back under
    								// request code 2.
    								Intent intent2 = new Intent();
    								intent2.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
    								if(attachedDevice.equalsIgnoreCase("com.acpl.registersdk"))
    									intent2.setPackage("com.acpl.registersdk");
    								else if(attachedDevice.equalsIgnoreCase("com.valdator.rdservice"))	
    									intent2.setPackage("com.valdator.rdservice");
    								else if(attachedDevice.equalsIgnoreCase("com.mantra.rdservice"))
    									intent2.setPackage("com.mantra.rdservice");
    								intent2.putExtra("PID_OPTIONS", pidOption);
    								startActivityForResult(intent2, MSG_FAILURE);
    							}

    						}

    					} catch (Exception e) {
    						Toast.makeText(this, "RDService not found", Toast.LENGTH_SHORT).show();
    					}
    				}else {
    					Toast.makeText(getApplicationContext(), "Please Installed Corresponding RD Service from playstore", Toast.LENGTH_SHORT).show();
    				}
    			} else {
    				Toast.makeText(getApplicationContext(),
    						"Please Attach your Biometric device.",
    						Toast.LENGTH_SHORT).show();
    			}
    		}
    	} else {
    		showdialogBox("Restarting User Session");
    	}
    } catch (Exception e) {
      e.printStackTrace();
    }
}

	/**
	 * Returns true as soon as any resolved activity belongs to the package in attachedDevice,
	 * compared without case. An empty list gives false, and each package name is logged at error
	 * level.
	 */
	private boolean checkIfPackageInstalled(List<ResolveInfo> resinfoList){
			for(ResolveInfo resolveInfo : resinfoList){

				Log.e("package name",resolveInfo.activityInfo.packageName);
				if(resolveInfo.activityInfo.packageName.equalsIgnoreCase(attachedDevice)) return true;

			}
    		return false;
		}

  /**
   * Sends the customer authentication request with the captured biometric data.
   */
  private void callCustomerAuthentication(JSONObject biometric, String srNo) {
    try {
      String api_name = "/ekyc/rest/kycrequest";
      // Stays null when no retailer is registered. org.json's put removes a key given a null
      // value, so r_msisdn is then left out.
      String retailerNo = null;
        if (registerDBHelper.isRetailerExist()) {
        	RetailerRegister obj = registerDBHelper.getUser();
			retailerNo = obj.getRetailerNum();
		}
      json = new JSONObject();
      json.put("service_id", "CAUTH");
      // The number is read from AdharNo only when it was typed or scanned. In reverification and
      // SIM swap the field shows the masked form, so the full value set in onCreate is kept
      // instead.
      if (!reverificationHelper.getValueIsReverified() && !prefsHelper.getPref("is_for_sim_swap",false)) {
        agent_uidai_Orginal = AdharNo.getText().toString();
      }
      json.put("uid", agent_uidai_Orginal);
      json.put("type", "CUSTOMER");
      json.put("r_msisdn",retailerNo);
      // Reverification adds its flags and sends the msisdn_list extra of the launching intent as
      // msisdnList.
      if (reverificationHelper.getValueIsReverified()) {
        json.put("reverification", true);
        json.put("out_enable", "true");
        JSONArray jsonArrayMsisdnLis = new JSONArray(getIntent().getStringArrayListExtra("msisdn_list"));
        json.put("msisdnList", jsonArrayMsisdnLis);
        json.put("roaming", true);
      }

	  // sub_type is sent only for Prepaid or Postpaid retailers, and outside reverification
	  // out_enable is set with it. For any other connection type both are absent unless
	  // reverification set out_enable.
	  if(registerDBHelper.isRetailerExist()) {
		  if(registerDBHelper.getUser().getConnType().equals("Prepaid")) {
			  json.put("sub_type", "Prepaid" );
			  if (!reverificationHelper.getValueIsReverified())
				json.put("out_enable", "true");
		  } else if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
			  json.put("sub_type", "Postpaid");
			  if (!reverificationHelper.getValueIsReverified())
				json.put("out_enable", "true");
		  }
	  }

      // devInfo joins vendor id, product id and serial as vid|pid|srNo; for example 4450, 32 and
      // S1 give 4450|32|S1. A null serial is appended as the text null.
      json.put("devInfo", new StringBuilder().append(getmVID()).append("|")
               .append(getmPID()).append("|").append(srNo).toString());
      json.put("consent_text","CustomerKYCConsent_1");
      json.put("biometric", biometric);
      NetworkConnectionManager obj = new NetworkConnectionManager(appContext);
      // Without a connection nothing is sent and only a toast is shown; the request is not retried
      // automatically.
      if (obj.checkInternetConenction()) {
        NetworkConnectionManager client = new NetworkConnectionManager(CustomerAuthenticationActivityRD.this,
                                          CustomerAuthenticationActivityRD.this);
        client.execute(properties.getProperty("urlhttp") + api_name,
                       json.toString());
      } else {
        Toast.makeText(appContext, getString(R.string.internet_conn_error), Toast.LENGTH_SHORT).show();
      }
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Call back method for the service response.
   */
  @Override
  public void onTaskComplete(Object result) {
        try {
          // The result is turned into text first. A null result becomes the string null, which
          // counts as a failed call just like Server Error.
          String strJSON = String.valueOf(result);
          if ("null".equals(strJSON) || "Server Error".equals(strJSON) || strJSON.equals(null)) {
    		  Toast.makeText(appContext, "Server Error Please try after sometime", Toast.LENGTH_LONG)
    	      .show();
          } else {
        	   jsonResult = new JSONObject(strJSON);
	           // An iso_temp key marks a failure raised in the background task. The message
	           // Exception doinbackground re-enables the capture button so the agent can try
	           // again.
	           if(jsonResult.has("iso_temp")) {
	        	   if(jsonResult.getString("iso_temp").equals("Exception doinbackground")){
	   					Toast.makeText(appContext,
	   					getString(R.string.capture_unsuccess), Toast.LENGTH_LONG).show();
	   					setButtonActive();
	        	   } else {
	        		   jsonResult.getString("iso_temp");
	        	   }
	           } else {
	               //NoRecords
	  			 if (strJSON.equals("{}")) {
	  				Toast.makeText(appContext, getString(R.string.capture_unsuccess), Toast.LENGTH_LONG).show();
	  				setButtonActive();
	  			 }else {
		    	     String calledService = jsonResult.getString("service_id");
		    	     boolean isSuccess = jsonResult.getBoolean("success");
		    	     // Only CAUTH replies are acted on; other service ids are ignored.
		    	     if ("CAUTH".equals(calledService)) {
		    	          if (isSuccess) {
		    	        	  // On success the reply JSON and the full number are added to the
		    	        	  // launching intent's extras for the next screen. SIM swap mode goes
		    	        	  // to the SIM swap details screen; otherwise the outstation flag
		    	        	  // chooses between the outstation dialog and the personal details
		    	        	  // screen.
		    	        	  if (prefsHelper.getPref("is_for_sim_swap",false)) {
		    	        		  Intent personalDetailsActivity = new Intent(CustomerAuthenticationActivityRD.this, SimSwapPersonalDetailsActivity.class);
		    	        		  Bundle bundle1 = prevIntent.getExtras();
		    	        		  bundle1.putString("cust_res", jsonResult.toString());
		    	        		  bundle1.putString("cust_uidai", agent_uidai_Orginal);
		    	        		  personalDetailsActivity.putExtras(bundle1);
		    	        		  startActivity(personalDetailsActivity);
		    	        	  } else {
		    	        		  outStation = jsonResult.getBoolean("outstation");
			    	              if (outStation) {
			    	            	  showdialogBox("This is a outstation customer Local address and Local reference details required.");
			    	              } else {
			    	            	  Intent personalDetailsActivity = new Intent(CustomerAuthenticationActivityRD.this, PersonalDetailsActivity.class);
			    	            	  Bundle bundle1 = prevIntent.getExtras();
			    					  bundle1.putString("cust_res", jsonResult.toString()); 
							          bundle1.putString("cust_uidai",agent_uidai_Orginal);
							          personalDetailsActivity.putExtras(bundle1);
							          startActivity(personalDetailsActivity);
			    	             }
		    	        	  }
		    	          } else {
		    	              // With popup true, the dialog ends the process, and its OK leads to
		    	              // the launcher unless outStation is set. With popup false, the
		    	              // message is toasted and the retry budget decides. Starting from 2,
		    	              // the first and second failures re-enable the button and leave 1 and
		    	              // then 0; the third schedules the move to POS authentication after
		    	              // 1500 ms.
		    	              String receivedMessage = jsonResult.getString("message");
		    	              boolean popup = jsonResult.getBoolean("popup");
		    	               if (jsonResult.has("popup")) {
		    	                 if (popup) {
		    	                    showdialogBox(receivedMessage + ". Aborting Process.");
		    	                 } else {
		    	                	 Toast.makeText(appContext, receivedMessage, Toast.LENGTH_LONG).show();	
		    	                	 if (retryCounter > 0) {
		    	                		 setButtonActive(); 
		    	                		 retryCounter--;
		    	                	 } else {
		    	                		 final Handler handler = new Handler();
			                  	          handler.postDelayed(new Runnable() {
			                                @Override
			                                public void run() {
			                                  Intent posAuthetication;
			                                  // The is_for_rd_service preference picks the RD or
			                                  // the non-RD POS authentication screen.
			                                  if (prefsHelper.getPref("is_for_rd_service",false)) {
			                                	  posAuthetication = new Intent(CustomerAuthenticationActivityRD.this,POSAuthentictionActivityRD.class);
			                                  } else {
			                                      posAuthetication = new Intent(CustomerAuthenticationActivityRD.this,POSAuthenticationActivity.class);
			                                  }
			                                  startActivity(posAuthetication);
			                                }
			                              }, UNRESERVE_TIMEOUT);
		    	                	 }
		    	                 }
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

  @Override
  protected void onNewIntent(Intent intent) {
    // Handles an attach delivered as a new intent to this activity. The ids and attachedDevice are
    // updated as in mUsbReceiver, with a toast, but the input controls are not unlocked here. An
    // intent with no action throws and is swallowed by the catch.
    try {
    	  super.onNewIntent(intent);
    	  if (intent.getAction().equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {

 		  	UsbDevice device = (UsbDevice)intent.getParcelableExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE);
 		  	if(device != null) {

 			int pid = device.getProductId();
 			int vid = device.getVendorId();
 			this.setVendorID(vid);
 			this.setmVID(vid);
 			this.setmPID(pid);
 			if( vid == 3018) {
				attachedDevice = "com.acpl.registersdk";
				Toast.makeText(getApplicationContext(), "Startek Attached" ,Toast.LENGTH_SHORT).show();
				 
			}else if (vid == 4450 ) {
				attachedDevice = "com.valdator.rdservice";
				Toast.makeText(getApplicationContext(), "Valdator Attached" ,Toast.LENGTH_SHORT).show();
			} else if (vid == 1947 || vid == 8797) {
				attachedDevice = "com.scl.rdservice";
				Toast.makeText(getApplicationContext(), "Morpho Attached" ,Toast.LENGTH_SHORT).show();
			} else if (vid == 11279) {
				attachedDevice = "com.mantra.rdservice";
				Toast.makeText(getApplicationContext(), "Mantra Attached" ,Toast.LENGTH_SHORT).show();
			}
 		  	} 
    	} 
     } catch (Exception e) {
        e.printStackTrace();
      }
  }

  /**
   * Because super is not called, the back key cannot close this screen. It is left only through
   * the activities started below.
   */
  @Override
  public void onBackPressed() {
    // Do nothing
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The declaration checkbox gates the capture button. The box can only be ticked after a
    // 12-character entry has enabled it.
    switch (buttonView.getId()) {

    case R.id.checkBox1:
      if (isChecked) {
        setButtonActive();
      } else {
        setButtonInactive();
      }
      break;

    }

  }

  /**
   * Shows a dialog that cannot be cancelled; its OK button always starts another activity. With
   * outStation set, it opens the RD or non-RD outstation form with the reply and full number added
   * to the launching extras. Otherwise it opens the launcher options screen. The same dialog
   * serves the session restart, popup failures and the outstation notice.
   */
  public void showdialogBox(String msg) {
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("");
      builder.setMessage(msg);
      builder.setCancelable(false);
      builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          if (outStation) {
            Intent outstationActivity = null;
            if (prefsHelper.getPref("is_for_rd_service",false)) {
            	outstationActivity = new Intent(CustomerAuthenticationActivityRD.this,
            			OutstationCutomerActivityRD.class);
            } else { 
            	outstationActivity = new Intent(CustomerAuthenticationActivityRD.this,
                                   OutstationCutomerActivity.class);
            }
            Bundle bundle1 = prevIntent.getExtras();
            bundle1.putBoolean("outStation", outStation);
            bundle1.putString("cust_res", jsonResult.toString()); 
            bundle1.putString("cust_uidai", agent_uidai_Orginal);
            outstationActivity.putExtras(bundle1);
            startActivity(outstationActivity);
          } else {
        	  Intent lauchIntent =  new Intent(CustomerAuthenticationActivityRD.this , LauncherOptionsActivity.class);
        	  startActivity(lauchIntent);
          }
        }
      });

      // show alert
      builder.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * These helpers form a chain of UI states: no scanner locks the field and the scanner button; a
   * scanner opens the field; 12 characters open the checkbox; ticking it enables capture. Each
   * step down also resets the steps above it; for example, setCheckboxInactive unticks the box and
   * disables the button.
   */
  public void setButtonInactive() {
    btnCapture.setEnabled(false);
    btnCapture.setBackgroundColor(getResources().getColor(R.color.buttonDisable));
    theMessage.setText(getString(R.string.check_cusDec));
  }

  public void setButtonActive() {
    btnCapture.setEnabled(true);
    btnCapture.setBackgroundColor(getResources().getColor(R.color.red));
    theMessage.setText(getString(R.string.button_agentClick));
  }

  public void setCheckboxActive() {
    checkBox.setEnabled(true);
    theMessage.setText(getString(R.string.check_cusDec));
  }

  public void setCheckboxInactive() {
    checkBox.setEnabled(false);
    checkBox.setChecked(false);
    setButtonInactive();
    theMessage.setText(getString(R.string.enterAdharNo));
  }

  /**
   * In reverification the field stays locked with its prefilled number, so the checkbox is enabled
   * directly. The blank message set first is then replaced by setCheckboxActive's prompt.
   */
  public void setEditTextActive() {
    if (!reverificationHelper.getValueIsReverified()) {
      AdharNo.setEnabled(true);
      setCheckboxInactive();
      theMessage.setText(getString(R.string.enterAdharNo));
    } else {
      theMessage.setText("");
      setCheckboxActive();
    }
    Scanner.setEnabled(true);
  }

  /**
   * The field is cleared only when the agent typed it. Prefilled masked numbers in reverification
   * or SIM swap are kept.
   */
  public void setEditTextInactive() {
    AdharNo.setEnabled(false);
    if (!reverificationHelper.getValueIsReverified() && !prefsHelper.getPref("is_for_sim_swap",false))
    	AdharNo.setText("");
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
	// The checkbox is enabled only at exactly 12 characters. Any shorter length disables and
	// unticks it, which also disables capture. A length above 12 matches no branch and keeps the
	// previous state.
	if (s.length() < 12) {
		setCheckboxInactive();
	}
	if(s.length() == 12) {
		setCheckboxActive();
	}
	if(s.length() == 0) {
		setCheckboxInactive();
		
	}
		
	
}

@Override
public void afterTextChanged(Editable s) {
}

    //Method to getLastCapture
    public String getLastCapture() {
    	// Reads the stored last-capture time from the PREF_CAPTURE preferences, keyed by the
    	// LastCapture field. When nothing is stored it returns dummy, which then fails to parse in
    	// CheckSessionValidaity.
    	SharedPreferences sharedPref = getSharedPreferences(
    				PREF_CAPTURE, Context.MODE_PRIVATE);
        String date = sharedPref.getString(LastCapture, "dummy");  
        return date;
    }  
      
    private boolean CheckSessionValidaity()
	{
    	try
    	{
    		// Returns true when the session has expired, meaning more than 900000 ms (15 minutes)
    		// since the stored capture time. A capture stored 16 minutes ago gives 960000 ms,
    		// which is above the limit, so the result is true. A missing or unparseable value is
    		// replaced by the current time after a toast. That gives a difference near zero and so
    		// false, and any other exception also yields false.
    		long TimeValidity = 900000L;
	    	//Last Capture Feching
	        String LastString = getLastCapture();
	        Calendar current = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date date = null;
	        try {
				date = sdf.parse(LastString);
	        } catch (Exception e) {
	          e.printStackTrace();
	          Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
	        }
			Calendar last = Calendar.getInstance();
			if (date == null) {
				date = last.getTime();
			}
			last.setTime(date);
	    	long lastms = last.getTimeInMillis();
	    	long currentms= current.getTimeInMillis();
	    	long diff = currentms- lastms;
	        return diff > TimeValidity;
    	}catch(Exception e){
    		e.printStackTrace();
    		return false;
    	}
	}
    
    
    public void launchScanner(View v) {
        try {
            // Opens the barcode scanner only when the device reports a camera. The result returns
            // to onActivityResult under ZBAR_SCANNER_REQUEST.
            if (isCameraAvailable()) {
                Intent intent = new Intent(this, ZBarScannerActivity.class);
                // QR code and Code 128 barcode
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
        try {
            PackageManager pm = getPackageManager();
            // FEATURE_CAMERA reports a rear-facing camera. If the query throws, the method answers
            // false.
            return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on request code. Scanner results fill AdharNo, code 2 carries captured PID
        // data, and code 5 carries the device information that precedes a com.scl.rdservice
        // capture.
        switch (requestCode) {
        case ZBAR_SCANNER_REQUEST:
        case ZBAR_QR_SCANNER_REQUEST:
            if (resultCode == RESULT_OK) {
                String data_Scan = data.getStringExtra("SCAN_RESULT");
                String adhaarno = "";
                   
	      		  // A scan is accepted either as exactly 12 digits or as XML holding the uid
	      		  // attribute; anything else clears the field. Setting the text runs
	      		  // onTextChanged, so a good scan enables the checkbox.
	      		  if (checkScannedAdhaar(data_Scan)){
	      			adhaarno = data_Scan.toString();
	      		} else {
	      			if(data_Scan.contains("<?xml version=")){
	      				adhaarno = getUid(data.getStringExtra("SCAN_RESULT"));
	      			}else{
	      				adhaarno = "";
	      			}
	      		}
                  
                AdharNo.setText(adhaarno);
            } else if (resultCode == RESULT_CANCELED && data != null) {
                String error = data.getStringExtra("ERROR_INFO");
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                }
            }
            
            break;
            
        case MSG_FAILURE:
            if (resultCode == RESULT_OK
                    && data != null) {
                try {
                    
                    // The com.scl.rdservice reply is read from the extras bundle and may carry DNC
                    // or DNR instead of a capture. A non-empty DNC is only logged, and a non-empty
                    // DNR triggers the OTP registration broadcast. PID_DATA is parsed only when
                    // both are empty.
                    if( attachedDevice.equalsIgnoreCase("com.scl.rdservice") ) {
					    // custom implementation for morpho
                        Bundle b = data.getExtras();
                        if (b != null) {
                            String pidData = b.getString("PID_DATA");
                            String dnc = b.getString("DNC", "");
                            String dnr = b.getString("DNR", "");

                            if(dnc.isEmpty() == false) {
                                Log.e("dnc data is : ", dnc);
                            }else if (dnr.isEmpty() == false) {

                            	Toast.makeText(this, dnr + " call registration here" , Toast.LENGTH_LONG).show();
                            	registeredIfRequired("ACL-1234-1234-124");
                            }else {

                                Log.e("capture data", pidData);
                                Serializer serializer = new Persister();
                                PidData pidData1 = serializer.read(PidData.class, pidData);

                                // errCode 0 means a good capture. The PID block, HMAC, session key
                                // with its certificate id and the device fields go into the
                                // biometric JSON, with pidts sent empty. The serial number comes
                                // from the earlier device information step.
                                if (pidData1.resp.errCode.trim().equalsIgnoreCase("0")) {

                                    JSONObject biometric = new JSONObject();
                                    biometric.put("pid", pidData1.data.text);
                                    biometric.put("hmac", pidData1.hmac.text);
                                    biometric.put("skey", pidData1.skey.text);
                                    biometric.put("cert", pidData1.skey.ci);
                                    biometric.put("pidts", "");
                                    biometric.put("dpId", pidData1.deviceInfo.dpId);
                                    biometric.put("rdsId", pidData1.deviceInfo.rdsId);
                                    biometric.put("rdsVer", pidData1.deviceInfo.rdsVer);
                                    biometric.put("dc", pidData1.deviceInfo.dc);
                                    biometric.put("mi", pidData1.deviceInfo.mi);
                                    biometric.put("mc", pidData1.deviceInfo.mc);

                                    callCustomerAuthentication(biometric, morphoSerialNumber);

                                } else {
                                    Toast.makeText(getApplicationContext(), pidData1.resp.errInfo.trim(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
					} else {
					 // implementation for startek, valdator and mantra
						String result = data.getStringExtra("PID_DATA");
						String srNo=null;
						if (result != null) {
							Log.e("capture data", result);
							Serializer serializer = new Persister();
							PidData pidData = serializer.read(PidData.class, result);
	
							if (pidData.resp.errCode.trim().equalsIgnoreCase("0")) {
	
								// The serial comes from the additional_info param named srno,
								// compared without case. If several match, the last wins; if none
								// match, srNo stays null and is written as null in devInfo.
								List<Param> list = pidData.deviceInfo.additional_info.Param;
								for (Param p : list) {
	
									if (p.getName().equalsIgnoreCase("srno")) {
	
										srNo = p.getValue();
									}
	
								}
	
								JSONObject biometric = new JSONObject();
								biometric.put("pid", pidData.data.text);
								biometric.put("hmac", pidData.hmac.text);
								biometric.put("skey", pidData.skey.text);
								biometric.put("cert", pidData.skey.ci);
								biometric.put("pidts", "");
								biometric.put("dpId", pidData.deviceInfo.dpId);
								biometric.put("rdsId", pidData.deviceInfo.rdsId);
								biometric.put("rdsVer", pidData.deviceInfo.rdsVer);
								biometric.put("dc", pidData.deviceInfo.dc);
								biometric.put("mi", pidData.deviceInfo.mi);
								biometric.put("mc", pidData.deviceInfo.mc);
	
								callCustomerAuthentication(biometric, srNo);
	
							} else {
								Toast.makeText(getApplicationContext(),
										pidData.resp.errInfo.trim(), Toast.LENGTH_SHORT)
										.show();
							}
	
						}
                    }

                } catch (Exception e) {
                    // Any parse or field error is only logged, so the agent sees no message and
                    // must press capture again.
                    Log.e("Error", "Error while deserialize pid data", e);
                }
            }
            break;
        case CAPTURE_PLEASE_PRESS:

            try{
                // RD service info result: read the device serial number, then start the capture
                String deviceInfo = data.getStringExtra("DEVICE_INFO");
                String rdService = data.getStringExtra("RD_SERVICE_INFO");
                Serializer serializer = new Persister();
                RDService rdServiceSerizer = serializer.read( RDService.class, rdService);
                DeviceInfo deviceInfoSerizer = serializer.read( DeviceInfo.class, deviceInfo);
                // A NOTREADY status shows the service's info text. Otherwise the serial_number
                // param is stored and capture starts with freshly built options under request code
                // 2. Without that param, no capture is started.
                if(rdServiceSerizer.status.equalsIgnoreCase("NOTREADY")) {
                    Toast.makeText(getApplicationContext(), rdServiceSerizer.info, Toast.LENGTH_LONG).show();
                }else {
                    for(int i = 0; i < deviceInfoSerizer.additional_info.Param.size(); i ++) {
                        if(deviceInfoSerizer.additional_info.Param.get(i).name.equalsIgnoreCase("serial_number")){
                            morphoSerialNumber = deviceInfoSerizer.additional_info.Param.get(i).value;
                            break;
                        }

                    }
                    if(morphoSerialNumber != null) {
    					String pidOption = getPIDOptions();
    					Intent intent2 = new Intent();
    					intent2.setAction( "in.gov.uidai.rdservice.fp.CAPTURE" );
    					intent2.setPackage("com.scl.rdservice");
    					intent2.putExtra("PID_OPTIONS", pidOption);
    					startActivityForResult(intent2, MSG_FAILURE);
                    }
                }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            break;
        }
    }
    
    

	private void registeredIfRequired(String otp) {
    	// Sends the given value as OTP in a broadcast limited to the com.scl.rdservice package.
    	// The DNR branch of onActivityResult calls this method.
    	Intent intent = new Intent("android.intent.action.SCL_RDSERVICE_OTP_RECIEVER");
    	intent.putExtra("OTP", otp);  // otp send here
    	intent.setPackage("com.scl.rdservice");
    	try{
    		sendBroadcast(intent);
    	}catch (Exception e){
    		e.printStackTrace();
    		Toast.makeText(this, "RD Service not installed", Toast.LENGTH_LONG).show();
    	}
	}

	public static Document stringToDom(String xmlSource) 
	        throws SAXException, ParserConfigurationException, IOException {
	    // Parses an XML string into a DOM document. Entity references are left as nodes rather
	    // than expanded, and parse errors propagate to the caller.
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    try {
	        // scanned data is untrusted, so refuse document type declarations where supported
	        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    } catch (ParserConfigurationException e) {
	        // feature not supported by this parser
	    }
	    factory.setExpandEntityReferences(false);
	    DocumentBuilder builder = factory.newDocumentBuilder();
	    return builder.parse(new InputSource(new StringReader(xmlSource)));
	}

	public String getUid(String scannedData){
		// Returns the uid attribute of the first PrintLetterBarcodeData element. If parsing fails
		// or the element or attribute is missing, the throw is caught and the empty string set
		// first is returned.
		String uid="";
		try{
		Document doc = stringToDom(scannedData);
        NodeList nodeList = doc.getElementsByTagName("PrintLetterBarcodeData"); 
          uid = nodeList.item(0).getAttributes().getNamedItem("uid").getNodeValue();
		}catch(Exception ex){
			System.out.println(ex);
		}
       return uid;
	}
	
public boolean checkScannedAdhaar(String Scanned) {
    // matches needs the whole string to fit, so \d* plus the length check accepts exactly 12
    // digits. For example, 123456789012 passes, while 12345678901A and any 11-digit string fail.
    String patternStr = "\\d*";
    if (Scanned.matches(patternStr) && Scanned.length() == 12) {
    	return true;
    } else {
    	 return false;
    }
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

    //Method to save the last notification refresh
    @Override
    public void SaveLastRefreshNotification(String currentRefresh) {  
    	// Overrides the base activity hook. The value is written under the LastNtfRefresh key of
    	// the LAST_NOTIFICATIONREFRESH preferences and committed synchronously; failures are only
    	// printed.
    	try{
	     SharedPreferences sharedPref = getSharedPreferences(
	    		 LAST_NOTIFICATIONREFRESH, Context.MODE_PRIVATE);
	     SharedPreferences.Editor editor1 = sharedPref.edit();
	     editor1.putString(LastNtfRefresh, currentRefresh);
	     editor1.commit();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}

	private String getPIDOptions()
	{
		try
		{
		    // Builds the PID options XML handed to the RD service. The counts and types, format,
		    // PID version, timeout, position hint and environment come from RdServiceConfig. wadh
		    // is the SHA-256 of a fixed string, computed by commonMethods. Any exception yields
		    // null.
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
		    opts.posh = opts.posh = RdServiceConfig.RdServicePosh;
		    opts.env = RdServiceConfig.RdServiceEnvironment;
		    String raw_wadh = "2.1FYNNN";
		    opts.wadh = commonMethods.sha256(raw_wadh);


		    CustOpts cust = new CustOpts();
		    Param param = new Param();
		    param.name = "ValidationKey";
			param.value = commonMethods.getStartekDeviceKey();
		    cust.params = new ArrayList<>();
		    cust.params.add(param);

		    PidOptions pidOptions = new PidOptions();
			pidOptions.ver =  "2.0";
			pidOptions.Opts = opts;

			// The extra blocks depend on the package. com.acpl.registersdk gets the ValidationKey
			// custom param, com.scl.rdservice gets empty custom options and an empty Demo element,
			// and the other packages get neither. attachedDevice must be non-null here, or the
			// catch returns null.
			if (attachedDevice.equalsIgnoreCase("com.acpl.registersdk")) {
			pidOptions.CustOpts = cust;
		} else if (attachedDevice.equalsIgnoreCase("com.scl.rdservice")) {
				CustOpts cust1 = new CustOpts();
				pidOptions.CustOpts = cust1;
				Demo demo = new Demo();
				pidOptions.Demo = demo;
			}

			// The serializer writes this declaration ahead of the PidOptions element.
			Format format = new Format("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		Serializer serializer = new Persister(format);
		StringWriter writer = new StringWriter();
		serializer.write(pidOptions, writer);

		return writer.toString();

		}catch (Exception ex)
		{
		Log.e("Error", ex.toString());
		ex.printStackTrace();
		}
		return null;
		}

	/**
	 * Keeps attachedDevice and the input controls in step with USB attach and detach events while
	 * the receiver is registered.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			try {
				String action = intent.getAction();
				// Any detach locks the input, even for an unknown device. attachedDevice is
				// cleared only when the detached vendor id is one of the mapped scanners. The
				// device extra read here is the same key as UsbManager.EXTRA_DEVICE.
				if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
				{
					UsbDevice dev = (UsbDevice)intent.getParcelableExtra("device");
					int pid = dev.getProductId();
					int vid = dev.getVendorId();
					setEditTextInactive();

					if( vid == 3018) {
						attachedDevice = null;
						Toast.makeText(getApplicationContext(), "Startek detach" ,Toast.LENGTH_SHORT).show();

					}else if (vid == 4450 ) {
						attachedDevice = null;
						Toast.makeText(getApplicationContext(), "Valdator detach" ,Toast.LENGTH_SHORT).show();
					} else if (vid == 1947 || vid == 8797) {
						attachedDevice = null;
						Toast.makeText(getApplicationContext(), "Morpho detach" ,Toast.LENGTH_SHORT).show();
					} else if (vid == 11279) {
						attachedDevice = null;
						Toast.makeText(getApplicationContext(), "Mantra detach" ,Toast.LENGTH_SHORT).show();
					}

				}

				if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))
				{
					// Locks on the receiver object itself. On attach, a mapped vendor id sets the
					// package and unlocks the input, while an unknown one still updates the ids.
					synchronized (this) {

						UsbDevice device = (UsbDevice)intent.getParcelableExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE);

						if (device != null) {
							int pid = device.getProductId();
							int vid = device.getVendorId();
							setVendorID(vid);
							setmVID(vid);
							setmPID(pid);
							if( vid == 3018) {
								attachedDevice = "com.acpl.registersdk";
								setEditTextActive();
								Toast.makeText(getApplicationContext(), "Startek Attached" ,Toast.LENGTH_SHORT).show();

							}else if (vid == 4450 ) {
								attachedDevice = "com.valdator.rdservice";
								setEditTextActive();
								Toast.makeText(getApplicationContext(), "Valdator Attached" ,Toast.LENGTH_SHORT).show();
							} else if (vid == 1947 || vid == 8797) {
								attachedDevice = "com.scl.rdservice";
								setEditTextActive();
								Toast.makeText(getApplicationContext(), "Morpho Attached" ,Toast.LENGTH_SHORT).show();
							} else if (vid == 11279) {
								attachedDevice = "com.mantra.rdservice";
								setEditTextActive();
								Toast.makeText(getApplicationContext(), "Mantra Attached" ,Toast.LENGTH_SHORT).show();
							}

						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace(); 
			}
		} 
	};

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
