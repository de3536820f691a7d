/*
 * A help screen that collects device model, manufacturer, Android release, app version, the stored
 * retailer number and two saved ids when created. Submit, with non-empty issue text, posts them as
 * JSON to the support endpoint. onTaskComplete shows the server's message and, on success, opens
 * LauncherOptionsActivity after three seconds; Home opens it at once.
 */
package com.draravex.oneact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.Validation;

import java.util.Properties;

import org.json.JSONObject;

/**
 * The activity is the click listener for both buttons and the callback for its own network
 * request.
 */
public class HelpSupport extends Activity implements View.OnClickListener, AsyncTaskCompleteListener<Object>{
	
	EditText Issue;
	Button Submit, Home;
	String deviceName, deviceMan, AndroidVersion, version, retailerNum, vendorID, productID;
	Validation validation;
	RegisterDbHelper registerDBHelper;
	AssetsPropertyReader assetsPropertyReader;
	Properties properties;
	Context appContext;
	JSONObject json;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_support);
		
		appContext = getApplicationContext();
		assetsPropertyReader = new AssetsPropertyReader(appContext);
		// The "urlhttp" property from this file is the base URL that callHelpSupport prefixes to
		// its path.
		properties = assetsPropertyReader.getProperties("profile.properties");
		registerDBHelper = new RegisterDbHelper(appContext);
		validation = new Validation(appContext);
		
		Submit = (Button) findViewById(R.id.SubmitHelp);
		Submit.setOnClickListener(this);
		
		Home = (Button) findViewById(R.id.GoHome);
		Home.setOnClickListener(this);
		
		Issue = (EditText) findViewById(R.id.IssueEdit);
		
		// Sets up the action bar with a white background and a custom view in place of the title
		// and icon.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
		getActionBar().setBackgroundDrawable(colorDrawable);

		getActionBar().setDisplayShowHomeEnabled(false);

		getActionBar().setCustomView(R.layout.actionbar_custom_view);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		
		deviceName = Build.MODEL;
		deviceMan = Build.MANUFACTURER;
		AndroidVersion = Build.VERSION.RELEASE;
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// These values are read once at creation, so the request sends what was stored when the
		// screen opened.
		retailerNum = registerDBHelper.getUser().getRetailerNum();
		version = pInfo.versionName;
		// Each id comes from its own preference file and falls back to "dummy" when never saved.
		vendorID = getSharedPreferences("Vid", Context.MODE_PRIVATE).getString("mVID", "dummy");
		productID = getSharedPreferences("pid", Context.MODE_PRIVATE).getString("mPID", "dummy");
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.SubmitHelp)
		{
			// A request is sent only when the validator accepts the issue field; otherwise the
			// click does nothing here.
			if(validation.hasText(Issue))
			{
				callHelpSupport();
			       
			}
		}
		
		else if(v.getId() == R.id.GoHome)
		{
			
		 callGoHome();
		 
		}
		
	}

	private void callHelpSupport() {
		try {
			String pattern = "ekyc/rest/helpsupport";
			JSONObject json =  new JSONObject();
			json.put("service_id", "SUPPORT");
			json.put("device_manufacturing", deviceMan);
			json.put("device_name", deviceName);
			json.put("android_version", AndroidVersion);
			json.put("application_version", version);
			json.put("retailer_number", retailerNum);
			json.put("vendor_id", vendorID);
			json.put("product_id", productID);
			json.put("issue_details", Issue.getText().toString().trim());
			
			// When offline, an internet error toast is shown and nothing is sent.
			if (new NetworkConnectionManager(appContext).checkInternetConenction()) {
				new NetworkConnectionManager(this,this).execute(properties.getProperty("urlhttp")+pattern,json.toString());
			} else {
				Toast.makeText(appContext, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}
		
	}

	@Override
	public void onTaskComplete(Object result) {
		try {
			String resStr = String.valueOf(result);
			// String.valueOf turns a null result into "null", so a missing reply takes the server
			// error branch.
			if(!"null".equals(resStr) && !"Server Error".equals(resStr) && !resStr.equals(null)){
				JSONObject jsonResult = new JSONObject(resStr);
				String calledService = jsonResult.getString("service_id");
				boolean isSuccess = jsonResult.getBoolean("success");
				if ("SUPPORT".equals(calledService)) {
					// The server's message is shown whether or not the request succeeded.
					Toast.makeText(appContext, jsonResult.getString("message"), Toast.LENGTH_LONG).show();
					
					if(isSuccess == true)
					{
						// The Handler is created on the UI thread, so callGoHome runs there 3000
						// ms later, leaving time to read the toast.
						new Handler().postDelayed(new Runnable() {
				            @Override
				            public void run() {
				               
				               callGoHome();
				            }
				        }, 3000);
					}
	            }
				
	         }else {
	            	Toast.makeText(appContext, "Server Error Please try after sometime", Toast.LENGTH_LONG).show();
	         }
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}
		
	}

	private void callGoHome() {
		// This activity is not finished, so it stays on the back stack beneath the launcher
		// screen.
		Intent posIntent = new Intent(appContext,LauncherOptionsActivity.class);
		 startActivity(posIntent);
		
	}

}
