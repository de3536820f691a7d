/*
 * Collects a subscriber's mobile number, SIM and contact details, reserves the number on the
 * server, and passes every entered value on to the next or previous screen. onCreate and
 * previousFilledDetails set up the form from the incoming intent's extras, the retailer's stored
 * connection type (Prepaid or Postpaid) and the reverification flag. The reserve buttons build a
 * JSON request and send it through NetworkConnectionManager. For prepaid this is an RSIM reserve;
 * for postpaid it is a vanity check, possibly followed by a vanityReserve. Each reply comes back
 * to onTaskComplete, which sets isSuccess and locks the reserved fields. Next and Back only
 * navigate after validation, carrying a bundle from fillValueToPreviousIntent so the other screens
 * can refill this form.
 */
package com.draravex.oneact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.NavigationDrawerbaseActivtityFourMenu;
import com.draravex.oneact.helper.PrefsHelper;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.ReverificationHelper;
import com.draravex.oneact.helper.SRDbHelper;
import com.draravex.oneact.helper.Validation;
import com.dm.zbar.android.scanner.ZBarConstants;
import com.dm.zbar.android.scanner.ZBarScannerActivity;

import java.util.Properties;

import net.sourceforge.zbar.Symbol;

import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, the MNP switch, both spinners and the network
 * callback, so every UI event and every server reply works on the same instance fields.
 */
public class SubscriberDetailsActivity extends NavigationDrawerbaseActivtityFourMenu implements View.OnClickListener,
		AsyncTaskCompleteListener<Object>, CompoundButton.OnCheckedChangeListener,AdapterView.OnItemSelectedListener{

	Intent prevIntent;
	ImageView subNext;
	ImageView subBack;
	EditText mobileNo;
	EditText simNo;
	EditText subscriberText;
	EditText nationality;
	EditText noOfCon;
	EditText tariffPlan;
	EditText valservice;
	EditText email;
	EditText alHomeNo;
	EditText alBusinessNo;
	EditText alMobileNo;
	/**
	 * Position of the selected profession spinner item. onItemSelected keeps it current, and it is
	 * forwarded as profCount so a postpaid form can restore the choice.
	 */
	private int profCount;
	EditText profession;
	EditText panNo;
	EditText tempNumber;
	EditText upc;
	EditText preServiceProvider;
	Button reserve;
	Button tempReserve;
	Bundle prevBundle;
	CheckBox prePaid;
	CheckBox postPaid;
	Switch mnpDetails;
	RelativeLayout mnplayout;
	RelativeLayout layMetaMnp;
	RelativeLayout relMnpLay;
	RelativeLayout typeScanLay;
	RelativeLayout tplanLay;
	/**
	 * Read once in onCreate. When true, the MNP, scan and tariff rows are hidden and Next checks
	 * only the contact fields, skipping the reservation requirement.
	 */
	private boolean isReverified;
	private TextView simtext;
	/**
	 * Position of the selected subscriber status item, forwarded as subscriberCount for prepaid so
	 * previousFilledDetails can reselect it.
	 */
	private int subscriberCount;
	Spinner subscriberStatus;
	Spinner professionSpinner;
	/**
	 * Set from the server's success flag by onTaskComplete and forced true by alreadyReserved or
	 * alreadyTempReserved. Outside reverification, Next requires it.
	 */
	boolean isSuccess = false;
	/**
	 * isReserved and isTempReserved are forwarded as is_Reserved or is_TempReserved, so that on
	 * return previousFilledDetails relocks the same fields.
	 */
	boolean isReserved = false;
    boolean isTempReserved = false;
    /**
     * Set when the incoming intent has an isReturn key. While true, toggling the MNP switch keeps
     * the typed number, SIM, temporary number and UPC instead of clearing them.
     */
    boolean isReturn = false;
	/**
	 * IMSI from the latest successful reply or from the imsi extra, forwarded under the same key.
	 */
	String imsiNo;
	JSONObject json;
	JSONObject jsonResult;
	Context appContext;
	Properties properties;
	AssetsPropertyReader assetsPropertyReader;
	RegisterDbHelper registerDBHelper;
	SRDbHelper srDBHelper=null;
	RetailerRegister retailerReg;
	private ReverificationHelper reverificationHelper;
	Validation validation;
	 private PrefsHelper prefsHelper;
	/**
	 * Taken from the outStation extra. When true, the subscriber status is forced to the text
	 * "Outstation" both on screen and in the forwarded bundle.
	 */
	private boolean outstation=false;

	//Scan
	private static final int ZBAR_SCANNER_REQUEST = 0;
	/**
	 * Both request codes are handled the same way in onActivityResult.
	 */
	private static final int ZBAR_QR_SCANNER_REQUEST = 1;
	
	//Shared preferences names and keys
	public static final String LAST_NOTIFICATIONREFRESH = "Last_NotRefresh";
	String LastNtfRefresh;
	String Sim_complete_no;
	String SimNumber;
	String IMSINumber;
	public static final String PREFS_NAME = "SIM_NUMBER";
	/**
	 * True only while MNP is switched on for a postpaid retailer (set in onCheckedChanged). It
	 * makes the Reserve button demand a valid postpaid UPC and lets alreadyTempReserved disable
	 * Reserve as well.
	 */
	private boolean isUPCChanged = false;
	
	/**
	 * Builds the form: loads helpers and profile.properties, hides the MNP, scan and tariff rows
	 * for reverification, then adjusts the SIM field to the connection type. Prepaid limits the
	 * SIM box to 5 characters, matching the last five digits shown after a reserve, and enables
	 * the temporary number. Postpaid allows 20 characters and disables the temporary number.
	 * previousFilledDetails runs last because it writes into views found here.
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_subscriber_details);
			onCreateDrawer();
			appContext = getApplicationContext(); 
			validation = new Validation(this);
			assetsPropertyReader = new AssetsPropertyReader(appContext);
			reverificationHelper = new ReverificationHelper(appContext);
			properties = assetsPropertyReader.getProperties("profile.properties");
			registerDBHelper = new RegisterDbHelper(appContext);
		    srDBHelper = new SRDbHelper(appContext);
			isReverified = reverificationHelper.getValueIsReverified();
			simtext =  (TextView)findViewById(R.id.textView4);
			prefsHelper=new PrefsHelper(this);
			
			prevIntent = getIntent();
			if(prevIntent.hasExtra("outStation")){
				outstation = prevIntent.getBooleanExtra("outStation", false);
			}
			subNext = (ImageView) findViewById(R.id.subNext);
			subBack = (ImageView) findViewById(R.id.subBack);
			mobileNo = (EditText) findViewById(R.id.editText1);
			simNo = (EditText) findViewById(R.id.editText2);
			subscriberText = (EditText) findViewById(R.id.textSubscriber);
			subscriberStatus = (Spinner) findViewById(R.id.spinner2);
			professionSpinner = (Spinner) findViewById(R.id.profSpinner);
			subscriberStatus.setOnItemSelectedListener(this);
			professionSpinner.setOnItemSelectedListener(this);
			nationality = (EditText) findViewById(R.id.editText3);
			noOfCon = (EditText) findViewById(R.id.editText4);
			tariffPlan = (EditText) findViewById(R.id.editText5);
			email = (EditText) findViewById(R.id.editText6);
			alHomeNo = (EditText) findViewById(R.id.editText7);
			alBusinessNo = (EditText) findViewById(R.id.editText8);
			alMobileNo = (EditText) findViewById(R.id.editText9);
			profession = (EditText) findViewById(R.id.editText10);
			panNo = (EditText) findViewById(R.id.editText11);
			reserve = (Button) findViewById(R.id.button1);
			tempReserve = (Button)findViewById(R.id.tempReserveButton);
			tempScan = (Button) findViewById(R.id.tempScanButton);
			valservice = (EditText) findViewById(R.id.editvalservice);
			scanButton = (Button) findViewById(R.id.button2);
			tempNumber = (EditText) findViewById(R.id.tempnumval);
			upc = (EditText) findViewById(R.id.upcval);
			preServiceProvider = (EditText) findViewById(R.id.servprovider);
			prePaid =  (CheckBox)findViewById(R.id.checkBox1);
			postPaid =  (CheckBox)findViewById(R.id.checkBox2);
			mnpDetails = (Switch) findViewById(R.id.mnpswitch);
			// The listener is attached before previousFilledDetails restores the switch, so
			// restoring mnp as "true" runs onCheckedChanged.
			mnpDetails.setOnCheckedChangeListener(this);
			relMnpLay = (RelativeLayout) findViewById(R.id.relMnpLay);
			typeScanLay = (RelativeLayout) findViewById(R.id.typeScanLay);
			tplanLay = (RelativeLayout) findViewById(R.id.tplanLay);
			mnplayout = (RelativeLayout) findViewById(R.id.mnpdetails);
			layMetaMnp = (RelativeLayout) findViewById(R.id.layMetaMnp);
			//Checking if reverification or not
			if(isReverified)
			{
				relMnpLay.setVisibility(View.GONE);
				typeScanLay.setVisibility(View.GONE);
				tplanLay.setVisibility(View.GONE);
			}
			else
			{
				relMnpLay.setVisibility(View.VISIBLE);
				typeScanLay.setVisibility(View.VISIBLE);
				tplanLay.setVisibility(View.VISIBLE);
			}
			// If no retailer row exists, neither branch runs and the layout's default checkbox,
			// length and visibility settings stay.
			if(registerDBHelper.isRetailerExist()){
				if(registerDBHelper.getUser().getConnType().equals("Prepaid")){
						prePaid.setChecked(true);
						postPaid.setChecked(false);
						layMetaMnp.setVisibility(View.VISIBLE);
						simtext.setText(R.string.enter_simNo);
						int maxLengthofEditText = 5;
						simNo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLengthofEditText) });
						tempNumber.setBackground(getResources().getDrawable(R.drawable.editview_border));
						
						tempNumber.setEnabled(true);
					
				}else if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
					
					postPaid.setChecked(true);
					prePaid.setChecked(false);
					layMetaMnp.setVisibility(View.GONE);
					simtext.setText(R.string.enter_simNo_potpaid);
					int maxLengthofEditText = 20;
					simNo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLengthofEditText) });
					tempNumber.setBackground(getResources().getDrawable(R.drawable.textview_border));
					tempNumber.setEnabled(false);
				}
			}
			
			subNext.setOnClickListener(this);
			subBack.setOnClickListener(this);
			reserve.setOnClickListener(this);
			tempReserve.setOnClickListener(this);

			previousFilledDetails(prevIntent);
		} catch(Resources.NotFoundException e){
           e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Refills the form from extras written by fillValueToPreviousIntent on an earlier pass. Each
	 * field is touched only when its key exists, so a first visit leaves layout defaults. Which
	 * status and profession widgets are shown depends on reverification and on the connection
	 * type.
	 */
	@SuppressLint("NewApi") 
	public void previousFilledDetails(Intent prevIntent){
		try {
			if (prevIntent.hasExtra("mobileNo")) {
				mobileNo.setText(prevIntent.getExtras()
						.getString("mobileNo"));
			}
			
			//If reverification
			if(isReverified)
			{
				if (prevIntent.hasExtra("subscriberStatus")) {
					profession.setVisibility(View.VISIBLE);
					professionSpinner.setVisibility(View.GONE);
					subscriberText.setVisibility(View.GONE);
					subscriberStatus.setVisibility(View.VISIBLE);
					// -1 means no stored position, so the spinner keeps its default item.
					int subValue = prevIntent.getIntExtra("subscriberCount", -1);
					if(subValue!=-1){
					subscriberStatus.setSelection(subValue);
					}
				}
				
			}
			else
			{
		       if(registerDBHelper.isRetailerExist()){
		    	   if(registerDBHelper.getUser().getConnType().equals("Prepaid")){
		    		   if (prevIntent.hasExtra("subscriberStatus")) {
		    			   profession.setVisibility(View.VISIBLE);
		    			   professionSpinner.setVisibility(View.GONE);
		    			   subscriberText.setVisibility(View.GONE);
		    			   subscriberStatus.setVisibility(View.VISIBLE);
		    			   int subValue = prevIntent.getIntExtra("subscriberCount", -1);
		    			   if(subValue!=-1){
		    				   subscriberStatus.setSelection(subValue);
		    			   }
		    		   }
		    	   }else if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
		    		   subscriberText.setVisibility(View.VISIBLE);
		    		   subscriberStatus.setVisibility(View.GONE);
		    		   profession.setVisibility(View.GONE);
		    		   professionSpinner.setVisibility(View.VISIBLE);
		    		   int profValue =  prevIntent.getIntExtra("profCount", -1);
		    		   if(profValue!=-1){
		    			   professionSpinner.setSelection(profValue);
		    		   }
		    	   }
		       }
			}
		
			// Runs after the branches above so it overrides whichever status widget they chose.
			if(outstation){
				subscriberText.setText("Outstation");
				subscriberText.setVisibility(View.VISIBLE);
				subscriberStatus.setVisibility(View.GONE);
			}
			
			
			
			if (prevIntent.hasExtra("noOfCon")){
				noOfCon.setText(prevIntent.getExtras().getString(
						"noOfCon"));
			}
			
			if(registerDBHelper.isRetailerExist()){
				if(registerDBHelper.getUser().getConnType().equals("Prepaid")){
					if (prevIntent.hasExtra("tariffPlan")){
						tariffPlan.setText(prevIntent.getExtras().getString(
								"tariffPlan"));
					}
				}else if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
					// Unlike prepaid, postpaid makes the tariff plan editable and sets it without
					// checking for the key; Bundle.getString returns null for a missing key.
					tariffPlan.setEnabled(true);
					tariffPlan.setText(prevIntent.getExtras().getString(
							"tariffPlan"));
					tariffPlan.setBackground(getResources().getDrawable(R.drawable.editview_border));
				}
			}
			
			
			if (prevIntent.hasExtra("nationality")) {
				nationality.setText(prevIntent.getExtras()
						.getString("nationality"));
			}
			if (prevIntent.hasExtra("valservice")) {
				valservice.setText(prevIntent.getExtras()
						.getString("valservice"));
			}
			if (prevIntent.hasExtra("email")) {
				email.setText(prevIntent.getExtras().getString("email"));
			}
			if (prevIntent.hasExtra("alHomeNo")) {
				alHomeNo.setText(prevIntent.getExtras()
						.getString("alHomeNo"));
			}
			if (prevIntent.hasExtra("alBusinessNo")) {
				alBusinessNo.setText(prevIntent.getExtras()
						.getString("alBusinessNo"));
			}

			if (prevIntent.hasExtra("alMobileNo")) {
				alMobileNo.setText(prevIntent.getExtras()
						.getString("alMobileNo"));
			}
			if (prevIntent.hasExtra("profession")) {
				profession.setText(prevIntent.getExtras()
						.getString("profession"));
			}
			if (prevIntent.hasExtra("panNo")) {
				panNo.setText(prevIntent.getExtras().getString("panNo"));
			}
			if (prevIntent.hasExtra("upc")) {
				upc.setText(prevIntent.getExtras().getString("upc"));
			}
			if (prevIntent.hasExtra("donor_opr")) {
				preServiceProvider.setText(prevIntent.getExtras()
						.getString("donor_opr"));
			}
			// Relocks the reserve controls when the previous pass had already reserved without
			// MNP.
			if (prevIntent.hasExtra("is_Reserved")) {
				if(prevIntent.getExtras().getBoolean("is_Reserved")){
					alreadyReserved();
				}
			}
			if (prevIntent.hasExtra("simNo")) {
					simNo.setText(prevIntent.getExtras().getString(
							"simNo"));
			}
			if (prevIntent.hasExtra("imsi")) {
				imsiNo = prevIntent.getExtras().getString("imsi");
			}
			// Only the key's presence is checked. Because fillValueToPreviousIntent always writes
			// isReturn, any bundle that comes back from it sets this true, even one that stores
			// false.
			if (prevIntent.hasExtra("isReturn")) {
				isReturn = true;
			}
			// isReturn is set just above, so if this turns the switch on during a return,
			// onCheckedChanged keeps the restored number, SIM and UPC. setChecked calls the
			// listener only when the state actually changes.
			if (prevIntent.hasExtra("mnp")) {
				if(prevIntent.getExtras().getString("mnp").equals("true")){
					mnpDetails.setChecked(true);
				}else{
					mnpDetails.setChecked(false);
				}
			}
			
			// Restored after the switch so that clearing in onCheckedChanged cannot wipe it.
			// Postpaid always blanks it because its temporary number field is disabled.
			if (prevIntent.hasExtra("tempNumber")) {
				if(registerDBHelper.isRetailerExist()){
					if(registerDBHelper.getUser().getConnType().equals("Prepaid")){
						tempNumber.setText(prevIntent.getExtras().getString("tempNumber"));
					}else if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
						tempNumber.setText("");
					}
				}			 
			}

			// Runs last so the fields it disables already hold their restored values.
			if (prevIntent.hasExtra("is_TempReserved")) {
				if(prevIntent.getExtras().getBoolean("is_TempReserved")){
					alreadyTempReserved();
				}
			}

		} catch (Exception e) {
           e.printStackTrace();
		}
	}
	/**
	 * Handles the four buttons by view id using independent ifs. Since a view has one id, only one
	 * block runs per click.
	 */
	@SuppressLint("ShowToast") 
	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.subNext) {
				Intent decAuthentication = null;
				// The is_for_rd_service preference chooses which declaration screen follows.
				if(prefsHelper.getPref("is_for_rd_service", false)){
					decAuthentication = new Intent(this,
							DeclarationSubscriberActivityRD.class);
				}else{
					decAuthentication = new Intent(this,
							DeclarationSubscriberActivity.class);
				}
				
				Intent postpaidPayment = new Intent(this,SubscriberDetailsActivityPostpaid.class);
				// One bundle goes into both candidate intents, so it always carries the
				// SubscriberDetailsActivityPostpaid flag, whichever screen is started.
				Bundle sendNextBundle = fillValueToPreviousIntent();
				sendNextBundle.putBoolean("SubscriberDetailsActivityPostpaid", true);
				decAuthentication.putExtras(sendNextBundle);
				postpaidPayment.putExtras(sendNextBundle);
     			boolean  mnpCheck = mnpDetails.isChecked();
				
				
				if(isReverified)
				{
					if (validation.isValidvalue(noOfCon) &&
							validation.isEmailAltAddress(email,true) &&
							validation.isValidAltPhoneNumber(alHomeNo,true) &&
							validation.isValidAltPhoneNumber(alBusinessNo,true) &&
							validation.isValidAltMobileNumber(alMobileNo,false) &&
							validation.isValidPAN(panNo)) {
						
						// Connection limit check. Example: max_dedup_count "4" and ext_con_count
						// "3" with 2 entered gives 5 > 4, so an error naming both counts is shown.
						// Entering 1 gives 4 ≤ 4 and proceeds. A non-numeric value throws and is
						// caught at the end of onClick.
						if(prevIntent.hasExtra("max_dedup_count") && prevIntent.hasExtra("ext_con_count")){
							int maxcount =Integer.valueOf(prevIntent.getExtras().getString("max_dedup_count"));
							int currcount =Integer.valueOf(prevIntent.getExtras().getString("ext_con_count"));
							if((currcount+Integer.valueOf(noOfCon.getText().toString().trim()))<=maxcount){
								startActivity(decAuthentication);
							}else{
								noOfCon.setError("Max connections allowed: "+maxcount +"\n Existing connections: "+currcount);
							}					
						}else{
							startActivity(decAuthentication);
						}
						
					}
					
				}
				else
				{
					// The toast does not stop the code. isSuccess is the last operand of each
					// chain below, so the field validators still run before the missing
					// reservation blocks navigation.
					if (!isSuccess) {
						Toast.makeText(getApplicationContext(), "Please Reserve First", Toast.LENGTH_LONG).show();
					}
					if (!mnpCheck) {
					// Without MNP, prepaid goes to the declaration screen and postpaid goes to the
					// postpaid payment screen. A retailer type matching neither goes nowhere.
					if (	validation.isValidPhoneNumber(mobileNo,true) &&
								validation.isValidSimNo(simNo) &&
								validation.isValidvalue(noOfCon) &&
								validation.isValidvalue(tariffPlan) &&
								validation.isEmailAltAddress(email,true) &&
								validation.isValidAltPhoneNumber(alHomeNo,true) &&
								validation.isValidAltPhoneNumber(alBusinessNo,true) &&
								validation.isValidAltMobileNumber(alMobileNo,false) &&
								validation.isValidPAN(panNo) &&
								isSuccess) {   //When MNP is unchecked and onclicked Reserve Button then onclick next Button
						 if(registerDBHelper.isRetailerExist()){
							 if(registerDBHelper.getUser().getConnType().equals("Prepaid")){
								 startActivity(decAuthentication);
							 }else if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
								 startActivity(postpaidPayment);
							 }
						 }
						
					}
									
				} else { //When MNP is checked and onclicked Temp Reserve Button the on click next Button
					// With MNP on, prepaid must also have a valid temporary number before moving
					// on; postpaid needs no temporary number.
					if ( validation.isValidPhoneNumber(mobileNo,true) &&
						 validation.isValidSimNo(simNo) &&
						 validation.isValidvalue(noOfCon) &&
						 validation.isValidvalue(tariffPlan) &&
						 validation.isEmailAltAddress(email,true) &&
						 validation.isValidAltPhoneNumber(alHomeNo,true) &&
						 validation.isValidAltPhoneNumber(alBusinessNo,true) &&
						 validation.isValidAltMobileNumber(alMobileNo,false) &&
						 validation.isValidPAN(panNo) &&
						 isSuccess) {
						 if(registerDBHelper.isRetailerExist()){
							 if(registerDBHelper.getUser().getConnType().equals("Prepaid")){
								 if(validation.isValidPhoneNumber(tempNumber,true)){
									 startActivity(decAuthentication);
								 }
							 }else if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
								 startActivity(postpaidPayment);
							 }
						 }
					
				}
				}
			}
			}
			if (v.getId() == R.id.subBack) {
				// getBoolean returns false when the key is absent, so the regular personal details
				// screen is the default. Only that path adds isFromSubscriberActivity.
				if(prevIntent.getExtras().getBoolean("PersonalDetailsActivityOut")){
					Intent personalAuthentication = new Intent(this,
							PersonalDetailsActivityOut.class);
					Bundle sendPrevBundle = fillValueToPreviousIntent();
					personalAuthentication.putExtras(sendPrevBundle);
					startActivity(personalAuthentication);
				}
				else{
				Intent personalAuthentication = new Intent(this,
						PersonalDetailsActivity.class);
				Bundle sendPrevBundle = fillValueToPreviousIntent();
				sendPrevBundle.putBoolean("isFromSubscriberActivity", true);
				personalAuthentication.putExtras(sendPrevBundle);
				startActivity(personalAuthentication);
				}
			}
			// Reserve has two cases. In postpaid MNP mode (isUPCChanged true), a valid postpaid
			// UPC is also required and only a postpaid retailer proceeds. Otherwise a valid number
			// and SIM are enough for either type.
			if (v.getId() == R.id.button1) {
				
				if (validation.isValidPhoneNumber(mobileNo,true) &&
						validation.isValidSimNo(simNo) &&
						validation.isValidUPCPostpaid(upc) && isUPCChanged) {

						
					if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
							
							callService();
					}
				} else if(validation.isValidPhoneNumber(mobileNo,true) &&validation.isValidSimNo(simNo) && !isUPCChanged){
							callService();
				}
			}
			if (v.getId() == R.id.tempReserveButton) {
				
				// Temporary reserve for MNP always needs a valid UPC. Prepaid additionally needs a
				// valid temporary number.
				if (validation.isValidPhoneNumber(mobileNo,true) &&
						validation.isValidSimNo(simNo) &&
						validation.isValidUPC(upc) && registerDBHelper.isRetailerExist()) {
					if(registerDBHelper.getUser().getConnType().equals("Prepaid")){
						if(validation.isValidPhoneNumber(tempNumber,true)){
							callService();
					}}else if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
						callService();
					}
				}
			}

		} catch (Exception e) {
          e.printStackTrace();
		}
	}

	/**
	 * Loads the stored retailer and routes by its type. The match here ignores case, so anything
	 * equal to "postpaid" gets the vanity check and every other value gets the prepaid RSIM
	 * reserve.
	 */
	private void callService(){
		if(registerDBHelper.isRetailerExist()){
			retailerReg = registerDBHelper.getUser();
		}
		if (retailerReg.getConnType().equalsIgnoreCase("Postpaid")) {
			callVanityService();
		} else {
			callReserveService();
		}
	}
	
	
	/**
	 * First postpaid step: asks the server whether the number is a vanity number, with
	 * sub_isVanity sent as the string "false". The PIN comes from the address object inside the
	 * cust_res extra JSON. Missing or malformed JSON throws and shows the common error toast. The
	 * reply is handled by the vanity branch of onTaskComplete.
	 */
	private void callVanityService() {
		
		try {
			String pattern = "ekyc/rest/postpaid/newsim";
			json = new JSONObject();
			if(registerDBHelper.isRetailerExist()){
				retailerReg = registerDBHelper.getUser();
			}
			
			JSONObject custJson = new JSONObject(prevIntent.getExtras().getString("cust_res"));
			JSONObject address = custJson.getJSONObject("address");
			
			
			json.put("service_id", "vanity");
			// Numbers go out with a 91 prefix, so 9876543210 is sent as 919876543210.
			json.put("sub_msisdn", "91"+mobileNo.getText().toString().trim());
			json.put("sub_sim", simNo.getText().toString().trim());
			json.put("sub_pin", address.getString("pin"));
			json.put("sub_isVanity", "false");
			json.put("ret_msisdn", retailerReg.getRetailerNum());
			
			// MNP requests also carry the flag and the UPC, upper-cased.
			if(mnpDetails.isChecked()){
				json.put("sub_ismnp", true);
                json.put("sub_upc", upc.getText().toString().trim().toUpperCase());
			}
			
			// Passing this activity as the listener makes the reply arrive in onTaskComplete.
			// Without a connection only a toast is shown and nothing is sent.
			if(new NetworkConnectionManager(appContext).checkInternetConenction()){
				new NetworkConnectionManager(this, SubscriberDetailsActivity.this).execute(properties.getProperty("urlhttp") + pattern, json.toString());	
			}else{
				Toast.makeText(appContext,
						getString(R.string.internet_conn_error),
						Toast.LENGTH_LONG).show();
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext,
					getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}
		
	}
	
/**
 * Second postpaid step, called when the user accepts the vanity price dialog. The payload matches
 * callVanityService except for service_id vanityReserve and a boolean sub_isVanity.
 */
private void callVanityReserveService(boolean vanity) {
		
		try {
			String pattern = "ekyc/rest/postpaid/newsim";
			json = new JSONObject();
			if(registerDBHelper.isRetailerExist()){
				retailerReg = registerDBHelper.getUser();
			}
			
			JSONObject custJson = new JSONObject(prevIntent.getExtras().getString("cust_res"));
			JSONObject address = custJson.getJSONObject("address");
			
			
			json.put("service_id", "vanityReserve");
			json.put("sub_msisdn", "91"+mobileNo.getText().toString().trim());
			json.put("sub_sim", simNo.getText().toString().trim());
			json.put("sub_pin", address.getString("pin"));
			json.put("sub_isVanity", vanity);
			json.put("ret_msisdn", retailerReg.getRetailerNum());
			
			if(mnpDetails.isChecked()){
				json.put("sub_ismnp", true);
                json.put("sub_upc", upc.getText().toString().trim().toUpperCase());
			}
			
			if(new NetworkConnectionManager(appContext).checkInternetConenction()){
				new NetworkConnectionManager(this, SubscriberDetailsActivity.this).execute(properties.getProperty("urlhttp") + pattern, json.toString());	
			}else{
				Toast.makeText(appContext,
						getString(R.string.internet_conn_error),
						Toast.LENGTH_LONG).show();
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext,
					getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Assigned in onCreate; both are locked once a reservation succeeds.
	 */
	Button scanButton;
	Button tempScan;
	/**
	 * MNP switch handler. On: shows the MNP panel and hides Reserve and scan, except that a
	 * postpaid retailer keeps Reserve and enters UPC mode. Off: restores Reserve and scan and
	 * leaves UPC mode. In both cases the number, SIM, temporary number and UPC are cleared unless
	 * the screen was returned to.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
		if (isChecked) {
			mnplayout.setVisibility(RelativeLayout.VISIBLE);
			
			reserve.setVisibility(View.GONE);
			scanButton.setVisibility(View.GONE);
			if(registerDBHelper.isRetailerExist()){
				if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
					reserve.setVisibility(View.VISIBLE);
					 isUPCChanged = true;
				}	
			}
			
			if(!isReturn){
			mobileNo.setText("");
			simNo.setText("");
			tempNumber.setText("");
			upc.setText("");
			}
		} else {
			mnplayout.setVisibility(RelativeLayout.GONE);
			 reserve.setVisibility(View.VISIBLE);
			 scanButton.setVisibility(View.VISIBLE);
			 isUPCChanged = false;
			 if(!isReturn){
				mobileNo.setText("");
				simNo.setText("");
				tempNumber.setText("");
				upc.setText("");
				}
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Opens the ZBar scanner limited to CODE128 barcodes when the device reports a camera. The
	 * scanned text comes back to onActivityResult under ZBAR_SCANNER_REQUEST.
	 */
	public void launchScanner(View v) {
		try {
		if (isCameraAvailable()) {
			Intent intent = new Intent(this, ZBarScannerActivity.class);
			 intent.putExtra(ZBarScannerActivity.SCAN_MODES, new int[]{Symbol.CODE128});
			startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
		} else {
			Toast.makeText(this, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false if the feature query throws.
	 */
	public boolean isCameraAvailable() {
		boolean isCameraAvailable = false;
		try {
		PackageManager pm = getPackageManager();
		isCameraAvailable = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return isCameraAvailable;
		
	}
	
	/**
	 * A scan result fills the temporary number when MNP is on for prepaid and blanks it for
	 * postpaid; with MNP off it fills the mobile number. On cancel, any error text from the
	 * scanner is shown as a toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ZBAR_SCANNER_REQUEST:
		case ZBAR_QR_SCANNER_REQUEST:
			if (resultCode == RESULT_OK) {
				if (mnpDetails.isChecked()) {
					if(registerDBHelper.isRetailerExist()){
						 if(registerDBHelper.getUser().getConnType().equals("Prepaid")){
							 tempNumber.setText(data.getStringExtra(ZBarConstants.SCAN_RESULT));
						 }else if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
							 tempNumber.setText("");
						 }
					 }
					
				} else {
					mobileNo.setText(data.getStringExtra(ZBarConstants.SCAN_RESULT));
				}
			} else if (resultCode == RESULT_CANCELED && data != null) {
				String error = data.getStringExtra(ZBarConstants.ERROR_INFO);
				if (!TextUtils.isEmpty(error)) {
					Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	/**
	 * Prepaid RSIM reserve request. Besides the number and SIM, it sends the retailer's OTP, the
	 * customer's name and PIN from cust_res, the typVal extra as conn_type, and the alternate
	 * mobile without a prefix. With MNP on it adds the upper-cased UPC, the flag and the temporary
	 * number with the 91 prefix.
	 */
	public void callReserveService() {

		try {

			String pattern = "ekyc/rest/prepaid/newsim";
			json = new JSONObject();
			if(registerDBHelper.isRetailerExist()){
				retailerReg = registerDBHelper.getUser();
			}
			
			JSONObject custJson = new JSONObject(prevIntent.getExtras().getString("cust_res"));
			JSONObject address = custJson.getJSONObject("address");
			
			json.put("service_id", "RSIM");
			json.put("conn_type",prevIntent.getExtras().getString("typVal"));
			json.put("ret_msisdn", retailerReg.getRetailerNum());
			json.put("ret_otp", retailerReg.getOtp());
			json.put("sub_msisdn", "91"+mobileNo.getText().toString().trim());
			json.put("sub_sim", simNo.getText().toString().trim());
			json.put("sub_name", custJson.getString("name"));
			json.put("sub_pin", address.getString("pin"));
			json.put("sub_alt_msisdn",alMobileNo.getText().toString().trim());// Alternate Mobile number
			if(mnpDetails.isChecked()){
				json.put("sub_upc",upc.getText().toString().trim().toUpperCase());
				json.put("sub_ismnp", true);
				if(registerDBHelper.isRetailerExist()){
				if(registerDBHelper.getUser().getConnType().equals("Prepaid")){
					json.put("sub_temp_msisdn", "91"+tempNumber.getText());
				}else if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
					json.put("sub_temp_msisdn","");	
				}}
				
			}
			
		

			if (new NetworkConnectionManager(appContext).checkInternetConenction()) {
				new NetworkConnectionManager(
						this,SubscriberDetailsActivity.this).execute(
						properties.getProperty("urlhttp") + pattern,
						json.toString());

			} else {
				Toast.makeText(appContext,
						getString(R.string.internet_conn_error),
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(appContext,
						getString(R.string.CommonException),
						Toast.LENGTH_LONG).show();
		}
	
	}

	/**
	 * Handles every reserve reply. String.valueOf turns a null result into "null", which is
	 * rejected along with the literal "Server Error". The echoed service_id picks the branch: RSIM
	 * (prepaid), vanity (postpaid check) or vanityReserve (postpaid confirm).
	 */
	@SuppressLint("ShowToast") 
	@Override
	public void onTaskComplete(Object result) {
		String resStr = String.valueOf(result);
		try {
			if (!("null".equals(resStr))&& !("Server Error").equals(resStr) &&  !resStr.equals(null)) {
				jsonResult = new JSONObject(resStr);
				String calledService = jsonResult.getString("service_id");
				String prev_Provider = "";
				String fullSimNo = "";
				boolean vanity = false;
				String vanity_type="";
				String amount="";
				// Every parsed reply overwrites isSuccess, failures included.
				isSuccess = jsonResult.getBoolean("success");
				if("RSIM".equals(calledService)){
					jsonResult.getString("message");
				if (isSuccess) {
					imsiNo = jsonResult.getString("imsi"); // also saving imsi
					String simLast5Digit="";
					  fullSimNo = jsonResult.getString("sim"); //getting full sim number from server response
					 // Only the last five characters are shown. Example: a SIM ending in 12345
					 // shows 12345. The full number is kept in shared preferences.
					 simLast5Digit = fullSimNo.substring(fullSimNo.length() - 5); //showing only last 5 digits of the sim number to user
					simNo.setText(simLast5Digit);
					saveSimNoToSharedPref(fullSimNo,imsiNo);
					Toast.makeText(appContext, "Reserve  successfull", Toast.LENGTH_LONG).show();
					// With MNP, the reply also names the previous operator and the
					// temporary-reserve controls are locked; otherwise the normal reserve controls
					// are locked.
					if(mnpDetails.isChecked()){
						  prev_Provider = jsonResult.getString("prev_opr");
						preServiceProvider.setText(prev_Provider);
						 alreadyTempReserved();
					}else{
						alreadyReserved();
					}	
				} else {
					Toast.makeText(appContext, "Reserve fail", Toast.LENGTH_LONG).show();
				}
				}else if("vanity".equals(calledService)){
					vanity = jsonResult.getBoolean("vanity");
					 vanity_type = jsonResult.getString("vanity_type");
					amount = jsonResult.getString("amount");
					
					imsiNo = jsonResult.getString("imsi"); // also saving imsi
					
					  fullSimNo = jsonResult.getString("sim"); //getting full sim number from server response
					 prev_Provider = jsonResult.getString("prev_opr");
					 if (isSuccess) {
						 // A vanity number is not reserved yet: the price dialog must be
						 // confirmed, which sends vanityReserve. The is_vanity and vanity_price
						 // extras go on prevIntent, whose extras fillValueToPreviousIntent copies
						 // forward.
						 if(vanity){
							 showDialog(vanity_type,amount,imsiNo,fullSimNo,prev_Provider);
							 prevIntent.putExtra("is_vanity", true);
							 prevIntent.putExtra("vanity_price", amount);
						 }else{
							 saveReservedData(imsiNo, fullSimNo, prev_Provider,isSuccess);
							 prevIntent.putExtra("is_vanity", false);
							 prevIntent.putExtra("vanity_price", "");
						 }
					 }else{
						 Toast.makeText(appContext, "Reserve fail", Toast.LENGTH_LONG).show();
					 }
					
				}else if("vanityReserve".equals(calledService)){
					// The confirmation reply is saved directly, without a second price prompt.
					vanity = jsonResult.getBoolean("vanity");
					vanity_type = jsonResult.getString("vanity_type");
					amount = jsonResult.getString("amount");
					imsiNo = jsonResult.getString("imsi"); // also saving imsi
					fullSimNo = jsonResult.getString("sim"); //getting full sim number from server response
					prev_Provider = jsonResult.getString("prev_opr");
					 if (isSuccess) {
						 saveReservedData(imsiNo, fullSimNo, prev_Provider,isSuccess);
					 }else{
						 Toast.makeText(appContext, "Reserve fail", Toast.LENGTH_LONG).show();
					 }
				} 
				} else {
				Toast.makeText(appContext, "Server Error Please try after sometime", Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext,
					getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();

		}

			}

	public void showdialogBox(String msg) {
       try {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("");
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(SubscriberDetailsActivity.this, POSAuthenticationActivity.class);
				startActivity(intent);
			}
		});
		builder.show();
   } catch (Exception e) {
	e.printStackTrace();
  }
}

	/**
	 * Postpaid save path: shows the full SIM, since the postpaid field allows 20 characters, then
	 * locks the controls for the MNP or non-MNP case. msg carries the previous operator name.
	 */
	private void saveReservedData(String imsiNo, String fullSimNo, String msg,
			boolean isSuccess) {
		if (isSuccess) {
			simNo.setText(fullSimNo);
			saveSimNoToSharedPref(fullSimNo, imsiNo);
			Toast.makeText(appContext, "Reserve  successfull", Toast.LENGTH_LONG)
					.show();
			if (mnpDetails.isChecked()) {
				String prev_Provider = msg;
				preServiceProvider.setText(prev_Provider);
				alreadyTempReserved();
			} else {
				alreadyReserved();
			}
		} else {
			Toast.makeText(appContext, "Reserve fail", Toast.LENGTH_LONG).show();
		}		
	}

	/**
	 * The empty body without a super call makes the hardware back key do nothing, so leaving goes
	 * through the on-screen Back button, which carries the form values.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Marks a non-MNP reservation as done and disables the number, SIM, switch, scan and Reserve
	 * so the reserved values cannot change.
	 */
	public void alreadyReserved() {
         isSuccess = true;
         isReserved = true;
         reserve.setEnabled(false);
 		reserve.setBackgroundColor(getResources().getColor(R.color.buttonDisable));
 		
 		mobileNo.setEnabled(false);
 		simNo.setEnabled(false);
 		mnpDetails.setEnabled(false);
 		scanButton.setEnabled(false);
	}
	/**
	 * Marks an MNP temporary reservation as done. In postpaid UPC mode, Reserve is disabled too,
	 * since that button is still visible there. Also locks the UPC, temporary number and its scan
	 * button.
	 */
	public void alreadyTempReserved() {
        isSuccess = true;
        isTempReserved =  true;
        tempReserve.setEnabled(false);
        tempReserve.setBackgroundColor(getResources().getColor(R.color.buttonDisable));
		
        if(registerDBHelper.isRetailerExist()){
        	if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
        		if(isUPCChanged)
        		{
        			reserve.setBackgroundColor(getResources().getColor(R.color.buttonDisable));
        			reserve.setEnabled(false);
        		}
        	}
	    }
        
		mobileNo.setEnabled(false);
		simNo.setEnabled(false);
		upc.setEnabled(false);
		tempNumber.setEnabled(false);
		mnpDetails.setEnabled(false);
		tempScan.setEnabled(false);
	}

	/**
	 * Writes the SIM number into the SIM_NUMBER preferences file. commit() writes synchronously
	 * before returning.
	 */
	private void saveSimNoToSharedPref(String simNum,
			String imsiNum) {
		// Save simNo in SharedPreferences
        try {
		SharedPreferences sharedPref = getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(SimNumber, simNum);
		editor.commit();
      } catch (Exception e) {
           e.printStackTrace();
      }
	}
	
	
	
	
	
	
	/**
	 * Starts from prevIntent.getExtras(), so keys set by earlier screens pass through unchanged,
	 * then overlays this screen's values. On any exception it returns null.
	 */
	private Bundle fillValueToPreviousIntent(){
		try {
			prevBundle = prevIntent.getExtras();
			prevBundle.putString("mobileNo", mobileNo.getText().toString()
					.trim());
			prevBundle.putString("simNo", simNo.getText().toString()
					.trim());
		if(registerDBHelper.isRetailerExist()){
				if(registerDBHelper.getUser().getConnType().equals("Prepaid")){
					// Prepaid stores both the spinner position and its text; postpaid stores the
					// free-text status.
					prevBundle.putInt("subscriberCount", subscriberCount);
					prevBundle.putString("subscriberStatus",subscriberStatus.getSelectedItem().toString().trim());
				}else if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
					prevBundle.putString("subscriberStatus", subscriberText.getText().toString().trim());
				}
			}
		// Runs after the type branch so outstation always wins.
		if(outstation){
			prevBundle.putString("subscriberStatus", "Outstation");
		}
		
		
			prevBundle.putString("nationality", nationality.getText()
					.toString().trim());
			prevBundle.putString("noOfCon", noOfCon.getText()
					.toString().trim());
			prevBundle.putString("tariffPlan", tariffPlan
					.getText().toString().trim());
			prevBundle.putString("valservice", valservice
					.getText().toString().trim());
			prevBundle
					.putString("email", email.getText().toString().trim());
			prevBundle.putString("alHomeNo", alHomeNo.getText()
					.toString().trim());
			prevBundle.putString("alBusinessNo", alBusinessNo
					.getText().toString().trim());
			prevBundle.putString("alMobileNo", alMobileNo
					.getText().toString().trim());
			
			
			// Mirrors the status handling: postpaid stores the profession spinner's position and
			// text, prepaid stores the free-text profession.
			if(registerDBHelper.isRetailerExist()){
				 if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
					 prevBundle.putInt("profCount", profCount);
					 prevBundle.putString("profession",professionSpinner.getSelectedItem().toString().trim());
				 }
				 else if(registerDBHelper.getUser().getConnType().equals("Prepaid")){
					 prevBundle.putString("profession",profession.getText().toString().trim());
					 
				 }
			 }
									
			prevBundle.putString("panNo", panNo.getText().toString()
					.trim());
			prevBundle.putString("donor_opr", preServiceProvider
					.getText().toString().trim());
			prevBundle.putString("imsi", imsiNo);
			// Exactly one of is_TempReserved or is_Reserved is written, chosen by the switch,
			// matching how previousFilledDetails relocks.
			if(mnpDetails.isChecked()){
				prevBundle.putString("mnp" ,"true");
				
				if(registerDBHelper.isRetailerExist()){
					if(registerDBHelper.getUser().getConnType().equals("Prepaid")){
						prevBundle.putString("tempNumber", tempNumber.getText().toString().trim());
						// temp_mnp_msisdn adds the 91 prefix to the untrimmed text, while
						// tempNumber keeps the trimmed plain value.
						prevBundle.putString("temp_mnp_msisdn" ,"91"+tempNumber.getText());
					}else if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
						prevBundle.putString("tempNumber", "");
						prevBundle.putString("temp_mnp_msisdn" ,"");
					}
				}
				
				
				prevBundle.putBoolean("is_TempReserved", isTempReserved);
				String capsUPC = upc.getText().toString().trim().toUpperCase();
				prevBundle.putString("upc", capsUPC);
			
			}else{
				prevBundle.putString("mnp" ,"false");
				prevBundle.putBoolean("is_Reserved", isReserved);
			}
			
			prevBundle.putBoolean("isReturn", isReturn);
			return prevBundle;


		} catch (Exception e) {
            e.printStackTrace();
         }

		return null;

	}
	
	/**
	 * Stores the given string in the Last_NotRefresh preferences file, committing synchronously.
	 */
	@Override
	public void SaveLastRefreshNotification(String currentRefresh) {
       try {
		SharedPreferences sharedPref = getSharedPreferences(LAST_NOTIFICATIONREFRESH,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(LastNtfRefresh, currentRefresh);
		editor.commit();
      } catch (Exception e) {
           e.printStackTrace();
      }
	}
	
	/**
	 * Price prompt for a vanity number. Example: vanity_type "Gold" with amount "500" shows "Gold
	 * is of Rs.500". OK sends the vanityReserve request; Cancel only closes the dialog, so nothing
	 * is reserved.
	 */
	private void showDialog(String vanity_type,String amount,final String imsi,final String fullSimNo,final String prev_Provider) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("");
		builder.setMessage(vanity_type+" is of Rs."+amount);
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				 callVanityReserveService(true);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				isSuccess = false;
				
			}
		});
		builder.show();
	}
	
	
	
	
	/**
	 * Records the selected positions so fillValueToPreviousIntent can forward them. Selection
	 * changes made through setSelection in previousFilledDetails also arrive here.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.spinner2:
			subscriberCount = subscriberStatus.getSelectedItemPosition();
			break;
		case R.id.profSpinner:
			profCount = professionSpinner.getSelectedItemPosition();
			break;
		default:
			break;
		}
	}

	/**
	 * No selection leaves the previously recorded positions unchanged.
	 */
	@Override
	public void onNothingSelected(android.widget.AdapterView<?> parent) {
		
	}
	
}
