/*
 * Displays a filled-in customer application for a foreign subscriber, taking values from four
 * places: the intent's "bundle" extra, JSON strings stored inside that bundle, the retailer record
 * kept by RegisterDbHelper, and a compressed photo in an external-storage temp folder. onCreate
 * must run init and initViews before setValues, because setValues reads the bundle and the helper
 * and fills views that initViews looks up. The back key is swallowed, so continueButton is the way
 * forward: it deletes the temp images and opens LauncherOptionsActivity.
 */
package com.draravex.oneact.forign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravex.oneact.LauncherOptionsActivity;
import com.draravex.oneact.R;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.NavigationDrawerbaseActivtityFourMenu;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ForignCustomerCafScreen extends NavigationDrawerbaseActivtityFourMenu{
	
	/**
	 * Views are bound once in initViews and filled in setValues. Several form matched groups, such
	 * as the code, date and time of one OTP transaction.
	 */
	private EditText ecafEdt,subscriberNameEdt,subscriberfatherName,currentHouseNumberEdt,
	currentStreetEdt,currentLocalityEdt,currentPincodeEdt,currentStateEdt,currentCityEdt,
	passportNumberEdt,visaTypeEdt,visaNumberEdt,connNumberEdt,emailAddrEdt,alterHomeEdt,
	alterBussinessEdt,alterMobileEdt,professionEdt,secondCustOtp,secondCustOtpDate,secondCustOtpTime,posCodeEdt,posNameEdt,posAdd1,posAdd2
	,unqiqeValueFirstCust,uniqueValueDateFirstCust,uniqueValueTimeFirst,posSecondUniqueText,posSecondUniueTime,posSecondUniqueDate,
	Agentuniqueval,AgentdateVal,AgenttimeVal,posAdd3,VTC,State,Pin,mobileNumberEdt,imsiNumberEdt,passHouseNumber,passStreetAddress,passLocality
	,passPinCode,passState,passCity,passCountry,passNationality,posAgentName,posAgentAdhar;
	/**
	 * Gender and plan are shown by checking one box in each group. setValues only ever checks
	 * boxes and never unchecks them.
	 */
	private TextView dobEdt,subscriberDeclarationC,custDecFirst;
	private CheckBox maleCheckBox,femaleCheckBox,transCheckBox,prepaidCheckBox,postpaidCheckBox;
	private RetailerRegister retailerReg;
	private RegisterDbHelper registerDBHelper;
	private ImageView userAvtar;
	private Bundle bundle;
	/**
	 * Names of the temp folder and the ten image files inside it. setValues reads only the
	 * compressed avatar, while deleteFilesIfExists removes all ten.
	 */
	private String EKYC_TEMPFOLDER="kyc_tempfile",USER_AVTAR_FILE_NAME="user_avtar.jpg",
			USER_AVTAR_COMPRESSED_FILE_NAME="user_avtar_compressed.jpg",PASSPORT_FIRST_FILE_NAME="passport_first.jpg",
			PASSPORT_FIRST_COMPRESSED_FILE_NAME="passport_first_compressed.jpg",PASSPORT_SECOND_FILE_NAME="passport_second.jpg",
			PASSPORT_SECOND_COMPRESSED_FILE_NAME="passport_second_compressed.jpg",VISA_FIRST_FILE_NAME="visa_first.jpg",
			VISA_FIRST_COMPRESSED_FILE_NAME="visa_first_compressed.jpg",VISA_SECOND_FILE_NAME="visa_second.jpg",
			VISA_SECOND_COMPRESSED_FILE_NAME="visa_second_compressed.jpg";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forign_customer_ecaf_layout);
		onCreateDrawer();
		// Order matters: init supplies bundle and registerDBHelper, and initViews binds the views,
		// and setValues dereferences all of them.
		init();
		initViews();
		setValues();
	}
	
	
	private void init(){
		// Every value comes from this nested Bundle, not from top-level extras. If the extra is
		// missing, bundle is null and setValues fails at its first bundle read.
		bundle = getIntent().getBundleExtra("bundle");
		// The helper is kept for setValues, which asks it whether a retailer exists before loading
		// one.
		registerDBHelper = new RegisterDbHelper(this);
	}
	
	private void initViews(){
		// Each findViewById result is cast to the widget type the layout must declare under that
		// id. A mismatch fails here with a ClassCastException.
		ecafEdt = (EditText) findViewById(R.id.cafNumberEdttext);
		subscriberNameEdt = (EditText) findViewById(R.id.name_edttxt);
		subscriberfatherName = (EditText) findViewById(R.id.father_edttxt);
		dobEdt = (TextView) findViewById(R.id.dob_edttxt);
		subscriberfatherName = (EditText) findViewById(R.id.father_edttxt);
		
		maleCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		femaleCheckBox = (CheckBox) findViewById(R.id.checkBox2);
		transCheckBox = (CheckBox) findViewById(R.id.checkBox3);
		prepaidCheckBox=(CheckBox) findViewById(R.id.prepaid_checkbox);
		postpaidCheckBox=(CheckBox) findViewById(R.id.postpaid_checkbox);
	 
		
		
		
		currentHouseNumberEdt = (EditText) findViewById(R.id.house_number_edt);
		currentStreetEdt = (EditText) findViewById(R.id.street_edt);
		currentLocalityEdt = (EditText) findViewById(R.id.locality_name_edt);
		currentPincodeEdt = (EditText) findViewById(R.id.pincode_edt);
		currentStateEdt = (EditText) findViewById(R.id.state_edt);
		currentCityEdt = (EditText) findViewById(R.id.city_edit_text);
		
		passHouseNumber = (EditText) findViewById(R.id.passport_house_number_edt);
		passStreetAddress = (EditText) findViewById(R.id.passport_street_edt);
		passLocality = (EditText) findViewById(R.id.passport_locality_name_edt);
		passPinCode = (EditText) findViewById(R.id.passport_pincode_edt);
		passState = (EditText) findViewById(R.id.passport_state_edt);
		passCity = (EditText) findViewById(R.id.passport_city_edt);
		passCountry = (EditText) findViewById(R.id.passport_country_edt);
		passNationality = (EditText) findViewById(R.id.passport_nationality_edt);
		
		passportNumberEdt = (EditText) findViewById(R.id.passport_number_edttxt);
		visaTypeEdt = (EditText) findViewById(R.id.visa_type_edttxt);
		visaNumberEdt = (EditText) findViewById(R.id.visa_number_edttxt);
		
		connNumberEdt = (EditText) findViewById(R.id.number_of_mobile_connection_edttext);
		emailAddrEdt = (EditText) findViewById(R.id.email_address_edttxt);
		alterHomeEdt = (EditText) findViewById(R.id.alternate_number_home_edt);
		alterBussinessEdt = (EditText) findViewById(R.id.alternate_number_business_edt);
		alterMobileEdt = (EditText) findViewById(R.id.alternate_number_mobile_edt);
		professionEdt = (EditText) findViewById(R.id.profession_edttxt);
		subscriberDeclarationC = (TextView) findViewById(R.id.subscriber_declaration_c);
		
		
		secondCustOtp = (EditText) findViewById(R.id.uniqueval_second);
		secondCustOtpDate = (EditText) findViewById(R.id.sub_dateVal_second);
		secondCustOtpTime = (EditText) findViewById(R.id.sub_timeVal_second);
		
		
		posCodeEdt = (EditText) findViewById(R.id.editText30);
		posNameEdt = (EditText) findViewById(R.id.editText31);
		posAdd1 = (EditText) findViewById(R.id.editText35);
		posAdd2 = (EditText) findViewById(R.id.villageadd);
		
		posAdd3 = (EditText) findViewById(R.id.tehsilInfo);
		VTC = (EditText) findViewById(R.id.cityInfo);
		
		State = (EditText) findViewById(R.id.Statetext);
		Pin = (EditText) findViewById(R.id.Pincodedetail);
		
		posAgentName = (EditText) findViewById(R.id.editText32);
		posAgentAdhar = (EditText) findViewById(R.id.editText33);
		
		
		unqiqeValueFirstCust = (EditText) findViewById(R.id.uniqueval_first);
		uniqueValueDateFirstCust = (EditText) findViewById(R.id.sub_dateVal_first);
		uniqueValueTimeFirst = (EditText) findViewById(R.id.sub_timeVal_first);
		
		
		posSecondUniqueText = (EditText) findViewById(R.id.uniqueval_second_pos);
		posSecondUniueTime = (EditText) findViewById(R.id.sub_timeVal_pos_second);
		posSecondUniqueDate = (EditText) findViewById(R.id.sub_dateVal_pos_second);
		
		
		Agentuniqueval = (EditText) findViewById(R.id.editText34);
		AgentdateVal = (EditText) findViewById(R.id.dateValue);
		AgenttimeVal = (EditText) findViewById(R.id.timeValue);
		
		mobileNumberEdt = (EditText) findViewById(R.id.mobilenum);
		imsiNumberEdt = (EditText) findViewById(R.id.editText13);
		
		custDecFirst = (TextView) findViewById(R.id.cust_dec_first);
		
		userAvtar=(ImageView)findViewById(R.id.userPicture);
		
	}
	
	private void setValues(){
		// Builds the path external-storage root, then kyc_tempfile, then
		// user_avtar_compressed.jpg, from the constants above.
		String fileUrl = Environment.getExternalStorageDirectory() + File.separator
				+ EKYC_TEMPFOLDER + File.separator
				+ USER_AVTAR_COMPRESSED_FILE_NAME;
		File imgFile = new File(fileUrl);
		// decodeFile returns null when the file is missing or cannot be decoded, and
		// setImageBitmap(null) then leaves the view without an image instead of failing.
		Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());	
		userAvtar.setImageBitmap(bmp);
		
		ecafEdt.setText(bundle.getString("ecaf_number"));
		// The comparison ignores case, so "Prepaid" also selects prepaid, and any other value
		// checks postpaid. A missing key gives null and a NullPointerException here.
		if(bundle.getString("number_type").equalsIgnoreCase("prepaid"))
			prepaidCheckBox.setChecked(true);
		else
			postpaidCheckBox.setChecked(true);
		
		
		subscriberNameEdt.setText(bundle.getString("subscriber_name"));
		subscriberfatherName.setText(bundle.getString("subscriber_father_name"));
		// Gender is matched case-insensitively: "m" checks male, "F" checks female, and any other
		// present value checks the third box.
		if(bundle.getString("gender").equalsIgnoreCase("M")){
			maleCheckBox.setChecked(true);
		}
		else if(bundle.getString("gender").equalsIgnoreCase("F")){
			femaleCheckBox.setChecked(true);
		}
		else{
			transCheckBox.setChecked(true);
		}
		
		dobEdt.setText(bundle.getString("date_of_birth"));
		currentHouseNumberEdt.setText(bundle.getString("curr_housenum"));
		currentStreetEdt.setText(bundle.getString("curr_street"));
		currentLocalityEdt.setText(bundle.getString("curr_locality"));
		currentPincodeEdt.setText(bundle.getString("curr_pincode"));
		currentStateEdt.setText(bundle.getString("curr_state"));
		currentCityEdt.setText(bundle.getString("curr_city"));
		
		passHouseNumber.setText(bundle.getString("passHouse"));
		passStreetAddress.setText(bundle.getString("passStreet"));
		passLocality.setText(bundle.getString("passLocality"));
		passPinCode.setText(bundle.getString("passPincode"));
		passState.setText(bundle.getString("passState"));
		passCity.setText(bundle.getString("passCity"));
		passCountry.setText(bundle.getString("passCountry"));
		passNationality.setText(bundle.getString("passNationality"));
		
		passportNumberEdt.setText(bundle.getString("passNumber"));
		visaTypeEdt.setText(bundle.getString("visaType"));
		visaNumberEdt.setText(bundle.getString("visaNumber"));
		
		connNumberEdt.setText(bundle.getString("connNumber"));
		emailAddrEdt.setText(bundle.getString("emailAddr"));
		alterHomeEdt.setText(bundle.getString("alterHome"));
		alterBussinessEdt.setText(bundle.getString("alterBussiness"));
		alterMobileEdt.setText(bundle.getString("alterMobile"));
		professionEdt.setText(bundle.getString("profession"));
		
		// Both declaration texts and mobileNumberEdt read the same cust_msisdn key, so the consent
		// wording names the same number that the form shows.
		custDecFirst.setText("By sharing OTP I hereby give my consent to verify mobile number "
				+ bundle.getString("cust_msisdn"));
		
		subscriberDeclarationC.setText("(C) I am the existing user of mobile number "+bundle.getString("cust_msisdn")+ " and the sim card of this mobile number is under my possession."); 
		
		mobileNumberEdt.setText(bundle.getString("cust_msisdn"));
		imsiNumberEdt.setText(bundle.getString("imsi"));
		
		
		// Both customer transactions share one try block. A JSONException on the second one
		// (malformed JSON, or a missing resCode, resDate or resTime) leaves the first group
		// unfilled too, and the error is only printed while the screen carries on.
		try {
			// Each transaction string is a JSON object whose resCode, resDate and resTime go into
			// a code view, a date view and a time view.
			JSONObject secondCustOtpTrastion = new JSONObject(bundle.getString("transtion_second"));
			secondCustOtp.setText(secondCustOtpTrastion.getString("resCode"));
			secondCustOtpDate.setText(secondCustOtpTrastion.getString("resDate"));
			secondCustOtpTime.setText(secondCustOtpTrastion.getString("resTime"));
			
			JSONObject firstCustOtpTrastion = new JSONObject(bundle.getString("transtion_first"));
			unqiqeValueFirstCust.setText(firstCustOtpTrastion.getString("resCode"));
			uniqueValueDateFirstCust.setText(firstCustOtpTrastion.getString("resDate"));
			uniqueValueTimeFirst.setText(firstCustOtpTrastion.getString("resTime"));
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// The POS fields are filled only when a retailer is stored locally. Otherwise they keep
		// whatever the layout gives them, and retailerReg stays null.
		if(registerDBHelper.isRetailerExist()){
			retailerReg = registerDBHelper.getUser();
			posCodeEdt.setText(retailerReg.getPosCode());
			posNameEdt.setText(retailerReg.getPosName());
			posAdd1.setText(retailerReg.getPosAdd1());
			posAdd2.setText(retailerReg.getPosAdd2());
			posAdd3.setText(retailerReg.getPosAdd3());
			VTC.setText(retailerReg.getVtc());
			State.setText(retailerReg.getState());
			Pin.setText(retailerReg.getPin());
		}
		
		try {
			// A malformed agent_res, or one without "name", skips both agent lines, because the
			// UIDAI line follows the name in the same try block.
			JSONObject agentIntentJSON = new JSONObject(bundle.getString("agent_res"));
			posAgentName.setText(agentIntentJSON.getString("name"));
			// The agent_uidai value from the bundle is passed through Utils.replaceLastEightDigit
			// with 0, 8 and an eight-X mask, and that helper's output is what the view shows.
			posAgentAdhar.setText(Utils.replaceLastEightDigit(bundle.getString("agent_uidai"),0,8,"XXXXXXXX"));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		try {
			// One posSecond transaction fills two groups of views with the same code, date and
			// time: the POS second group and the agent group.
			JSONObject posSecondObject = new JSONObject(bundle.getString("posSecond"));
			posSecondUniqueText.setText(posSecondObject.getString("resCode"));
			posSecondUniqueDate.setText(posSecondObject.getString("resDate"));
			posSecondUniueTime.setText(posSecondObject.getString("resTime"));
			
			Agentuniqueval.setText(posSecondObject.getString("resCode"));
			AgentdateVal.setText(posSecondObject.getString("resDate"));
			AgenttimeVal.setText(posSecondObject.getString("resTime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Overriding without calling super consumes the back key, so the back key does not leave this
	 * screen.
	 */
	@Override
	public void onBackPressed() {

	}
	
	/**
	 * The public signature with a View parameter matches what Android expects of a layout onClick
	 * handler. The temp images are deleted before the next screen starts, and this activity is not
	 * finished, so it stays on the back stack.
	 */
	public void continueButton(View v){
		deleteFilesIfExists();
		startActivity(new Intent(this, LauncherOptionsActivity.class));
		
	}
	/**
	 * Checks and deletes each of the ten files separately. Files that do not exist are skipped,
	 * and the result of delete is ignored, so a file that cannot be removed stays without any
	 * report.
	 */
	private void deleteFilesIfExists() {
		// The path ends with a separator so each file name can be appended directly. It is built
		// from the same constants as in setValues, so both point at one folder.
		String path = Environment.getExternalStorageDirectory()
				+ File.separator + EKYC_TEMPFOLDER + File.separator;
		File user_avtar_compress = new File(path + USER_AVTAR_COMPRESSED_FILE_NAME);
		File user_avtar_normal = new File(path + USER_AVTAR_FILE_NAME);
		File user_passport_first_normal = new File(path + PASSPORT_FIRST_FILE_NAME);
		File user_passport_first_compressed = new File(path + PASSPORT_FIRST_COMPRESSED_FILE_NAME);
		File user_passport_second_compressed = new File(path + PASSPORT_SECOND_COMPRESSED_FILE_NAME);
		File user_passport_second_normal = new File(path + PASSPORT_SECOND_FILE_NAME);
		File user_visa_first_normal = new File(path + VISA_FIRST_FILE_NAME);
		File user_visa_first_compress = new File(path + VISA_FIRST_COMPRESSED_FILE_NAME);
		File user_visa_second_normal = new File(path + VISA_SECOND_FILE_NAME);
		File user_visa_second_compress = new File(path + VISA_SECOND_COMPRESSED_FILE_NAME);
		if (user_avtar_compress.exists())
			user_avtar_compress.delete();
		if (user_avtar_normal.exists())
			user_avtar_normal.delete();
		if (user_passport_first_compressed.exists())
			user_passport_first_compressed.delete();
		if (user_passport_first_normal.exists())
			user_passport_first_normal.delete();
		if (user_passport_second_compressed.exists())
			user_passport_second_compressed.delete();
		if (user_passport_second_normal.exists())
			user_passport_second_normal.delete();
		if (user_visa_first_normal.exists())
			user_visa_first_normal.delete();
		if (user_visa_first_compress.exists())
			user_visa_first_compress.delete();
		if (user_visa_second_normal.exists())
			user_visa_second_normal.delete();
		if (user_visa_second_compress.exists())
			user_visa_second_compress.delete();

	}

}
