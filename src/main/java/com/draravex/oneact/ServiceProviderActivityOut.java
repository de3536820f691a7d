/*
 * Shows a read-only copy of a subscriber's completed enrolment form. The data comes from the
 * launching Intent's extras, from JSON responses for two customer captures and one agent capture,
 * and from the stored retailer record. onCreate sets up the navigation drawer and binds every
 * view, then chooses a layout mode from the reverification flag held by ReverificationHelper and
 * the optional "outStation" extra; getCefForm then copies the data into the views. In
 * reverification mode the numbers passed as num1 to num9 fill a spinner, and each selection
 * refills the number-specific fields from the serialized reverifyList. Buttons and drawer entries
 * lead to the launcher, login, unreserve or reverification screens, and logout first clears local
 * databases and preferences.
 */
package com.draravex.oneact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.entity.ReverifictionMetaData;
import com.draravex.oneact.helper.PrefsHelper;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.ReverificationHelper;
import com.draravex.oneact.helper.SRDbHelper;
import com.draravex.oneact.helper.SessionManager;
import com.draravex.oneact.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick serves the three buttons registered in onCreate, and onItemSelected serves only
 * numSpinner, which gets this listener only in reverification mode.
 */
public class ServiceProviderActivityOut extends Activity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	/**
	 * Links the action bar home button to the drawer; it must be synced in onPostCreate and told
	 * about configuration changes, or the indicator drifts from the real drawer state.
	 */
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	/**
	 * Drawer labels from navigation_items, with entry 0 replaced by a welcome line. selectItem
	 * uses the clicked position as an index into this array, so positions 1, 2 and 3 must stay
	 * home, unreserve and logout.
	 */
	private String[] mPlanetTitles;
	Context appContext;
	EditText adhar_num, sub_name, fname, cef_co,
			date_of_birth, house_number, address, locality, city, state,
			pincode, mobilenumber, upc, previous_ser_provider,
			license_service_details, sec_dep, bank_name, bank_addr, bank_acNum,
			ot_charges, vt_charges, cl_Limit, pType, sType, Cust1uniqueval,
			Cust1dateVal, Cust1timeVal, Cust2uniqueval, Cust2dateVal,
			Cust2timeVal, Agentuniqueval, AgentdateVal, AgenttimeVal, pHouseNo,
			pStreet, pLocality, pCity, pState, pPin, cefNo, posCode, posName,
			posAgentName, posAgentAdhar, posAdd1, posAdd2,
			posAdd3, VTC, State, Pin, agent_adhaar_num, agent_name, agent_address,
			cef_num, sale_code, sale_name;
	private LinearLayout llPOS;
	private RelativeLayout prePaidLyt, postPaidLyt,genderLayout,reverifyLay;
	CheckBox checkPre, checkPost, mGender, fGender, tGender, sameAdress;
	TextView dateTextOut,timeTextOut,unicodeTextOut;
	ImageView userPicture;
	RetailerRegister retailerReg;
	String upcDetails;
	SessionManager session;
	public static final String LAST_NOTIFICATIONREFRESH = "Last_NotRefresh";
	String LastNtfRefresh;
	RegisterDbHelper registerDBHelper;
	SRDbHelper srDBHelper = null;
	HashMap<String, String> getSpinnerData;
	TextView upc_text, ser_provider_text, license_detail_text, payment_text,
			sec_dep_text, bank_name_text, bank_address_text, bank_ac_num_text,
			ot_text, vt_text, cl_text, text_p_type, text_s_type;
	TextView posdeclaration, posdectxt;
	EditText payment_mode, valservice;
	private TextView resAdd, resLocalorPerm;
	Switch cefmnp, cefpostpaid, datacheck;
	Button contReverButton;
	private RelativeLayout tpPlanLay,consentCheckLay,metaLayout,continuetoReverLay;
	/**
	 * is_reverified is read once in onCreate and also decides whether getCefForm writes the
	 * mobileNo extra. outstation stays false unless the "outStation" extra is present and true.
	 */
	private boolean is_reverified, outstation = false;
	private TextView dectxt1, dectxt2;
	TextView dectxt3;

	EditText imsiNum, subStatus, nationality, connectioncount, tariffPlan,
			emailadd, home_num, business_num, alternate_mobile_num, profession,
			pan_num, agent_out_dec_unicode;
	private EditText localCareOfText;
	
	Button continueProduct;
	Button changeProduct;
	EditText timeValueOut,dateValueOut;
	private TextView localAddressTitle;
	private EditText localAddressValue;
	/**
	 * params and params1 re-anchor blocks when the out-of-station declaration rows are hidden;
	 * each replaces the target view's XML layout params entirely.
	 */
	private RelativeLayout.LayoutParams params;
	private RelativeLayout.LayoutParams params1;

	/**
	 * The extras of the launching Intent. The reverification button forwards this whole bundle,
	 * with typVal added, to ReverificationActivity.
	 */
	Bundle prevBundle;
	private Spinner numSpinner;
	private ArrayAdapter<String> adapter;
	/**
	 * Comes from the "reverifyList" extra and is only scanned by updateValues, which runs only
	 * after a spinner selection in reverification mode.
	 */
	private ArrayList<ReverifictionMetaData> myList;
	/**
	 * Filled by getMobileNumbers in key order num1 to num9. The spinner adapter wraps this same
	 * list object rather than a copy of its contents.
	 */
	private List<String> reverifyIds;
	Intent prevIntent;
	private ReverificationHelper reverificationHelper;
	private int exit = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only Resources.NotFoundException is caught here, so any other exception thrown while
		// building the screen propagates out of onCreate.
		try {
			
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_provider_out);

			appContext = getApplicationContext();
			session = new SessionManager(getApplicationContext());
			getSpinnerData = session.getSelectionSpinnerData();
			
            this.reverificationHelper = new ReverificationHelper(appContext);
            
            registerDBHelper = new RegisterDbHelper(appContext);
            srDBHelper = new SRDbHelper(appContext);
            reverifyIds = new ArrayList<String>();
            
            resAdd = (TextView) findViewById(R.id.textView7);
            resLocalorPerm = (TextView) findViewById(R.id.textView46);

            mTitle = "";
	         mPlanetTitles = getResources().getStringArray(R.array.navigation_items);
	         // registerDBHelper must be created before this line, because the welcome label reads
	         // the stored retailer's POS name.
	         mPlanetTitles[0] = "Welcome " + registerDBHelper.getUser().getPosName();  
	        
	         mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	         mDrawerList = (ListView) findViewById(R.id.left_drawer);
		        
		        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		        mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, mPlanetTitles));
		      
		        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		        
		        getActionBar().setDisplayHomeAsUpEnabled(true);
		        getActionBar().setHomeButtonEnabled(true);
		        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
		          getActionBar().setBackgroundDrawable(colorDrawable);
		          getActionBar().setDisplayShowHomeEnabled(false);
		          getActionBar().setCustomView(R.layout.actionbar_custom_view);
		          getActionBar().setDisplayShowTitleEnabled(false);
		          getActionBar().setDisplayShowCustomEnabled(true);
		       
			
			// Opening or closing the drawer calls invalidateOptionsMenu, which makes the framework
			// rebuild the menu through onPrepareOptionsMenu.
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,R.drawable.menu,R.string.drawer_open,R.string.drawer_close) {

	            @Override
	            public void onDrawerClosed(View view) {
	                invalidateOptionsMenu();
	            }
	            public void onDrawerOpened(View drawerView) {
	                invalidateOptionsMenu();
	            }
	        };
	        mDrawerLayout.setDrawerListener(mDrawerToggle);

	        // Entry 0 is selected only on first creation. It matches none of the navigation
	        // branches in selectItem, so it only highlights the entry, sets the title and closes
	        // the drawer.
	        if (savedInstanceState == null) {
	            selectItem(0);
	        }		
	        
	        // params places a view below the Pincodedetail field and params1 places one below
	        // editText22. Both are applied further down, once the declaration rows above those
	        // blocks have been hidden.
	        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, R.id.Pincodedetail);

			params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.BELOW, R.id.editText22);

			llPOS = (LinearLayout) findViewById(R.id.llPOS);
			
			prePaidLyt = (RelativeLayout) findViewById(R.id.rlayoutPre);
			postPaidLyt = (RelativeLayout) findViewById(R.id.rlayoutPost);
			adhar_num = (EditText) findViewById(R.id.adharnumber);
			sub_name = (EditText) findViewById(R.id.subscribername);
			fname = (EditText) findViewById(R.id.fathername);
			date_of_birth = (EditText) findViewById(R.id.birthdate);
			cef_co = (EditText) findViewById(R.id.cefco);
			house_number = (EditText) findViewById(R.id.housenum);
			address = (EditText) findViewById(R.id.streetAdd);
			locality = (EditText) findViewById(R.id.locality);
			city = (EditText) findViewById(R.id.city);
			state = (EditText) findViewById(R.id.state);
			pincode = (EditText) findViewById(R.id.pincode);
			mobilenumber = (EditText) findViewById(R.id.mobilenum);
			upc = (EditText) findViewById(R.id.cef_upc);
			previous_ser_provider = (EditText) findViewById(R.id.pre_service_provider);
			license_service_details = (EditText) findViewById(R.id.license_details);
			sec_dep = (EditText) findViewById(R.id.sec_dep_edit);
			bank_name = (EditText) findViewById(R.id.bankName);
			bank_addr = (EditText) findViewById(R.id.bankAddress);
			bank_acNum = (EditText) findViewById(R.id.bankAcc);
			checkPre = (CheckBox) findViewById(R.id.checkBox4);
			checkPost = (CheckBox) findViewById(R.id.checkBox5);
			ot_charges = (EditText) findViewById(R.id.otCharges);
			vt_charges = (EditText) findViewById(R.id.vtCharges);
			cl_Limit = (EditText) findViewById(R.id.cLimit);
			pType = (EditText) findViewById(R.id.pType);
			sType = (EditText) findViewById(R.id.sType);

			Cust1uniqueval = (EditText) findViewById(R.id.uniqueval);
			Cust1dateVal = (EditText) findViewById(R.id.sub_dateVal);
			Cust1timeVal = (EditText) findViewById(R.id.sub_timeVal);
			Cust2uniqueval = (EditText) findViewById(R.id.sub_unicodeval);
			Cust2dateVal = (EditText) findViewById(R.id.sub_dateval2);
			Cust2timeVal = (EditText) findViewById(R.id.sub_timeval2);

			Agentuniqueval = (EditText) findViewById(R.id.editText34);
			AgentdateVal = (EditText) findViewById(R.id.dateValue);
			AgenttimeVal = (EditText) findViewById(R.id.timeValue);

			upc_text = (TextView) findViewById(R.id.textView30);
			ser_provider_text = (TextView) findViewById(R.id.textView31);
			license_detail_text = (TextView) findViewById(R.id.textView32);

			payment_text = (TextView) findViewById(R.id.textView35);
			sec_dep_text = (TextView) findViewById(R.id.textViewSC);
			bank_name_text = (TextView) findViewById(R.id.textView37);
			bank_address_text = (TextView) findViewById(R.id.textView38);
			bank_ac_num_text = (TextView) findViewById(R.id.textViewBAC);
			ot_text = (TextView) findViewById(R.id.textViewOTC);
			vt_text = (TextView) findViewById(R.id.textViewVC);
			cl_text = (TextView) findViewById(R.id.textViewCL);
			text_p_type = (TextView) findViewById(R.id.textViewPType);
			text_s_type = (TextView) findViewById(R.id.textViewSType);
			posdeclaration = (TextView) findViewById(R.id.posdeclaration);
			posdectxt = (TextView) findViewById(R.id.posdectxt);
			localAddressValue = (EditText) findViewById(R.id.local_address_value);
			localAddressTitle = (TextView) findViewById(R.id.local_address_title);
			
			cefmnp = (Switch) findViewById(R.id.mnpcase);
			cefpostpaid = (Switch) findViewById(R.id.postpaidcase);
			datacheck = (Switch) findViewById(R.id.datacheck);
			payment_mode = (EditText) findViewById(R.id.spinner1);
			mGender = (CheckBox) findViewById(R.id.checkBox1);
			fGender = (CheckBox) findViewById(R.id.checkBox2);
			tGender = (CheckBox) findViewById(R.id.checkBox3);
			sameAdress = (CheckBox) findViewById(R.id.checkBox7);
			pHouseNo = (EditText) findViewById(R.id.editText36);
			pStreet = (EditText) findViewById(R.id.editText37);
			pLocality = (EditText) findViewById(R.id.editText38);
			pCity = (EditText) findViewById(R.id.editText39);
			pState = (EditText) findViewById(R.id.editText40);
			pPin = (EditText) findViewById(R.id.editText53);
			cefNo = (EditText) findViewById(R.id.editText29);
			posCode = (EditText) findViewById(R.id.editText30);
			posName = (EditText) findViewById(R.id.editText31);
			posAgentName = (EditText) findViewById(R.id.editText32);
			posAgentAdhar = (EditText) findViewById(R.id.editText33);
			posAdd1 = (EditText) findViewById(R.id.editText35);
			posAdd2 = (EditText) findViewById(R.id.villageadd);
			posAdd3 = (EditText) findViewById(R.id.tehsilInfo);
			VTC = (EditText) findViewById(R.id.cityInfo);
			State = (EditText) findViewById(R.id.Statetext);
			Pin = (EditText) findViewById(R.id.Pincodedetail);
			timeValueOut = (EditText) findViewById(R.id.timeValueOut);
			dateValueOut = (EditText) findViewById(R.id.dateValueOut);
			agent_out_dec_unicode = (EditText)findViewById(R.id.agent_out_dec_unicode);
			unicodeTextOut	= (TextView)findViewById(R.id.unicodeTextOut);
			dateTextOut		= (TextView)findViewById(R.id.dateTextOut);
			timeTextOut		= (TextView)findViewById(R.id.timeTextOut);
			
			userPicture = (ImageView) findViewById(R.id.userPicture);

			imsiNum = (EditText) findViewById(R.id.editText13);
			subStatus = (EditText) findViewById(R.id.spinner2);
			nationality = (EditText) findViewById(R.id.editText14);
			connectioncount = (EditText) findViewById(R.id.editText15);
			tariffPlan = (EditText) findViewById(R.id.editText16);
			
			valservice = (EditText) findViewById(R.id.ValAddedService);
			emailadd = (EditText) findViewById(R.id.editText17);
			home_num = (EditText) findViewById(R.id.editText18);
			business_num = (EditText) findViewById(R.id.editText19);
			alternate_mobile_num = (EditText) findViewById(R.id.editText20);
			profession = (EditText) findViewById(R.id.editText21);
			pan_num = (EditText) findViewById(R.id.editText22);
			localCareOfText = (EditText) findViewById(R.id.local_care_of_text);
			
			continueProduct = (Button)findViewById(R.id.continuePro);
			changeProduct = (Button)findViewById(R.id.changeProductType);
		
			// The stored connection type decides which checkbox is ticked and which charges layout
			// shows. With no retailer, or a type other than "Prepaid" or "Postpaid", the XML
			// defaults stay.
			if(registerDBHelper.isRetailerExist()){
			
				registerDBHelper.getUser().getConnType();
				
				if(registerDBHelper.getUser().getConnType().equals("Prepaid")){
					checkPre.setChecked(true);
					checkPost.setChecked(false);
					prePaidLyt.setVisibility(View.VISIBLE);
					postPaidLyt.setVisibility(View.GONE);
				}else if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
					prePaidLyt.setVisibility(View.GONE);
					postPaidLyt.setVisibility(View.VISIBLE);
					checkPre.setChecked(false);
					checkPost.setChecked(true);
				}  
			}
			
			continueProduct.setOnClickListener(this);
			changeProduct.setOnClickListener(this);

			genderLayout = (RelativeLayout) findViewById(R.id.genderLayout);
			metaLayout = (RelativeLayout) findViewById(R.id.metaLayout);
			consentCheckLay = (RelativeLayout) findViewById(R.id.consentCheckLay);
			continuetoReverLay = (RelativeLayout) findViewById(R.id.continuetoReverLay);
			tpPlanLay = (RelativeLayout) findViewById(R.id.tpPlanLay);
			reverifyLay = (RelativeLayout) findViewById(R.id.reverifyLay);
			contReverButton = (Button) findViewById(R.id.contReverButton);
			contReverButton.setOnClickListener(this);
			prevIntent = getIntent();
			prevBundle = prevIntent.getExtras();
			// Unchecked cast of the serialized list. It is not used here, only later by
			// updateValues.
			myList = (ArrayList<ReverifictionMetaData>) prevBundle.getSerializable("reverifyList");
			dectxt1 = (TextView) findViewById(R.id.dectxt1);
			dectxt2 = (TextView) findViewById(R.id.dectxt2);
			dectxt3 = (TextView) findViewById(R.id.dectxt3);
			numSpinner = (Spinner) findViewById(R.id.numSpinner);
			is_reverified = reverificationHelper.getValueIsReverified();
			// Reverification hides the POS, meta, consent and tariff blocks and shows the number
			// spinner. The normal path does the reverse and uses the standard declaration text.
			if (is_reverified) {
				llPOS.setVisibility(View.GONE);
				metaLayout.setVisibility(View.GONE);
				consentCheckLay.setVisibility(View.GONE);

				tpPlanLay.setVisibility(View.GONE);
				reverifyLay.setVisibility(View.VISIBLE);
				// getMobileNumbers must run before setNumSpinnerValue, because the adapter is
				// built over reverifyIds. The listener is attached after the adapter, and the
				// spinner then normally reports its first entry, which fills the number fields.
				getMobileNumbers(prevIntent);
				
				String numberList = getAllReverifedNum(prevIntent);
				setNumSpinnerValue();
				numSpinner.setOnItemSelectedListener(this);
				dectxt1.setVisibility(View.GONE);
				dectxt2.setVisibility(View.GONE);

				// The declaration wraps the comma-separated list between two string resources. For
				// example, extras num1 "A" and num2 "B" put " A, B, " in the middle.
				dectxt3.setText(getString(R.string.SubDeclarationReverifyTxt1)
						+ numberList
						+ getString(R.string.SubDeclarationReverifyTxt2));
				continuetoReverLay.setVisibility(View.VISIBLE);
			} else {
				llPOS.setVisibility(View.GONE);
				dectxt1.setVisibility(View.VISIBLE);
				dectxt2.setVisibility(View.VISIBLE);
				metaLayout.setVisibility(View.VISIBLE);
				consentCheckLay.setVisibility(View.VISIBLE);
				tpPlanLay.setVisibility(View.VISIBLE);

				reverifyLay.setVisibility(View.GONE);
				dectxt3.setText(getString(R.string.filltext3));
				continuetoReverLay.setVisibility(View.GONE);
			}
			// Three cases follow. With the extra true, it shows local-address labels, the POS
			// declaration and the agent's out-of-station transaction. With the extra false, it
			// hides those rows and re-anchors blocks. Without the extra, it shows
			// permanent-address labels.
			if (prevIntent.hasExtra("outStation")) {
				outstation = prevIntent.getBooleanExtra("outStation", false);
				if (outstation) {
					resAdd.setText(getString(R.string.residentialLocal_out));
					resLocalorPerm.setText("Local Residential Address");
					sameAdress.setVisibility(View.INVISIBLE);
					posdeclaration.setVisibility(View.VISIBLE);
					posdectxt.setVisibility(View.VISIBLE);
					posdectxt.setText(prevIntent.getStringExtra("pos_declaration"));
					localCareOfText.setText(prevIntent.getStringExtra("lor_careOf"));
					 
					JSONObject jsonObject;
					try {
						
						// A JSONException from a missing resCode, resTime or resDate is caught
						// here. It stops only these three fields, and the local address below is
						// still filled.
						jsonObject = new JSONObject(prevIntent.getStringExtra("agent_trans_out"));
						agent_out_dec_unicode.setText(jsonObject.getString("resCode"));
						timeValueOut.setText(jsonObject.getString("resTime"));
						dateValueOut.setText(jsonObject.getString("resDate"));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					 
					
					// Name, address and number go on separate lines. An absent extra appears as
					// the text "null" through string concatenation.
					localAddressValue.setText(prevIntent.getStringExtra("l_name") + "\n"
												+ prevIntent.getStringExtra("l_add") + "\n"
												+ prevIntent.getStringExtra("l_num"));
				} else {
					posdeclaration.setVisibility(View.GONE);
					posdectxt.setVisibility(View.GONE);
					agent_out_dec_unicode.setVisibility(View.GONE);
					unicodeTextOut.setVisibility(View.GONE);
					timeTextOut.setVisibility(View.GONE);
					timeValueOut.setVisibility(View.GONE);
					dateTextOut.setVisibility(View.GONE);
					dateValueOut.setVisibility(View.GONE);
					// The declaration rows are gone, so the consent block is placed below the pin
					// field and the meta block below editText22 to close the gap.
					consentCheckLay.setLayoutParams(params);
					localAddressValue.setVisibility(View.GONE);
					localAddressTitle.setVisibility(View.GONE);
					metaLayout.setLayoutParams(params1);
				}

			} else {
				resAdd.setText(getString(R.string.residentialLocal));
				resLocalorPerm.setText("Permanent Address");
				sameAdress.setVisibility(View.VISIBLE);
				posdeclaration.setVisibility(View.GONE);
				posdectxt.setVisibility(View.GONE);
				agent_out_dec_unicode.setVisibility(View.GONE);
				unicodeTextOut.setVisibility(View.GONE);
				timeTextOut.setVisibility(View.GONE);
				timeValueOut.setVisibility(View.GONE);
				dateTextOut.setVisibility(View.GONE);
				dateValueOut.setVisibility(View.GONE);
				consentCheckLay.setLayoutParams(params);
			}
			// Runs last because getCefForm depends on is_reverified, which is read above.
			getCefForm(prevIntent);	
			
		} catch (Resources.NotFoundException e) {
		
			e.printStackTrace();
		}
	}
	/**
	 * The adapter is set only when at least one number was passed. With none, the spinner never
	 * reports a selection, so in reverification mode the number, IMSI and eCef fields stay as
	 * getCefForm left them.
	 */
	private void setNumSpinnerValue() {
		if (!reverifyIds.isEmpty()) {
			adapter = new ArrayAdapter<String>(this, R.layout.spinner_layout,
					reverifyIds);
			adapter.setDropDownViewResource(R.layout.spinner_layout);
			numSpinner.setAdapter(adapter);
		}
	}

	/**
	 * Reads the prevIntent field, not the parameter, and appends each present extra in key order
	 * while skipping gaps. For example, num1 and num3 give two entries. The list is never cleared,
	 * so a second call would append duplicates.
	 */
	private List<String> getMobileNumbers(Intent prevIntent2) {

		if (prevIntent.hasExtra("num1")) {
			reverifyIds.add(prevIntent.getExtras().getString("num1"));
		}

		if (prevIntent.hasExtra("num2")) {
			reverifyIds.add(prevIntent.getExtras().getString("num2"));
		}

		if (prevIntent.hasExtra("num3")) {
			reverifyIds.add(prevIntent.getExtras().getString("num3"));
		}

		if (prevIntent.hasExtra("num4")) {
			reverifyIds.add(prevIntent.getExtras().getString("num4"));
		}

		if (prevIntent.hasExtra("num5")) {
			reverifyIds.add(prevIntent.getExtras().getString("num5"));
		}

		if (prevIntent.hasExtra("num6")) {
			reverifyIds.add(prevIntent.getExtras().getString("num6"));
		}

		if (prevIntent.hasExtra("num7")) {
			reverifyIds.add(prevIntent.getExtras().getString("num7"));
		}

		if (prevIntent.hasExtra("num8")) {
			reverifyIds.add(prevIntent.getExtras().getString("num8"));
		}

		if (prevIntent.hasExtra("num9")) {
			reverifyIds.add(prevIntent.getExtras().getString("num9"));
		}

		return reverifyIds;
	}
	
	/**
	 * Builds the display text. The first number gets a leading space, num1 to num8 each get a
	 * trailing ", ", and num9 gets a trailing " ". An intent with none of these extras yields an
	 * empty string.
	 */
	private String getAllReverifedNum(Intent prevIntent2) {
		String getNumbers = "";
		if (prevIntent.hasExtra("num1")) {
			getNumbers = getNumbers + " "+ prevIntent.getExtras().getString("num1")+ ", ";
		}

		if (prevIntent.hasExtra("num2")) {
			getNumbers = getNumbers + prevIntent.getExtras().getString("num2")+", ";
		}

		if (prevIntent.hasExtra("num3")) {
			getNumbers = getNumbers + prevIntent.getExtras().getString("num3")+ ", ";
		}

		if (prevIntent.hasExtra("num4")) {
			getNumbers = getNumbers + prevIntent.getExtras().getString("num4")+ ", ";
		}

		if (prevIntent.hasExtra("num5")) {
			getNumbers = getNumbers + prevIntent.getExtras().getString("num5")+ ", ";
		}

		if (prevIntent.hasExtra("num6")) {
			getNumbers = getNumbers + prevIntent.getExtras().getString("num6")+ ", ";
		}

		if (prevIntent.hasExtra("num7")) {
			getNumbers = getNumbers + prevIntent.getExtras().getString("num7")+ ", ";
		}

		if (prevIntent.hasExtra("num8")) {
			getNumbers = getNumbers + prevIntent.getExtras().getString("num8")+ ", ";
		}

		if (prevIntent.hasExtra("num9")) {
			getNumbers = getNumbers + prevIntent.getExtras().getString("num9")+ " ";
		}

		return getNumbers;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.service, menu);
		return super.onCreateOptionsMenu(menu);
	}
	public boolean onPrepareOptionsMenu(Menu menu) {
		mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes taps on the home button and opens or closes the drawer; other items
		// go to the default handling.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * All lookups share one try. getString and getJSONObject throw JSONException on a missing key,
	 * and any exception stops filling at that point and shows the CommonException toast. Fields
	 * set before the failure keep their values.
	 */
	private void getCefForm(Intent prevIntent) {
		try {

			// cust_res, cust_res2 and agent_res must each be a JSON string holding a "transaction"
			// object with resCode, resDate and resTime. A failure in any of them aborts before the
			// personal details are filled.
			JSONObject custIntentJSON = new JSONObject(prevIntent.getExtras()
					.getString("cust_res"));
			JSONObject cust2IntentJSON = new JSONObject(prevIntent.getExtras()
					.getString("cust_res2"));
			
			JSONObject agentIntentJSON = new JSONObject(prevIntent.getExtras()
					.getString("agent_res"));
			
			JSONObject Cust_transaction = custIntentJSON
					.getJSONObject("transaction");
			
			Cust1uniqueval.setText(Cust_transaction.getString("resCode"));
			Cust1dateVal.setText(Cust_transaction.getString("resDate"));
			Cust1timeVal.setText(Cust_transaction.getString("resTime"));
			

			JSONObject Agent_transaction = agentIntentJSON
					.getJSONObject("transaction");
			Agentuniqueval.setText(Agent_transaction.getString("resCode"));
			AgentdateVal.setText(Agent_transaction.getString("resDate"));
			AgenttimeVal.setText(Agent_transaction.getString("resTime"));

			
			JSONObject Cust_transaction2 = cust2IntentJSON
					.getJSONObject("transaction");
			Cust2uniqueval.setText(Cust_transaction2.getString("resCode"));
			Cust2dateVal.setText(Cust_transaction2.getString("resDate"));
			Cust2timeVal.setText(Cust_transaction2.getString("resTime"));

			// cust_uidai is passed through Utils.replaceLastEightDigit with the arguments 0, 8 and
			// eight X characters before it is shown.
			adhar_num.setText(Utils.replaceLastEightDigit(prevIntent.getExtras()
					.getString("cust_uidai"), 0, 8, "XXXXXXXX"));
			sub_name.setText(custIntentJSON.getString("name"));
			fname.setText(prevIntent.getExtras().getString("fatherName"));
			date_of_birth.setText(custIntentJSON.getString("dob"));
			// "pht" holds a base64 image. Invalid base64 throws IllegalArgumentException, which
			// the outer catch handles. Bytes that are not a decodable image make decodeByteArray
			// return null, which clears the picture.
			byte[] imageAsBytes = Base64.decode(custIntentJSON.getString("pht")
					.getBytes(), Base64.DEFAULT);
			Bitmap custBm = BitmapFactory.decodeByteArray(imageAsBytes, 0,
					imageAsBytes.length);
			userPicture.setImageBitmap(custBm);
			JSONObject custAdd = custIntentJSON.getJSONObject("address");

			cef_co.setText(custAdd.getString("co"));

			house_number.setText(custAdd.getString("addline_1"));
			address.setText(custAdd.getString("addline_2"));
			locality.setText(custAdd.getString("addline_3"));
			city.setText(custAdd.getString("vtc"));
			state.setText(custAdd.getString("state"));
			pincode.setText(custAdd.getString("pin"));
			pHouseNo.setText(prevIntent.getExtras().getString("pHouseNo"));
			pStreet.setText(prevIntent.getExtras().getString("pStreet"));
			pLocality.setText(prevIntent.getExtras().getString("pLocality"));
			pCity.setText(prevIntent.getExtras().getString("pDistrict"));
			pState.setText(prevIntent.getExtras().getString("pState"));
			pPin.setText(prevIntent.getExtras().getString("pPinCode"));
			// The box is ticked only when the extra exists and is true; otherwise it is explicitly
			// cleared.
			if (prevIntent.hasExtra("pSameAddress")
					&& prevIntent.getExtras().getBoolean("pSameAddress")) {
				sameAdress.setChecked(true);
			} else {
				sameAdress.setChecked(false);
			}

			// In reverification mode the number comes from the spinner through updateValues
			// instead of this extra.
			if (!is_reverified) {
				mobilenumber.setText(prevIntent.getExtras().getString(
						"mobileNo"));
			}

			// Only the exact values "M", "F" and "T" tick a box, and the other boxes are not
			// cleared first. Any other value leaves all three as they were.
			String gen = custIntentJSON.getString("gender");
			if (gen.equals("M")) {
				mGender.setChecked(true);
			} else if (gen.equals("F")) {
				fGender.setChecked(true);
			} else if (gen.equals("T")) {
				tGender.setChecked(true);
			}

			// mnp is compared as the string "true", not as a boolean. A missing extra gives null,
			// which throws; the outer catch handles it and the fields after this point stay blank.
			// Both branches disable the switch, but only the non-porting branch unchecks it and
			// hides the porting rows.
			String mnpcheck = prevIntent.getExtras().getString("mnp");
			if (mnpcheck.equals("true")) {
				cefmnp.setEnabled(false);
				upc.setText(prevIntent.getExtras().getString("upc"));
				previous_ser_provider.setText(prevIntent.getExtras().getString(
						"donor_opr"));
			}else {
				cefmnp.setEnabled(false);
				cefmnp.setChecked(false);

				upc.setVisibility(View.GONE);
				previous_ser_provider.setVisibility(View.GONE);
				license_service_details.setVisibility(View.GONE);
				upc_text.setVisibility(View.GONE);
				ser_provider_text.setVisibility(View.GONE);
				license_detail_text.setVisibility(View.GONE);
			}
			
			datacheck.setChecked(prevIntent.getExtras().getBoolean("data_check"));
			imsiNum.setText(prevIntent.getExtras().getString("imsi"));
			subStatus.setText(prevIntent.getExtras()
					.getString("subscriberStatus"));
			nationality.setText(prevIntent.getExtras()
					.getString("nationality"));
			connectioncount.setText(prevIntent.getExtras().getString("noOfCon"));
			tariffPlan.setText(prevIntent.getExtras().getString("tariffPlan"));
			valservice.setText(prevIntent.getExtras().getString("valservice"));
			emailadd.setText(prevIntent.getExtras().getString("email"));
			home_num.setText(prevIntent.getExtras().getString("alHomeNo"));
			business_num.setText(prevIntent.getExtras().getString("alBusinessNo"));
			alternate_mobile_num.setText(prevIntent.getExtras().getString("alMobileNo"));
			profession.setText(prevIntent.getExtras().getString("profession"));
			pan_num.setText(prevIntent.getExtras().getString("panNo"));
			
			// Payment, deposit, bank, charges, limit and type fields are filled only when the
			// stored connection type is "Postpaid"; otherwise they keep their XML content.
			if(registerDBHelper.isRetailerExist()){
				if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
					payment_mode.setText(prevIntent.getExtras()
							.getString("pay_mode"));
					sec_dep.setText(prevIntent.getExtras().getString("secdep"));
					
					bank_name.setText(prevIntent.getExtras().getString("bankname"));
					bank_acNum.setText(prevIntent.getExtras().getString("bankacc"));
					bank_addr.setText(prevIntent.getExtras().getString("bankadd"));
					ot_charges.setText(prevIntent.getExtras().getString("otcharge"));
					vt_charges.setText(prevIntent.getExtras().getString("vcharge"));
					cl_Limit.setText(prevIntent.getExtras().getString("climit"));
					sType.setText(prevIntent.getExtras().getString("service_type"));
					pType.setText(prevIntent.getExtras().getString("product_type"));
				}
			}
		
			cefNo.setText(prevIntent.getExtras().getString("eCef"));
			
			if(registerDBHelper.isRetailerExist()){
				
				// Reloads the retailer record for the POS fields below.
				retailerReg = registerDBHelper.getUser();			
			}
			
			// retailerReg is assigned only when a retailer record exists. Without one the POS
			// fields are left blank.
			if(retailerReg != null){
				posCode.setText(retailerReg.getPosCode());
				posName.setText( retailerReg.getPosName());
			}
			posAgentName.setText(agentIntentJSON.getString("name"));
			posAgentAdhar.setText(Utils.replaceLastEightDigit(prevIntent.getExtras()
					.getString("agent_uidai"), 0, 8, "XXXXXXXX"));
			if(retailerReg != null){
				posAdd1.setText(retailerReg.getPosAdd1());
				posAdd2.setText(retailerReg.getPosAdd2());
				posAdd3.setText(retailerReg.getPosAdd3());
				VTC.setText(retailerReg.getVtc());
				State.setText(retailerReg.getState());
				Pin.setText(retailerReg.getPin());
			}
			// Sets the change-product label now that the rest of the form has been filled.
			changeButtonText();
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext,
					getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}

	}
	
	@Override
	public void onClick(View v) {
		try {
			// Opens the launcher screen without finishing this activity, so it stays in the back
			// stack.
			if (v.getId() == R.id.continuePro) {
							
							Intent i = new Intent(ServiceProviderActivityOut.this,
									LauncherOptionsActivity.class);
							startActivity(i);
							
						
						} else if (v.getId() == R.id.changeProductType) {
							// Acts only when a retailer record exists. Deleting it means
							// LoginActivity starts without a stored product type. Without a
							// record, the tap does nothing.
							if(registerDBHelper.isRetailerExist()){
								registerDBHelper.deleteRecord();
								Intent changeProductType = new Intent(
										ServiceProviderActivityOut.this, LoginActivity.class);
										startActivity(changeProductType);
							}
						
						}else if (v.getId() == R.id.contReverButton) {
							// typVal is copied from the extras into prevBundle, so the next screen
							// receives every original extra plus that key. The reverified flag is
							// reset before the start, and finish removes this screen from the back
							// stack.
							Intent i = new Intent(ServiceProviderActivityOut.this,
									ReverificationActivity.class);
							prevBundle.putString("typVal", prevIntent.getExtras().getString("typVal"));
							
							i.putExtras(prevBundle);
							reverificationHelper.resetReverified();
							startActivity(i);
							this.finish();
						}
			
	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The button label offers the opposite connection type: "Prepaid" shows continuePost and
	 * "Postpaid" shows continue_Pre. Any other type, or no retailer, leaves the label unchanged.
	 */
	public void changeButtonText(){
		try{
			if(registerDBHelper.isRetailerExist()){
				if(registerDBHelper.getUser().getConnType().equals("Prepaid")){
					changeProduct.setText(getString(R.string.continuePost));			
				}else if(registerDBHelper.getUser().getConnType().equals("Postpaid")){
					changeProduct.setText(getString(R.string.continue_Pre));			
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// Forwards drawer taps by position to selectItem.
			selectItem(position);
		}
	 }	
	/**
	 * Position 1 always goes home and position 3 always logs out. Position 2 opens the unreserve
	 * screen only when not reverifying, a retailer exists and its type is not "Postpaid";
	 * otherwise it does nothing beyond highlighting. Highlighting, title and drawer closing run
	 * for every position, even after another activity has been started.
	 */
	private void selectItem(int position) {
       try{  
          
    	   if(position==1){  
    		   
    		   
    	   callGohome();
    	              	   
    	}
     else if(position==2 && !reverificationHelper.getValueIsReverified() && registerDBHelper.isRetailerExist() && !registerDBHelper.getUser().getConnType().equals("Postpaid")){
    	   	callUnreserveActivity();
    }
    	 else if(position==3){     	  
    	         	    
    		 callLogout();    	    
    	}
          Bundle args = new Bundle();

          // Highlight the selected item, update the title, and close the drawer
          mDrawerList.setItemChecked(position, true);
          setTitle(mPlanetTitles[position]);
          mDrawerLayout.closeDrawer(mDrawerList);
       }catch(Exception e){
    	   e.printStackTrace();
    	   
       }
      
      }

	@Override
	    protected void onPostCreate(Bundle savedInstanceState) {
	        super.onPostCreate(savedInstanceState);
	        // Syncing after restore makes the drawer indicator match whether the drawer was left
	        // open.
	        mDrawerToggle.syncState();
	    }

	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        // Forwarding lets the toggle reload its resources for the new configuration.
	        mDrawerToggle.onConfigurationChanged(newConfig);
	    }
	    /**
	     * The empty body does not call super, so the back key does nothing here. The user leaves
	     * through the buttons or the drawer.
	     */
	    @Override
	    public void onBackPressed() {
	    	}
	    
	    /**
	     * Clears in this order: the retailer record, stored notifications and their last-refresh
	     * value, the service-request table, then all preferences, and finally opens login. This
	     * activity is not finished.
	     */
	    private void callLogout()
	    {
	    	  if(registerDBHelper.isRetailerExist())
		     registerDBHelper.deleteRecord();
	    	    
	    	  /*Clear stored notifications*/
	   	     if(registerDBHelper.isNotiifcationAvailable())
	   	     {
	   	    	 registerDBHelper.deleteNotificationRecord();
	   	    	 SaveLastRefreshNotification("");
	   	     }
	   	   /*Clear the service request tracking data*/
	   	     if(srDBHelper.isDBexist())
	   	     {
	   	    	 srDBHelper.deleteTable();
	   	    	 
	   	     }
	   	     PrefsHelper prefsHelper = new PrefsHelper(this);
	   	     prefsHelper.clearAllPref();
	   		   Intent x = new Intent(ServiceProviderActivityOut.this, LoginActivity.class);
	   		   startActivity(x);
	   		   	
	    }
	    
	    private void callGohome()
	    {
	    	 // Both branches start the same launcher screen with no extras, whatever the
	    	 // reverification flag says.
	    	 if(reverificationHelper.getValueIsReverified())
	             { 
	                 Intent launcherScreen = new Intent(ServiceProviderActivityOut.this, LauncherOptionsActivity.class);
	                 
	                 startActivity(launcherScreen);
	             }
	             else
	             {
	                  Intent i=new Intent(ServiceProviderActivityOut.this, LauncherOptionsActivity.class);          	   
	            	  startActivity(i);
	             }
	    	
	    }
	    
	    
	    private void callUnreserveActivity()
	    {
	    	  // Starts the unreserve screen from the application context rather than the activity.
	    	  Intent unreserveIntent = new Intent(appContext,UnReserveActivity.class);
	    	  startActivity(unreserveIntent);
	    	
	    }

	    /*method call to Save the Last refresh time of Notification */
	     public void SaveLastRefreshNotification(String currentRefresh)
	     {
	   	   try{
	   		 // Writes currentRefresh into the LAST_NOTIFICATIONREFRESH preference file under the
	   		 // key held in LastNtfRefresh. commit writes synchronously and its boolean result is
	   		 // ignored. callLogout passes an empty string to blank the stored value.
	   		 SharedPreferences pref = getSharedPreferences(LAST_NOTIFICATIONREFRESH, Context.MODE_PRIVATE);
	   	     SharedPreferences.Editor ed = pref.edit();
	   	     ed.putString(this.LastNtfRefresh, currentRefresh);
	   	     ed.commit();
	   	   
	   	     }catch(Exception e)
	   		{
	   			e.printStackTrace();
	   		}
	   	 }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Spinner entries are the strings from reverifyIds, so the label is the bare number as
		// passed in the numN extras.
		String msisdn = parent.getItemAtPosition(position).toString();
		updateValues(msisdn);
	}

	private void updateValues(String msisdn) {
		// Each stored msisdn has its first two characters dropped before a case-insensitive
		// comparison; for example, a stored "XY12345" matches the entry "12345". Every match is
		// applied, so the last matching entry wins. A stored msisdn shorter than two characters
		// makes substring throw.
		for (int i = 0; i < myList.size(); i++) {
			if (myList.get(i).getMsisdn().substring(2)
					.equalsIgnoreCase(msisdn)) {
				cefNo.setText(myList.get(i).getEcef());
				imsiNum.setText(myList.get(i).getImsi());
				mobilenumber.setText(myList.get(i).getMsisdn().substring(2));
				// A type of "Prepaid" in any letter case ticks prepaid. Any other value ticks
				// postpaid.
				if (myList.get(i).getType().equalsIgnoreCase("Prepaid")) {
					checkPre.setChecked(true);
					checkPost.setChecked(false);
				} else {
					checkPre.setChecked(false);
					checkPost.setChecked(true);
				}
			}
		}
	}

	/**
	 * An empty selection leaves the number-specific fields as they are.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
