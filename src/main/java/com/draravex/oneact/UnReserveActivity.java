/*
 * Screen that sends an unreserve request for a SIM. It reads a mobile number and a SIM number,
 * validates them, and posts a JSON body that also carries the stored retailer number through
 * NetworkConnectionManager. onCreate prepares the properties, database helper and validator that
 * onClick and callUnreserve rely on later, and it caches the retailer number once. The background
 * task reports back through onTaskComplete, which parses the server JSON and shows its message in
 * a toast. Back presses are consumed, so the user leaves this screen through the home button.
 */
package com.draravex.oneact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.Validation;

import java.util.Properties;

import org.json.JSONObject;

public class UnReserveActivity extends Activity implements View.OnClickListener,AsyncTaskCompleteListener<Object>{
	Button unreserve,goHome;

	
	private int exit=0;
	EditText mobileNo,simNo;
	 /**
	  * Set in onCreate only when a retailer record exists. Otherwise it stays null, and
	  * JSONObject.put with a null value leaves r_msisdn out of the request.
	  */
	 String retailerNo;
	Context appContext;
	  
	 AssetsPropertyReader assetsPropertyReader;
	Properties properties; 
	RegisterDbHelper registerDBHelper;
	RetailerRegister retailerReg;
	/**
	 * Request body, rebuilt on each callUnreserve call.
	 */
	JSONObject json=null;
	/**
	 * Parsed server reply, replaced on each onTaskComplete call.
	 */
	JSONObject jsonResult=null;
	
	Validation validation;
	
	
	/**
	 * Returns true without inflating any items, so the options menu has no entries.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

		@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Any exception in this block is only printed. A failure early on, such as in loading
			// the properties, leaves later fields like the buttons and validator unset.
			try{
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_un_reserve);
				
				//Get application context
				appContext = getApplicationContext();
				//Initialize 
				assetsPropertyReader = new AssetsPropertyReader(appContext);
				// Supplies the urlhttp base that callUnreserve puts in front of the service path.
				properties = assetsPropertyReader.getProperties("profile.properties");
				
				registerDBHelper=new RegisterDbHelper(appContext);
				
validation=new Validation(this);
				
				// Gives the action bar a white background and replaces its title and home icon
				// with a custom layout.
				ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
				getActionBar().setBackgroundDrawable(colorDrawable);
				getActionBar().setDisplayShowHomeEnabled(false);
				getActionBar().setCustomView(R.layout.actionbar_custom_view);
				getActionBar().setDisplayShowTitleEnabled(false);
				getActionBar().setDisplayShowCustomEnabled(true);
				


				
				
				mobileNo = (EditText) findViewById(R.id.editText1);
				simNo = (EditText) findViewById(R.id.editText2);
				
				unreserve = (Button) findViewById(R.id.unreserve);
				unreserve.setOnClickListener(this);
				

				goHome = (Button) findViewById(R.id.goToHome);
				goHome.setOnClickListener(this);
				
				// Reads the retailer number once at creation, so a registration made after this
				// screen opens is not picked up here.
				if(registerDBHelper.isRetailerExist()){
				retailerNo=registerDBHelper.getUser().getRetailerNum().toString();
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		

	@Override
	public void onClick(View viewObject) {
		try{
			
		
			
			// The phone check runs first, and && skips the SIM check when it fails, so
			// callUnreserve runs only when both pass.
			if(viewObject.getId() == R.id.unreserve ){ 
				//Check validations
				if(validation.isValidPhoneNumber(mobileNo, true)&&validation.isValidSimNo(simNo)){
					//unreserve service call
					callUnreserve();			
				}
				
			}else if(viewObject.getId() == R.id.goToHome ){ 
				// Opens the launcher screen without finishing this one.
				Intent posIntent = new Intent(appContext, LauncherOptionsActivity.class );
				startActivity(posIntent);			
				
			}
		}catch(Exception e){
			e.printStackTrace();
			
		}
		
	}
	public void callUnreserve(){
		try{
			// Appended directly to the urlhttp property, so that property must end with a slash
			// for the path to join correctly.
			String pattern="ekyc/rest/prepaid/unreserve";
			json=new JSONObject();
			json.put("service_id", "URSIM");
			// The typed number is trimmed and prefixed with 91, so an entry of " 9876543210 " is
			// sent as "919876543210".
			json.put("msisdn", "91"+mobileNo.getText().toString().trim());
			json.put("r_msisdn", retailerNo);
			json.put("sim", simNo.getText().toString().trim());
			
			// This instance, which has only a context, is used just for the connectivity check.
			// The request itself runs on a second instance that has this activity as both dialog
			// context and callback.
			NetworkConnectionManager networkObject= new NetworkConnectionManager(appContext);
			if(networkObject.checkInternetConenction()){
				//Initialize Async class object
				networkObject = new NetworkConnectionManager(this,this);
				//Execute url pattern, JSON string
				networkObject.execute(String.valueOf(properties.getProperty("urlhttp")).concat(pattern) , json.toString());
			}else{
				//Display error message
				Toast.makeText(appContext, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
			}
		}catch(Exception ex){
			ex.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onTaskComplete(Object arg0) {
		// String.valueOf turns a null result into the text "null", which the first test catches.
		// HttpClient returns "Server Error" for any status other than 200.
		String resStr=String.valueOf(arg0);
		try {
			if("null".equals(resStr)||"Server Error".equals(resStr)||resStr.equals(null)){
				Toast.makeText(appContext, "Server Error Please try after sometime", Toast.LENGTH_LONG).show();
			}else{
				jsonResult=new JSONObject(resStr);
				// getString and getBoolean throw when the key is missing, and the catch below then
				// shows the common error toast.
				String calledService = jsonResult.getString("service_id");
				//boolean value
				boolean isSuccess = jsonResult.getBoolean("success");
				
				// Replies that carry any other service id are ignored without a message.
				if("URSIM".equals(calledService)){
					String message= jsonResult.getString("message");
					if(isSuccess){
						Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
				
					}else{
						Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();	
					}
				}
				
				
			}
		}catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}	
	}
	@Override
	  public void onBackPressed() {
		// Returns without calling super, so the back button does nothing on this screen.
		return;
	  } 
	
	 
	    
		
}
