/*
 * Shows a customer's identity and residential address, read from a JSON string extra, and collects
 * a permanent address before moving on to SubscriberDetailsActivity. onCreate binds the views and
 * registers the listeners, then prefilledDetails fills the fields. The same-address checkbox
 * either copies the residential fields into locked permanent fields or clears them for entry.
 * While it is unchecked, a six-digit permanent PIN triggers a server lookup whose reply fills the
 * state spinner and the state-to-cities map used by the city spinner. Values saved in the intent
 * extras by an earlier pass through intentPassData are replayed, so a return visit restores the
 * previous state and city without asking the server again.
 */
package com.draravex.oneact;

import android.content.Context;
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

/**
 * Receives the server reply through onTaskComplete, and it is also its own click and checkbox
 * listener.
 */
public class PersonalDetailsActivity extends
		NavigationDrawerbaseActivtityFourMenu implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AsyncTaskCompleteListener<Object> {

	Validation validation;
	Intent prevIntent;
	Bundle prevBundle;
	/**
	 * Snapshot of the checkbox, taken at the moment Next is pressed and forwarded as
	 * "pSameAddress".
	 */
	boolean sameAddress = false;
	CheckBox mGender, fGender;
	CheckBox permanentAdd;
	ImageView custImg;

	EditText custName, custFName, dob, coAddress, houseNo, street, locality,
			district, state, pinCode, custAdhar, pHouseNo, pStreet, pLocality,
			pDistrict, pState, pPinCode;
	CheckBox oGender;
	Context appContext;
	RegisterDbHelper registerDBHelper;
	AssetsPropertyReader assetsPropertyReader;
	/**
	 * Value of the "typVal" extra; "Postpaid" locks the same-address checkbox.
	 */
	String strMode;
	Properties properties;
	SRDbHelper srDBHelper = null;
	ReverificationHelper reverificationHelper;
	private EditText co_out_edittext;
	private TextView co_out_textview;
	private TextView resAdd;
	private TextView resLocalorPerm;
	
	/**
	 * True when the last PIN reply listed cities, so the city comes from citySpinner. False when
	 * the fallback state list is in use and the city is typed into freeCityEditText.
	 */
	private  boolean flagIsCitySpinnerVisible = true;
	private boolean billingAddress = false;
	/**
	 * Kept in step with the checkbox by onCheckedChanged; the PIN watcher reads it to skip lookups
	 * while the permanent fields mirror the residential ones.
	 */
	private boolean checkBoxSameAddress = false;
	/**
	 * Raw JSON of the last successful PIN lookup, forwarded as "pinResult" so a later return can
	 * rebuild the spinners offline.
	 */
	String pinResult =null;
	private JSONObject jsonResult;
	private Spinner stateSpinner;
	private Spinner citySpinner;
	private EditText freeCityEditText;
	
	public static final String LAST_NOTIFICATIONREFRESH="Last_NotRefresh";
	
	/**
	 * State name to its cities, rebuilt on each successful PIN reply; the state spinner listener
	 * reads it to fill citySpinner.
	 */
	Map<String, ArrayList<String>> map;
	/**
	 * Fallback state list used when the PIN lookup reports no match; intentPassData rejects the
	 * first entry as "no state chosen".
	 */
	private String[] statesArray={"Select State","Andaman Nicobar","Andhra Pradesh","Arunachal Pradesh","Assam","Bihar","Chandigarh","Chhattisgarh","Dadra and Nagar Haveli","Daman and Diu","Delhi","Goa","Gujarat","Haryana","Himachal Pradesh","Jammu Kashmir","Jharkhand","Karnataka","Kerala","Lakshadweep","Madhya Pradesh","Maharashtra","Manipur","Meghalaya","Mizoram","Nagaland","Odisha","Pondicherry","Punjab","Rajasthan","Sikkim","Tamil Nadu","Telangana","Tripura","Uttar Pradesh","Uttarakhand","West Bengal"};
	JSONObject json;
	private ImageView img;
	String LastNtfRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only Resources.NotFoundException is caught here; any other failure, such as a missing
		// "typVal" extra, propagates out of onCreate.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_personal_details);
			onCreateDrawer();
			validation = new Validation(this);
			appContext = getApplicationContext();
			registerDBHelper = new RegisterDbHelper(appContext);
			srDBHelper = new SRDbHelper(appContext);

			reverificationHelper = new ReverificationHelper(appContext);
			assetsPropertyReader = new AssetsPropertyReader(appContext);
			// Supplies the "urlhttp" base address that checkStateAndCityWithPinCode prefixes to
			// the lookup path.
			properties = assetsPropertyReader
					.getProperties("profile.properties");
			
			this.resAdd = ((TextView) findViewById(R.id.textView7));
			this.resLocalorPerm = ((TextView) findViewById(R.id.textView15));
			
			this.stateSpinner = ((Spinner) findViewById(R.id.state_spinner));
			this.citySpinner = ((Spinner) findViewById(R.id.city_spinner));
			this.freeCityEditText = ((EditText) findViewById(R.id.free_city_edit_text));
			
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
			
			
			// The listener is attached before setChecked(true) so that the change runs
			// onCheckedChanged. At this point the residential fields are still empty, so the call
			// only locks the permanent fields and swaps the spinners for text fields.
			// prefilledDetails later copies the real values across.
			permanentAdd.setOnCheckedChangeListener(this);
			permanentAdd.setChecked(true);

			prevIntent = getIntent();
			this.strMode = this.prevIntent.getExtras().getString("typVal");
			resAdd.setText(getString(R.string.residentialLocal));
			resLocalorPerm.setText("Permanent Address");
			permanentAdd.setVisibility(View.VISIBLE);
			// The box is already checked, so this call changes nothing and raises no second
			// callback.
			permanentAdd.setChecked(true);
			co_out_edittext.setVisibility(View.GONE);
			co_out_textview.setVisibility(View.GONE);
			img = (ImageView) findViewById(R.id.ImageNext);
			img.setOnClickListener(this);
			// Postpaid customers cannot uncheck the box, so their permanent address always mirrors
			// the residential one.
			if (this.strMode.equalsIgnoreCase("Postpaid")) {
				permanentAdd.setEnabled(false);
			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		
		// Registered after the checkbox setup, so the empty text copied in onCreate does not fire
		// it. Only prefilledDetails and later edits reach it.
		this.pPinCode.addTextChangedListener(new TextWatcher() {
			 
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) {
				
				int pin = PersonalDetailsActivity.this.pPinCode.getText().toString().trim().length();
				
				boolean flag = PersonalDetailsActivity.this.prevIntent
						.hasExtra("PersonalDetailActivity");

				boolean gotAgainFromBillingPage = false;
				boolean isSameAddress = false;
				if (flag) {
					gotAgainFromBillingPage = PersonalDetailsActivity.this.prevIntent
							.getBooleanExtra("PersonalDetailActivity", false);
				}
				
				// Only a complete six-digit PIN starts a lookup. Any other length tears down the
				// spinners so that stale states and cities cannot be submitted.
				if (pin == 6) {
					if (!PersonalDetailsActivity.this.checkBoxSameAddress ){
		         
						// On a return from the next screen with a separate permanent address, the
						// saved reply is replayed instead of calling the server. The saved state
						// is then reselected by case-insensitive name.
						if ((gotAgainFromBillingPage) )
		            {
		              isSameAddress = PersonalDetailsActivity.this.prevIntent.getExtras()
							.getBoolean("pSameAddress");
		              if (!isSameAddress)
		              {
		            	  try {
							setStateAndCityBasedOnResponse(new JSONObject(PersonalDetailsActivity.this.prevIntent.getStringExtra("pinResult")));
						  } catch (JSONException e) {
							e.printStackTrace();
						  }
		            	  ArrayList<String> statesArayList = retrieveAllItems(stateSpinner);
			              int position = getIndex(statesArayList,PersonalDetailsActivity.this.prevIntent.getStringExtra("pState"));
			              
			              PersonalDetailsActivity.this.stateSpinner.setSelection(position);
		              }else {
                        checkStateAndCityWithPinCode(pPinCode.getText().toString());
		              }
		            } else {
		            	checkStateAndCityWithPinCode(pPinCode.getText().toString());
		            }
				 } 
				} else {
					// The adapter check makes repeated edits below six digits clear the spinners
					// only once.
					if( stateSpinner.getAdapter() != null){
					 stateSpinner.setAdapter(null);
					 if(flagIsCitySpinnerVisible){
						citySpinner.setAdapter(null);
					 } else {
						PersonalDetailsActivity.this.freeCityEditText.setText("");
					 }
				   } 
				}
			}
		});
		
		// Position 0 is a placeholder only when the adapter holds more than one state.
		// setStateAndCityBasedOnResponse adds "Select State" only when the reply lists two or more
		// states.
		this.stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				try {
					 int size = stateSpinner.getAdapter().getCount();
					 
					 // Example: a reply with states X and Y gives ["Select State", X, Y], so size
					 // 3. Choosing X at position 1 lists "Select City" followed by X's cities.
					 if( size > 1) {
					    if(position > 0){
					      if(flagIsCitySpinnerVisible)
						  {
						    ArrayList<String> list = new ArrayList<String>();
							list.add(0, "Select City");
							list.addAll(map.get(stateSpinner.getSelectedItem().toString()));
							 
							ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(PersonalDetailsActivity.this,android.R.layout.simple_spinner_item, list);
							cityAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
							citySpinner.setAdapter(cityAdapter);
						 }
				       } else if(flagIsCitySpinnerVisible) {
						 citySpinner.setAdapter(null);
				       }
					 } else {
					  // A single-state reply has no placeholder, so its only entry is selected
					  // automatically and the cities load at once. "Select City" is prepended only
					  // when that state has more than one city, so cities ["A"] shows just "A".
					  if(flagIsCitySpinnerVisible)
					  {
					   ArrayList<String> list = new ArrayList<String>();
					   if(map.get(stateSpinner.getSelectedItem().toString()).size() > 1) {
					     list.add(0, "Select City");
					   }
					   list.addAll(map.get(stateSpinner.getSelectedItem().toString()));
					    
					   ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(PersonalDetailsActivity.this,android.R.layout.simple_spinner_item, list);
					   cityAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
					   citySpinner.setAdapter(cityAdapter);
					 }
					}
					
					// On a return visit, this restores the saved city once the state list exists:
					// by name in the spinner, or as free text in fallback mode.
					boolean flag = PersonalDetailsActivity.this.prevIntent.hasExtra("PersonalDetailActivity");
					
					if(( flag )&& (PersonalDetailsActivity.this.prevIntent.getBooleanExtra("PersonalDetailActivity", false))) {
				      if(! PersonalDetailsActivity.this.prevIntent.getExtras().getBoolean("pSameAddress")) 
						 {
					      if(flagIsCitySpinnerVisible){
					         ArrayList<String> citiesArrayList = retrieveAllItems(citySpinner);
							 int cityPosition = getIndex(citiesArrayList,PersonalDetailsActivity.this.prevIntent.getStringExtra("pDistrict"));
							 citySpinner.setSelection(cityPosition);
						  } else {
							 citySpinner.setVisibility(View.GONE);
							 freeCityEditText.setVisibility(View.VISIBLE);
							 freeCityEditText.setText(PersonalDetailsActivity.this.prevIntent.getStringExtra("pDistrict"));
						  }
						  
					    // One second later the return marker in the activity's own intent is set
					    // to false. After that, user changes to the state or PIN follow the normal
					    // path instead of replaying saved values.
					    new Handler().postDelayed(new Runnable() {
		                  public void run() {
		                    PersonalDetailsActivity.this.prevIntent.putExtra("PersonalDetailActivity", false);
		                  }
		                }, 1000L);
					 }
					}
					
				} catch(Exception e) {
					
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				 
			}
		});

		 
		// Restores the checkbox before prefilledDetails runs. If unchecking it clears the
		// permanent fields, prefilledDetails then refills them from the saved extras rather than
		// being wiped afterwards.
		if (prevIntent.getExtras().getBoolean("PersonalDetailActivity") == true) {
			permanentAdd.setChecked(prevIntent.getExtras().getBoolean("pSameAddress"));
		}

		
		// "cust_res" must hold the customer JSON. A parse failure is reported by a toast inside
		// prefilledDetails.
		prefilledDetails(prevIntent.getExtras().getString("cust_res"));

	}

	public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
		if (buttonView.getId() == R.id.checkBox4) {

			if (ischecked) {
				// The flag is set before pPinCode changes, so the PIN watcher sees same-address
				// mode and does not start a lookup for the copied PIN.
				checkBoxSameAddress = true;
				this.pHouseNo.setText(houseNo.getText().toString().trim());
				this.pStreet.setText(this.street.getText().toString().trim());
				this.pLocality.setText(this.locality.getText().toString()
						.trim());
				this.pDistrict.setText(this.district.getText().toString()
						.trim());
				this.pState.setText(this.state.getText().toString().trim());
				this.pPinCode.setText(this.pinCode.getText().toString().trim());

				this.pHouseNo.setEnabled(false);
				this.pStreet.setEnabled(false);
				this.pLocality.setEnabled(false);
				this.pDistrict.setEnabled(false);
				this.pState.setEnabled(false);
				this.pPinCode.setEnabled(false);
				// In same-address mode, state and district are shown as locked text fields instead
				// of the spinners.
				this.citySpinner.setVisibility(View.INVISIBLE);
				this.stateSpinner.setVisibility(View.INVISIBLE);
				this.pDistrict.setVisibility(View.VISIBLE);
				this.pState.setVisibility(View.VISIBLE);
				this.freeCityEditText.setVisibility(View.GONE);
			} else {
				// Cleared before pPinCode is emptied, so the watcher sees length 0 and removes any
				// spinner adapters.
				checkBoxSameAddress = false;
				this.pHouseNo.setText("");
				this.pStreet.setText("");
				this.pLocality.setText("");
				this.pDistrict.setText("");
				this.pState.setText("");
				this.freeCityEditText.setText("");
				this.pPinCode.setText("");
		      
				this.pHouseNo.setEnabled(true);
				this.pStreet.setEnabled(true);
				this.pLocality.setEnabled(true);
				this.pDistrict.setEnabled(true);
				this.pState.setEnabled(true);
				this.pPinCode.setEnabled(true);
				this.citySpinner.setEnabled(true);
				this.stateSpinner.setEnabled(true);
				this.citySpinner.setVisibility(View.VISIBLE);
				this.stateSpinner.setVisibility(View.VISIBLE);
				// The spinners now carry state and city, so the text fields are hidden. pDistrict
				// stays INVISIBLE to keep its space in the layout, while pState is GONE.
				this.pDistrict.setVisibility(View.INVISIBLE);
				this.pState.setVisibility(View.GONE);
			}
		}
	}

	public void onClick(View v) {
		try {
			// Any exception thrown while validating or forwarding is printed and the screen stays
			// as it is.
			if (v.getId() == R.id.ImageNext) {
				intentPassData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void prefilledDetails(String cusDetails) {
		
		try {
			
			// getString throws when a key is missing. The catch then shows a toast, and fields not
			// yet reached keep their previous content.
			JSONObject res = new JSONObject(cusDetails);
			// The "aadhar_num" value is passed through Utils.replaceLastEightDigit with an
			// eight-character X mask before display.
			this.custAdhar.setText(Utils.replaceLastEightDigit(
					res.getString("aadhar_num"), 0, 8, "XXXXXXXX"));
			this.custName.setText(res.getString("name"));
			// A "fatherName" extra exists only after intentPassData has run, so an edited name
			// survives a return visit and overrides the JSON value.
			if (!prevIntent.hasExtra("fatherName")) {
				this.custFName.setText(res.getString("fatherName"));
			} else {
				this.custFName.setText(prevIntent.getExtras().getString(
						"fatherName"));
			}
			this.dob.setText(res.getString("dob"));
			// Codes "M", "F" and "T" each check one box. Any other code leaves all three
			// unchecked.
			String gender = res.getString("gender");
			if (gender.equals("M")) {
				mGender.setChecked(true);

			} else if (gender.equals("F")) {
				fGender.setChecked(true);
			} else if (gender.equals("T")) {
				oGender.setChecked(true);
			}

			JSONObject address = res.getJSONObject("address");
			this.coAddress.setText(address.getString("co"));

			this.houseNo.setText(address.getString("addline_1"));
			this.street.setText(address.getString("addline_2"));
			this.locality.setText(address.getString("addline_3"));
			this.district.setText(address.getString("vtc"));
			this.state.setText(address.getString("state"));
			this.pinCode.setText(address.getString("pin"));

			// "pHouseNo" is written only by intentPassData, so its presence marks a return visit
			// whose permanent address must be restored.
			String prevHouseNo = prevIntent.getExtras().getString("pHouseNo");
			// already given details
			if (prevHouseNo != null) {
				this.pHouseNo.setText(prevIntent.getExtras()
						.getString("pHouseNo"));
				this.pStreet.setText(prevIntent.getExtras().getString("pStreet"));
				this.pLocality.setText(prevIntent.getExtras().getString(
						"pLocality"));
				this.pDistrict.setText(prevIntent.getExtras().getString(
						"pDistrict"));
				this.pState.setText(prevIntent.getExtras().getString("pState"));
				this.pPinCode.setText(prevIntent.getExtras().getString(
						"pPinCode"));
				if (prevIntent.getExtras().getBoolean("pSameAddress") == true) {
					this.permanentAdd.setChecked(true);
					this.pHouseNo.setEnabled(false);
					this.pStreet.setEnabled(false);
					this.pLocality.setEnabled(false);
					this.pDistrict.setEnabled(false);
					this.pState.setEnabled(false);
					this.pPinCode.setEnabled(false);
				} else {
					this.permanentAdd.setChecked(false);
					this.pHouseNo.setEnabled(true);
					this.pStreet.setEnabled(true);
					this.pLocality.setEnabled(true);
					this.pDistrict.setEnabled(true);
					this.pState.setEnabled(true);
					this.pPinCode.setEnabled(true);
				}
			} else {
				// Auto Population
				this.pHouseNo.setText(houseNo.getText().toString().trim());
				this.pStreet.setText(street.getText().toString().trim());
				this.pLocality.setText(locality.getText().toString().trim());
				this.pDistrict.setText(district.getText().toString().trim());
				this.pState.setText(state.getText().toString().trim());
				this.pPinCode.setText(pinCode.getText().toString().trim());
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen
	}
	
	public void SaveLastRefreshNotification(String CurrentTimeStamp) {
		try {
			
			// commit writes synchronously and returns only when the value is stored in the private
			// preferences file.
			SharedPreferences sharedPref = getSharedPreferences(LAST_NOTIFICATIONREFRESH, MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(LastNtfRefresh, CurrentTimeStamp);
			editor.commit();
			
			
		} catch (Exception e) {
			e.printStackTrace();
			

		}
	}
	
	private void checkStateAndCityWithPinCode(String pincode) {
	   try
	   {
	     // The request body is {"service_id":"outstation_pincode","pincode":...}. The reply is
	     // expected to echo service_id, which onTaskComplete uses to route it.
	     String pattern = "/ekyc/rest/getstatecity";
	    
	     JSONObject pinobject = new JSONObject();

	     pinobject.put("service_id", "outstation_pincode");
	     pinobject.put("pincode", pincode);

	     NetworkConnectionManager connectionManager = new NetworkConnectionManager(this.appContext);
	    // Connectivity is checked first, so nothing is sent while offline. A toast of duration 1,
	    // which is Toast.LENGTH_LONG, informs the user instead.
	    if (connectionManager.checkInternetConenction()) {
	      // This activity is passed as the listener, so the reply comes back through
	      // onTaskComplete.
	      new NetworkConnectionManager(this, this).execute(new StringBuilder(String.valueOf(this.properties.getProperty("urlhttp"))).append(pattern).toString(), pinobject.toString());
	    } else {
	      Toast.makeText(this.appContext, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
	    }
	   } catch (Exception e) { 
		 e.printStackTrace();
	     Toast.makeText(this.appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
	   }
	}

	public void onTaskComplete(Object result) {
		try {
			// String.valueOf turns a null result into "null", which is then handled as a server
			// error.
			String resStr = String.valueOf(result);
		      if (("null".equals(resStr)) || ("Server Error".equals(resStr)) || (resStr.equals(null))) {
		        Toast.makeText(this.appContext, "Server Error Please try after sometime", Toast.LENGTH_LONG).show();
		      } else {
		        this.jsonResult = new JSONObject(resStr);

		        // An "iso_temp" value of "Exception doinbackground" is reported as a failed
		        // capture. Any other iso_temp value is read and ignored.
		        if (this.jsonResult.has("iso_temp")) {
		          String captureStatus = this.jsonResult.getString("iso_temp");
		         
		          if (captureStatus.equals("Exception doinbackground")) {
		            Toast.makeText(this.appContext, getString(R.string.capture_unsuccess), Toast.LENGTH_LONG).show();
		          } else {
		            this.jsonResult.getString("iso_temp");
		          }
		        } else if (resStr.equals("{}")) {
		          Toast.makeText(this.appContext, getString(R.string.capture_unsuccess), Toast.LENGTH_LONG).show();
		        } else { 
		          // A reply without "service_id" throws here and ends in the generic error toast.
		          String calledService = this.jsonResult.getString("service_id");
		         
		          if ("outstation_pincode".equals(calledService)) {
		        	// Stored as a string so intentPassData can forward it for replay on a return
		        	// visit.
		        	this.pinResult = this.jsonResult.toString();
		         	setStateAndCityBasedOnResponse(jsonResult);
		          }
		        }
		      }
		} catch (Exception e) {
           e.printStackTrace();
		   Toast.makeText(this.appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	
	private void setStateAndCityBasedOnResponse(JSONObject jsonResult) {
	   try {
		  // A true "status" is taken to mean the PIN matched. Each element of "state_city_list"
		  // supplies a "state" name and its "city_list" array.
		  if( jsonResult.getBoolean("status")){
		     this.flagIsCitySpinnerVisible = true;
		     
		     this.citySpinner.setVisibility(View.VISIBLE);
		     this.freeCityEditText.setVisibility(View.GONE);
		     map  = new HashMap<String, ArrayList<String>>();
		     JSONArray pincodeResult = jsonResult.getJSONArray("state_city_list");
		     for(int i = 0; i < pincodeResult.length(); i++) {
		    	ArrayList<String> citiesArrayList = new ArrayList<String>();
		    	JSONObject object = pincodeResult.getJSONObject(i);
		    	JSONArray citiesArray = object.getJSONArray("city_list");
		    	 for(int j = 0; j < citiesArray.length(); j++)
		    	 {
		    		citiesArrayList.add(citiesArray.get(j).toString());
		    	 }
		    	 // A state name that repeats in the reply replaces the earlier entry's cities.
		    	 map.put(object.getString("state"), citiesArrayList);
		     }
		     
		     // HashMap key order is unspecified, so states may appear in any order in the spinner.
		     Set<String> stateList = map.keySet();
		     ArrayList<String> list = new ArrayList<String>(stateList);
		     if(list.size() > 1) {
		      list.add(0, "Select State");
		     }
		   
		     ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
		     stateAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
		     stateSpinner.setAdapter(stateAdapter);
		     pDistrict.setVisibility(View.INVISIBLE);
		  } else {
			// No match: the city spinner is switched off and the full fallback state list plus a
			// free-text city field are offered. The server's "message" is shown to the user.
			flagIsCitySpinnerVisible = false;
		    stateSpinner.setAdapter(null);
		    citySpinner.setAdapter(null);
		    
		    citySpinner.setVisibility(View.INVISIBLE);
		    ArrayList<String> statesList = new ArrayList<String>(Arrays.asList(statesArray));
			ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, statesList);
			stateAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
			stateSpinner.setAdapter(stateAdapter);
			freeCityEditText.setVisibility(View.VISIBLE);
			pDistrict.setVisibility(View.INVISIBLE);
			Toast.makeText(getApplicationContext(), jsonResult.getString("message"), Toast.LENGTH_LONG).show();
		 }
		}catch (JSONException e) {
		 e.printStackTrace();
		}
	}
	
	/**
	 * Writes the entered values into the bundle taken from the incoming intent and opens
	 * SubscriberDetailsActivity with it. Nothing is sent when father's-name or address validation
	 * fails.
	 */
	private void intentPassData(){

			this.sameAddress = this.permanentAdd.isChecked();
			Intent subscriberIntent = new Intent(this, SubscriberDetailsActivity.class);
			this.prevBundle = this.prevIntent.getExtras();
			if (this.validation.isValidFatherName(this.custFName)) {
		      if (!this.sameAddress) {
					if ((this.validation.isValidAdress(this.pHouseNo)) && (this.validation.isValidAdress(this.pStreet))
							&& (this.validation.isValidAdress(this.pLocality))
							&& (this.validation.isValidPinCode(this.pPinCode))) {
						
						
						// In fallback mode, both a real state and a non-empty typed city are
						// required. Otherwise only the "Select City" placeholder is rejected.
						if (! flagIsCitySpinnerVisible ){
				          if (stateSpinner.getSelectedItem().toString().equalsIgnoreCase("Select State") )
	                      {
	                       Toast.makeText(getApplicationContext(), "Please select state", Toast.LENGTH_SHORT).show();
	                       return;
	                      } 
	                      if(freeCityEditText.getText().toString().length() == 0 ){
	                      	Toast.makeText(getApplicationContext(), "Please enter valid City name", Toast.LENGTH_SHORT).show();
		                    return;
	                      }
				         } else {
					       if (citySpinner.getSelectedItem() == null){
		                     Toast.makeText(getApplicationContext(), "Please select state", Toast.LENGTH_SHORT).show();
		                     return;
		                   }
					       if (citySpinner.getSelectedItem().toString().equalsIgnoreCase("Select City")){
		                     Toast.makeText(getApplicationContext(), "Please Select City", Toast.LENGTH_SHORT).show();
		                     return;
		                   }
	                     }
						
		 
	                  this.prevBundle.putString("fatherName", this.custFName.getText().toString().trim());
		              this.prevBundle.putString("pHouseNo", this.pHouseNo.getText().toString().trim());
		              this.prevBundle.putString("pStreet", this.pStreet.getText().toString().trim());
		              this.prevBundle.putString("pLocality", this.pLocality.getText().toString().trim());
		              
		              // The city is taken from whichever control was active, matching the flag
		              // forwarded below.
		              if (flagIsCitySpinnerVisible){
		              	this.prevBundle.putString("pDistrict", this.citySpinner.getSelectedItem().toString());
		              } else {
		            	this.prevBundle.putString("pDistrict", this.freeCityEditText.getText().toString());
		              }
		              this.prevBundle.putString("pState", this.stateSpinner.getSelectedItem().toString());
		              this.prevBundle.putString("pPinCode", this.pPinCode.getText().toString().trim());
		              this.prevBundle.putBoolean("pSameAddress", this.sameAddress);
		              // billingAddress is only set at its declaration, so "crm_billing_flg" is
		              // always false from this screen.
		              this.prevBundle.putBoolean("crm_billing_flg", this.billingAddress);
		              // This marker tells the next visit to this screen to restore the saved
		              // address instead of querying again.
		              this.prevBundle.putBoolean("PersonalDetailActivity", true);
		              prevBundle.putBoolean("flagIsCitySpinnerVisible", flagIsCitySpinnerVisible);
		   
		              // A lookup made during this visit wins. Otherwise an earlier visit's saved
		              // reply is carried forward so it can still be replayed later.
		              if(((this.pinResult == null) || (this.pinResult.trim().length() == 0))){
		            	if (!(prevIntent.getStringExtra("pinResult") == null)) {
		            	   this.pinResult = prevIntent.getStringExtra("pinResult");
		            	   prevBundle.putString("pinResult", this.pinResult);
		                }
		              } else {
		            	this.prevBundle.putString("pinResult", this.pinResult);
		              }
		              subscriberIntent.putExtras(this.prevBundle);
		 	          startActivity(subscriberIntent);
					}
		          } else {
			// PArmanet and Residential address SAme details
			this.prevBundle.putString("fatherName", this.custFName.getText()
					.toString().trim());
			this.prevBundle.putString("pHouseNo", this.pHouseNo.getText()
					.toString().trim());
			this.prevBundle.putString("pStreet", this.pStreet.getText()
					.toString().trim());
			this.prevBundle.putString("pLocality", this.pLocality.getText()
					.toString().trim());		
		   
			this.prevBundle.putString("pDistrict", this.pDistrict.getText()
					.toString().trim());					
			this.prevBundle.putString("pState", this.pState.getText()
					.toString().trim());
			this.prevBundle.putString("pPinCode", this.pPinCode.getText()
					.toString().trim());
					
			this.prevBundle.putBoolean("pSameAddress", this.sameAddress);
			this.prevBundle.putBoolean("crm_billing_flg",this.billingAddress);
			this.prevBundle.putBoolean("PersonalDetailActivity", true);
			prevBundle.putBoolean("flagIsCitySpinnerVisible", flagIsCitySpinnerVisible);
			
            subscriberIntent.putExtras(this.prevBundle);
			startActivity(subscriberIntent);
		 }
		}		
	}
	
	/**
	 * Every adapter item is cast to String, and the spinner must already have an adapter. Used to
	 * find saved values by name.
	 */
	private ArrayList<String> retrieveAllItems(Spinner theSpinner) {    
	  Adapter adapter = theSpinner.getAdapter();
	  int n = adapter.getCount();
	  ArrayList<String> itemsList = new ArrayList<String>(n);
	  
	  for(int i = 0; i < n; i++) {
	    String user = (String) adapter.getItem(i);
	    itemsList.add(user);
	  }
	  return itemsList;
	}
	
	/**
	 * Linear, case-insensitive search. Returns -1 when the name is absent or null, since
	 * equalsIgnoreCase(null) is false.
	 */
	public int getIndex(ArrayList<String> array, String itemName) {
	 for (int i = 0; i < array.size(); i++) {
	  if (array.get(i).equalsIgnoreCase(itemName)) {
		return i;
	  }
	 }
	 return -1;
	}

}
