/*
 * Verifies the stored retailer number by one-time password before agent management opens. onCreate
 * fills a read-only number field from the stored user and routes the generate, resend, validate
 * and home controls to onClick. Generate and resend post a GENOTP request, and validate posts
 * VALOTP with the typed code; both send JSON to the urlhttp base from profile.properties through
 * NetworkConnectionManager. Every reply returns to onTaskComplete, which branches on the
 * service_id inside the reply, not on which request was sent. A successful VALOTP stores the
 * returned agent list and the re-verification flag, then opens Agent_Del_Add.
 */
package com.draravex.oneact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.ReverificationHelper;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentManagement extends Activity implements View.OnClickListener,AsyncTaskCompleteListener<Object> {

	TextView RetailerNumber;
	EditText RetailerValue;
	Context appContext;
	/**
	 * json is rebuilt by each generateOTP or validateOTP call, so it only ever holds the latest
	 * request body; jsonResult holds the latest parsed reply.
	 */
	JSONObject json,jsonResult;
	AssetsPropertyReader assetsPropertyReader;
	Properties properties;
	Button getotp;
	TextView resendOTP;
	EditText verifyOTP;
	Button validateOTP;
	Button goHome;
	RetailerRegister retailerReg;
	RegisterDbHelper registerDBHelper;
	private ReverificationHelper reverificationHelper;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	setContentView(R.layout.activity_agent_management);
		appContext = getApplicationContext();
		assetsPropertyReader = new AssetsPropertyReader(appContext);
		// Both request methods prefix their path with urlhttp from these properties, so they rely
		// on this load having run in onCreate.
		properties = assetsPropertyReader.getProperties("profile.properties");
		registerDBHelper = new RegisterDbHelper(appContext);
		reverificationHelper = new ReverificationHelper(appContext);
		RetailerValue = (EditText) findViewById(R.id.regNumber);
		goHome = (Button) findViewById(R.id.goHome);
		
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setCustomView(R.layout.actionbar_custom_view);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);

		// The number comes from the stored user and editing is turned off, so every request goes
		// out for the registered retailer only.
		RetailerValue.setText(registerDBHelper.getUser().getRetailerNum());
		RetailerValue.setEnabled(false);

		getotp = (Button) findViewById(R.id.generateOtp);
		getotp.setOnClickListener(this);

		goHome.setOnClickListener(this);

		resendOTP = (TextView) findViewById(R.id.resendOTP);
		resendOTP.setOnClickListener(this);

		verifyOTP = (EditText) findViewById(R.id.verifyOTP);

		validateOTP = (Button) findViewById(R.id.validateOTP);

		validateOTP.setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {

		// These are separate ifs rather than an else-if chain, but the view ids differ, so at most
		// one branch runs per click.
		if(v.getId() == R.id.generateOtp){
			generateOTP();
		}
		// Resend reuses generateOTP and sends exactly the same GENOTP request as the first one.
		if(v.getId() == R.id.resendOTP){
			generateOTP();
		}

		if(v.getId() == R.id.validateOTP){
			validateOTP();
		}

		if(v.getId() == R.id.goHome){
			Intent posIntent = new Intent(appContext, LauncherOptionsActivity.class);
			startActivity(posIntent);
		}
	}

	public void generateOTP(){

		try {

			String pattern = "ekyc/rest/generateotp";
			json = new JSONObject();
			json.put("service_id", "GENOTP");
			json.put("ret_msisdn", RetailerValue.getText().toString().trim());
			json.put("ret_type", registerDBHelper.getUser().getConnType());
			json.put("type", "ADDAGENT");
			// Connectivity is checked first; when offline only a toast is shown and nothing is
			// sent.
			if (new NetworkConnectionManager(appContext).checkInternetConenction()) {
				// Passing this as both arguments makes the reply arrive at onTaskComplete below,
				// which handles GENOTP and VALOTP replies alike.
				new NetworkConnectionManager(this, this).execute(properties.getProperty("urlhttp")
						+ pattern, json.toString());
			} else {
				Toast.makeText(appContext,getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
			}
		} catch (Exception Ex) {
			Ex.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	public void validateOTP(){

		try {

			String pattern = "ekyc/rest/validateotp";
			json = new JSONObject();
			json.put("service_id", "VALOTP");
			json.put("ret_msisdn", RetailerValue.getText().toString().trim());
			json.put("ret_type", registerDBHelper.getUser().getConnType());
			// The typed code is only trimmed; an empty code is still sent and left for the server
			// to reject.
			json.put("ret_otp", verifyOTP.getText().toString().trim());
			if (new NetworkConnectionManager(getApplicationContext()).checkInternetConenction()) {
				new NetworkConnectionManager(this, this).execute(properties.getProperty("urlhttp")
						+ pattern, json.toString());
			} else {
				Toast.makeText(getApplicationContext(),getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
			}
		} catch (Exception Ex) {
			Ex.printStackTrace();
			Toast.makeText(getApplicationContext(), getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}




	}

	@Override
	public void onTaskComplete(Object result) {

		try{
			String resStr = String.valueOf(result);
			// String.valueOf turns a null result into "null", so a null result and the literal
			// "Server Error" both fall to the generic server-error toast in the else branch.
			if(!"null".equals(resStr) && !"Server Error".equals(resStr) && !resStr.equals(null)) {
				boolean isSuccess;
				boolean popup=false;
				jsonResult = new JSONObject(resStr);
				// getString throws when service_id is missing, and the catch at the end shows the
				// common exception message instead.
				String calledService = jsonResult.getString("service_id");
				String message;

				isSuccess = jsonResult.getBoolean("success");
				// getBoolean throws if "popup" is absent, even in replies where it is never read.
				// The exception is then caught below and a generic error message is shown.
				popup = jsonResult.getBoolean("popup");
				if("GENOTP".equals(calledService)){

					message = jsonResult.getString("message");
					if(isSuccess){
						Toast.makeText(getApplicationContext(),message, Toast.LENGTH_LONG).show();
						// After a successful GENOTP the generate button is disabled, but the
						// resend link stays active for a later request.
						setButtonInactive();
					} else {
						// When popup is false the failure is a toast; when true it is a modal
						// dialog whose Ok button leaves for the launcher screen.
						if(!popup) {
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
						}else{
							showDialog(message);
						}
					}
				}

				if("VALOTP".equals(calledService)){

					// Every VALOTP reply, success or not, must carry re_verification, and it is
					// stored before success is checked.
					boolean re_verification = jsonResult.getBoolean("re_verification");
					reverificationHelper.setReverifiedServerTag(re_verification);

					if(isSuccess){
						// The agent list is written before Agent_Del_Add starts; if that write
						// fails, updateAgent catches the error itself and navigation still goes
						// ahead.
						updateAgent(resStr);
						Intent posIntent = new Intent(this, Agent_Del_Add.class);
						startActivity(posIntent);
					} else {
						message = jsonResult.getString("message");
						Toast.makeText(getApplicationContext(),message, Toast.LENGTH_LONG).show();
					}
				}
			}else{
				Toast.makeText(getApplicationContext(),"Server Error Please try after sometime", Toast.LENGTH_LONG).show();
			}

		}catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen.
	}

	/**
	 * Disables the generate button and greys its background so a second tap cannot send another
	 * GENOTP request.
	 */
	public void setButtonInactive() {
		getotp.setEnabled(false);
		getotp.setBackgroundColor(getResources().getColor(R.color.buttonDisable));
	}

	public void updateAgent(String resStr){
		try {
			// The label becomes the first entry of the stored list; for example, an agent_uidai
			// array of ["111","222"] gives "Choose POS Agent,111,222".
			String uidai = "Choose POS Agent";
			JSONObject productjsonObj = new JSONObject(resStr);
			// A missing agent_uidai array throws here and is caught below, leaving the stored list
			// unchanged.
			JSONArray productjsonArr = productjsonObj.getJSONArray("agent_uidai");

			for (int i = 0; i < productjsonArr.length(); i++) {
				uidai += "," + productjsonArr.getString(i);
			}

			registerDBHelper.updateAgentList(uidai);

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showDialog(String msg){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(msg);
		// The dialog cannot be cancelled, so Ok is the only way out and it always leads to
		// LauncherOptionsActivity.
		builder.setCancelable(false);
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent posIntent = new Intent(appContext, LauncherOptionsActivity.class);
				startActivity(posIntent);
			}
		});

		builder.show();
	}
}
