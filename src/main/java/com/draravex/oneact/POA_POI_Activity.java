/*
 * Screen that checks a proof-of-identity or proof-of-address document number with a remote
 * service. onCreate loads profile.properties, opens the retailer store and binds the views. Check
 * validates the typed number, and checkPOIPOA then builds a JSON request from the two spinner
 * choices and the number and posts it through NetworkConnectionManager. Because this activity is
 * passed as the listener, the reply comes back to onTaskComplete, which parses it and shows its
 * message. goHome opens LauncherOptionsActivity.
 */
package com.draravex.oneact;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.Validation;

import java.util.Properties;

import org.json.JSONObject;

public class POA_POI_Activity extends Activity implements View.OnClickListener, AsyncTaskCompleteListener<Object> {

	Button Check, goHome;
	JSONObject json;
	Spinner spinner1,spinner2;
	EditText DocNumber;
	Context appContext;
	AssetsPropertyReader assetsPropertyReader;
	Properties properties;
	Validation validation;
	JSONObject jsonResult;
	TextView Result;
	RegisterDbHelper registerDBHelper;
	String[] agent_uidai;
	RetailerRegister retailerRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poa_poi);
		
		appContext = getApplicationContext();
		validation = new Validation(this);
		assetsPropertyReader = new AssetsPropertyReader(appContext);
		// Supplies the "urlhttp" base address that checkPOIPOA joins with the service path.
		properties = assetsPropertyReader.getProperties("profile.properties");

		// Gives the action bar a white background and replaces its title with the custom layout.
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setDisplayShowHomeEnabled(false);
		ActionBar mActionBar = getActionBar();
		mActionBar.setCustomView(R.layout.actionbar_custom_view);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);

		registerDBHelper = new RegisterDbHelper(appContext);

		Check = (Button) findViewById(R.id.Check);
		Check.setOnClickListener(this);
		goHome = (Button) findViewById(R.id.goHome);
		goHome.setOnClickListener(this);

		DocNumber = (EditText) findViewById(R.id.DocumentEdit);
		spinner1 = (Spinner) findViewById(R.id.SpinnerType);
		spinner2 = (Spinner) findViewById(R.id.DocumentNumberSpinner);
		Result  = (TextView) findViewById(R.id.Result);
	}

	/**
	 * The empty body ignores the back key, so the user leaves only through goHome.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.Check) {

			// A request is sent only when the document number passes the alphanumeric check.
			if(! validation.isValidAlphaNumeric(DocNumber) ){
				
			}else{
				checkPOIPOA();
			}
			
		} else if (v.getId() == R.id.goHome) {
			Intent posIntent = new Intent(appContext, LauncherOptionsActivity.class);
			startActivity(posIntent);
		}
	}
	
	/**
	 * Example: "Proof of Identity", "Aadhaar" and " 12AB " produce
	 * {"service_id":"POIPOA","r_msisdn":<retailer
	 * number>,"proof":"POI","type":"AD","number":"12AB"}.
	 */
	public void checkPOIPOA() {
		try {
			String pattern = "ekyc/rest/poiservice";
			json = new JSONObject();
			json.put("service_id", "POIPOA");
			json.put("r_msisdn", registerDBHelper.getUser().getRetailerNum()); 
			json.put("proof", getType(spinner1.getSelectedItem().toString()));
			json.put("type", getDocType(spinner2.getSelectedItem().toString()));
			json.put("number", DocNumber.getText().toString().trim()); 

			// Connectivity is checked first, and a second manager instance is created for the
			// request itself, with this activity as both context and completion listener.
			if(new NetworkConnectionManager(appContext).checkInternetConenction()){
				 new NetworkConnectionManager(this, this).execute(properties.getProperty("urlhttp") + pattern, json.toString());
			}else{
				Toast.makeText(appContext, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onTaskComplete(Object result) {
		try {
			// String.valueOf turns a null result into "null", which the next check catches.
			String resStr = String.valueOf(result);

			if ("null".equals(resStr) || "Server Error".equals(resStr) || resStr.equals(null)) {
				Toast.makeText(getApplicationContext(), "Server Error Please try after sometime", Toast.LENGTH_LONG).show();
			} else {
				// If the reply has no "service_id", "success" or "message" key, a JSONException is
				// thrown and handled by the catch below.
				jsonResult = new JSONObject(resStr);

				String calledService = jsonResult.getString("service_id");
				boolean isSuccess = jsonResult.getBoolean("success");
				
				// Replies that carry any other service id are ignored.
				if ("POIPOA".equals(calledService)) {
					String message = jsonResult.getString("message");
					
					// On success the input is cleared for the next entry. On failure the message
					// appears both as a toast and in Result.
					if(isSuccess){
						Result.setText(message);
						DocNumber.setText("");
					}else{
						Toast.makeText(getApplicationContext(), message	, Toast.LENGTH_LONG).show();
						Result.setText(message);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}
		
	/**
	 * Any label other than exactly "Proof of Identity" maps to "POA".
	 */
	public String getType(String id){
		return id.equals("Proof of Identity")? "POI" : "POA";
	}
	
	public String getDocType(String id){
		// The labels are compared in order, and any label that matches none of the three falls
		// through to "DL".
		return id.equals("Voter ID")? "VI" : id.equals("PassPort")? "PP" : id.equals("Aadhaar")? "AD" : "DL";
	}
	
}
