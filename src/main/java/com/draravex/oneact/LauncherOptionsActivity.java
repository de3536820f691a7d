/*
 * Shows the launcher screen where a retailer picks a flow (new activation, reverification, SIM
 * swap or foreign national) and opens the activity for it. onCreate enables the radio options from
 * the role list kept by SessionManager and loads a banner web page and an ad. It also holds an
 * MFS100 scanner object, which is released on resume, pause and detach. On first use it asks once
 * for the RD or open device mode. It then posts a request for the SR type table;
 * NetworkConnectionManager hands the reply to onTaskComplete, which rebuilds the SRDbHelper table.
 * Preferences "is_for_rd_service", "is_user_first_time" and "is_for_sim_swap" in PrefsHelper are
 * the state shared with other screens, and onUserInteraction sends the user to PinEnteryPage after
 * an hour without input.
 */
package com.draravex.oneact;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.BaseNavigationActivity;
import com.draravex.oneact.helper.PermissionsUtil;
import com.draravex.oneact.helper.PrefsHelper;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.ReverificationHelper;
import com.draravex.oneact.helper.SRDbHelper;
import com.draravex.oneact.helper.SessionManager;
import com.draravex.oneact.simswap.SimSwapActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mantra.mfs100.FingerData;
import com.mantra.mfs100.MFS100;
import com.mantra.mfs100.MFS100Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the openScreen button, as the receiver of MFS100 scanner events,
 * and as the listener that NetworkConnectionManager calls back with the server reply.
 */
public class LauncherOptionsActivity extends BaseNavigationActivity implements
		View.OnClickListener, MFS100Event, AsyncTaskCompleteListener<Object> {
	private WebView webView;
	RetailerRegister retailerRegister;
	MFS100 mfs100;
	/**
	 * Default used when no "MFSVer" preference is stored; onCreate replaces it with the stored
	 * string parsed as an int.
	 */
	int mfsVer = 41;
	private RadioGroup radioGroup;
	private RadioButton radioButton;
	private Button openScreen;
	private Spinner typeSpinner;
	RadioButton radioReverify;
	RadioButton radioNewAct;
	RadioButton radioSimSwap;
	RegisterDbHelper registerDBHelper;
	private String retailerRole;
	private SessionManager session;
	private HashMap<String, String> getRetailerRole;
	private Context appContext;
	private AdView adView;
	private ReverificationHelper reverificationHelper;
	public static final String LAST_NOTIFICATIONREFRESH = "Last_NotRefresh";
	String LastNtfRefresh;
	private PermissionsUtil permissionUtil;
	private ArrayList<String> permissionList;
	SharedPreferences settings;
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSION = 1;

	JSONObject jsonResult;
	JSONObject json;
	SRDbHelper srDBHelper = null;
	Intent prevIntent;
	Bundle prevBundle;
	/**
	 * One hour in milliseconds: 1 * 60 * 60 * 1000 = 3,600,000.
	 */
	private long sessionInterval = 1 * 60 * 60 * 1000;
	private Calendar userLastInteractionCalendar;
	AssetsPropertyReader assetsPropertyReader;
	Properties properties;
	String typVal;
	private String EKYC_TEMPFOLDER = "kyc_tempfile";
	private String PASSPORT_FIRST_COMPRESSED_FILE_NAME = "passport_first_compressed.jpg";
	RadioButton radioForignCustomers;

	private Dialog dialog;

	/**
	 * Assigned partway through onCreate; onResume and onNewIntent read it, and both run only after
	 * onCreate has finished.
	 */
	private PrefsHelper prefHelper;

	
	/**
	 * The first touch only records the time. A later touch whose gap exceeds sessionInterval opens
	 * PinEnteryPage in a cleared task and leaves the stored time unchanged. A shorter gap
	 * refreshes the time. For example, a stamp at T followed by a touch at T + 3,600,001 ms goes
	 * to the PIN page, while a touch at T + 3,600,000 only refreshes the stamp.
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		if (userLastInteractionCalendar == null) {
			userLastInteractionCalendar = Calendar.getInstance();
		} else if (Calendar.getInstance().getTimeInMillis()
				- userLastInteractionCalendar.getTimeInMillis() > sessionInterval) {
			startActivity(new Intent(this, PinEnteryPage.class)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK));
		} else {
			userLastInteractionCalendar = Calendar.getInstance();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the idle clock when the screen is first shown, even if the user has not touched
		// it yet.
		if (userLastInteractionCalendar == null) {
			userLastInteractionCalendar = Calendar.getInstance();
		}
		UnInitScanner();

		// Clears the SIM swap flag each time this screen returns to the front.
		prefHelper.savePref("is_for_sim_swap", false);
		adView.resume();
	};
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch_options);
		onCreateDrawer(true);
		appContext = getApplicationContext();

		assetsPropertyReader = new AssetsPropertyReader(appContext);
		properties = assetsPropertyReader.getProperties("profile.properties");
		reverificationHelper = new ReverificationHelper(appContext);
		reverificationHelper.resetReverified();
		radioGroup = (RadioGroup) findViewById(R.id.radioGroupOptions);
		openScreen = (Button) findViewById(R.id.openScreen);
		typeSpinner = (Spinner) findViewById(R.id.typeSpinner);
		radioReverify = (RadioButton) findViewById(R.id.radioReverify);
		radioNewAct = (RadioButton) findViewById(R.id.radioNewAct);
		radioSimSwap = (RadioButton) findViewById(R.id.radioSimSwap);
		radioForignCustomers = (RadioButton) findViewById(R.id.forign_customer_radio);
		adView = (AdView) findViewById(R.id.adView);
		session = new SessionManager(getApplicationContext());
		getRetailerRole = session.getRetailerRoleData();
		// The stored role is read as a JSON array of strings such as ["ACTIVATION","SIMSWAP"].
		retailerRole = getRetailerRole.get("retailer_role");
		JSONArray roleData;

		try {
			roleData = new JSONArray(retailerRole);
			for (int i = 0; i < roleData.length(); i++) {
				// ACTIVATION enables and checks New Activation. REVERIFICATION enables
				// Reverification and checks it only if New Activation is not already checked.
				// SIMSWAP only enables its option. Because the test looks at the current checked
				// state, the order of the array affects which options end up checked.
				if (roleData.getString(i).equalsIgnoreCase("ACTIVATION")) {
					radioNewAct.setEnabled(true);
					radioNewAct.setChecked(true);
				}
				if (roleData.getString(i).equalsIgnoreCase("REVERIFICATION")) {
					radioReverify.setEnabled(true);
					if(!radioNewAct.isChecked()){
						radioReverify.setChecked(true);	
					}
					
				}
				if (roleData.getString(i)
						.equalsIgnoreCase("SIMSWAP")) {
					radioSimSwap.setEnabled(true);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			radioNewAct.setEnabled(true);
			radioReverify.setEnabled(true);
		}catch (NullPointerException e) {
			e.printStackTrace();
			radioNewAct.setEnabled(true);
			radioReverify.setEnabled(true);
		}

		initPermission();

		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Integer.parseInt throws if the stored "MFSVer" string is not a whole number.
		mfsVer = Integer.parseInt(settings.getString("MFSVer",
				String.valueOf(mfsVer)));
		mfs100 = new MFS100(this);
		mfs100.SetApplicationContext(appContext);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// The banner loads only when some network reports connected, from the "urlhttp" property
		// followed by "banner.htm". An exception there is ignored and leaves the view as it is.
		// With no network the view is hidden.
		if (checkInternetConenction()) {
			try {
				String pattern4 = "banner.htm";
				String urlPath = properties.getProperty("urlhttp")
						+ pattern4;

				showWebView(urlPath);
			} catch (Exception e) {
			}
		} else {
			webView = (WebView) findViewById(R.id.webView);
			webView.setVisibility(View.GONE);
		}

		openScreen.setOnClickListener(this);

		srDBHelper = new SRDbHelper(appContext);
		registerDBHelper = new RegisterDbHelper(appContext);
		if (registerDBHelper.isRetailerExist()) {
			retailerRegister = registerDBHelper.getUser();
		}

		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the spinner's current label; onClick reads the spinner directly rather
				// than this field.
				typVal = typeSpinner.getSelectedItem().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		// The server tag takes precedence over the role list. When false, Reverification is
		// disabled and unchecked even if the role granted it. When true, it is enabled even
		// without the role.
		boolean re_verification = reverificationHelper
				.getReverifiedServerTag();
		
		if (re_verification) {
			typeSpinner.setEnabled(true);
			radioReverify.setEnabled(true);
		} else {
			typeSpinner.setEnabled(false);
			radioReverify.setEnabled(false);
			radioReverify.setChecked(false);
		}

		prefHelper = new PrefsHelper(this);

		// Shows the device mode dialog when the flag is missing or false. The flag is set before
		// the dialog opens, so the dialog appears once until something clears the flag.
		if (!prefHelper.isPrefExists("is_user_first_time")
				|| !prefHelper.getPref("is_user_first_time", false)) {
			prefHelper.savePref("is_user_first_time", true);
			getRdServiceOptions();
		}

		refreshSR();

	}

	// Refresh or Fetch SR Code Start
	public void refreshSR() {
		// Sends {"service_id":"srTable"} to the "urlhttp" property plus this path. The activity is
		// passed as the listener, so the reply arrives in onTaskComplete. With no connection, only
		// a toast is shown.
		String urlWithoutHead = "ekyc/rest/srtypedetails";

		try {

			json = new JSONObject();
			json.put("service_id", "srTable");

			NetworkConnectionManager ncm = new NetworkConnectionManager(
					appContext);

			boolean isconnected = ncm.checkInternetConenction();
			if (isconnected) {
				NetworkConnectionManager ncmAct = new NetworkConnectionManager(
						this, this);
				ncmAct.execute(properties.getProperty("urlhttp")
						+ urlWithoutHead, json.toString());
			} else {
				Toast.makeText(appContext,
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
	 * The dialog cannot be cancelled, so only Proceed closes it. A saved choice is pre-checked. If
	 * none is saved, neither radio is checked, and Proceed then stores false (open devices).
	 */
	private void getRdServiceOptions() {
		dialog = new Dialog(LauncherOptionsActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rdservice_options);
		dialog.setCancelable(false);
		RadioButton rdRadio = (RadioButton)dialog.findViewById(R.id.radioRd);
		RadioButton openRadio = (RadioButton)dialog.findViewById(R.id.radioOpen);
		
		if(prefHelper.isPrefExists("is_for_rd_service")){
			if(prefHelper.getPref("is_for_rd_service", false)){
				rdRadio.setChecked(true);
			}
			else{
				openRadio.setChecked(true);
			}
		}
		Button proceed=(Button)dialog.findViewById(R.id.proceed);
		
		proceed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if(rdRadio.isChecked()){
					 Toast.makeText(getApplicationContext(), "Rd service selected", Toast.LENGTH_SHORT).show();
					 prefHelper.savePref("is_for_rd_service", true);
				 }
				 else{
					 prefHelper.savePref("is_for_rd_service", false);
					 Toast.makeText(getApplicationContext(),"open devices selected", Toast.LENGTH_SHORT).show();
				 }
				 dialog.dismiss();
			}
		});

		dialog.show();

		
		
	}


	@Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
		// Repeats the first-time check from onCreate when the activity receives a new intent,
		// using the same flag.
		if(!prefHelper.isPrefExists("is_user_first_time")
				|| !prefHelper.getPref("is_user_first_time", false)){
			prefHelper.savePref("is_user_first_time", true);
			getRdServiceOptions();
		}
    }

	private void initPermission() {
		// Runtime permission requests apply only on API 23 and later; on older versions the
		// manifest grants them.
		if (Build.VERSION.SDK_INT >= 23) {
			if (!checkPermissionsGranted()) {
				requestPermission();
			}
		}
	}

	private boolean checkPermissionsGranted() {
		permissionUtil = new PermissionsUtil(this);
		permissionList = new ArrayList<>();
		permissionUtil.addPermission(permissionList, Manifest.permission.READ_EXTERNAL_STORAGE);
		permissionList = permissionUtil.addPermission(permissionList, Manifest.permission.CAMERA);
		// Returns true only when the helper has left the list empty, meaning neither storage read
		// nor camera is still needed.
		if (permissionList.size() > 0) {
			return false;
		}
		return true;
	}

	private void requestPermission() {
		requestPermissions(permissionList.toArray(new String[permissionList.size()]),
				REQUEST_CODE_ASK_MULTIPLE_PERMISSION);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CODE_ASK_MULTIPLE_PERMISSION:
			// Pairs each requested permission with its grant result so that the helper can check
			// them together.
			HashMap<String, Integer> perms = new HashMap<String, Integer>();
			for (int i = 0; i < permissions.length; i++) {
				perms.put(permissions[i], grantResults[i]);
			}
			if (permissionUtil.checkAllPermissionsGranted(perms)) {
				Toast.makeText(LauncherOptionsActivity.this, "Permission Granted", Toast.LENGTH_SHORT).show();
			} else {
				// Some permissions are denied
				permissionList.clear();
				// Collects denied permissions that can still be asked for. These are ones for
				// which the platform returns true from shouldShowRequestPermissionRationale, which
				// excludes those denied with "don't ask again".
				for (String key : perms.keySet()) {
					if (shouldShowRequestPermissionRationale(key)) {
						permissionList.add(key);
					}
				}

				// If any can be re-asked, OK requests them again. Otherwise the only route is the
				// app's system settings page. In both dialogs, Cancel closes the activity.
				if (permissionList.size() != 0) {
					new AlertDialog.Builder(LauncherOptionsActivity.this)
							.setMessage("Camera Permission is required for app to further proceed")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											requestPermissions(
													permissionList.toArray(new String[permissionList.size()]),
													REQUEST_CODE_ASK_MULTIPLE_PERMISSION);
										}

									}).setNegativeButton("Cancel",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Toast.makeText(LauncherOptionsActivity.this,
																"Without grant permission you can not proceed further.",
																Toast.LENGTH_SHORT).show();
													finish();
												}
											})
											.create().show();
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle("Grant Permission!");
					alert.setCancelable(false);
					alert.setMessage("Please Grant Camera permission to proceed further.");
					alert.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent i = new Intent();
									i.setAction(
											Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									i.addCategory(Intent.CATEGORY_DEFAULT);
									i.setData(Uri.parse("package:"
											+ getPackageName()));
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									startActivity(i);
								}
							});
					alert.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Toast.makeText(
											LauncherOptionsActivity.this,
											"Without grant permission you can not proceed further.",
											Toast.LENGTH_SHORT).show();
									finish();
								}
							});
					alert.show();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		// Every branch stores the same bundle in ReverificationHelper.reVerificationIntent before
		// starting the activity. When the selected text matches no branch, launcherIntent stays
		// null and nothing is started.
		if (v.getId() == R.id.openScreen) {
			// Labels are compared case-insensitively for the first three flows. The foreign
			// national test uses a case-sensitive contains.
			String launcher = getLaunchSelection();
			Intent launcherIntent = null;
			Bundle bundle = new Bundle();
			if (launcher.equalsIgnoreCase("New Activation")) {
				session.setSelectionSpinnerData(typeSpinner.getSelectedItem().toString());
				typeSpinner.setEnabled(false);
				bundle.putString("type", "new_activation");
				// The saved device mode picks the RD authentication screen or the open-device one.
				// Both receive the same "type" and "typVal" extras.
				if (prefHelper.getPref("is_for_rd_service", false)) {

					launcherIntent = new Intent(LauncherOptionsActivity.this,
							POSAuthentictionActivityRD.class);
					bundle.putString("typVal",
							typeSpinner.getSelectedItem().toString());
					launcherIntent.putExtras(bundle);
				} else {

					launcherIntent = new Intent(LauncherOptionsActivity.this,
							POSAuthenticationActivity.class);
					bundle.putString("typVal",
							typeSpinner.getSelectedItem().toString());
					launcherIntent.putExtras(bundle);
				}

			} else if (launcher.equalsIgnoreCase("Reverification")) {
				session.setSelectionSpinnerData(typeSpinner.getSelectedItem().toString());
				// Unlike New Activation, this branch leaves the spinner enabled, because
				// reverification uses the selected type.
				typeSpinner.setEnabled(true);
				launcherIntent = new Intent(LauncherOptionsActivity.this,
						ReverificationActivity.class);

				bundle.putString("typVal", typeSpinner.getSelectedItem()
						.toString());
				bundle.putString("type", "reverification");

				launcherIntent.putExtras(bundle);
				launcherIntent.putExtras(bundle);

			} else if (launcher.equalsIgnoreCase("Sim Swap")) {
				launcherIntent = new Intent(LauncherOptionsActivity.this,
						SimSwapActivity.class);
				bundle.putString("typVal", typeSpinner.getSelectedItem()
						.toString());
				bundle.putString("type", "sim_swap");
				launcherIntent.putExtras(bundle);
			}  
			else if (launcher.contains("Foreign National")) {
				// Foreign nationals are handled only through the RD screen, so the click is
				// refused while open device mode is saved.
				if (!prefHelper.getPref("is_for_rd_service", false)) {
					Toast.makeText(getApplicationContext(),"Please choose rd service from menu",Toast.LENGTH_SHORT).show();
					return;
				}
				launcherIntent = new Intent(LauncherOptionsActivity.this,
						POSAuthentictionActivityRD.class);
				bundle.putString("typVal", typeSpinner.getSelectedItem().toString());
				bundle.putString("type", "forign");
				launcherIntent.putExtras(bundle);
			}
			if (launcherIntent == null) {
				return;
			}
			// The static field lets later screens read the same extras without going through the
			// intent.
			ReverificationHelper.reVerificationIntent = bundle;
			startActivity(launcherIntent);

		}
	}

	/**
	 * The checked radio's label is matched against the flow names in onClick. When nothing is
	 * checked, findViewById returns null. The resulting exception yields an empty string, which
	 * matches no flow.
	 */
	private String getLaunchSelection() {
		String selectedRadio = "";
		try {
			int selectedId = radioGroup.getCheckedRadioButtonId();
			radioButton = (RadioButton) findViewById(selectedId);
			selectedRadio = radioButton.getText().toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
			selectedRadio = "";
		}
		return selectedRadio;

	}

	/**
	 * Back presses are ignored here; the screen can only be left through a flow, the drawer, or a
	 * permission refusal.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the scanner whenever the screen leaves the front, matching the release in
		// onResume.
		UnInitScanner();
		adView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adView.destroy();
	}

	/**
	 * Returns true at the first network reporting connected. No networks, a null
	 * ConnectivityManager or any exception gives false.
	 */
	public boolean checkInternetConenction() {
		try {
			Log.d("debug", "inside network connection test");
			// get Connectivity Manager object to check connection
			ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			// Check for network connections
			if (connec != null) {
				NetworkInfo[] networks = connec.getAllNetworkInfo();

				if (networks != null) {

					// Go through each one
					for (int index = 0; index < networks.length; index++) {
						if (networks[index].isConnected()) {

							return true;
						}
					}
				}
			}

			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// Show WebView
	private void showWebView(String strUrl) {

		// Uses the same view that onCreate hides when offline. JavaScript is enabled for the
		// banner page.
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Every link followed inside the banner opens in an external viewer, and returning
				// true stops the WebView from loading it itself.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(browserIntent);

				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Error pages are detected by their title text, and the banner is hidden instead
				// of showing the error page.
				if ((title.contains("404 Not Found"))
						|| (title.contains("Webpage not available"))) {
					webView.setVisibility(View.GONE);
				}
			}
		});
		webView.loadUrl(strUrl);
	}

	/**
	 * This screen never captures fingerprints, so the capture and preview callbacks do nothing;
	 * only a detach releases the scanner.
	 */
	@Override
	public void OnDeviceAttached(int vid, int pid, boolean hasPermission) {
	}

	@Override
	public void OnDeviceDetached() {
		UnInitScanner();
	}

	@Override
	public void OnHostCheckFailed(String err) {
	}

	public void OnCaptureCompleted(boolean status, int ErrorNumber,
			String ErrorMsg, FingerData data) {
	}

	public void OnPreview(FingerData fingerData) {
	}

	private void UnInitScanner() {
		try {
			// Exceptions are swallowed, so calling this when no device is initialised does not
			// raise an error in the lifecycle methods.
			mfs100.UnInit();
		} catch (Exception e) {
		}
	}

	@Override
	public void onTaskComplete(Object result) {
		try {

			// A null result becomes the string "null" and goes to the server error toast. "HTML
			// URL Server Error" and an empty string are dropped with no message.
			String resStr = String.valueOf(result);
			Log.d("DEBUG", "RESTR::" + resStr);

			if ("null".equals(resStr) || "Server Error".equals(resStr)
					|| resStr.equals(null)) {
				Toast.makeText(appContext,
						"Server Error Please try after sometime",
						Toast.LENGTH_LONG).show();
			} else if ("HTML URL Server Error".equals(resStr)
					|| "null".equals(resStr) || "".equals(resStr)) {
				// nothing to process
			} else {
				jsonResult = new JSONObject(resStr);
				// "{}" parses as an empty object but is treated as a failed call, because it has
				// no "service_id" or "success" keys to read.
				if (resStr.equals("{}")) {
					Toast.makeText(appContext,
							getString(R.string.capture_unsuccess),
							Toast.LENGTH_LONG).show();
				} else {
					String calledService = jsonResult
							.getString("service_id");
					boolean isSuccess = jsonResult
							.getBoolean("success");

					if ("srTable".equals(calledService)
							&& isSuccess == true) {

						// The table is dropped before the new rows go in, so any failure below,
						// such as a row missing "subtype", leaves a partly filled table and shows
						// the CommonException toast.
						if (srDBHelper.isDBexist()) {
							srDBHelper.deleteTable();
						}
						String response = jsonResult.getString("srs");
						String SelectType = "SelectType";
						String SelectSubType = "SelectSubType";
						String SelectSubsubType = "SelectSubsubType";

						// The first row holds placeholder labels and appears before the server
						// rows.
						srDBHelper.addSR(SelectType, SelectSubType,
								SelectSubsubType);

						// "srs" is read as a string and parsed again as an array. For example,
						// [{"type":"A","subtype":"B","subsubtype":"C"}] gives two rows: the
						// placeholder row and A, B, C.
						JSONArray jsonData = new JSONArray(response);
						JSONObject srRowData;
						String type;
						String subtype;
						String subsubtype;
						for (int i = 0; i < jsonData.length(); i++) {
							srRowData = jsonData.getJSONObject(i);
							type = srRowData.getString("type");
							subtype = srRowData.getString("subtype");
							subsubtype = srRowData
									.getString("subsubtype");

							Log.d("DEBUG", "SRTABLE" + i + ":" + type + ":"
									+ subtype + ":" + subsubtype);
							srDBHelper.addSR(type, subtype, subsubtype);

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
}
