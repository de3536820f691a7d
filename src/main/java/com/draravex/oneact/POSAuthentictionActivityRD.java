/*
 * Drives the retailer-side agent check that must pass before customer verification can start. The
 * retailer picks a registered agent, a USB fingerprint reader is matched to an RD service package
 * by its vendor ID, and a capture is requested. The returned PID XML is turned into JSON and
 * posted as an AAUTH request. onTaskComplete handles every server reply for this screen (AAUTH,
 * agentlist, srTable, NOTIFICATION, gps), because each request names this activity as its
 * listener. Several handlers share attachedDevice, the mVID/mPID pair and selectedSpinnerPos, so
 * their order matters: onCreate or the USB receiver sets the device, the spinner picks the agent,
 * then onClick and onActivityResult run.
 */
package com.draravex.oneact;

import android.annotation.SuppressLint;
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
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.common.PubVar;
import com.draravex.oneact.common.VersionManager;
import com.draravex.oneact.encryption.helper.DeviceEncryptData;
import com.draravex.oneact.encryption.helper.Encrypter;
import com.draravex.oneact.encryption.helper.PidCreator;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.forign.ForignMsisdnOtpActivity;
import com.draravex.oneact.helper.BaseNavigationActivity;
import com.draravex.oneact.helper.CommonMethods;
import com.draravex.oneact.helper.PrefsHelper;
import com.draravex.oneact.helper.RdServiceConfig;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.ReverificationHelper;
import com.draravex.oneact.helper.SRDbHelper;
import com.draravex.oneact.helper.SessionManager;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

@SuppressLint("ResourceAsColor")
public class POSAuthentictionActivityRD extends BaseNavigationActivity implements View.OnClickListener, AsyncTaskCompleteListener<Object>,
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

	/**
	 * Shared validation helper; it is not read anywhere in this class.
	 */
	Validation validation;
	/**
	 * Request body reused by callAgentAuthentication, refreshAgent and refreshSR; each call
	 * replaces it with a new object before filling it.
	 */
	JSONObject json;
	/**
	 * Last parsed server reply; the AAUTH success branch reads it again to forward the whole
	 * response and the agent name.
	 */
	JSONObject jsonResult;
	Button btnCapture;
	Spinner spinner;
	SharedPreferences settings;
	TextView theMessage;
	CheckBox checkBox;
	Button retry;
	Properties properties;
	Context appContext;
	RelativeLayout layout2;
	RelativeLayout layout3;
	/**
	 * Index of the chosen spinner row, used directly as an index into agent_uidai; row 0 is the
	 * placeholder entry.
	 */
	int selectedSpinnerPos;
	/**
	 * Comma-split copy of the retailer's stored uidai string; element 0 is the placeholder and
	 * later elements end in a 12-character agent number.
	 */
	String[] agent_uidai;
	private SessionManager session;
	private ReverificationHelper reverificationHelper;
	// Usb Permission
	private static final String ACTION_USB_PERMISSION = "com.ACPL.FM220_Airtel.USB_PERMISSION";
	private UsbManager manager;
	/**
	 * Last seen USB product and vendor IDs; vendorID mirrors mVID and is only kept for
	 * getVendorID.
	 */
	int mVID, mPID, vendorID = 0;
	private IntentFilter filter;
	/**
	 * Selection data from the session; only its "selection_typ" entry is forwarded to the next
	 * screen.
	 */
	HashMap<String, String> getSpinnerData;
	/**
	 * Time of the last touch, compared against sessionInterval to decide when the PIN screen must
	 * be shown again.
	 */
	private Calendar userLastInteractionCalendar;
	AssetsPropertyReader assetsPropertyReader;
	Intent prevIntent;
	RegisterDbHelper registerDBHelper;
	/**
	 * SharedPreferences file names used by setmPID, setmVID, SaveLastRefresh,
	 * SaveLastRefreshNotification and SavelastCapture.
	 */
	public static final String msavedPID = "pid";
	public static final String msavedVID = "Vid";
	public static final String LAST_REFRESH = "Last_refresh";
	public static final String LAST_NOTIFICATIONREFRESH = "Last_NotRefresh";
	public static final String PREF_CAPTURE = "Last_capture";
	RetailerRegister retailerRegister;
	/**
	 * Not read in this class.
	 */
	boolean devType;
	/**
	 * Package name of the RD service that matches the connected reader, or null when no known
	 * reader is attached; onClick refuses to capture while it is null.
	 */
	private String attachedDevice = null;
	/**
	 * Serial number read from the RD service INFO reply (request 1); it is sent as the serial part
	 * of devInfo for that reader type.
	 */
	private String morphoSerialNumber = null;

	String AndroidVersion;
	SRDbHelper srDBHelper = null;
	ProgressDialog dialog = null;

	boolean isRefresh = false;
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms of idle time before the PIN screen is forced.
	 */
	private long sessionInterval = 60 * 60 * 1000;// one hour interval
	private CommonMethods commonMethods;
	
	/**
	 * Rows shown in the spinner; setSpinnerValue rebuilds it from the stored uidai string with the
	 * agent numbers passed through Utils.replaceLastEightDigit.
	 */
	public ArrayList<String> agentArrList = new ArrayList<String>();
	
	String LastRefresh;
	String LastLogin;
	String LastCapture;
	String LastNtfRefresh;
	String android_id;
	String deviceMan;
	String deviceName;
	String deviceSerialNum;
	PrefsHelper prefsHelper;
	
	String version;

    //////////Advertisement//////
    private AdView adView;


	/**
	 * Runs on every touch or key event, so it works as an idle timer for the whole screen.
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// The first interaction only starts the clock, because there is nothing to compare against
		// yet.
		if (userLastInteractionCalendar == null) {
			userLastInteractionCalendar = Calendar.getInstance();
		} else {
			// For example, if the last touch was 3,700,000 ms ago, that exceeds 3,600,000, so the
			// PIN screen opens; the stored time is not refreshed in that branch.
			if (Calendar.getInstance().getTimeInMillis()
					- userLastInteractionCalendar.getTimeInMillis() > sessionInterval) {
				// NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return
				// here without passing the PIN screen.
				startActivity(new Intent(this, PinEnteryPage.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK));
			} else {
				userLastInteractionCalendar = Calendar.getInstance();
			}
		}
	}

	/**
	 * Sets up helpers, then picks one of two layouts by connectivity. Online, it wires the agent
	 * spinner, consent checkbox and capture button, refreshes agent and SR data when needed, and
	 * registers for USB events. It also scans readers that are already plugged in. Every failure
	 * is only logged, or shown as a toast when it is a SecurityException.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_posauthentication);
			onCreateDrawer(false);
			appContext = getApplicationContext();

			// Must run before refreshAgent, which sends the device ID, model, vendor, Android
			// version and app version collected here.
			setDeviceInfo();

			session = new SessionManager(getApplicationContext());
			commonMethods = new CommonMethods(this);
			getSpinnerData = session.getSelectionSpinnerData();
			assetsPropertyReader = new AssetsPropertyReader(appContext);
			properties = assetsPropertyReader.getProperties("profile.properties");
			registerDBHelper = new RegisterDbHelper(appContext);
			srDBHelper = new SRDbHelper(appContext);
			reverificationHelper = new ReverificationHelper(appContext);
			// agent_uidai is only filled when a retailer is registered; callAgentAuthentication
			// and onTaskComplete index it later.
			if (registerDBHelper.isRetailerExist()) {
				retailerRegister = registerDBHelper.getUser();
				// The stored value has the form "Choose POS Agent,Name-123456789012,...", so
				// splitting on commas gives the placeholder at index 0 and then one entry per
				// agent.
				agent_uidai = retailerRegister.getUidai().split(",");
			}
			
			prefsHelper = new PrefsHelper(this);
            
            ///////////Advertisement///////
            this.adView = (AdView)this.findViewById(R.id.adView);
            // Builds a default ad request for the banner; onResume, onPause and onDestroy forward
            // the lifecycle to the same view.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

			
			// Ckeck and set resource on screen
			layout2 = (RelativeLayout) findViewById(R.id.layout2);
			layout3 = (RelativeLayout) findViewById(R.id.layout3);
			// When offline, only the retry layout is shown; the spinner, checkbox and button stay
			// unbound, so the methods that touch them must not run in this state.
			if (!new NetworkConnectionManager(appContext).checkInternetConenction()) {
				layout3.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				retry = (Button) findViewById(R.id.retry);
				retry.setOnClickListener(this);
			} else {
				layout2.setVisibility(View.VISIBLE);
				layout3.setVisibility(View.GONE);
				theMessage = (TextView) findViewById(R.id.textView3);
				spinner = (Spinner) findViewById(R.id.spinner1);
				checkBox = (CheckBox) findViewById(R.id.checkBox1);
				btnCapture = (Button) findViewById(R.id.posStart);
				btnCapture.setOnClickListener(this);
				checkBox.setOnCheckedChangeListener(this);
				// The checked-change listener is already attached, so this call fires
				// onCheckedChanged and enables the button before setSpinnerInactive resets
				// everything.
				checkBox.setChecked(true);
				spinner.setSelection(0, false);
				spinner.setOnItemSelectedListener(this);

				prevIntent = getIntent();
				// Starts disabled until a reader is found; the device scan below or the USB
				// receiver enables the spinner.
				setSpinnerInactive();
				
				// CheckLastRefresh returns false on the first open of a new day, so the agent list
				// and SR table are fetched again; later opens that day reuse the database copy.
				if (CheckLastRefresh() == false) {
					refreshAgent();
					refreshSR();
					Log.d("debug", "Inside CheckLastRefresh::");
				} else {
					Log.d("debug", "Inside else of oncreate::");
					setSpinnerValue();
					// The SR table is fetched even on a same-day open if its database does not
					// exist yet.
					if (!srDBHelper.isDBexist()) {
						refreshSR();
					}
				}
				// PubVar.sharedPrefernceDeviceMode is a shared static handle that other classes
				// read, so it is set here for them.
				settings = PreferenceManager.getDefaultSharedPreferences(this);
				PubVar.sharedPrefernceDeviceMode = appContext
						.getSharedPreferences(PubVar.strSpDeviceKey,
								Context.MODE_PRIVATE);
				manager = (UsbManager) getSystemService(Context.USB_SERVICE);

				PendingIntent.getBroadcast(
						this, 0, new Intent(ACTION_USB_PERMISSION), 0);
				filter = new IntentFilter(ACTION_USB_PERMISSION);
				filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
				filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
				// The receiver is registered for the life of the activity and updates
				// attachedDevice when a reader is plugged in or removed while this screen is open.
				registerReceiver(mUsbReceiver, filter);

				HashMap<String, UsbDevice> deviceList = manager.getDeviceList();

				// Every attached USB device overwrites mVID, mPID and the saved prefs, so with
				// several devices the last one enumerated decides the final state.
				for (UsbDevice mdevice : deviceList.values()) {

					int pid = mdevice.getProductId();
					int vid = mdevice.getVendorId();
					this.mPID = pid;
					this.mVID = vid;
					setmVID(vid);
					setmPID(pid);
					setVendorID(vid);
					// The vendor ID picks the RD service package: for example, vid 4450 maps to
					// "com.valdator.rdservice", and either 1947 or 8797 maps to
					// "com.scl.rdservice".
					if (vid == 3018) {
						attachedDevice = "com.acpl.registersdk";
						setSpinnerActive();
					} else if (vid == 4450) {
						attachedDevice = "com.valdator.rdservice";
						setSpinnerActive();
					} else if (vid == 1947 || vid == 8797) {
						attachedDevice = "com.scl.rdservice";
						setSpinnerActive();
					} else if (vid == 11279) {
						attachedDevice = "com.mantra.rdservice";
						setSpinnerActive();
					} else {
						setSpinnerInactive();
					}
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} 
		
		catch(SecurityException se)
		{
			Toast.makeText(appContext, getString(R.string.securityException), Toast.LENGTH_SHORT).show();
			se.printStackTrace();
		}
		
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the vendor ID of the last attached device, or 0 if none has been seen.
	 */
	public int getVendorID() {
		return vendorID;
	}

	public void setVendorID(int vendorID) {
		this.vendorID = vendorID;
	}

	/**
	 * Handles the capture button and the offline retry button. An expired OTP validity sends the
	 * user back to login before anything else runs.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (commonMethods.CheckOTPDaysValidaity()) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				// Capture path: a reader must be attached and its RD service must answer the INFO
				// action; otherwise a toast explains what is missing.
				if (v.getId() == R.id.posStart) {
					if (attachedDevice != null) {
						// scl intent
						Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
						// Lists every activity that handles the INFO action, so
						// checkIfPackageInstalled can check that the package matching the attached
						// reader is one of them.
						PackageManager pack = getPackageManager();
						List<ResolveInfo> list = pack.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

						if (checkIfPackageInstalled(list)) {
					        try {
					            String pidOptions = getPIDOptions();
					            // getPIDOptions returns null when building the XML fails, and then
					            // nothing is launched.
					            if (pidOptions != null) {
					                
					                // This reader type first goes through the INFO request
					                // (request code 1) so its serial number can be read;
					                // onActivityResult then starts the capture itself.
					                if (attachedDevice.equalsIgnoreCase("com.scl.rdservice")) {
					                    intent.setPackage(attachedDevice);
					                    startActivityForResult(intent, 1);
					                } else {
					                    // Other readers go straight to CAPTURE (request code 2)
					                    // with the PID options XML, addressed to their own
					                    // package.
					                    intent = new Intent();
					                    intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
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
					                   
					                    intent.putExtra("PID_OPTIONS", pidOptions);
					                    startActivityForResult(intent, 2);
					                }
					            }
					        } catch (Exception e) {
					        	Toast.makeText(this, "RDService not found", Toast.LENGTH_SHORT).show();
					        }
						} else {
						Toast.makeText(getApplicationContext(), "Please Installed Corresponding RD Service from playstore", Toast.LENGTH_SHORT)
								.show();
						}

					} else {
						Toast.makeText(getApplicationContext(),
								"Please Attach your Biometric device.",
								Toast.LENGTH_SHORT).show();

					}
				}
				// Retry opens a fresh copy of this activity, so onCreate checks connectivity
				// again.
				if (v.getId() == R.id.retry) {
					Intent i = new Intent(this, POSAuthentictionActivityRD.class);
					startActivity(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request 1 is the INFO reply for the reader that needs a serial number first; it chains into
	 * request 2. Request 2 is the capture reply for every reader. It parses the PID XML and, when
	 * errCode is "0", builds the biometric JSON for callAgentAuthentication.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			try {
				// Both extras are XML strings, which the Simple XML Persister maps onto RDService
				// and DeviceInfo.
				String deviceInfoData = data.getStringExtra("DEVICE_INFO");
				String rdServiceData = data.getStringExtra("RD_SERVICE_INFO");
				Serializer serializer = new Persister();
				RDService rdServiceInfo = serializer.read(RDService.class,
						rdServiceData);
				DeviceInfo deviceInfoDataSerizer = serializer.read(
						DeviceInfo.class, deviceInfoData);
				// A NOTREADY status ends the flow here and shows the service's own info text.
				if (rdServiceInfo.status.equalsIgnoreCase("NOTREADY")) {
					Toast.makeText(getApplicationContext(), rdServiceInfo.info,
							Toast.LENGTH_LONG).show();
					return;
				} else {
					{
						// Searches the additional_info params for "serial_number" and keeps the
						// first match in morphoSerialNumber.
						for (int chk = 0; chk < deviceInfoDataSerizer.additional_info.Param
								.size(); chk++) {
							if (deviceInfoDataSerizer.additional_info.Param
									.get(chk).name
									.equalsIgnoreCase("serial_number")) {
								morphoSerialNumber = deviceInfoDataSerizer.additional_info.Param
										.get(chk).value;
								break;
							}
						}
						// Capture is only started once a serial number has been found, because it
						// becomes part of devInfo in the AAUTH request.
						if (morphoSerialNumber != null) {
							String pidOptions = null;
							pidOptions = getPIDOptions();
							Intent intent = new Intent();
							intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
							intent.setPackage("com.scl.rdservice");
							intent.putExtra("PID_OPTIONS", pidOptions);
							startActivityForResult(intent, 2);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			// A cancelled capture, or one with no data, is silently ignored.
			if (resultCode == RESULT_OK) {
				if (data != null) 
				{
					try {
						// attachedDevice must still be set here; if the reader was detached
						// meanwhile, the resulting exception is caught and only logged.
						if (attachedDevice.equalsIgnoreCase("com.scl.rdservice")) {
							Bundle b = data.getExtras();
							if (b != null) {
								String result = b.getString("PID_DATA");
								// DNC and DNR extras default to empty strings, so each is treated
								// as present only when non-empty; captured data is parsed only
								// when both are empty.
								String dnc = b.getString("DNC", "");
								String dnr = b.getString("DNR", "");
								if (!dnc.isEmpty()) {
									Log.e("dnc data is : ", dnc);
									Toast.makeText(getApplicationContext(), "dnc data",
											Toast.LENGTH_LONG).show();
								} else if (!dnr.isEmpty()) {
									Toast.makeText(this, dnr + " call registration here",
											Toast.LENGTH_LONG).show();
									// Broadcasts a fixed OTP value to the RD service through
									// registeredIfRequired.
									registeredIfRequired("ACL-1234-1234-124");

								} else {
									Log.e("capture data", result);
									PidData pidDataXML = null;
									Serializer serializer = new Persister();
									pidDataXML = serializer.read(PidData.class, result);
									// errCode "0" marks a successful capture; any other code shows
									// the service's errInfo text instead.
									if (pidDataXML.resp.errCode.trim()
											.equalsIgnoreCase("0")) {

										// Copies the encrypted PID block, its hmac, session key
										// and certificate ID, and the device metadata into the
										// JSON "biometric" object; pidts is always sent empty.
										JSONObject jsonData = new JSONObject();
										jsonData.put("pid", pidDataXML.data.text);
										jsonData.put("hmac", pidDataXML.hmac.text);
										jsonData.put("skey", pidDataXML.skey.text);
										jsonData.put("cert", pidDataXML.skey.ci);
										jsonData.put("pidts", "");
										jsonData.put("dpId", pidDataXML.deviceInfo.dpId);
										jsonData.put("rdsId", pidDataXML.deviceInfo.rdsId);
										jsonData.put("rdsVer", pidDataXML.deviceInfo.rdsVer);
										jsonData.put("dc", pidDataXML.deviceInfo.dc);
										jsonData.put("mi", pidDataXML.deviceInfo.mi);
										jsonData.put("mc", pidDataXML.deviceInfo.mc);
										// For this reader, the serial comes from the earlier INFO
										// reply rather than from the PID data.
										callAgentAuthentication(jsonData, morphoSerialNumber);
									} else {
										Toast.makeText(getApplicationContext(),
												pidDataXML.resp.errInfo.trim(),
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						} else {
							String result = data.getStringExtra("PID_DATA");
							if (result != null) {
								PidData pidDataXML = null;
								Log.e("capture data", result);
								Serializer serializer = new Persister();
								pidDataXML = serializer.read(PidData.class, result);
								if (pidDataXML.resp.errCode.trim().equalsIgnoreCase(
										"0")) {
									// Other readers report their serial inside the PID deviceInfo
									// params under "srno"; the loop has no break, so if several
									// match, the last one wins.
									List<Param> paramList = pidDataXML.deviceInfo.additional_info.Param;
									String srNo = null;
									for (Param p : paramList) {
										if (p.getName().equalsIgnoreCase("srno")) 
										{
											srNo = p.getValue();
										}
									}

									JSONObject jsonData = new JSONObject();
									jsonData.put("pid", pidDataXML.data.text);
									jsonData.put("hmac", pidDataXML.hmac.text);
									jsonData.put("skey", pidDataXML.skey.text);
									jsonData.put("cert", pidDataXML.skey.ci);
									jsonData.put("pidts", "");
									jsonData.put("dpId", pidDataXML.deviceInfo.dpId);
									jsonData.put("rdsId", pidDataXML.deviceInfo.rdsId);
									jsonData.put("rdsVer", pidDataXML.deviceInfo.rdsVer);
									jsonData.put("dc", pidDataXML.deviceInfo.dc);
									jsonData.put("mi", pidDataXML.deviceInfo.mi);
									jsonData.put("mc", pidDataXML.deviceInfo.mc);
									// srNo stays null if no "srno" param is present, and then
									// devInfo ends in "null".
									callAgentAuthentication(jsonData, srNo);
								} else {
									Toast.makeText(getApplicationContext(),
											pidDataXML.resp.errInfo.trim(),
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					} catch (Exception ex) {
						// Any parse or JSON error only logs, so the user sees no message and can
						// press capture again.
						Log.e("Error","Error while deserialize pid data", ex);
					}
				}
			}
			break;
		}

	}

	/**
	 * Sends the given OTP to the RD service as an explicit broadcast, addressed to its package so
	 * only that app receives it.
	 */
	private void registeredIfRequired(String otp) {
	    Intent rdIntent = new Intent(
	            "android.intent.action.SCL_RDSERVICE_OTP_RECIEVER");
	    rdIntent.putExtra("OTP", otp);

	    rdIntent.setPackage("com.scl.rdservice");
	    try {
	        sendBroadcast(rdIntent);
	    } catch (Exception e) {
	            e.printStackTrace();
	            Toast.makeText(this, "RD Service not installed", Toast.LENGTH_LONG);
	    }
	}

	/**
	 * Returns true when any resolved INFO handler has the same package name as attachedDevice,
	 * compared without case; an empty list gives false.
	 */
	private boolean checkIfPackageInstalled(List<ResolveInfo> list) {
		boolean isInstalled=false;
		for (ResolveInfo info : list) {
		    Log.e("package name", info.activityInfo.packageName);
		    if(info.activityInfo.packageName.equalsIgnoreCase(attachedDevice))
		    	{
		    	isInstalled =true;
		    	break;
		    	}
		}
		return  isInstalled;
	}

		
	/**
	 * Builds the AAUTH request from the selected agent, the retailer's number and connection type,
	 * and the capture JSON, then posts it asynchronously; the reply arrives in onTaskComplete.
	 */
	private void callAgentAuthentication(JSONObject jsonData, String serNo) {
		try {
			String servicename = "ekyc/rest/kycrequest";
			String retailerNo = null;
			// retailerNo stays null when no retailer is registered, and the JSON then carries no
			// r_msisdn value.
			if (registerDBHelper.isRetailerExist()) {
				RetailerRegister retailerReg;
				retailerReg = registerDBHelper.getUser();
				retailerNo = retailerReg.getRetailerNum();
			}

			json = new JSONObject();
			json.put("service_id", "AAUTH");
			// Relies on agent_uidai and selectedSpinnerPos pointing at the same agent the user
			// picked in the spinner.
			String selectedValNew = agent_uidai[selectedSpinnerPos];
			// Takes the last 12 characters: "Name-123456789012" gives "123456789012". Entries
			// shorter than 12 characters throw, and the catch shows the generic error toast.
			String agent_adhar = selectedValNew.substring(selectedValNew.length() - 12);
			json.put("uid", agent_adhar);
			json.put("type", "RETAILER");
			json.put("r_msisdn", retailerNo);
			// Reverification parameter
			if(reverificationHelper.getValueIsReverified())
		    {
		    	// The reverification flag is only added when set; otherwise the key is left out
		    	// entirely.
		    	json.put("reverification",true);
		    }
			// Subscriber type from the retailer's connection type
			if (registerDBHelper.isRetailerExist()) {
				// Only the exact strings "Prepaid" and "Postpaid" set sub_type; any other
				// connection type leaves it out.
				if (registerDBHelper.getUser().getConnType().equals("Prepaid")) {
					json.put("sub_type", "Prepaid");
				} else if (registerDBHelper.getUser().getConnType().equals("Postpaid")) {
					json.put("sub_type", "Postpaid");
				}
			}
			// Pipe-joined reader identity: mVID 4450, mPID 32 and serial "S1" give "4450|32|S1".
			json.put("devInfo", getmVID() + "|" + getmPID() + "|" + serNo);
			json.put("consent_text", "AgentKYCConsent_1");
			json.put("biometric", jsonData);
			// Connectivity is checked again here because the capture may have taken long enough
			// for the network to drop.
			if (new NetworkConnectionManager(appContext).checkInternetConenction()) {
				new NetworkConnectionManager(this, this).execute(properties.getProperty("urlhttp") + servicename, json.toString());
			} else {
				Toast.makeText(appContext, getString(R.string.internet_conn_error),Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException),Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Single callback for every NetworkConnectionManager request started here. It screens out
	 * error strings, then routes on the reply's service_id: AAUTH moves on to customer
	 * authentication, agentlist refreshes the agent data, srTable rebuilds the SR table, and
	 * NOTIFICATION or gps show a dialog.
	 */
	@Override
	public void onTaskComplete(Object result) {

		try {

			// String.valueOf turns a null result into the text "null", which is why the next check
			// compares against "null".
			String resStr = String.valueOf(result);
			 
			Log.d("DEBUG", "RESTR::" + resStr);
			// Both an empty string and "HTML URL Server Error" fall into the empty branch below
			// and are ignored without a message.
			if ("null".equals(resStr) || "Server Error".equals(resStr) || resStr.equals(null)) {
				Toast.makeText(appContext, "Server Error Please try after sometime", Toast.LENGTH_LONG).show();
			} else if ("HTML URL Server Error".equals(resStr) || "null".equals(resStr) || "".equals(resStr)) {

			} else {
				jsonResult = new JSONObject(resStr);
				// A reply containing iso_temp is reported as-is; the "Exception doinbackground"
				// value marks a failed request and re-enables the button.
				if (jsonResult.has("iso_temp")) {
					if (jsonResult.getString("iso_temp").equals(
							"Exception doinbackground")) {
						Toast.makeText(appContext,
								getString(R.string.capture_unsuccess),
								Toast.LENGTH_LONG).show();
						setButtonActive();
					} else {
						String capturedTemp = jsonResult.getString("iso_temp");
						Toast.makeText(getApplicationContext(), capturedTemp,Toast.LENGTH_LONG).show();
					}
				} else if (resStr.equals("{}")) {
					Toast.makeText(appContext, getString(R.string.capture_unsuccess), Toast.LENGTH_LONG).show();
					setButtonActive();
				} else {
					// Every other reply must have service_id and success; if either is missing,
					// the outer catch shows the generic error toast.
					String calledService = jsonResult.getString("service_id");
					boolean isSuccess = jsonResult.getBoolean("success");

					if ("AAUTH".equals(calledService)) {

						if (isSuccess) {
							// The capture time is stored before leaving this screen.
							SavelastCapture();
							
							Intent cusIntent;
							// The launching intent must carry a "type" extra; without one this
							// line throws, and the user only sees the generic error toast.
							if ((getIntent().getExtras().getString("type")).equalsIgnoreCase("forign")) {
								cusIntent = new Intent(this, ForignMsisdnOtpActivity.class);		
							} else if (prefsHelper.getPref("is_for_rd_service", false)) {
								// For RD Service
								cusIntent = new Intent(this, CustomerAuthenticationActivityRD.class);
							} else {
								// For Device
								cusIntent = new Intent(this, CustomerAuthenticationActivity.class);
							}
							// The bundle handed on is the saved reverification bundle, the
							// incoming extras for a SIM swap, or a new bundle; any existing
							// contents are kept and the agent fields are added.
							Bundle agentBundle;
							if(reverificationHelper.getValueIsReverified())
							{
								agentBundle = ReverificationHelper.reVerificationIntent;
							}
							else if(prefsHelper.getPref("is_for_sim_swap", false)){
								agentBundle = getIntent().getExtras();
							}
							else {
								agentBundle = new Bundle();
							}
							// Passes the full AAUTH reply, the 12-character agent number, the
							// returned agent name and the selection type on to the next screen.
							agentBundle.putString("agent_res",jsonResult.toString());
							String selectedValNew = agent_uidai[selectedSpinnerPos];
							String agent_adhar = selectedValNew.substring(selectedValNew.length() - 12);
							String agent_name_out = jsonResult.getString("name");
							agentBundle.putString("agent_uidai", agent_adhar);
							agentBundle.putString("agent_name_out", agent_name_out);
							agentBundle.putString("typVal", getSpinnerData.get("selection_typ"));
							// Copy Bundle for reverification
							ReverificationHelper.reVerificationIntent = agentBundle;
							//// Start custAuth 
							cusIntent.putExtras(agentBundle);
							// This screen stays on the back stack after the customer step starts.
							startActivity(cusIntent);
						} else {
							Toast.makeText(appContext,jsonResult.getString("message"), Toast.LENGTH_LONG).show();
							setButtonActive();
						}
					} else if ("agentlist".equals(calledService)) {
						// Rewrites the retailer's POS details and agent list in the database; the
						// returned text is only logged.
						String updateResult = updateRetailerData(resStr);
						// Stores the server's re_verification flag, which later decides whether
						// reverification is added to AAUTH and how Back behaves.
						boolean re_verification = jsonResult.getBoolean("re_verification");
						reverificationHelper.setReverifiedServerTag(re_verification);
						Log.d("DEBUG", "updateResult::" + updateResult.toString());
						// Must follow updateRetailerData so the spinner and agent_uidai are
						// rebuilt from the updated database row.
						setSpinnerValue();
						// send device list via pref

						JSONObject jsonData = new JSONObject(resStr);
						// Both device arrays are required; if either is missing, the exception
						// skips saving the role data and device lists.
						JSONArray jsonArrdevice = jsonData.getJSONArray("deviceList");
						JSONArray jsonArrRegDevice = jsonData.getJSONArray("regDeviceList");
						
						JSONArray jsonArrRole = jsonData.getJSONArray("ekyc_roles");
						session.setRetailerRoleData(jsonArrRole.toString());

						// The device lists are stored as JSON text in the "KEY_VALUE" preferences
						// for other screens to read.
						SharedPreferences pref = getSharedPreferences("KEY_VALUE", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("mdeviceList", jsonArrdevice.toString());
						editor.putString("regdeviceList", jsonArrRegDevice.toString());
						
						// Commit the edits!
						editor.commit();

					} else if ("NOTIFICATION".equals(calledService)) {

						// NOTIFICATION and gps replies only show their message, and only when
						// success is true.
						if (isSuccess) {
							String msg = jsonResult.getString("message");
							showDialog(msg);
						}
					} else if ("gps".equals(calledService)) {
						if (isSuccess) 
						{
							String msg = jsonResult.getString("message");
							showDialog(msg);
						}
					} else if ("srTable".equals(calledService)) {
						if (isSuccess) {

							// The old SR rows are dropped first, so a refresh replaces the table
							// instead of adding to it.
							if (srDBHelper.isDBexist()) {
								srDBHelper.deleteTable();
							}
							String response = jsonResult.getString("srs");
							// To set some default data in table
							srDBHelper.addSR("SelectType", "SelectSubType", "SelectSubsubType");
							// Each element must have type, subtype and subsubtype; a missing key
							// stops the loop, leaving only the rows added so far.
							JSONArray jsonData = new JSONArray(response);
							for (int i = 0; i < jsonData.length(); i++) {
								JSONObject srRowData = jsonData.getJSONObject(i);
								String type = srRowData.getString("type");
								String subtype = srRowData.getString("subtype");
								String subsubtype = srRowData.getString("subsubtype");
								Log.d("DEBUG", "SRTABLE" + i + ":" + type + ":"+ subtype + ":" + subsubtype);
								srDBHelper.addSR(type, subtype, subsubtype);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException),Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Tracks readers plugged in or removed while the screen is open, using the same
	 * vendor-ID-to-package mapping as onCreate, and turns the agent spinner on or off to match.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
				{

					// The device extra is read without a null check; a missing extra throws and is
					// only logged.
					UsbDevice device = (UsbDevice) intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					device.getProductId();
					int vid = device.getVendorId();
					// Any detach, even of an unknown device, disables the spinner; attachedDevice
					// is only cleared for the four known vendor IDs.
					setSpinnerInactive();
					if (vid == 3018)
					{
						Toast.makeText(getApplicationContext(), "Startek detach",Toast.LENGTH_SHORT).show();
						attachedDevice = null;
					} else if (vid == 4450) {
						attachedDevice = null;
						Toast.makeText(getApplicationContext(), "Valdator detach", Toast.LENGTH_SHORT).show();
					} else if (vid == 1947 || vid == 8797) {
						attachedDevice = null;
						Toast.makeText(getApplicationContext(), "Morpho detach", Toast.LENGTH_SHORT).show();
					} else if (vid == 11279) {
						attachedDevice = null;
						Toast.makeText(getApplicationContext(), "Mantra detach", Toast.LENGTH_SHORT).show();
					}

				}
				if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
					// Locks on the receiver object while the shared device fields are updated.
					synchronized (this) {
						UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

						// An unknown vendor ID disables the spinner but leaves any earlier
						// attachedDevice unchanged.
						if (device != null) {

							int pid = device.getProductId();
							int vid = device.getVendorId();
							setVendorID(vid);
							setmVID(vid);
							setmPID(pid);
							if (vid == 3018)
							{
								attachedDevice = "com.acpl.registersdk";
								Toast.makeText(getApplicationContext(),
										"Startek Attached", Toast.LENGTH_SHORT)
										.show();
								setSpinnerActive();
							} else if (vid == 4450) {
								attachedDevice = "com.valdator.rdservice";

								Toast.makeText(getApplicationContext(),
										"Valdator Attached", Toast.LENGTH_SHORT)
										.show();
								setSpinnerActive();
							} else if (vid == 1947 || vid == 8797) {
								attachedDevice = "com.scl.rdservice";
								Toast.makeText(getApplicationContext(),
										"Morpho Attached", Toast.LENGTH_SHORT)
										.show();
								setSpinnerActive();
							} else if (vid == 11279) {
								attachedDevice = "com.mantra.rdservice";

								Toast.makeText(getApplicationContext(),
										"Mantra Attached", Toast.LENGTH_SHORT)
										.show();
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
	};

	/**
	 * Handles an attach event delivered as a new intent to this running activity, using the same
	 * vendor mapping; unlike the receiver, it does not enable the spinner or update vendorID.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		try {
			super.onNewIntent(intent);
			// An intent without an action makes getAction return null, and the exception is only
			// logged.
			if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
				UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

				if (device != null) {
					int pid = device.getProductId();
					int vid = device.getVendorId();
					setmVID(vid);
					setmPID(pid);
					if (vid == 3018) {
						attachedDevice = "com.acpl.registersdk";
						Toast.makeText(getApplicationContext(),
								"Startek Attached", Toast.LENGTH_SHORT).show();
					} else if (vid == 4450) {
						attachedDevice = "com.valdator.rdservice";
						Toast.makeText(getApplicationContext(),
								"Valdator Attached", Toast.LENGTH_SHORT).show();

					} else if (vid == 1947 || vid == 8797) {
						attachedDevice = "com.scl.rdservice";
						Toast.makeText(getApplicationContext(),
								"Morpho Attached", Toast.LENGTH_SHORT).show();
					} else if (vid == 11279) {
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

	// checkBox on checkchange
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The capture button is only enabled while the consent checkbox is checked.
		if (buttonView.getId() == R.id.checkBox1) {
			if (isChecked == true) {
				setButtonActive();
			} else {
				setButtonInactive();
			}
		}
	}

	/**
	 * Passes raw PID XML to PidCreator with an Encrypter for this context; returns null when
	 * encryption throws.
	 */
	public DeviceEncryptData getEncryptedData(String pidXML) {
		DeviceEncryptData devlepdata = null;
		try {
			PidCreator pidcreator = new PidCreator(
					new Encrypter(appContext));

			devlepdata = pidcreator.generateEncryptPid(pidXML);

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
	 * Keeps the product ID in memory and also writes it as a string to the "pid" preferences under
	 * "mPID", using a synchronous commit.
	 */
	public void setmPID(int mPID) {
		this.mPID = mPID;
		SharedPreferences sharedPref = getSharedPreferences(msavedPID,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("mPID", String.valueOf(mPID));
		editor.commit();

	}

	public int getmVID() {
		return mVID;
	}

	/**
	 * Same as setmPID, for the vendor ID in the "Vid" preferences under "mVID".
	 */
	public void setmVID(int mVID) {
		this.mVID = mVID;
		SharedPreferences sharedPref = getSharedPreferences(msavedVID,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("mVID", String.valueOf(mVID));
		editor.commit();

	}

	/**
	 * Disabled look plus the consent prompt text.
	 */
	public void setButtonInactive() {
		btnCapture.setEnabled(false);
		btnCapture.setBackgroundColor(getResources().getColor(
				R.color.buttonDisable));
		theMessage.setText(getString(R.string.check_dec));
	}

	/**
	 * Enabled look plus the prompt to press capture.
	 */
	public void setButtonActive() {
		btnCapture.setEnabled(true);
		btnCapture.setBackgroundColor(getResources().getColor(R.color.red));
		theMessage.setText(getString(R.string.button_click));
	}

	/**
	 * Enables agent selection. The checkbox ends up unchecked and disabled, so the user must pick
	 * an agent and then tick consent again before capturing.
	 */
	public void setSpinnerActive() {
		spinner.setEnabled(true);
		spinner.setSelected(false);
		// Each checkbox change fires onCheckedChanged, so the button is enabled here and disabled
		// again by setCheckboxInactive.
		checkBox.setChecked(true);
		setCheckboxInactive();
		theMessage.setText(getString(R.string.select_agent));
	}

	/**
	 * Resets to the placeholder row and asks for a reader to be attached; it needs the online
	 * layout's views to be bound.
	 */
	public void setSpinnerInactive() {
		spinner.setEnabled(false);
		spinner.setSelection(0);
		checkBox.setChecked(true);
		setCheckboxInactive();
		theMessage.setText(getString(R.string.plsAttach));
	}

	/**
	 * Enables the consent checkbox without ticking it.
	 */
	public void setCheckboxActive() {
		checkBox.setEnabled(true);
		theMessage.setText(getString(R.string.check_dec));
	}

	/**
	 * Unchecking also fires onCheckedChanged, which disables the capture button.
	 */
	public void setCheckboxInactive() {
		checkBox.setEnabled(false);
		checkBox.setChecked(false);
	}

	/**
	 * Remembers the chosen row. Row 0 is the placeholder, so consent stays locked until a real
	 * agent is picked.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {
		selectedSpinnerPos = position;
		if (position == 0) {
			setCheckboxInactive();
		} else {
			setCheckboxActive();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		setCheckboxInactive();
	}

	// Press back
	@Override
	public void onBackPressed() {
		// During reverification, Back does nothing; otherwise it returns to the launcher options
		// and closes this screen.
		if(!reverificationHelper.getValueIsReverified())
		{
			Intent launcherScreen = new Intent(appContext,LauncherOptionsActivity.class);
			startActivity(launcherScreen);
			finish();
		}
	}

	

	/**
	 * Stores the current time, formatted "yyyy/MM/dd HH:mm:ss", in the "Last_capture" preferences
	 * under the key held in LastCapture.
	 */
	public void SavelastCapture() {
		try {
			Calendar current = Calendar.getInstance();
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			String currentCapture = formatter.format(current.getTime());
			SharedPreferences sharedPref = getSharedPreferences(PREF_CAPTURE,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(LastCapture, currentCapture);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the agent list for the registered retailer, with this phone's details; the reply is
	 * handled in onTaskComplete under "agentlist". A registered retailer is required, because
	 * getUser is called without checking.
	 */
	public void refreshAgent() {
		try {

			String servicename = "ekyc/rest/agentlist";
			String retailerNo = null;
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

			if (new NetworkConnectionManager(appContext).checkInternetConenction()) {
				new NetworkConnectionManager(this, this).execute(properties.getProperty("urlhttp") + servicename, json.toString());
			} else {
				Toast.makeText(appContext,getString(R.string.internet_conn_error),Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the SR type table; the reply is handled in onTaskComplete under "srTable".
	 */
	public void refreshSR() {
		try {
			
			String servicename = "ekyc/rest/srtypedetails";
			json = new JSONObject();
			json.put("service_id", "srTable");

			if (new NetworkConnectionManager(appContext)
					.checkInternetConenction()) {
				new NetworkConnectionManager(this, this).execute(properties
						.getProperty("urlhttp") + servicename, json.toString());
			} else {
				Toast.makeText(appContext, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException),Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Copies the POS details and agent list from the agentlist reply into retailerRegister and
	 * saves it. It returns the database result, or the exception message when a field is missing.
	 */
	public String updateRetailerData(String fromServerres) {
		String responseFromDB = "";
		// The placeholder always comes first, so spinner row 0 is never an agent: ["A-1","B-2"]
		// gives "Choose POS Agent,A-1,B-2".
		String uidai = "Choose POS Agent";

		try {
			JSONObject jsonDataFromServer = new JSONObject(fromServerres);
			JSONObject addressObjOfServer = jsonDataFromServer.getJSONObject("pos_address");
			retailerRegister.setPosCode(jsonDataFromServer.getString("pos_code"));
			retailerRegister.setPosName(jsonDataFromServer.getString("pos_name"));
			retailerRegister.setPosAdd1(addressObjOfServer.getString("addline_1"));
			retailerRegister.setPosAdd2(addressObjOfServer.getString("addline_2"));
			retailerRegister.setPosAdd3(addressObjOfServer.getString("addline_3"));
			retailerRegister.setVtc(addressObjOfServer.getString("vtc"));
			retailerRegister.setState(addressObjOfServer.getString("state"));
			retailerRegister.setPin(addressObjOfServer.getString("pin"));

			JSONArray jsons = jsonDataFromServer.getJSONArray("agent_uidai");
			for (int i = 0; i < jsons.length(); i++) {

				uidai += "," + jsons.getString(i);
			}

			// The whole agent list is replaced, not merged, so agents that were dropped on the
			// server disappear here too.
			retailerRegister.setUidai(uidai);
			responseFromDB = registerDBHelper.updateRetailer(retailerRegister);
			Log.d("DEBUG", "response update retailer::" + responseFromDB);

		} catch (Exception e) {
			responseFromDB = e.getLocalizedMessage();
			e.printStackTrace();

		}

		return responseFromDB;

	}

	/**
	 * Reloads the retailer from the database and rebuilds both agent_uidai and the spinner rows,
	 * then attaches a new adapter.
	 */
	public void setSpinnerValue() {
		
		Log.d("DEBUG","Inside setSpinnerValue");
		if (registerDBHelper.isRetailerExist()) {
			retailerRegister = registerDBHelper.getUser();
			agent_uidai = retailerRegister.getUidai().split(",");
			String[] resultFromDB = retailerRegister.getUidai().split(",");
			agentArrList.clear();
			// The placeholder is added unchanged at row 0 so it lines up with agent_uidai[0].
			agentArrList.add(resultFromDB[0]);
			for (int i = 0; i < resultFromDB.length; i++) {
				String strResult = resultFromDB[i];

				// Only entries with a '-' are listed; the text after the first '-' goes through
				// Utils.replaceLastEightDigit with "XXXXXXXX" before it is shown.
				if (strResult.contains("-")) {
					String[] partsString = strResult.split("-");
					agentArrList.add(partsString[0]
							+ "-"
							+ Utils.replaceLastEightDigit(partsString[1], 0, 8,
									"XXXXXXXX").toString());
				}
			}

		}
		if (agentArrList != null) {
			adapter = new ArrayAdapter<String>(this,R.layout.spinner_layout, agentArrList);
			adapter.setDropDownViewResource(R.layout.spinner_layout);
			spinner.setAdapter(adapter);
		}
		
	}

	ArrayAdapter<String> adapter;

	/**
	 * Stores the given refresh date in the "Last_refresh" preferences under the key held in
	 * LastRefresh.
	 */
	public void SaveLastRefresh(String currentRefresh) {
		try {
			SharedPreferences sharedPref = getSharedPreferences(LAST_REFRESH,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(LastRefresh, currentRefresh);

			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns "dummy" when no refresh date has been saved yet.
	 */
	public String getLastRefresh() {
		SharedPreferences sharedPref = getSharedPreferences(LAST_REFRESH,
				Context.MODE_PRIVATE);
		String date = sharedPref.getString(LastRefresh, "dummy");
		return date;
	}

	/**
	 * Returns true when the saved date equals today's date in "yyyy/MM/dd" form. On the first run
	 * there is no saved date, so it also returns true.
	 */
	private boolean CheckLastRefresh() {
		boolean result = false;
		try {
			String LastString = getLastRefresh();

			String currentString = "";
			Calendar current = Calendar.getInstance();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
			currentString = formatter.format(current.getTime());

			// Today's date is saved before the comparison, so only the first call on a new day
			// returns false and later calls that day return true.
			SaveLastRefresh(currentString);

			// With no saved date, the comparison is forced to match, so a first install skips the
			// refresh in onCreate.
			if (LastString.equals("dummy")) {
				LastString = currentString;
			}

			// Dates in "yyyy/MM/dd" form compare as plain strings, and 0 means the same day.
			if (LastString.compareTo(currentString) == 0) {
				Log.d("DEBUG", "last::Login same" + currentString);
				result = true;

			} else {
				Log.d("DEBUG", "last::Login different" + currentString);
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Resumes the ad view, starts the idle clock if it is not running, and runs the version and
	 * notification check. Without a connection the activity closes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		adView.resume();
		
		if (userLastInteractionCalendar == null) {
			userLastInteractionCalendar = Calendar.getInstance();
		}
		if (new NetworkConnectionManager(appContext)
				.checkInternetConenction()) {
			new VersionManager(this).execute(properties.getProperty("urlNotification"));
		} else {
			Toast.makeText(appContext,getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
			// Closing the screen when offline means capture is never reachable without a network.
			finish();
		}

	}
	
	@Override
    protected void onPause() {
        super.onPause();

        adView.pause();

    }

    /** Called before the activity is destroyed. */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        adView.destroy();
        try {
            unregisterReceiver(mUsbReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
	
	/**
	 * Shows a server message in a dialog that can only be closed with its OK button.
	 */
	private void showDialog(String msg) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Setting Dialog Title
		alertDialog.setTitle("");

		// Setting Dialog Message
		alertDialog.setMessage(msg);

		alertDialog.setCancelable(false);
		// Setting OK Button
		alertDialog.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		// Showing Alert Message
		alertDialog.show();

	}

	public String getDeviceSerialNum() {
		return deviceSerialNum;
	}

	public void setDeviceSerialNum(String deviceSerialNum) {
		this.deviceSerialNum = deviceSerialNum;
	}

	
	/**
	 * Stores the notification refresh date in the "Last_NotRefresh" preferences under the key held
	 * in LastNtfRefresh.
	 */
	@Override
	public void SaveLastRefreshNotification(String currentRefresh) {
		try {
			SharedPreferences sharedPref = getSharedPreferences(
					LAST_NOTIFICATIONREFRESH, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(LastNtfRefresh, currentRefresh);

			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects the Android ID, model, manufacturer, OS release and this app's versionName into the
	 * fields that refreshAgent sends.
	 */
	public void setDeviceInfo() {
			/*get Connected Device Details*/
		 	android_id = Settings.Secure.getString(getContentResolver(),
			Settings.Secure.ANDROID_ID); 
			deviceName = Build.MODEL; 
			deviceMan =  Build.MANUFACTURER;
			AndroidVersion = Build.VERSION.RELEASE; 
			 PackageInfo pInfo = null;
	        try {
	            // Looks up this app's own package, so the version name comes from its installed
	            // package info.
	            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
	        version = pInfo.versionName;
		  }

	/**
	 * Builds the PID options XML sent with CAPTURE. Capture settings come from RdServiceConfig,
	 * and the wadh field is a SHA-256 hash from commonMethods. The custom options depend on the
	 * attached reader. Returns null if building or serialising fails.
	 */
	private String getPIDOptions() {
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
	        opts.posh =  RdServiceConfig.RdServicePosh;
	        opts.env = RdServiceConfig.RdServiceEnvironment;
	        String strsav = "2.1FYNNN";
	        // wadh is the hash of the fixed string above, so every capture request carries the
	        // same value.
	        opts.wadh = commonMethods.sha256(strsav);

	        CustOpts cust = new CustOpts();
	        Param param = new Param();
	        param.name = "ValidationKey";
	        // A ValidationKey custom param is built for every reader but only attached for
	        // "com.acpl.registersdk".
	        param.value = commonMethods.getStartekDeviceKey();
	        cust.params = new ArrayList<Param>();
	        cust.params.add(param);

	        PidOptions pidOptions = new PidOptions();
	        pidOptions.ver = "1.0";
	        pidOptions.Opts = opts;
	        if (attachedDevice.equalsIgnoreCase("com.acpl.registersdk")) {
	            pidOptions.CustOpts = cust;
	        } else {
	            // The "com.scl.rdservice" reader gets empty CustOpts and Demo elements; other
	            // readers get neither.
	            if (attachedDevice.equalsIgnoreCase("com.scl.rdservice")) {
	                CustOpts cust1 = new CustOpts();
	                pidOptions.CustOpts = cust1;
	                Demo demo = new Demo();
	                pidOptions.Demo = demo;

	            }

	        }
	        
	         
	        // The Format prolog puts this XML declaration at the start of the serialised
	        // PidOptions.
	        String output1 = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
	        Format smFormat = new Format(output1); 
	        	      
	        	      Serializer serializer = new Persister(smFormat); 
	        
	        StringWriter writer = new StringWriter();
	        serializer.write(pidOptions, writer);
	        String output = writer.toString();
	       
	        return output;
	    } catch (Exception e) {
	        Log.e("Error", e.toString());
	        e.printStackTrace();
	    }
	    // Reached only after an exception; onClick then launches nothing.
	    return null;
	}
}
