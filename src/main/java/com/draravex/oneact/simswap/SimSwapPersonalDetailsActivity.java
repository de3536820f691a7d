/*
 * Collects and confirms a subscriber's personal details for a SIM swap, fills them from the JSON
 * in the "cust_res" extra, and forwards them to SimSwapNextToPersonalDetailActivity. The
 * permanent-address checkbox either mirrors the residential fields or opens them for editing. When
 * an edited permanent pin code reaches six characters, checkStateAndCityWithPinCode posts it to
 * the getstatecity service; onTaskComplete passes the reply to setStateAndCityBasedOnResponse,
 * which fills the state spinner and a state-to-cities map that the state listener uses to fill the
 * city spinner. On a return from the next screen, the saved pin reply and choices are restored
 * from extras instead of calling the service.
 */
package com.draravex.oneact.simswap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.draravex.oneact.R;
import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.helper.NavigationDrawerbaseActivtityFourMenu;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.ReverificationHelper;
import com.draravex.oneact.helper.SRDbHelper;
import com.draravex.oneact.helper.Utils;
import com.draravex.oneact.helper.Validation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimSwapPersonalDetailsActivity extends NavigationDrawerbaseActivtityFourMenu  implements  View.OnClickListener,
CompoundButton.OnCheckedChangeListener,AsyncTaskCompleteListener<Object>     {

	 
	
	/**
	 * Name of the SharedPreferences file that SaveLastRefreshNotification writes to.
	 */
	public static final String LAST_NOTIFICATIONREFRESH = "Last_NotRefresh";

	Intent prevIntent;
	private Spinner stateSpinner;
	/**
	 * State name to its city list, rebuilt by each successful pin lookup and read by the state
	 * spinner listener; null until the first lookup with status true.
	 */
	Map<String, ArrayList<String>> map;
	private Spinner citySpinner;
	EditText freeCityEditText;
	EditText custAdhar, custName, custFName, dob;
	CheckBox mGender, fGender, oGender;
	EditText coAddress,houseNo, street, locality, district, state, pinCode;
	CheckBox permanentAdd;
	EditText pHouseNo, pStreet, pLocality, pDistrict, pState, pPinCode;
	ImageView custImg;
	private ImageView img;
	SRDbHelper srDBHelper = null;
	private TextView resAdd, resLocalorPerm;
	/**
	 * True when the pin lookup returned a state and city list, so the city comes from citySpinner;
	 * false after a status-false reply, when the city is typed into freeCityEditText. It decides
	 * which widget intentPassData reads and what the pin watcher clears.
	 */
	private boolean flagIsCitySpinnerVisible = true;
	private boolean billingAddress = false;
	/**
	 * Tracks permanentAdd; while true the pin watcher makes no lookup, because the permanent
	 * fields are copies of the residential ones.
	 */
	private boolean checkBoxSameAddress = false;
	private EditText co_out_edittext;
	private TextView co_out_textview;
	JSONObject json;
	String strMode;
	String LastNtfRefresh;
	Context appContext;
	RegisterDbHelper registerDBHelper;
	ReverificationHelper reverificationHelper;
	Validation validation;
	Bundle prevBundle;
	AssetsPropertyReader assetsPropertyReader;
	Properties properties;
	/**
	 * Snapshot of permanentAdd taken when Next is pressed; it is forwarded as "pSameAddress".
	 */
	boolean sameAddress = false;
	private JSONObject jsonResult;
	/**
	 * Raw text of the last successful pin reply, forwarded as "pinResult" so that a return trip
	 * can rebuild the spinners without another request.
	 */
	String pinResult = null;
	/**
	 * Fallback state list used when the lookup reports status false; entry 0 is the placeholder
	 * that intentPassData rejects.
	 */
	private String[] statesArray = { 
			"Select State", "Andaman Nicobar", "Andhra Pradesh",
			"Arunachal Pradesh", "Assam", "Bihar", "Chandigarh",
			"Chhattisgarh", "Dadra and Nagar Haveli", "Daman and Diu",
			"Delhi", "Goa", "Gujarat", "Haryana", "Himachal Pradesh",
			"Jammu Kashmir", "Jharkhand", "Karnataka", "Kerala",
			"Lakshadweep", "Madhya Pradesh", "Maharashtra", "Manipur",
			"Meghalaya", "Mizoram", "Nagaland", "Odisha", "Pondicherry",
			"Punjab", "Rajasthan", "Sikkim", "Tamil Nadu", "Telangana",
			"Tripura", "Uttar Pradesh", "Uttarakhand", "West Bengal" };
	
	/**
	 * Binds the views before listeners are attached, and fills the form last, so that the pin text
	 * set by prefilledDetails runs through the watcher. The launching intent must carry extras,
	 * including "cust_res"; getExtras() returns null otherwise. Only Resources.NotFoundException
	 * is caught around the binding block.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try { 
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_sim_swap_personal_details);
			onCreateDrawer();
			
			
			validation = new Validation(SimSwapPersonalDetailsActivity.this);
			appContext = getApplicationContext();
			registerDBHelper = new RegisterDbHelper(appContext);
			srDBHelper = new SRDbHelper(appContext);
			reverificationHelper = new ReverificationHelper(appContext);
			assetsPropertyReader = new AssetsPropertyReader(appContext);
			properties = assetsPropertyReader.getProperties("profile.properties");
			resAdd = (TextView) findViewById(R.id.textView7);
			resLocalorPerm = (TextView) findViewById(R.id.textView15);
			stateSpinner = (Spinner) findViewById(R.id.state_spinner);
			citySpinner = (Spinner) findViewById(R.id.city_spinner);
			freeCityEditText = (EditText) findViewById(R.id.free_city_edit_text);
			custAdhar = (EditText) findViewById(R.id.editText1);
			custName = (EditText) findViewById(R.id.editText2);
			custFName = (EditText) findViewById(R.id.editText3);
			mGender = (CheckBox) findViewById(R.id.checkBox1);
			fGender = (CheckBox) findViewById(R.id.checkBox2);
			oGender = (CheckBox) findViewById(R.id.checkBox3);
			permanentAdd = (CheckBox) findViewById(R.id.checkBox4);
			dob = (EditText) findViewById(R.id.editText4);
			custImg = (ImageView) findViewById(R.id.userPicture);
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
			co_out_edittext = (EditText) findViewById(R.id.co_out_edittext);
			co_out_textview = (TextView) findViewById(R.id.co_out_textView);

			// The listener is registered before setChecked so that checking copies the residential
			// fields (still empty here) and hides the spinners; pPinCode gets "" before its
			// watcher exists.
			permanentAdd.setOnCheckedChangeListener(this);
			permanentAdd.setChecked(true);

			prevIntent = getIntent();
			strMode = prevIntent.getExtras().getString("typVal");
			resAdd.setText(getString(R.string.residentialLocal));
			resLocalorPerm.setText("Permanent Address");
			// A visibility of 0 is View.VISIBLE.
			permanentAdd.setVisibility(View.VISIBLE);
			permanentAdd.setChecked(true);
			// The care-of outstation field and its label are not used on this screen.
			co_out_edittext.setVisibility(View.GONE);
			co_out_textview.setVisibility(View.GONE);

			img = (ImageView) findViewById(R.id.ImageNext);
			img.setOnClickListener(this);
			
			   
			
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		
			// Reacts only after the text changes. Exactly six trimmed characters start a lookup
			// unless the address mirrors the residential one; any other length drops the state
			// list and the city list or free city text, so a stale list never sits beside a
			// partial pin.
			pPinCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(pPinCode.getText().toString().trim().length() == 6){
					if(!checkBoxSameAddress){
							// On a return with a separate permanent address, the spinners are
							// rebuilt from the saved "pinResult" JSON instead of a request, and
							// the saved pState is selected by case-insensitive match, which in
							// turn fires the state listener.
							if(prevIntent.hasExtra("PersonalDetailActivity")
									&& prevIntent.getBooleanExtra("PersonalDetailActivity", false) ){
									if(!prevIntent.getExtras().getBoolean("pSameAddress")){
										
									try {
										setStateAndCityBasedOnResponse(new JSONObject(prevIntent.getStringExtra("pinResult")));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									 ArrayList<String> statesArayList = retrieveAllItems(stateSpinner);
									final int position = getIndex(statesArayList,prevIntent.getStringExtra("pState"));
									stateSpinner.setSelection(position);
								}else
									checkStateAndCityWithPinCode(pPinCode.getText().toString());
							}else
						
							checkStateAndCityWithPinCode(pPinCode.getText().toString());
							
						}
				}else{
					// Clears only when a list is present, so each digit typed toward a new pin
					// does not reset the spinners again.
					if(stateSpinner.getAdapter() != null){
						
						
						stateSpinner.setAdapter(null);
						if(flagIsCitySpinnerVisible){
							citySpinner.setAdapter(null);
						}else{
							freeCityEditText.setText("");
						}
					}
				}
			}
		});
			
			
			// With more than one state, entry 0 is the placeholder, so cities load only for
			// position > 0 and get a "Select City" prefix. With a single state (no placeholder
			// added), that state is selected at once and its cities load, prefixed only when there
			// are two or more; a one-city state gives a one-item spinner already selected, which
			// passes the "Select City" check in intentPassData.
			stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					try{
						
						
						if(stateSpinner.getAdapter().getCount()>1){
							
						if(position>0){
							
							if(flagIsCitySpinnerVisible){
							ArrayList<String> citiesList= new ArrayList<String>();
							citiesList.add(0,"Select City");
							citiesList.addAll(map.get(stateSpinner.getSelectedItem().toString()));
							ArrayAdapter<String> citiesAdapter = new ArrayAdapter<String>(SimSwapPersonalDetailsActivity.this,
				                	android.R.layout.simple_spinner_item,citiesList);
							    citiesAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
				                citySpinner.setAdapter(citiesAdapter);  
							}
						}
						
					}else{
						// for single value in spinner
						if(flagIsCitySpinnerVisible){
							ArrayList<String> citiesList= new ArrayList<String>();
							int citiesCount =map.get(stateSpinner.getSelectedItem().toString()).size();
							if(citiesCount>1){
								citiesList.add(0,"Select City");
							}
							citiesList.addAll(map.get(stateSpinner.getSelectedItem().toString()));
							ArrayAdapter<String> citiesAdapter = new ArrayAdapter<String>(SimSwapPersonalDetailsActivity.this,
					                	android.R.layout.simple_spinner_item,citiesList);
							citiesAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
					                citySpinner.setAdapter(citiesAdapter);  
						}
					}
						
						// Restore step after a return: the saved pDistrict is selected in
						// citySpinner or put into the free city text. The extra stays true for the
						// selection events the restore itself fires and is set to false one second
						// later, after which pin edits and state picks go back to normal lookups.
						if(prevIntent.hasExtra("PersonalDetailActivity")){
							if(prevIntent.getBooleanExtra("PersonalDetailActivity", false) ){
								if(!prevIntent.getExtras().getBoolean("pSameAddress")){
										if(flagIsCitySpinnerVisible){
											ArrayList<String> citiesArrayList = retrieveAllItems(citySpinner);
									         final int cityPosition = getIndex(citiesArrayList,prevIntent.getStringExtra("pDistrict"));
										         citySpinner.setSelection(cityPosition);
										    
										}else{
											citySpinner.setVisibility(View.GONE);
											freeCityEditText.setVisibility(View.VISIBLE);
											freeCityEditText.setText(prevIntent.getStringExtra("pDistrict"));
										}
		     					
				     					new Handler().postDelayed(new Runnable() {
											
											@Override
											public void run() {
												prevIntent.putExtra("PersonalDetailActivity", false);
											}
										}, 1000);
									
									
											
									
								}
						}
					}
					}catch(Exception e){
						
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			
			
			
			
			
		// Restores the checkbox from "pSameAddress"; when that is false, onCheckedChanged clears
		// the permanent fields and shows the spinners before prefilledDetails refills the fields
		// from extras.
		if (prevIntent.getExtras().getBoolean("PersonalDetailActivity") == true) {
			permanentAdd.setChecked(prevIntent.getExtras().getBoolean(
					"pSameAddress"));
		}
		
		// Example: on a return with pSameAddress false and a six-digit pPinCode extra, setting
		// pPinCode inside prefilledDetails runs the watcher's restore branch.
		prefilledDetails(prevIntent.getExtras().getString("cust_res"));
		
	}

	/**
	 * checkBoxSameAddress is set before any setText, so the pin watcher sees the new state.
	 * Checking copies the trimmed residential fields, disables them and swaps the spinners for the
	 * read-only text fields; INVISIBLE keeps the spinners' layout space. Unchecking empties the
	 * fields, and the empty pPinCode makes the watcher drop both spinner lists.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		if (buttonView.getId() == R.id.checkBox4) {
			if (isChecked) {
				
				checkBoxSameAddress = true;
				pHouseNo.setText(houseNo.getText().toString().trim());
				pStreet.setText(street.getText().toString().trim());
				pLocality.setText(locality.getText().toString().trim());
				pDistrict.setText(district.getText().toString().trim());
				pState.setText(state.getText().toString().trim());
				pPinCode.setText(pinCode.getText().toString().trim());
				pHouseNo.setEnabled(false);
				pStreet.setEnabled(false);
				pLocality.setEnabled(false);
				pDistrict.setEnabled(false);
				pState.setEnabled(false);
				pPinCode.setEnabled(false);
				citySpinner.setVisibility(View.INVISIBLE);
				stateSpinner.setVisibility(View.INVISIBLE);
				pDistrict.setVisibility(View.VISIBLE);
				pState.setVisibility(View.VISIBLE);
				freeCityEditText.setVisibility(View.GONE);
			} else {
				checkBoxSameAddress = false;
				pHouseNo.setText("");
				pStreet.setText("");
				pLocality.setText("");
				pDistrict.setText("");
				pState.setText("");
				freeCityEditText.setText("");
				pPinCode.setText("");
				pHouseNo.setEnabled(true);
				pStreet.setEnabled(true);
				pLocality.setEnabled(true);
				pDistrict.setEnabled(true);
				pState.setEnabled(true);
				pPinCode.setEnabled(true);
				citySpinner.setEnabled(true);
				stateSpinner.setEnabled(true);
				citySpinner.setVisibility(View.VISIBLE);
				stateSpinner.setVisibility(View.VISIBLE);
				pDistrict.setVisibility(View.INVISIBLE);
				pState.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Only the Next image is registered with this listener, so any click on it starts validation
	 * and forwarding.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ImageNext) {
			intentPassData();
		} 

	}

	/**
	 * Parses the customer JSON; the keys name, dob, gender and the address object with co,
	 * addline_1 to addline_3, vtc, state and pin are required. A missing key throws, fields after
	 * it stay empty, and a toast is shown. The ID number goes through Utils.replaceLastEightDigit
	 * with range 0 to 8 and the eight-X text.
	 */
	public void prefilledDetails(String cusDetails) {
		try {
			JSONObject res = new JSONObject(cusDetails);
			custAdhar.setText(Utils.replaceLastEightDigit(res.getString("aadhar_num"),0,8, "XXXXXXXX"));
			custName.setText(res.getString("name"));
			// A "fatherName" extra, present after a return, wins over the value in the JSON so the
			// user's edit is kept.
			if (prevIntent.hasExtra("fatherName") == false)
				custFName.setText(res.getString("fatherName"));
			else
				custFName.setText(prevIntent.getExtras().getString("fatherName"));
			dob.setText(res.getString("dob"));
			
			// Only "M", "F" and "T" tick a box; any other value leaves all three unchecked.
			String gender = res.getString("gender");
			if(gender.equals("M"))
				mGender.setChecked(true);
			else if(gender.equals("F"))
				fGender.setChecked(true);
			else if(gender.equals("T"))
				oGender.setChecked(true);
				
			JSONObject address = res.getJSONObject("address");
			   coAddress.setText(address.getString("co"));
				houseNo.setText(address.getString("addline_1"));
				street.setText(address.getString("addline_2"));
				locality.setText(address.getString("addline_3"));
				district.setText(address.getString("vtc"));
				state.setText(address.getString("state"));
				pinCode.setText(address.getString("pin"));
						
				// A "pHouseNo" extra marks a return from the next screen, so the permanent fields
				// come from extras; otherwise they are copied from the residential fields set just
				// above, which is why those are filled first.
				String prevHouseNo = prevIntent.getExtras().getString("pHouseNo"); 
				if (prevHouseNo !=null) {
					pHouseNo.setText(prevIntent.getExtras().getString("pHouseNo"));
					pStreet.setText(prevIntent.getExtras().getString("pStreet"));
					pLocality.setText(prevIntent.getExtras().getString("pLocality"));
					pDistrict.setText(prevIntent.getExtras().getString("pDistrict"));
					pState.setText(prevIntent.getExtras().getString("pState"));
					pPinCode.setText(prevIntent.getExtras().getString("pPinCode"));
					// setChecked(true) on a box that is already checked does not fire
					// onCheckedChanged, so only the enabled state changes here.
					if (prevIntent.getExtras().getBoolean("pSameAddress") == true) {
						permanentAdd.setChecked(true);
						pHouseNo.setEnabled(false);
						pStreet.setEnabled(false);
						pLocality.setEnabled(false);
						pDistrict.setEnabled(false);
						pState.setEnabled(false);
						pPinCode.setEnabled(false);
					} else {
						permanentAdd.setChecked(false);
						pHouseNo.setEnabled(true);
						pStreet.setEnabled(true);
						pLocality.setEnabled(true);
						pDistrict.setEnabled(true);
						pState.setEnabled(true);
						pPinCode.setEnabled(true);
					}
				}else{
					pHouseNo.setText(houseNo.getText().toString().trim());
					pStreet.setText(street.getText().toString().trim());
					pLocality.setText(locality.getText().toString().trim());
					pDistrict.setText(district.getText().toString().trim());
					pState.setText(state.getText().toString().trim());
					pPinCode.setText(pinCode.getText().toString().trim());
					
				}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}
	}	
	/**
	 * Overridden without calling super, so the back key does not close this screen.
	 */
	@Override
	public void onBackPressed() {

	}
	
	/**
	 * Stores currentRefresh in the private LAST_NOTIFICATIONREFRESH file under the key held in
	 * LastNtfRefresh; commit writes synchronously.
	 */
	@Override
	public void SaveLastRefreshNotification(String currentRefresh) {
		try {
			SharedPreferences sharedPref = getSharedPreferences(
					LAST_NOTIFICATIONREFRESH, MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(LastNtfRefresh, currentRefresh);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends {"service_id":"outstation_pincode","pincode":...} to the "urlhttp" property plus the
	 * path, with this activity as listener, so the reply arrives in onTaskComplete. Without a
	 * connection only a toast is shown and the spinners stay as they were.
	 */
	private void checkStateAndCityWithPinCode(String pincode){
		try {
			String pattern = "/ekyc/rest/getstatecity";
			JSONObject pinobject = new JSONObject();
			pinobject.put("service_id", "outstation_pincode");
			pinobject.put("pincode", pincode);
			if (new NetworkConnectionManager(appContext)
					.checkInternetConenction()) {
				new NetworkConnectionManager(
						SimSwapPersonalDetailsActivity.this,
						SimSwapPersonalDetailsActivity.this).execute(
						properties.getProperty("urlhttp") + pattern,
						pinobject.toString());
			} else {
				Toast.makeText(appContext,
						getString(R.string.internet_conn_error),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext,
					getString(R.string.CommonException), Toast.LENGTH_LONG)
					.show();
		}
		
	}

	/**
	 * A null result becomes the text "null" through String.valueOf and gets the server-error
	 * toast, as does "Server Error".
	 */
	@Override
	public void onTaskComplete(Object result) {
		try{
			
			String resStr = String.valueOf(result);
			if ("null".equals(resStr) || "Server Error".equals(resStr)||resStr.equals(null)) {
				
				Toast.makeText(appContext,"Server Error Please try after sometime", Toast.LENGTH_LONG).show();
				
				
			}else{
				jsonResult = new JSONObject(resStr);
				// Replies with "iso_temp" show a toast only for the "Exception doinbackground"
				// value.
				if (jsonResult.has("iso_temp")) {
					
					if (jsonResult.getString("iso_temp").equals("Exception doinbackground")) {
						Toast.makeText(appContext,getString(R.string.capture_unsuccess),Toast.LENGTH_LONG).show();
					} else {
					
						jsonResult.getString("iso_temp");
					}
				} else {
					// An empty object "{}" means the request failed; other replies need a
					// "service_id", or a JSONException leads to the common error toast.
					boolean response = resStr.equals("{}");
					if (response) {
						 
						Toast.makeText(appContext,getString(R.string.capture_unsuccess),Toast.LENGTH_LONG).show();
					} else {
						String calledService = jsonResult.getString("service_id");
						
						if ("outstation_pincode".equals(calledService)) {
							// The raw text is kept before the spinners are built so intentPassData
							// can forward it.
							pinResult = jsonResult.toString();
							setStateAndCityBasedOnResponse(jsonResult);
						}
					}
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(appContext,getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Status true builds map from "state_city_list"; a repeated state name replaces the earlier
	 * entry. Spinner order follows HashMap key order, not the reply order. Example: two states
	 * give ["Select State", A, B]; one state gives [A]. Status false switches to the fixed list
	 * and free city text and shows the server's "message". A missing key is printed and leaves the
	 * screen unchanged.
	 */
	private void setStateAndCityBasedOnResponse(JSONObject jsonResult) {
		
		try {
			
			boolean flagPinCode = jsonResult.getBoolean("status");
			
			if(flagPinCode){
				flagIsCitySpinnerVisible = true;
				citySpinner.setVisibility(View.VISIBLE);
				freeCityEditText.setVisibility(View.GONE);
				map = new HashMap<String, ArrayList<String>>();
				JSONArray pincodeResult = jsonResult.getJSONArray("state_city_list");
				//Total Number of state array
				for(int i = 0;i < pincodeResult.length() ; i++){
					ArrayList<String> citiesArrayList = new ArrayList<String>();
					//one state array
					JSONObject object = pincodeResult.getJSONObject(i);
					//Getting all cities of one state
					JSONArray citiesArray = object.getJSONArray("city_list");
					//Taking all cities in one list
					for(int j = 0; j<citiesArray.length(); j++){
						citiesArrayList.add(citiesArray.get(j).toString());
					}
					//Ading All State And City List
					map.put(object.getString("state"), citiesArrayList);
				}

				Set<String>stateList = map.keySet();
				ArrayList<String> list = new ArrayList<String>(stateList);
				if(list.size()>1)
					list.add(0,"Select State");
				 ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>
				 (SimSwapPersonalDetailsActivity.this,
		                 android.R.layout.simple_spinner_item,list);
			                                     
			                 // Drop down layout style
			                 stateAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
			                 // attaching data adapter to spinner
			                
			                 stateSpinner.setAdapter(stateAdapter);  
			                 pDistrict.setVisibility(View.INVISIBLE);
			                 
				}else{
					flagIsCitySpinnerVisible = false;
					stateSpinner.setAdapter(null);
					citySpinner.setAdapter(null);
					citySpinner.setVisibility(View.INVISIBLE);
					ArrayList<String> statesList = new ArrayList<String>(Arrays.asList(statesArray));
					 
					 ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>
					 (SimSwapPersonalDetailsActivity.this,
			                 android.R.layout.simple_spinner_item,statesList);
				                                     
				                 // Drop down layout style
				                 stateAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
				                 // attaching data adapter to spinner
				                
				                 stateSpinner.setAdapter(stateAdapter); 
				                 freeCityEditText.setVisibility(View.VISIBLE);
				                 pDistrict.setVisibility(View.INVISIBLE);
				                 Toast.makeText(getApplicationContext(), jsonResult.getString("message"), Toast.LENGTH_LONG).show();  
				}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	                
	}
	
	
	/**
	 * Needs a valid father name first. For a separate address it validates house, street, locality
	 * and pin through Validation, then rejects the state or city placeholders according to
	 * flagIsCitySpinnerVisible; the state always comes from stateSpinner. For the same address no
	 * address check runs and the read-only text fields are forwarded. Values go into the incoming
	 * extras, so everything the previous screens passed reaches the next one.
	 */
	private void intentPassData() {
		sameAddress = permanentAdd.isChecked();
		Intent subscriberIntent = new Intent(this,
				SimSwapNextToPersonalDetailActivity.class);
		prevBundle = prevIntent.getExtras();

		if (validation.isValidFatherName(custFName)) {

			if (!sameAddress) {
				if (validation.isValidAdress(pHouseNo)
						&& validation.isValidAdress(pStreet)
						&& validation.isValidAdress(pLocality)
						&& validation.isValidPinCode(pPinCode)) {
					
					// Free-text mode: the fallback list has a placeholder at entry 0 and the city
					// must be non-empty; nothing beyond length is checked for the typed city.
					if(!flagIsCitySpinnerVisible){
						if(stateSpinner.getSelectedItem().toString().equalsIgnoreCase("Select State")){
							Toast.makeText(getApplicationContext(), "Please select state", Toast.LENGTH_SHORT).show();
							return; 
						}
						if(freeCityEditText.getText().toString().length()==0){
							Toast.makeText(getApplicationContext(), "Please enter valid City name", Toast.LENGTH_SHORT).show();
							return; 
						}
					}else if(stateSpinner.getSelectedItem() == null || stateSpinner.getSelectedItem().toString().equalsIgnoreCase("Select State")){
						Toast.makeText(getApplicationContext(), "Please select state", Toast.LENGTH_SHORT).show();
						return;
					}else if(citySpinner.getSelectedItem() == null || citySpinner.getSelectedItem().toString().equalsIgnoreCase("Select City")){
						Toast.makeText(getApplicationContext(), "Please Select City", Toast.LENGTH_SHORT).show();
						return;
					}

					prevBundle.putString("fatherName", custFName.getText()
							.toString().trim());
					prevBundle.putString("pHouseNo", pHouseNo.getText()
							.toString().trim());
					prevBundle.putString("pStreet", pStreet.getText()
							.toString().trim());
					prevBundle.putString("pLocality", pLocality.getText()
							.toString().trim());
					if(flagIsCitySpinnerVisible)
						prevBundle.putString("pDistrict", citySpinner.getSelectedItem().toString());
					else
						prevBundle.putString("pDistrict", freeCityEditText.getText().toString());
					prevBundle.putString("pState", stateSpinner.getSelectedItem().toString());
					prevBundle.putString("pPinCode", pPinCode.getText()
							.toString().trim());
					prevBundle.putBoolean("pSameAddress", sameAddress);
					// billingAddress stays false unless showAlertForBillingAddress set it.
					prevBundle.putBoolean("crm_billing_flg", billingAddress);
					// Marks the bundle so that a return to this screen takes the restore branches
					// in the listeners.
					prevBundle.putBoolean("PersonalDetailActivity", true);
					prevBundle.putBoolean("flagIsCitySpinnerVisible", flagIsCitySpinnerVisible);
					// pinResult holds text only after a successful lookup on this visit; that text
					// is forwarded so the spinners can be rebuilt later.
					if(pinResult == null || pinResult.trim().length() == 0 ){
						if(prevIntent.getStringExtra("") != null){
							pinResult = prevIntent.getStringExtra("pinResult");
							prevBundle.putString("pinResult",pinResult);
						 }
					}else{
					 prevBundle.putString("pinResult",pinResult);
					 }
					 subscriberIntent.putExtras(prevBundle);
					 startActivity(subscriberIntent);
				}
			}else {
				prevBundle.putString("fatherName", custFName.getText()
						.toString().trim());
				prevBundle.putString("pHouseNo", pHouseNo.getText()
						.toString().trim());
				prevBundle.putString("pStreet", pStreet.getText().toString()
						.trim());
				prevBundle.putString("pLocality", pLocality.getText().toString()
						.trim());
				prevBundle.putString("pDistrict", pDistrict.getText()
						.toString().trim());
				prevBundle.putString("pState", pState.getText().toString()
						.trim());
				prevBundle.putString("pPinCode", pPinCode.getText().toString()
						.trim());
				prevBundle.putBoolean("pSameAddress", sameAddress);
				prevBundle.putBoolean("crm_billing_flg", billingAddress);
				prevBundle.putBoolean("PersonalDetailActivity", true);
				prevBundle.putBoolean("flagIsCitySpinnerVisible", flagIsCitySpinnerVisible);
				subscriberIntent.putExtras(prevBundle);
				startActivity(subscriberIntent);
			}
		}
	}
	/**
	 * Copies every adapter item into a list, casting each to String, so the spinner must have a
	 * non-null adapter of strings, as all adapters built here are.
	 */
	private ArrayList<String> retrieveAllItems( Spinner theSpinner ) 
	{ 
	 Adapter adapter = theSpinner.getAdapter(); 
	 int n = adapter.getCount(); 
	 ArrayList<String> itemsList = new ArrayList<String>(n); 

	 for ( int i = 0; i < n; i++  ) 
	 { 
	  String user = (String) adapter.getItem( i ); 
	  itemsList.add( user );
	 } 
	 return itemsList; 
	}
	/**
	 * Shows a dialog that cannot be dismissed without an answer; either button sets billingAddress
	 * and reruns intentPassData, so the answer travels as "crm_billing_flg".
	 */
	private void showAlertForBillingAddress(String strTitle) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				SimSwapPersonalDetailsActivity.this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setMessage(strTitle);
		alertDialogBuilder.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						billingAddress = true;
						intentPassData();

					}
				});

		alertDialogBuilder.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						billingAddress = false;
						intentPassData();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}
	// Returns the position of itemName in the list, ignoring case, or -1 if absent
	public int getIndex(ArrayList<String> array, String itemName) {
		// With duplicates the first match wins; a null itemName never matches, since
		// equalsIgnoreCase returns false for null.
		for (int i = 0; i < array.size(); i++) {
		if (array.get(i).equalsIgnoreCase(itemName))
			return i;
		}

		return -1;
	}
}
