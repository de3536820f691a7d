/*
 * Shows the customer details returned by an earlier identity lookup (JSON in the "cust_res" extra)
 * and collects a second address before moving on to SubscriberDetailsActivity. The "outStation"
 * extra switches between two modes. In the outstation mode the second address is a read-only copy
 * of the "lor_*" extras. In the other mode it is a permanent address that starts from the primary
 * one and can be edited. prefilledDetails fills the fields from the JSON, and from keys such as
 * "fatherName" and "pHouseNo" (the ones intentPassData writes) when the intent carries them.
 * onResume reapplies the outstation copy or the same-address copy each time the screen returns.
 * intentPassData writes the edited values into the incoming extras and forwards them once they
 * pass validation.
 */
package com.draravex.oneact;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draravex.oneact.helper.NavigationDrawerbaseActivtityFourMenu;
import com.draravex.oneact.helper.PrefsHelper;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.ReverificationHelper;
import com.draravex.oneact.helper.SRDbHelper;
import com.draravex.oneact.helper.Utils;
import com.draravex.oneact.helper.Validation;

import org.json.JSONObject;

public class PersonalDetailsActivityOut extends NavigationDrawerbaseActivtityFourMenu implements View.OnClickListener {


	RegisterDbHelper registerDBHelper;
	EditText custAdhar, custName, custFName, dob, coAddress, houseNo, street, locality, district, state, pinCode, pHouseNo, pStreet, pLocality, pDistrict, pState, pPinCode;
	CheckBox mGender, fGender, oGender ;
	private ImageView img, backImg;
	ImageView custImg;
	Intent prevIntent;
	Context appContext;
	private PrefsHelper prefHelper;
	Bundle prevBundle ;
	Validation validation;
	/**
	 * Read only from the "outStation" extra; both prefilledDetails and onResume branch on it.
	 */
	private boolean outstation = false;
	private String strMode;
	/**
	 * Forwarded as "pSameAddress". When it is true, intentPassData skips the address checks.
	 */
	boolean sameAddress = false;
	SRDbHelper srDBHelper = null;
	private ReverificationHelper reverificationHelper;
	private TextView coTextView,co_out_textview,resAdd,resLocalorPerm;
	private EditText co_out_edittext;
	/**
	 * Forwarded as "crm_billing_flg".
	 */
	private boolean billingAddress = false; 
	/**
	 * Name of the preferences file written by SaveLastRefreshNotification.
	 */
	public static final String LAST_NOTIFICATIONREFRESH = "Last_NotRefresh";
	String LastNtfRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Only Resources.NotFoundException is caught here; any other exception thrown during setup
		// propagates.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_personal_details_out);
			onCreateDrawer();

			validation = new Validation(this);
			appContext = getApplicationContext();
			registerDBHelper = new RegisterDbHelper(appContext);
			srDBHelper = new SRDbHelper(appContext);
			reverificationHelper = new ReverificationHelper(appContext);

			resAdd = (TextView) findViewById(R.id.textView7);
			resLocalorPerm = (TextView) findViewById(R.id.textView15);
			prefHelper = new PrefsHelper(PersonalDetailsActivityOut.this);

			custAdhar = (EditText) findViewById(R.id.editText1);
			custName = (EditText) findViewById(R.id.editText2);
			custFName = (EditText) findViewById(R.id.editText3);
			mGender = (CheckBox) findViewById(R.id.checkBox1);
			fGender = (CheckBox) findViewById(R.id.checkBox2);
			oGender = (CheckBox) findViewById(R.id.checkBox3);
			dob = (EditText) findViewById(R.id.editText4);
			custImg =  (ImageView) findViewById(R.id.userPicture);
			coAddress = (EditText) findViewById(R.id.editText5);
			houseNo = (EditText) findViewById(R.id.editText6);
			street = (EditText) findViewById(R.id.editText7);
			locality = (EditText) findViewById(R.id.editText8);
			district = (EditText) findViewById(R.id.editText9);
			state = (EditText) findViewById(R.id.editText10);
			pinCode = (EditText) findViewById(R.id.editText11);		
			pHouseNo = (EditText) findViewById(R.id.editText12);
			pStreet = (EditText) findViewById(R.id.editText13);
			pLocality = (EditText) findViewById(R.id.editText14);
			pDistrict = (EditText) findViewById(R.id.editText15);
			pState = (EditText) findViewById(R.id.editText16);
			pPinCode = (EditText) findViewById(R.id.editText17);
			coTextView  =(TextView) findViewById(R.id.textView8);
			co_out_edittext= (EditText) findViewById(R.id.co_out_edittext);
			co_out_textview=(TextView) findViewById(R.id.co_out_textView);

			prevIntent = getIntent();
			// Assumes the launching intent carries extras.
			strMode = prevIntent.getExtras().getString("typVal");
			
			// There are three cases. A true "outStation" relabels the address as local
			// residential, hides the normal care-of field and fills the outstation care-of field
			// from "lor_careOf". A false value hides the outstation care-of views. A missing extra
			// labels the address as permanent and also hides those views.
			if(prevIntent.hasExtra("outStation")){
				outstation = prevIntent.getBooleanExtra("outStation",false);
				if(outstation){
					resAdd.setText(getString(R.string.residentialLocal_out));
					resLocalorPerm.setText("Local Residential Address");
					coAddress.setVisibility(View.GONE);
					coTextView.setVisibility(View.GONE);
					co_out_edittext.setText(prevIntent.getStringExtra("lor_careOf"));				
				}else{
					co_out_edittext.setVisibility(View.GONE);
					co_out_textview.setVisibility(View.GONE);

				}

			}else{
				resAdd.setText(getString(R.string.residentialLocal));
				resLocalorPerm.setText("Permanent Address");
				co_out_edittext.setVisibility(View.GONE);
				co_out_textview.setVisibility(View.GONE);
			}

			img = (ImageView) findViewById(R.id.ImageNext);
			backImg = (ImageView) findViewById(R.id.ImageBack);
			img.setOnClickListener(this);
			backImg.setOnClickListener(this);
			// Runs last because it reads the outstation flag and needs every view bound.
			prefilledDetails(prevIntent.getExtras().getString("cust_res"));
		}catch(Resources.NotFoundException e){
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		try{
			if(v.getId() == R.id.ImageNext) {
				intentPassData();
			}
			if(v.getId() == R.id.ImageBack){
				Intent intent = new Intent(PersonalDetailsActivityOut.this, LauncherOptionsActivity.class);
				startActivity(intent);
			}
		}catch(Exception e){
			e.printStackTrace();
    	}
	}


	/**
	 * Also runs right after onCreate, so the outstation values are written a second time. When the
	 * same-address flag is set, the primary address overwrites whatever the second-address fields
	 * hold.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(outstation){
			pHouseNo.setText(prevIntent.getExtras().getString("lor_house"));
			pHouseNo.setBackground(getResources().getDrawable(R.drawable.textview_border));
			pHouseNo.setEnabled(false);
			pStreet.setText(prevIntent.getExtras().getString("lor_street"));
			pStreet.setBackground(getResources().getDrawable(R.drawable.textview_border));
			pStreet.setEnabled(false);
			pLocality.setText(prevIntent.getExtras().getString("lor_locality"));
			pLocality.setBackground(getResources().getDrawable(R.drawable.textview_border));
			pLocality.setEnabled(false);
			pDistrict.setText(prevIntent.getExtras().getString("lor_city"));
			pDistrict.setBackground(getResources().getDrawable(R.drawable.textview_border));
			pDistrict.setEnabled(false);
			pState.setText(prevIntent.getExtras().getString("lor_state"));
			pState.setBackground(getResources().getDrawable(R.drawable.textview_border));
			pState.setEnabled(false);
			pPinCode.setText(prevIntent.getExtras().getString("lor_pincode"));
			pPinCode.setBackground(getResources().getDrawable(R.drawable.textview_border));
			pPinCode.setEnabled(false);
		}else if(prevIntent.getExtras().getBoolean("pSameAddress")){
			pHouseNo.setText(houseNo.getText().toString().trim());
			pStreet.setText(street.getText().toString().trim());
			pLocality.setText(locality.getText().toString().trim());
			pDistrict.setText(district.getText().toString().trim());
			pState.setText(state.getText().toString().trim());
			pPinCode.setText(pinCode.getText().toString().trim());
		}
	}

	/**
	 * A missing JSON key throws, which stops the remaining fills and shows the error toast.
	 */
	public void prefilledDetails(String cusDetails){
		try{
			JSONObject res = new JSONObject(cusDetails);
			// The number is passed to Utils.replaceLastEightDigit with 0, 8 and an eight-character
			// mask before it is displayed.
			custAdhar.setText(Utils.replaceLastEightDigit(res.getString("aadhar_num"), 0 , 8, "XXXXXXXX"));
			custName.setText(res.getString("name"));
			// A "fatherName" extra takes priority over the lookup value, so an edit made earlier
			// is kept.
			if(!prevIntent.hasExtra("fatherName")){
				custFName.setText(res.getString("fatherName"));
			}else{
				custFName.setText(prevIntent.getExtras().getString("fatherName"));
			}


			dob.setText(res.getString("dob"));

			// The photo arrives Base64-encoded. Invalid Base64 throws, and bytes that do not form
			// an image give a null bitmap, which leaves the view empty.
			byte[] imageAsBytes = Base64.decode(res.getString("pht").getBytes(),Base64.DEFAULT);
			custImg.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));

			// Only "M", "F" and "T" tick a box; any other code leaves all three unchecked.
			String gender = res.getString("gender");
			if(gender.equals("M")){
				mGender.setChecked(true);
			}else if(gender.equals("F")){
				fGender.setChecked(true);
			}else if(gender.equals("T")){
				oGender.setChecked(true);
			}

			// The address maps addline_1 to 3 onto house, street and locality, and "vtc" onto
			// district.
			JSONObject address = res.getJSONObject("address");
			coAddress.setText(address.getString("co"));
			houseNo.setText(address.getString("addline_1"));
			street.setText(address.getString("addline_2"));
			locality.setText(address.getString("addline_3"));
			district.setText(address.getString("vtc"));
			state.setText(address.getString("state"));
			pinCode.setText(address.getString("pin"));

			// A non-null "pHouseNo" shows that second-address values were passed in. The branch
			// below then decides whether those values stay editable.
			String prevHouseNo = prevIntent.getExtras().getString("pHouseNo");
			if(prevHouseNo != null){
				pHouseNo.setText(prevIntent.getExtras().getString("pHouseNo"));
				pStreet.setText(prevIntent.getExtras().getString("pStreet"));
				pLocality.setText(prevIntent.getExtras().getString("pLocality"));
				pDistrict.setText(prevIntent.getExtras().getString("pDistrict"));
				pState.setText(prevIntent.getExtras().getString("pState"));
				pPinCode.setText(prevIntent.getExtras().getString("pPinCode"));

				// For a same address, the fields are locked and the primary address is copied over
				// the passed values.
				if(prevIntent.getExtras().getBoolean("pSameAddress")){
					pHouseNo.setEnabled(false);
					pStreet.setEnabled(false);
					pLocality.setEnabled(false);
					pDistrict.setEnabled(false);
					pState.setEnabled(false);
					pPinCode.setEnabled(false);
					pHouseNo.setText(houseNo.getText().toString().trim());
					pStreet.setText(street.getText().toString().trim());
					pLocality.setText(locality.getText().toString().trim());
					pDistrict.setText(district.getText().toString().trim());
					pState.setText(state.getText().toString().trim());
					pPinCode.setText(pinCode.getText().toString().trim());
				}else{
					pHouseNo.setEnabled(true);
					pStreet.setEnabled(true);
					pLocality.setEnabled(true);
					pDistrict.setEnabled(true);
					pState.setEnabled(true);
					pPinCode.setEnabled(true);
					pHouseNo.setText(prevIntent.getExtras().getString("pHouseNo"));
					pStreet.setText(prevIntent.getExtras().getString("pStreet"));
					pLocality.setText(prevIntent.getExtras().getString("pLocality"));
					pDistrict.setText(prevIntent.getExtras().getString("pDistrict"));
					pState.setText(prevIntent.getExtras().getString("pState"));
					pPinCode.setText(prevIntent.getExtras().getString("pPinCode"));
				}	
			}else if(outstation){
				pHouseNo.setText(prevIntent.getExtras().getString("lor_house"));
				pHouseNo.setBackground(getResources().getDrawable(R.drawable.textview_border));
				pHouseNo.setEnabled(false);
				pStreet.setText(prevIntent.getExtras().getString("lor_street"));
				pStreet.setBackground(getResources().getDrawable(R.drawable.textview_border));
				pStreet.setEnabled(false);
				pLocality.setText(prevIntent.getExtras().getString("lor_locality"));
				pLocality.setBackground(getResources().getDrawable(R.drawable.textview_border));
				pLocality.setEnabled(false);
				pDistrict.setText(prevIntent.getExtras().getString("lor_city"));
				pDistrict.setBackground(getResources().getDrawable(R.drawable.textview_border));
				pDistrict.setEnabled(false);
				pState.setText(prevIntent.getExtras().getString("lor_state"));
				pState.setBackground(getResources().getDrawable(R.drawable.textview_border));
				pState.setEnabled(false);
				pPinCode.setText(prevIntent.getExtras().getString("lor_pincode"));
				pPinCode.setBackground(getResources().getDrawable(R.drawable.textview_border));
				pPinCode.setEnabled(false);
			}else{
				pHouseNo.setText(houseNo.getText().toString().trim());
				pStreet.setText(street.getText().toString().trim());
				pLocality.setText(locality.getText().toString().trim());
				pDistrict.setText(district.getText().toString().trim());
				pState.setText(state.getText().toString().trim());
				pPinCode.setText(pinCode.getText().toString().trim());
			}

		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The empty body ignores the back key, so the user leaves through the back or next image
	 * buttons.
	 */
	@Override
	public void onBackPressed() {
	}
	
	/**
	 * Stores the value in the LAST_NOTIFICATIONREFRESH preferences using commit, which writes
	 * synchronously. Exceptions are only logged.
	 */
	@Override
	public void SaveLastRefreshNotification(String currentRefresh)
	{
		try{
			SharedPreferences sharedPref = getSharedPreferences(LAST_NOTIFICATIONREFRESH,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(LastNtfRefresh, currentRefresh);
			editor.commit();
		}catch(Exception e ){
			e.printStackTrace();
		}
	}

	/**
	 * The bundle is filled before validation runs, so a failed check leaves it updated but starts
	 * nothing. Checks run in order (father name, house, street, locality, district, PIN), and the
	 * first failure stops the chain.
	 */
	private void intentPassData(){
		Intent subscriberIntent = new Intent(PersonalDetailsActivityOut.this, SubscriberDetailsActivity.class);
		prevBundle = prevIntent.getExtras();
		prevBundle.putString("fatherName", custFName.getText().toString().trim());
		prevBundle.putString("pHouseNo", pHouseNo.getText().toString().trim());
		prevBundle.putString("pStreet", pStreet.getText().toString().trim());
		prevBundle.putString("pLocality", pLocality.getText().toString().trim());
		prevBundle.putString("pDistrict", pDistrict.getText().toString().trim());
		prevBundle.putString("pState", pState.getText().toString().trim());
		prevBundle.putString("pPinCode", pPinCode.getText().toString().trim());
		prevBundle.putBoolean("pSameAddress", sameAddress);
		// Marks the bundle as having come from this screen.
		prevBundle.putBoolean("PersonalDetailsActivityOut", true);
		prevBundle.putBoolean("crm_billing_flg", billingAddress);
		subscriberIntent.putExtras(prevBundle);
		
		if(!validation.isValidFatherName(custFName)){

		}else{
			if(sameAddress){
				startActivity(subscriberIntent);
			}else{
				if( !(validation.isValidAdress( pHouseNo ))  ){

				}else if( ! (validation.isValidAdress( pStreet ))  ){

			    }else if( ! (validation.isValidAdress( pLocality ))   ){

		        }else if( ! (validation.isValidAdress( pDistrict ))   ){

		        }else if( ! (validation.isValidPIN( pPinCode ))   ){

				}else{
					startActivity(subscriberIntent);
				}
			}
		}
	}
}
