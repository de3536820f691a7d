/*
 * Collects a SIM swap request and checks it with a server before handing off to a POS
 * authentication screen. The request holds the customer mobile number, a reason from a spinner,
 * the new SIM number, the old number and the Aadhaar number. onCreate binds the views and loads
 * the registered retailer and the base URL from profile.properties. The reserve button validates
 * the input and starts an asynchronous JSON request. onTaskComplete reads the reply and, on
 * success, goToPOSActivity forwards the form values plus the server-returned IMSI, old SIM and
 * crmid, then closes this screen.
 */
package com.draravex.oneact.simswap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.draravex.oneact.POSAuthenticationActivity;
import com.draravex.oneact.POSAuthentictionActivityRD;
import com.draravex.oneact.R;
import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.NavigationDrawerbaseActivtityFourMenu;
import com.draravex.oneact.helper.PrefsHelper;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.SRDbHelper;
import com.draravex.oneact.helper.SessionManager;
import com.draravex.oneact.helper.Validation;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class SimSwapActivity extends NavigationDrawerbaseActivtityFourMenu implements View.OnClickListener, AsyncTaskCompleteListener<Object> {

	private PrefsHelper prefHelper;
	private Button reserveBtn;
	private Spinner simSwapSpinner;
	private EditText aadharNoEditTxt,mobileNo,newSimNo,oldNo;
	SRDbHelper  srDBHelper = null;
	/**
	 * Latest spinner label, updated by the listener set in onCreate and sent to the server as the
	 * reason.
	 */
	private String simSwapSpinVal;
	/**
	 * Loaded from the profile.properties asset; its urlhttp entry is the base that the request
	 * path is appended to.
	 */
	Properties properties;
	AssetsPropertyReader assetsPropertyReader;
	Context appContext;
	SessionManager session;
	/**
	 * Name of the private preferences file written by SaveLastRefreshNotification.
	 */
	public static final String     LAST_NOTIFICATIONREFRESH =  "Last_NotRefresh";
	String LastNtfRefresh; 
	
	RegisterDbHelper registerDBHelper;
	/**
	 * Stays null unless a retailer is registered; the request reads the retailer number from it.
	 */
	RetailerRegister retailerRegister;
	
	Validation validation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.activity_sim_swap);
	    onCreateDrawer();
	    
	    session = new SessionManager(getApplicationContext());	    
		appContext = getApplicationContext();
		assetsPropertyReader = new AssetsPropertyReader(appContext);
		properties = assetsPropertyReader.getProperties("profile.properties");
		registerDBHelper = new RegisterDbHelper(appContext);
		
		prefHelper = new PrefsHelper(this);
		validation = new Validation(this);
		simSwapSpinner = (Spinner)findViewById(R.id.simSwapSpinner);
		mobileNo = (EditText)findViewById(R.id.mobileNoEditTxt);
		newSimNo = (EditText)findViewById(R.id.newSimEditTxt);
		oldNo = (EditText)findViewById(R.id.oldNoEditTxt);
		aadharNoEditTxt = (EditText)findViewById(R.id.aadharNoEditTxt);
		
		reserveBtn = (Button)findViewById(R.id.reserveBtn);
		reserveBtn.setOnClickListener(this);
		
		srDBHelper = new SRDbHelper(appContext);
		// The retailer is loaded only when a retailer row exists; otherwise callSimSwapWebServices
		// throws when it reads the retailer number and shows the common error toast.
		if(registerDBHelper.isRetailerExist()){
			retailerRegister = registerDBHelper.getUser();
		}
		simSwapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
				// Stores the displayed label rather than the position, because the label is what
				// the request sends.
				simSwapSpinVal = simSwapSpinner.getSelectedItem().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	/**
	 * Stores currentRefresh in the Last_NotRefresh preferences file under the key held in
	 * LastNtfRefresh. commit writes synchronously and its boolean result is ignored; any exception
	 * is only printed.
	 */
	public void SaveLastRefreshNotification(String currentRefresh)
	{
		try{
	         SharedPreferences sharedPref = getSharedPreferences(LAST_NOTIFICATIONREFRESH, Context.MODE_PRIVATE);

	         SharedPreferences.Editor editor = sharedPref.edit();
	         editor.putString(LastNtfRefresh,currentRefresh);

	         editor.commit();   
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}

    }
	@Override
	public void onClick(View v) {
		try{
			if(v.getId() == R.id.reserveBtn){
				// The sim-swap flag is saved on every tap, before validation runs and whatever its
				// outcome.
				prefHelper.savePref("is_for_sim_swap", true);
				// The checks run left to right and stop at the first failure: mobile number, then
				// the 20-digit new SIM number, then the Aadhaar number. The old number and the
				// reason are sent unchecked.
				if(validation.isValidPhoneNumber(mobileNo, true) && validation.isValid20DigitSimNum(newSimNo) && validation.isValidAadharNumber(aadharNoEditTxt, true)){
					callSimSwapWebServices(mobileNo.getText().toString(), simSwapSpinVal, newSimNo.getText().toString(), oldNo.getText().toString(), aadharNoEditTxt.getText().toString());
				}	
			}	
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	/**
	 * Builds the validation request body and, when the device is online, starts the asynchronous
	 * call; the reply is handled in onTaskComplete.
	 */
	private void callSimSwapWebServices(String cus_no, String reason, String new_sim, String old_sim, String cus_aadhar) {
		try{
			String pattern = "ekyc/rest/simswap/validaadhar";
			JSONObject json = new JSONObject();			   
			// onTaskComplete acts only on replies whose service_id equals this same value.
			json.put("service_id","simswapvalidat");
			// Requires retailerRegister from onCreate; when it is null this line throws and the
			// catch below shows the common error toast.
			json.put("ret_msisdn", retailerRegister.getRetailerNum());
			json.put("ret_type", "PREPAID");
			json.put("cus_aadhar", cus_aadhar);
			json.put("cus_msisdn", cus_no);
			json.put("reason", reason);
			json.put("new_sim", new_sim);
			json.put("old_sim", old_sim);
			
			// This first manager instance only checks connectivity; a second instance, given this
			// activity twice, performs the request.
			NetworkConnectionManager manager = new NetworkConnectionManager(appContext);
			if (manager.checkInternetConenction()){				
				// The base URL and the path are joined with no separator, so urlhttp must end with
				// a slash for the path to attach correctly.
				new NetworkConnectionManager(this, this).execute(properties.getProperty("urlhttp")+pattern,json.toString());		
			}
			else
			{
				Toast.makeText(appContext, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
			}
			
			
		}catch(Exception ex){
			ex.printStackTrace();
			 Toast.makeText(appContext,getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
		
	}
	@Override
	public void onTaskComplete(Object result) {
		// String.valueOf turns a null result into the text "null", which the first check below
		// catches.
		String resStr = String.valueOf(result);		
		try {
			if("null".equals(resStr) || "Server Error".equals(resStr) || resStr.equals(null)){
				Toast.makeText(appContext, "Server Error Please try after sometime", Toast.LENGTH_LONG).show();	
			}else{
				// The reply must be JSON holding service_id, success and message; if it is not
				// JSON or any of these is missing, the catch shows the common error toast.
				JSONObject jsonResult = new JSONObject(resStr);				   
				String calledService = jsonResult.getString("service_id");			   
				boolean isSuccess = jsonResult.getBoolean("success");
				String message = jsonResult.getString("message");	
				// Replies for any other service_id are ignored, with no message to the user.
				if("simswapvalidat".equals(calledService)){
					if(isSuccess){
						Toast.makeText(getApplicationContext(),message, Toast.LENGTH_LONG).show();
						// On success the server message is shown, and the whole reply is passed on
						// so its IMSI, old SIM and crmid values can be forwarded.
						goToPOSActivity(jsonResult);
					}else{
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
					}
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext,getString(R.string.CommonException), Toast.LENGTH_LONG).show();	
		}			
		
	}
	
	/**
	 * Picks the RD or the standard POS authentication screen from the is_for_rd_service flag,
	 * which defaults to false. Passes all sim-swap data under sim_swap_ keys, with type set to
	 * sim_swap.
	 */
	private void goToPOSActivity(JSONObject jsonObject) {
		try {
			Intent posIntent;
			if(prefHelper.getPref("is_for_rd_service", false)){
				posIntent = new Intent(SimSwapActivity.this, POSAuthentictionActivityRD.class);
			}else{
				posIntent = new Intent(SimSwapActivity.this, POSAuthenticationActivity.class);
			}				
			Bundle numBundle = new Bundle();
			numBundle.putString("type", "sim_swap");
			// The form values are read again from the views at this point and trimmed.
			numBundle.putString("sim_swap_mobile_number", mobileNo.getText().toString().trim());
			numBundle.putString("sim_swap_reason", simSwapSpinner.getSelectedItem().toString());
			numBundle.putString("sim_swap_new_number", newSimNo.getText().toString().trim());
			numBundle.putString("sim_swap_old_number", oldNo.getText().toString().trim());
			numBundle.putString("sim_swap_adhar_number", aadharNoEditTxt.getText().toString().trim());
			// These four values come from the server reply. If any is missing, getString throws,
			// the JSONException is only printed and no navigation happens.
			numBundle.putString("sim_swap_new_imsi", jsonObject.getString("new_imsi"));
			numBundle.putString("sim_swap_old_imsi", jsonObject.getString("old_imsi"));
			numBundle.putString("sim_swap_old_sim_number", jsonObject.getString("old_sim"));
			numBundle.putString("sim_swap_crmid", jsonObject.getString("crmid"));
			posIntent.putExtras(numBundle);					
			startActivity(posIntent);	
			// Finishing removes the form from the back stack, so leaving the authentication screen
			// does not return here.
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
}
