/*
 * Shows the optional subscriber contact step of the sim-swap flow: email, alternate home, business
 * and mobile numbers, profession and PAN. onCreate binds the views and keeps the incoming intent,
 * whose extras carry the data gathered on earlier screens. previousFilledDetails then refills any
 * field already present in those extras. fillValueToPreviousIntent writes the current fields back
 * into the extras under the same keys. onClick sends that bundle back to
 * SimSwapPersonalDetailsActivity, or, after validation, forward to a declaration screen.
 */
package com.draravex.oneact.simswap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.draravex.oneact.DeclarationSubscriberActivity;
import com.draravex.oneact.DeclarationSubscriberActivityRD;
import com.draravex.oneact.R;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.NavigationDrawerbaseActivtityFourMenu;
import com.draravex.oneact.helper.PrefsHelper;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.SRDbHelper;
import com.draravex.oneact.helper.Validation;

public class SimSwapNextToPersonalDetailActivity extends NavigationDrawerbaseActivtityFourMenu implements View.OnClickListener{
	
	private PrefsHelper prefsHelper;
	private ImageView subBackImgBtn,subNextImgBtn;
	private EditText emailAddressEdt,altNoHomeEdt,altNoBusinessEdt,altNoMobileEdt,professionEdt,panEdt;
	private Intent prevIntent;
	Bundle prevBundle;
	private boolean outstation = false;
	Validation validation;
	SRDbHelper  srDBHelper = null;
	RetailerRegister retailerReg;
	RegisterDbHelper registerDBHelper;
	Context appContext;
	/**
	 * Name of the private preferences file written by SaveLastRefreshNotification.
	 */
	public static final String     LAST_NOTIFICATIONREFRESH =  "Last_NotRefresh";
	String LastNtfRefresh; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only a missing resource is caught here; any other exception propagates out of onCreate.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_sim_swap_subscriber_details);
			onCreateDrawer();
			
			appContext = getApplicationContext();
			
			registerDBHelper = new RegisterDbHelper(appContext);
			srDBHelper = new SRDbHelper(appContext);
			validation = new Validation(this);
			
			prefsHelper = new PrefsHelper(this);
			
			emailAddressEdt = (EditText)findViewById(R.id.emailAddressEdt);
			altNoHomeEdt = (EditText)findViewById(R.id.altNoHomeEdt);
			altNoBusinessEdt = (EditText)findViewById(R.id.altNoBusinessEdt);
			altNoMobileEdt = (EditText)findViewById(R.id.altNoMobileEdt);
			professionEdt = (EditText)findViewById(R.id.professionEdt);
			panEdt =(EditText)findViewById(R.id.panEdt);
			
			subBackImgBtn = (ImageView)findViewById(R.id.subBackImgBtn);
			subNextImgBtn = (ImageView)findViewById(R.id.subNextImgBtn);
			
			subBackImgBtn.setOnClickListener(this);
			subNextImgBtn.setOnClickListener(this);
			
			// Kept in a field because both refilling the fields and building the outgoing bundle
			// read it.
			prevIntent = getIntent();
		}catch(Resources.NotFoundException ex){
			ex.printStackTrace();
		}
		// Runs after all views are bound, because it writes into them.
		previousFilledDetails(prevIntent);
		
	}
	
	/**
	 * Sets each field only when its key is present, so a first visit leaves the fields empty and a
	 * return visit restores what was typed. The keys match the ones written by
	 * fillValueToPreviousIntent.
	 */
	public void previousFilledDetails(Intent prevIntent){
		try{
			if(prevIntent.hasExtra("email")){
				emailAddressEdt.setText(prevIntent.getExtras().getString("email"));
			}
			if(prevIntent.hasExtra("alHomeNo")){
				altNoHomeEdt.setText(prevIntent.getExtras().getString("alHomeNo"));
			}
			if(prevIntent.hasExtra("alBusinessNo")){
				altNoBusinessEdt.setText(prevIntent.getExtras().getString("alBusinessNo"));
			}
			if(prevIntent.hasExtra("alMobileNo")){
				altNoMobileEdt.setText(prevIntent.getExtras().getString("alMobileNo"));
			}
			if(prevIntent.hasExtra("profession")){
				professionEdt.setText(prevIntent.getExtras().getString("profession"));
			}
			if(prevIntent.hasExtra("panNo")){
				panEdt.setText(prevIntent.getExtras().getString("panNo"));
			}			
			
		}catch(Exception ex){
			ex.printStackTrace();
		}	
	}
	@Override
	public void onBackPressed() {
		// back navigation is disabled on this screen
	}
	/**
	 * Stores currentRefresh in the Last_NotRefresh preferences file under the key held in
	 * LastNtfRefresh. commit writes synchronously and its result is ignored; any exception is only
	 * printed.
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
	
	/**
	 * Adds this screen's trimmed fields to the incoming extras and returns them, so each hop,
	 * forward or back, carries all the data gathered so far. Returns null if anything throws, for
	 * example when the intent has no extras.
	 */
	private Bundle fillValueToPreviousIntent(){
		try{
			prevBundle= prevIntent.getExtras();
			if(outstation){
				prevBundle.putString("subscriberStatus","Outstation");
			}
			// Empty fields are stored as empty strings, replacing any earlier value under the same
			// key.
			prevBundle.putString("email",emailAddressEdt.getText().toString().trim());
			prevBundle.putString("alHomeNo",altNoHomeEdt.getText().toString().trim());
			prevBundle.putString("alBusinessNo",altNoBusinessEdt.getText().toString().trim());
			prevBundle.putString("alMobileNo",altNoMobileEdt.getText().toString().trim());
			prevBundle.putString("profession",professionEdt.getText().toString().trim());
			prevBundle.putString("panNo",panEdt.getText().toString().trim());
			return prevBundle;
		}catch(Exception ex){
			ex.printStackTrace();
		}
	return null;
	}
	
	@Override
	public void onClick(View v) {
		Intent personalAuthentication=null;
		switch (v.getId()) {
		// Going back skips validation, so partly typed values still travel with the bundle, which
		// is also marked with isFromSubscriberActivity set to true.
		case R.id.subBackImgBtn:
			personalAuthentication = new Intent(this,SimSwapPersonalDetailsActivity.class);
			Bundle sendPrevBundle = fillValueToPreviousIntent();
			sendPrevBundle.putBoolean("isFromSubscriberActivity",true);
			personalAuthentication.putExtras(sendPrevBundle);
			// This screen is not finished, so it stays on the back stack beneath the reopened
			// details screen.
			startActivity(personalAuthentication);
			break;
		case R.id.subNextImgBtn:
			// The checks stop at the first failure, in this order: email, home and business
			// alternate numbers, alternate mobile number, then PAN. Profession is not validated.
			if(validation.isEmailAltAddress(emailAddressEdt,true) && validation.isValidAltPhoneNumber(altNoHomeEdt, true) && validation.isValidAltPhoneNumber(altNoBusinessEdt, true) && 	validation.isValidAltMobileNumber(altNoMobileEdt,false) && validation.isValidPAN(panEdt) ){
				// The is_for_rd_service flag, which defaults to false, chooses between the RD
				// declaration screen and the sim-swap declaration screen.
				if(prefsHelper.getPref("is_for_rd_service", false)){
					personalAuthentication = new Intent(this,DeclarationSubscriberActivityRD.class);
				}else{
					personalAuthentication = new Intent(this,SimSwapDeclarationSubscriberActivity.class);
				}				
				// The same bundle built for the back button is forwarded here, so the data from
				// every earlier screen reaches the declaration step.
				Bundle sendNextBundle = fillValueToPreviousIntent();
				personalAuthentication.putExtras(sendNextBundle);
				startActivity(personalAuthentication);
				}
			break;

		default:
			break;
		}
		
	}

}
