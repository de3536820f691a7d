/*
 * Runs a login by phone number and one-time password. Get OTP and Resend send a GENOTP request,
 * and Validate sends a VALOTP request; both go through NetworkConnectionManager with this activity
 * as the listener, and every JSON reply comes back into onTaskComplete, which branches on the
 * reply's service_id. A successful validation stores the device lists, the role data and the
 * entered number in shared preferences. It saves the retailer in the local database if none exists
 * yet, then opens a PIN setup, PIN entry or launcher screen depending on a PIN entry keyed by the
 * phone number. While resumed, a local "otp" broadcast can fill in the OTP field, and on Android M
 * and later the READ_SMS permission is requested at start.
 */
package com.draravex.oneact;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.PermissionsUtil;
import com.draravex.oneact.helper.PrefsHelper;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.ReverificationHelper;
import com.draravex.oneact.helper.SessionManager;
import com.draravex.oneact.helper.Validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class LoginActivity.
 */
public class LoginActivity extends Activity implements View.OnClickListener,
AsyncTaskCompleteListener<Object>
{

	/** The retailer no. */
	EditText retailerNo;

	/** The validate otp. */
	EditText validateOTP;

	/** The properties. */
	Properties properties;

	/** The assets property reader. */
	AssetsPropertyReader assetsPropertyReader;

	/** The register db helper. */
	RegisterDbHelper registerDBHelper;

	/** The json. */
	JSONObject json;

	/** The appcontext. */
	Context appContext;

	/** The retailer reg. */
	RetailerRegister retailerReg;

	/**
	 * Checks the phone and OTP fields before any request is built.
	 */
	Validation validation;
	Button submit, getotp, retry;

	TextView resendOTP;
	private RadioGroup radioGroup;
	private RadioButton radioButton;

	/**
	 * Name of the preferences file where a successful validation writes the device lists, the
	 * phone number and the connection type.
	 */
	public static final String Device_pref = "KEY_VALUE";
	/**
	 * layout1 is the login form shown when online; layout2 is the offline screen that holds only
	 * the Retry button.
	 */
	RelativeLayout layout1, layout2;

	TextView register;

	String localconnType;
	Boolean genOTPRes;
	/**
	 * Holds "EnteredNumber", the last validated number, and entries keyed by the phone number
	 * itself, whose non-empty value decides between PIN entry and PIN setup.
	 */
	private SharedPreferences pinSharedPref;
	private String pin_device_pref = "config_pin_preference";
	private int exit = 0;

	/** The Constant REQUEST_CODE_ASK_MULTIPLE_PERMISSION. */
	final private static int REQUEST_CODE_ASK_MULTIPLE_PERMISSION = 1;
	private PermissionsUtil permissionUtil;
	/**
	 * Permissions still missing; filled by checkPermissionsGranted and reused by requestPermission
	 * and the rationale dialog.
	 */
	private ArrayList<String> permissionList;
	/**
	 * Stores the re_verification flag returned by each VALOTP reply.
	 */
	private ReverificationHelper reverificationHelper;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Any exception here is only logged, which can leave the activity partly set up.
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_login);
			// The session is created before the connectivity check, so it exists in both the
			// online and the offline branch.
			session = new SessionManager(getApplicationContext());
			layout1 = (RelativeLayout) findViewById(R.id.layout1);
			layout2 = (RelativeLayout) findViewById(R.id.layout2);

			appContext = getApplicationContext();

			reverificationHelper = new ReverificationHelper(appContext);
			pinSharedPref = getSharedPreferences(pin_device_pref, Context.MODE_PRIVATE);

			// Chooses the layout once, at creation. In the offline branch validation, properties,
			// registerDBHelper and the form views stay null, so only Retry can be used.
			if (new NetworkConnectionManager(appContext)
					.checkInternetConenction())
			{
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);

				assetsPropertyReader = new AssetsPropertyReader(appContext);
				// profile.properties supplies the "urlhttp" base that both OTP endpoints are
				// appended to.
				properties = assetsPropertyReader
						.getProperties("profile.properties");

				registerDBHelper = new RegisterDbHelper(appContext);

				if (android.os.Build.VERSION.SDK_INT > 9)
				{
					// permitAll lifts StrictMode's checks, so disk and network work on the main
					// thread is not flagged.
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
							.permitAll().build();
					StrictMode.setThreadPolicy(policy);
				}

				validation = new Validation(this);
				prefHelper = new PrefsHelper(this);
				retailerNo = (EditText) findViewById(R.id.regNumber);
				validateOTP = (EditText) findViewById(R.id.editText2);
				radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);

				resendOTP = (TextView) findViewById(R.id.resendOTP);
				submit = (Button) findViewById(R.id.validateOTP);
				submit.setOnClickListener(this);
				getotp = (Button) findViewById(R.id.generateOtp);
				getotp.setOnClickListener(this);
				resendOTP.setOnClickListener(this);
				retailerNo.requestFocus();

				register = (TextView) findViewById(R.id.register);

				// Prefills the last validated number and puts the cursor after its last character;
				// an empty stored value is treated as absent.
				if (pinSharedPref.contains("EnteredNumber")
						&& pinSharedPref.getString("EnteredNumber", "")
								.length() != 0)
				{
					retailerNo.setText(pinSharedPref
							.getString("EnteredNumber", ""));
					retailerNo.setSelection(retailerNo.getText()
							.length());
				}

				register.setOnClickListener(this);
				SpannableString spanString = new SpannableString("Register");
				spanString.setSpan(new UnderlineSpan(), 0, spanString.length(),
						51);
				register.setText(spanString);

				// Permissions are only requested on the online path.
				initPermission();
			}
			else
			{

				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);

				retry = (Button) findViewById(R.id.retry);
				retry.setOnClickListener(this);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		int id = item.getItemId();

		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings)
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */

	@Override
	public void onClick(View v)
	{

		try
		{
			// Each id is tested separately; a view has one id, so at most one branch runs per
			// click.
			if (v.getId() == R.id.generateOtp)
			{
				if (validation.isValidPhoneNumber(retailerNo, true))
				{
					generateOTP();
					validateOTP.requestFocus();
				}
			}

			if (v.getId() == R.id.validateOTP)
			{
				// Validation needs both a valid phone number and a valid OTP before any request is
				// sent.
				if (validation.isValidPhoneNumber(retailerNo, true)
						&& validation.isValidOTP(validateOTP))
				{
					validateOTP();
				}
			}

			// Resend builds exactly the same GENOTP request as Get OTP.
			if (v.getId() == R.id.resendOTP)
			{
				if (validation.isValidPhoneNumber(retailerNo, true))
				{
					generateOTP();
				}
			}

			if (v.getId() == R.id.retry)
			{
				// Starts a fresh LoginActivity, which redoes the connectivity check and picks the
				// layout again; this instance is not finished.
				Intent i = new Intent(this, LoginActivity.class);
				startActivity(i);

			}

			if (v.getId() == R.id.register)
			{

				String url = "https://portal.example:444/ekyc/register.html";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);

			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Generate otp.
	 */
	public void generateOTP()
	{
		try
		{
			// The full URL is the "urlhttp" property followed by this path. For a field holding
			// "9876543210", ret_msisdn becomes "919876543210".
			String pattern = "ekyc/rest/generateotp";
			json = new JSONObject();
			json.put("service_id", "GENOTP");
			// The country prefix "91" is added here, so the field must hold the bare number.
			json.put("ret_msisdn", "91" + retailerNo.getText().toString().trim());
			// ret_type is the text of the checked radio button, or the default from getConnType.
			json.put("ret_type", getConnType());

			// Connectivity is checked again at send time; when offline, only a toast is shown and
			// no request is made.
			if (new NetworkConnectionManager(appContext)
					.checkInternetConenction())
			{
				// A new manager is built for each request, and passing this as the listener routes
				// the reply to onTaskComplete.
				new NetworkConnectionManager(this, this)
						.execute(properties.getProperty("urlhttp") + pattern,
								json.toString());
			}
			else
			{
				Toast.makeText(appContext,
						getString(R.string.internet_conn_error),
						Toast.LENGTH_LONG).show();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Reached on JSON errors or on a null properties/field reference, for example when the
			// activity was created offline.
			Toast.makeText(appContext,
					getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Holds the most recently parsed server reply.
	 */
	JSONObject jsonResult;

	/**
	 * Validate otp.
	 */
	public void validateOTP()
	{
		try
		{

			// Same request shape as generateOTP, plus ret_otp with the entered code.
			String pattern = "ekyc/rest/validateotp";
			json = new JSONObject();
			json.put("service_id", "VALOTP");
			json.put("ret_msisdn", "91"
					+ retailerNo.getText().toString().trim());
			json.put("ret_type", getConnType());
			json.put("ret_otp", validateOTP.getText()
					.toString()
					.trim());
			if (new NetworkConnectionManager(appContext)
					.checkInternetConenction())
			{
				new NetworkConnectionManager(this, this)
						.execute(properties.getProperty("urlhttp") + pattern,
								json.toString());
			}
			else
			{
				Toast.makeText(appContext,
						getString(R.string.internet_conn_error),
						Toast.LENGTH_LONG).show();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(appContext,
					getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.draravex.oneact.common.AsyncTaskCompleteListener#onTaskComplete(java .lang.Object)
	 */

	@Override
	public void onTaskComplete(Object result)
	{
		try
		{
			String responseFromDB, message;
			// String.valueOf turns a null result into "null", so the first comparison also catches
			// a missing result; "Server Error" is rejected as well, and both cases show the
			// server-error toast.
			String resData = String.valueOf(result);
			if (!("null").equals(resData) && !("Server Error").equals(resData)
					&& !resData.equals(null))
			{
				jsonResult = new JSONObject(resData);
				// service_id and success must be present; otherwise JSONException jumps to the
				// catch and its generic toast.
				String calledService = jsonResult
						.getString("service_id");
				boolean status = jsonResult.getBoolean("success");

				// On a successful GENOTP, the Get OTP button is disabled, and Resend stays as the
				// only way to ask again. The server message is shown either way.
				if ("GENOTP".equals(calledService))
				{
					message = jsonResult.getString("message");
					if (status)
					{
						Toast.makeText(appContext, message, Toast.LENGTH_LONG)
								.show();
						setButtonInactive();
					}
					else
					{
						Toast.makeText(appContext, message, Toast.LENGTH_LONG)
								.show();
					}

				}

				if ("VALOTP".equals(calledService))
				{
					// re_verification is read before the status check, so a VALOTP reply without
					// it fails even when validation itself failed.
					boolean reVerification = jsonResult
							.getBoolean("re_verification");
					reverificationHelper.setReverifiedServerTag(reVerification);

					if (status)
					{

						// deviceList, regDeviceList and ekyc_roles are required in a successful
						// reply; a missing one aborts before anything is saved.
						JSONObject responseJson = new JSONObject(resData);
						JSONArray deviceList = responseJson.getJSONArray("deviceList");
						JSONArray regDeviceList = responseJson
								.getJSONArray("regDeviceList");
						JSONArray ekyc_roles = responseJson.getJSONArray("ekyc_roles");
						session.setRetailerRoleData(ekyc_roles.toString());

						// commit writes synchronously, so the values are stored before the next
						// screen starts.
						SharedPreferences.Editor editor = getSharedPreferences(Device_pref,
								MODE_PRIVATE).edit();
						editor.putString("mdeviceList", deviceList.toString());
						editor.putString("regdeviceList",
								regDeviceList.toString());
						editor.putString("user_phone_number",
								retailerNo.getText().toString());
						editor.putString("connection_type", getConnType());

						editor.commit();

						// The number is stored as typed, without the prefix, so that the next
						// onCreate can prefill it.
						SharedPreferences.Editor pinEditor = pinSharedPref.edit();
						pinEditor.putString("EnteredNumber",
								retailerNo.getText().toString());
						pinEditor.commit();

						// With no retailer stored yet, the reply is inserted first, and the app
						// navigates only if the insert returns "success" in any letter case. Any
						// other result leaves the user on this screen.
						if (!registerDBHelper.isRetailerExist())
						{

							responseFromDB = insertRetailerData(resData);
							if (responseFromDB != null
									&& responseFromDB.equalsIgnoreCase("success"))
							{
								// A non-empty PIN value under the phone-number key sends a newly
								// inserted retailer to LauncherOptionsActivity and an existing one
								// to PinEnteryPage; a missing or empty value always leads to
								// ConfigPin.
								if (pinSharedPref.contains(retailerNo
										.getText()
										.toString()))
								{
									if (pinSharedPref.getString(retailerNo
											.getText()
											.toString(), "").length() != 0)
									{
										Intent i = new Intent(this,
												LauncherOptionsActivity.class);
										startActivity(i);
									}
									else
									{
										Intent i = new Intent(this,
												ConfigPin.class);
										startActivity(i);
									}
								}
								else
								{
									Intent i = new Intent(this,
											ConfigPin.class);
									startActivity(i);
								}
							}
						}
						else
						{
							if (pinSharedPref.contains(retailerNo
									.getText()
									.toString()))
							{
								if (pinSharedPref.getString(retailerNo
										.getText()
										.toString(), "").length() != 0)
								{
									Intent i = new Intent(this,
											PinEnteryPage.class);
									startActivity(i);
								}
								else
								{
									Intent i = new Intent(this, ConfigPin.class);
									startActivity(i);
								}
							}
							else
							{
								Intent i = new Intent(this, ConfigPin.class);
								startActivity(i);
							}
						}

					}
					else
					{
						message = jsonResult.getString("message");
						Toast.makeText(appContext, message, Toast.LENGTH_LONG)
								.show();
					}

				}

			}
			else
				Toast.makeText(appContext,
						"Server Error Please try after sometime",
						Toast.LENGTH_LONG).show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(appContext,
					getString(R.string.CommonException), Toast.LENGTH_LONG)
					.show();
		}
	}

	private PrefsHelper prefHelper;

	/**
	 * Insert retailer data.
	 * 
	 * @param data
	 *            the data
	 * @return the string
	 */
	public String insertRetailerData(String data)
	{
		// Builds a RetailerRegister from the reply's pos_code, pos_name, pos_address and
		// agent_uidai fields. It returns addRetailer's result, or the exception's message on
		// failure, which the caller treats as not "success".
		String responseFromDB;
		try
		{
			JSONArray jsonArr;
			// The literal label is always the first element. Agent IDs are appended after commas,
			// so ["A","B"] gives "Choose POS Agent,A,B" and an empty array leaves the label alone.
			String uidai = "Choose POS Agent";
			JSONObject jsonData = new JSONObject(data);
			JSONObject address = jsonData.getJSONObject("pos_address");
			retailerReg = new RetailerRegister();
			// Unlike EnteredNumber, the database copy keeps the "91" prefix.
			retailerReg.setRetailerNum("91"
					+ retailerNo.getText().toString().trim());
			retailerReg.setOtp(validateOTP.getText()
					.toString()
					.trim());
			retailerReg.setPosCode(jsonData.getString("pos_code"));
			retailerReg.setPosName(jsonData.getString("pos_name"));
			retailerReg.setPosAdd1(address.getString("addline_1"));
			retailerReg.setPosAdd2(address.getString("addline_2"));
			retailerReg.setPosAdd3(address.getString("addline_3"));
			retailerReg.setVtc(address.getString("vtc"));
			retailerReg.setState(address.getString("state"));
			retailerReg.setPin(address.getString("pin"));
			jsonArr = jsonData.getJSONArray("agent_uidai");

			for (int i = 0; i < jsonArr.length(); ++i)
			{
				uidai = uidai + "," + jsonArr.getString(i);
			}
			retailerReg.setUidai(uidai);
			retailerReg.setConnType(getConnType());
			responseFromDB = registerDBHelper.addRetailer(retailerReg);
		}
		catch (Exception e)
		{
			responseFromDB = e.getLocalizedMessage();
			e.printStackTrace();
			Toast.makeText(appContext,
					getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}

		return responseFromDB;

	}

	/** The session. */
	private SessionManager session;

	/**
	 * Returns the trimmed text of the checked radio button.
	 */
	public String getConnType()
	{
		String connectionType;
		try
		{

			int selectedId = radioGroup.getCheckedRadioButtonId();

			// With nothing checked, the id is -1 and findViewById returns null. The
			// NullPointerException that follows, like a null radioGroup after an offline start,
			// falls back to the radio_pre string.
			radioButton = (RadioButton) findViewById(selectedId);
			connectionType = radioButton.getText().toString().trim();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			connectionType = getString(R.string.radio_pre);
		}
		return connectionType;

	}

	/**
	 * Because super is not called, the activity is not finished by Back.
	 */
	@Override
	public void onBackPressed()
	{
		// Back press is ignored on the login screen.
	}

	/**
	 * Fills the OTP field from the "message" extra of a local "otp" broadcast and moves the cursor
	 * to the end.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			if (intent.getAction().equalsIgnoreCase("otp"))
			{

				final String msg = intent.getStringExtra("message");
				validateOTP.setText(msg);
				validateOTP.setSelection(validateOTP.getText()
						.length());
			}

		}
	};

	/**
	 * Disables and greys out Get OTP; nothing in this activity enables it again.
	 */
	public void setButtonInactive()
	{
		getotp.setEnabled(false);
		getotp.setBackgroundColor(getResources().getColor(R.color.buttonDisable));
	}

	@Override
	public void onResume()
	{
		// Registered only while resumed and unregistered in onPause, so OTP broadcasts sent while
		// paused are not delivered here.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("otp"));
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	/**
	 * This method is used to initialize the permission.
	 */
	private void initPermission()
	{
		// Below M, permissions are granted at install, so no runtime request is made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermissionsGranted())
		{
			requestPermission();
		}
	}

	/**
	 * This method is used to check permission granted or not.
	 * 
	 * @return true if granted otherwise false.
	 */
	private boolean checkPermissionsGranted()
	{
		// Treats a non-empty list from addPermission as "not granted" and keeps that list in
		// permissionList for requestPermission, so this must run first.
		boolean permissionsGranted = false;
		permissionUtil = new PermissionsUtil(this);
		permissionList = new ArrayList<String>();

		// Add permissions to permissionList
		permissionList = permissionUtil.addPermission(permissionList, Manifest.permission.READ_SMS);

		if (permissionList.size() > 0)
		{
			permissionsGranted = false;
		}
		else
			permissionsGranted = true;

		return permissionsGranted;
	}

	/**
	 * This method is used to ask permission.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermission()
	{
		// Uses the permissionList filled by checkPermissionsGranted; the result comes back in
		// onRequestPermissionsResult.
		requestPermissions(permissionList.toArray(new String[permissionList.size()]),
				REQUEST_CODE_ASK_MULTIPLE_PERMISSION);
	}

	/**
	 * This is callBack method called when user grant or not the permission.
	 * 
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSION:
				// Pairs each permission with its grant result so that PermissionsUtil can judge
				// them together.
				HashMap<String, Integer> perms = new HashMap<String, Integer>();
				for (int i = 0; i < permissions.length; i++)
				{
					perms.put(permissions[i], grantResults[i]);
				}

				if (permissionUtil.checkAllPermissionsGranted(perms))
				{
					Toast.makeText(this, "Read SMS permission granted", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Keeps only the denied permissions for which Android still allows a
					// rationale. A non-empty list gets an explanation and a new request; an empty
					// one, as after "don't ask again", goes to the settings path.
					permissionList.clear();
					for (String permission : perms.keySet())
					{
						if (shouldShowRequestPermissionRationale(permission))
						{
							permissionList.add(permission);
						}
					}

					if (permissionList.size() != 0)
					{
						AlertDialog.Builder b = new AlertDialog.Builder(this)
								.setMessage("Read SMS Permission is required for app to read sms automatically.")
								.setPositiveButton("OK", new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										requestPermissions(permissionList.toArray(new String[permissionList.size()]),
												REQUEST_CODE_ASK_MULTIPLE_PERMISSION);

									}
								}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(DialogInterface dialog, int which)
									{
									}
								});

						AlertDialog dialog = b.create();
						dialog.show();
					}
					else
					{
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle("Grant Permission!");
						alert.setCancelable(false);
						alert.setMessage("Please Grant Camera permission to proceed further.");
						alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Opens this package's app-details settings page as a separate
								// task that is kept out of history and recents, where the
								// permission can be granted by hand.
								Intent i = new Intent();
								i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								i.setData(Uri.parse("package:" + getPackageName()));
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
								startActivity(i);

							}
						});
						alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Toast.makeText(LoginActivity.this,
										"Without grant permission you can not proceed further.",
										Toast.LENGTH_SHORT).show();
							}
						});
						alert.show();
					}
				}
				break;
		}
	}

}
