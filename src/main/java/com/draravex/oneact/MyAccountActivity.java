/*
 * Shows the registered retailer's account screen: name, mobile number and app version come from
 * the local register database, and a button sends the device's GPS position to the server.
 * onCreate reads profile.properties, wires each clickable view to onClick, fills the fields and
 * asks for fine-location permission if it is not yet granted. onClick sends clicks to callGRS, to
 * two placeholder screens or to the launcher screen. callGRS posts a JSON request through
 * NetworkConnectionManager with this activity as listener, so the server reply arrives in
 * onTaskComplete, which shows the returned message in a dialog.
 */
package com.draravex.oneact;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.GPSTracker;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.RegisterDbHelper;

import java.util.Properties;

import org.json.JSONObject;

public class MyAccountActivity extends Activity implements AsyncTaskCompleteListener<Object>, View.OnClickListener {

	Context appContext;
	AssetsPropertyReader assetsPropertyReader;
	/**
	 * Loaded once in onCreate; its urlhttp entry is the base URL that each service path is
	 * appended to.
	 */
	Properties properties;
	RegisterDbHelper registerDBHelper;
	/**
	 * Replaced with a new tracker on every callGRS call.
	 */
	GPSTracker gps;

	TextView name, kpiResult,mobileNum, last5RequestResult, appVersion;
	TextView refreshKPI, refreshLast5Request;
	Button updateGPSLocation, goHome;

	/*
	 * GPS Related
	 */
	String mPermission = Manifest.permission.ACCESS_FINE_LOCATION;
	/**
	 * Passed to requestPermissions so the fine-location result can be told apart from other
	 * permission requests.
	 */
	private static final int REQUEST_CODE_PERMISSION = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);

		appContext = getApplicationContext();
		assetsPropertyReader = new AssetsPropertyReader(appContext);
		properties = assetsPropertyReader.getProperties("profile.properties");
		registerDBHelper = new RegisterDbHelper(appContext);

		/*
		 * Action Bar Customization
		 */
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
		getActionBar().setBackgroundDrawable(colorDrawable);// #ffffff
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setCustomView(R.layout.actionbar_custom_view);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);

		name = (TextView) findViewById(R.id.textView2);
		mobileNum = (TextView) findViewById(R.id.textView4);
		kpiResult = (TextView) findViewById(R.id.textView6);
		last5RequestResult = (TextView) findViewById(R.id.textView9);
		appVersion = (TextView) findViewById(R.id.textView11);

		refreshKPI = (TextView) findViewById(R.id.textView7);
		refreshLast5Request = (TextView) findViewById(R.id.textView10);
		updateGPSLocation = (Button) findViewById(R.id.updateLocation);
		goHome = (Button) findViewById(R.id.goHome);

		refreshKPI.setOnClickListener(this);
		refreshLast5Request.setOnClickListener(this);
		updateGPSLocation.setOnClickListener(this);
		goHome.setOnClickListener(this);
		// Must run after the findViewById calls because it writes into name, mobileNum and
		// appVersion.
		fetchRetailerInfo();
		
		//checking Permission
		if (ActivityCompat.checkSelfPermission(this, mPermission)
                != PackageManager.PERMISSION_GRANTED) {

           // Requested only when not already granted; the answer comes back asynchronously and
           // onCreate carries on without waiting for it.
           String[] permissions = new String[] { mPermission };
          ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);

       }
	}

	/**
	 * The empty body keeps the Back key from leaving this screen, so goHome is the way out.
	 */
	@Override
	public void onBackPressed() {
	}

	public void callGRS() {

		gps = new GPSTracker(MyAccountActivity.this);

		// When no location can be obtained, the settings alert is shown and no request is sent.
		if (gps.canGetLocation()) {
			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();

			// Both coordinates exactly 0.0 is taken as no fix yet; a point where only one
			// coordinate is zero still goes through.
			if (String.valueOf(longitude).equals("0.0") && String.valueOf(latitude).equals("0.0")) {
				Toast.makeText(getApplicationContext(), "Error,Please try after some time", Toast.LENGTH_LONG).show();
			} else {
				// Stays null when no retailer is registered; org.json's put with a null value
				// removes the key, so r_msisdn is then left out of the body.
				String retailerNo = null;
				try {
					if (registerDBHelper.isRetailerExist()) {
						RetailerRegister retailerReg = registerDBHelper.getUser();
						retailerNo = retailerReg.getRetailerNum();

					}
					String pattern = "ekyc/rest/gpsservice";
					JSONObject json = new JSONObject();
					json.put("service_id", "gps");
					json.put("r_msisdn", retailerNo);
					json.put("longitude", longitude);
					json.put("latitude", latitude);

					// Checking for Internet
					NetworkConnectionManager connectionManager = new NetworkConnectionManager(getApplicationContext());
					if (connectionManager.checkInternetConenction()) {
						// The full URL is the urlhttp property followed by the service path, and
						// the reply is delivered to this activity's onTaskComplete.
						new NetworkConnectionManager(MyAccountActivity.this, MyAccountActivity.this)
								.execute((properties.getProperty("urlhttp") + pattern), json.toString());
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.internet_conn_error), Toast.LENGTH_LONG)
								.show();
					}

				} catch (Exception e) {
					// JSON or database errors while building the request end here with the generic
					// error toast and nothing is sent.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.CommonException), Toast.LENGTH_LONG).show();
				}
			}

		} else {
			gps.showSettingsAlert();

		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.updateLocation) {

			callGRS();
		} else if (v.getId() == R.id.textView7) {
			callKPI();
		} else if (v.getId() == R.id.textView10) {
			callLast5Request();
		} else if (v.getId() == R.id.goHome) {
			callGoHome();
		}

	}

	/**
	 * The KPI and last-five-requests links both open the same CominSoonActivity screen.
	 */
	private void callKPI() {
		startActivity(new Intent(this, CominSoonActivity.class));
	}

	private void callLast5Request() {
		startActivity(new Intent(this, CominSoonActivity.class));
	}

	@Override
	public void onTaskComplete(Object result) {
		// String.valueOf turns a null result into the text "null", which the first check below
		// catches.
		String resStr = String.valueOf(result);
		Log.d("DEBUG", "RESTR::" + resStr);
		try {
			if ("null".equals(resStr) || "Server Error".equals(resStr) || resStr.equals(null)) {
				Toast.makeText(appContext, "Server Error Please try after sometime", Toast.LENGTH_LONG).show();
			} else if ("HTML URL Server Error".equals(resStr) || "null".equals(resStr) || "".equals(resStr)) {
				

			} else {
				// "HTML URL Server Error" and empty replies fall into the empty branch above and
				// are dropped without a message; anything else must be JSON with service_id and
				// success, or the catch shows the generic toast.
				JSONObject jsonResult = new JSONObject(resStr);
				String calledService = jsonResult.getString("service_id");
				boolean isSuccess = jsonResult.getBoolean("success");
				// A gps reply with success false is ignored without any message.
				if ("gps".equals(calledService) && isSuccess) {
					String msg = jsonResult.getString("message");
					showDialog(msg);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}

	}

	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(msg);
		// Not cancelable, so only Ok closes the dialog; its empty listener relies on the button's
		// default dismissal.
		builder.setCancelable(false);

		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		builder.show();

	}

	private void fetchRetailerInfo() {

		try {
			// If reading the retailer or the package info throws, the remaining fields are skipped
			// and keep their layout text.
			name.setText(registerDBHelper.getUser().getPosName());
			mobileNum.setText(registerDBHelper.getUser().getRetailerNum());
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			appVersion.setText("App Version " + version);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void callGoHome() {

		Intent posIntent = new Intent(appContext, LauncherOptionsActivity.class);
		startActivity(posIntent);
	}

	

}
