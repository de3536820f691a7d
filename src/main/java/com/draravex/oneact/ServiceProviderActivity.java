/*
 * Shows one enrollment record read-only: customer, second-customer and agent transaction codes,
 * identity details, photo, addresses, service options and point-of-sale data, all taken from the
 * launching intent's extras and from the stored retailer. onCreate binds every view, then decides
 * which sections are visible from three inputs: the retailer's connection type, the reverification
 * flag held by ReverificationHelper, and the optional outStation extra. It then calls getCefForm
 * to fill the fields. In reverification mode the numbers passed as num1 to num9 fill a spinner,
 * and choosing one rewrites the number-specific fields from the serialized reverifyList. A side
 * drawer and three buttons lead on to home, unreserve, logout, login or ReverificationActivity.
 */
package com.draravex.oneact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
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
 * The activity is its own click listener for the three buttons, which onClick tells apart by view
 * id. It is also the item-selected listener, which onCreate registers only on numSpinner.
 */
public class ServiceProviderActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	Context appContext;
	RegisterDbHelper registerDBHelper;
	SRDbHelper srDBHelper = null;
	RetailerRegister retailerReg;
	ImageView userPicture;
	HashMap<String, String> getSpinnerData;
	SessionManager session;
	Bundle prevBundle;
	Intent prevIntent;
	/**
	 * Read once in onCreate and then used by getCefForm to decide whether mobilenumber comes from
	 * the intent. The drawer handlers query ReverificationHelper again instead of using this copy.
	 */
	private boolean is_reverified;
	/**
	 * Holds the numbers gathered by getMobileNumbers in num1..num9 order. It is the spinner's
	 * data, so its contents are exactly the choices the user can pick.
	 */
	private List<String> reverifyIds;

	private String[] mPlanetTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private ReverificationHelper reverificationHelper;
	private RelativeLayout prePaidLyt, postPaidLyt;
	private RelativeLayout  genderLayout, metaLayout, consentCheckLay, tpPlanLay, reverifyLay;
	private RelativeLayout continuetoReverLay;
	/**
	 * Both LayoutParams objects are built once in onCreate and attached in the non-reverification
	 * layout branches to re-anchor sections after other views are hidden.
	 */
	private RelativeLayout.LayoutParams params;
	private RelativeLayout.LayoutParams params1;
	/**
	 * Taken from the "reverifyList" extra and searched only by updateValues when a spinner number
	 * is chosen.
	 */
	private ArrayList<ReverifictionMetaData> myList;
	private ArrayAdapter<String> adapter;

	TextView	timeTextOut, dateTextOut, unicodeTextOut;
	private TextView resAdd, resLocalorPerm;
	EditText timeValueOut, dateValueOut;
	EditText upc, previous_ser_provider, license_service_details, sec_dep,bank_name, bank_addr, bank_acNum, ot_charges,vt_charges, cl_Limit;
	TextView upc_text, ser_provider_text,  license_detail_text, sec_dep_text, bank_name_text,bank_address_text, bank_ac_num_text, ot_text, vt_text, cl_text;
	EditText pType, sType;
	TextView text_p_type, text_s_type;
	TextView posdeclaration;
	TextView posdectxt;
	private TextView localAddressTitle;

	CheckBox checkPre, checkPost;
	EditText Cust1uniqueval, Cust2uniqueval, Agentuniqueval;
	EditText Cust1dateVal, Cust1timeVal;

	EditText Cust2dateVal, Cust2timeVal;

	EditText AgentdateVal, AgenttimeVal;

	EditText adhar_num, sub_name, fname, date_of_birth, cef_co, house_number, address,locality, city, state, pincode, mobilenumber, payment_mode, imsiNum, subStatus, nationality,
			connectioncount, tariffPlan, valservice, emailadd, home_num,business_num, alternate_mobile_num, profession, pan_num;
	String upcDetails;

	EditText pHouseNo, pStreet, pLocality, pCity, pState, pPin;
	EditText cefNo, posCode, posName, posAgentName, posAgentAdhar, posAdd1,
			posAdd2, posAdd3, VTC, State, Pin;
	EditText cef_num, sale_code, sale_name;
	private EditText localAddressValue;
	TextView payment_text, dectxt3;
	Button continueProduct, changeProduct, contReverButton;
	Switch datacheck, cefmnp, cefpostpaid;
	CheckBox mGender, fGender, tGender, sameAdress;
	/**
	 * Stays false unless the intent carries outStation set to true.
	 */
	private boolean outstation = false;

	/**
	 * Used as the SharedPreferences file name by SaveLastRefreshNotification.
	 */
	public static final String LAST_NOTIFICATIONREFRESH = "Last_NotRefresh";
	String LastNtfRefresh;
	private Spinner numSpinner;
	EditText agent_name, agent_address, agent_adhaar_num, agent_out_dec_unicode;
	private int exit = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_service_provider);
			appContext = getApplicationContext();
			session = new SessionManager(getApplicationContext());
			getSpinnerData = session.getSelectionSpinnerData();
			reverificationHelper = new ReverificationHelper(appContext);
			registerDBHelper = new RegisterDbHelper(appContext);
			srDBHelper = new SRDbHelper(appContext);
			reverifyIds = new ArrayList<String>();

			resAdd=(TextView)findViewById(R.id.textView7);
			resLocalorPerm=(TextView)findViewById(R.id.textView46);


			mTitle = "";

			mPlanetTitles = getResources().getStringArray(R.array.navigation_items);
			// Only the first drawer entry is rewritten, to greet the stored POS name, so entry 0
			// is a label and selectItem gives it no action.
			mPlanetTitles[0]="Welcome "+registerDBHelper.getUser().getPosName();

			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.left_drawer);

			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,GravityCompat.START);
			mDrawerList.setAdapter(new ArrayAdapter<String>(this,R.layout.drawer_list_item, mPlanetTitles));
			mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

			getActionBar().setDisplayHomeAsUpEnabled(true);

			getActionBar().setHomeButtonEnabled(true);
			ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
			getActionBar().setBackgroundDrawable(colorDrawable);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setCustomView(R.layout.actionbar_custom_view);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowCustomEnabled(true);

			// Both drawer callbacks only invalidate the options menu, which makes the framework
			// call onPrepareOptionsMenu again.
			mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
					mDrawerLayout, /* DrawerLayout object */
					R.drawable.menu, /* nav drawer icon to replace 'Up' caret */
					R.string.drawer_open, /* "open drawer" description */
					R.string.drawer_close /* "close drawer" description */) {

				public void onDrawerClosed(View view) {

					invalidateOptionsMenu();
				}

				public void onDrawerOpened(View drawerView) {

					invalidateOptionsMenu();
				}
			};

			mDrawerLayout.setDrawerListener(mDrawerToggle);

			// On a fresh start, position 0 matches no case in selectItem, so this only checks the
			// greeting row, sets the title and closes the drawer. After a restore, the drawer
			// state is left as restored.
			if (savedInstanceState == null) {
				selectItem(0);
			}

			/**
			 * 	LayoutParams
			 * Params are used to set the dynamic layout height and width, they can also set margins and padding for alignments
			 */
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The consent section is anchored below the Pin field of the POS block, so it sits in
			// the right place when the outstation-only views above it are gone.
			params.addRule(RelativeLayout.BELOW, R.id.Pincodedetail);
			params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The meta section is anchored below pan_num (editText22), the last field of the
			// 14-point block.
			params1.addRule(RelativeLayout.BELOW, R.id.editText22);

			//**************************************POS DETAILS FOR OUTSTATION******************************************

			llPOS =(LinearLayout) findViewById(R.id.llPOS);

			//  PreServices
			prePaidLyt = (RelativeLayout) findViewById(R.id.rlayoutPre);
			//  PostServices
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

			// Postpaid details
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

			timeValueOut=(EditText) findViewById(R.id.timeValueOut);
			dateValueOut=(EditText) findViewById(R.id.dateValueOut);
			agent_out_dec_unicode=(EditText) findViewById(R.id.agent_out_dec_unicode);
			unicodeTextOut=(TextView) findViewById(R.id.unicodeTextOut);
			dateTextOut=(TextView) findViewById(R.id.dateTextOut);
			timeTextOut=(TextView) findViewById(R.id.timeTextOut);
			userPicture = (ImageView) findViewById(R.id.userPicture);

			// *********14 Point Form:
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

			continueProduct = (Button) findViewById(R.id.continuePro);
			changeProduct = (Button) findViewById(R.id.changeProductType);

			// The flag must be read before the layout branches below and before getCefForm,
			// because both depend on it.
			is_reverified = reverificationHelper.getValueIsReverified();

			// Show the layout matching the retailer's connection type
			if (registerDBHelper.isRetailerExist()) {

				// A connection type other than exactly "Prepaid" or "Postpaid" leaves both
				// checkboxes and both layouts as the XML defines them.
				if (registerDBHelper.getUser().getConnType()
						.equals("Prepaid")) {
					checkPre.setChecked(true);
					checkPost.setChecked(false);
					prePaidLyt.setVisibility(View.VISIBLE);
					postPaidLyt.setVisibility(View.GONE);


				} else if (registerDBHelper.getUser().getConnType()
						.equals("Postpaid")) {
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

			contReverButton = (Button)findViewById(R.id.contReverButton);
			contReverButton.setOnClickListener(this);

			prevIntent = getIntent();
			prevBundle = prevIntent.getExtras();
			// The cast is unchecked, so a wrong type in the bundle would fail only when
			// updateValues reads an element.
			myList = (ArrayList<ReverifictionMetaData>) prevBundle
					.getSerializable("reverifyList");
			dectxt3 = (TextView)findViewById(R.id.dectxt3);
			numSpinner = (Spinner)findViewById(R.id.numSpinner);
			// getMobileNumbers must run before setNumSpinnerValue because it fills reverifyIds,
			// which the spinner adapter wraps. getAllReverifedNum builds the same numbers as one
			// display string for the declaration text.
			if (is_reverified) {

				llPOS.setVisibility(View.GONE);
				metaLayout.setVisibility(View.GONE);
				consentCheckLay.setVisibility(View.GONE);
				tpPlanLay.setVisibility(View.GONE);
				reverifyLay.setVisibility(View.VISIBLE);
                getMobileNumbers(prevIntent);
                String numberList =getAllReverifedNum(prevIntent);
				setNumSpinnerValue();
				numSpinner.setOnItemSelectedListener(this);
				// The declaration sentence is assembled from two string resources around the
				// comma-separated number list, for example " 111, 222, " for two numbers.
				dectxt3.setText(getString(R.string.filltext4)+numberList+getString(R.string.SubDeclarationReverifyTxt2));

				continuetoReverLay.setVisibility(View.VISIBLE);

			} else {

				llPOS.setVisibility(View.GONE);
				metaLayout.setVisibility(View.VISIBLE);
				consentCheckLay.setVisibility(View.VISIBLE);
				tpPlanLay.setVisibility(View.VISIBLE);
				reverifyLay.setVisibility(View.GONE);
				dectxt3.setText(getString(R.string.filltext3));

				continuetoReverLay.setVisibility(View.GONE);

			}

			// Outstation customers get the local address and the POS declaration
			if (prevIntent.hasExtra("outStation")) {
				// The extra may be present but false, which takes the inner else branch rather
				// than the outer one.
				outstation = prevIntent.getBooleanExtra("outStation", false);
				if (outstation) {
                    //changing of label for add of the subscriber
					resAdd.setText(getString(R.string.residentialLocal_out));
					resLocalorPerm.setText("Local Residential Address");
					// for POS DETAILS
					sameAdress.setVisibility(View.INVISIBLE);

					posdeclaration.setVisibility(View.VISIBLE);
					posdectxt.setVisibility(View.VISIBLE);
					posdectxt.setText(prevIntent.getStringExtra("pos_declaration"));

					// DEC UNICODE, DATE, TIME  ...>>from OUTAGENT TRANSACTION_ID;
					try{
						JSONObject OutAgentOjbect =new JSONObject(prevIntent.getStringExtra("agent_trans_out"));
						agent_out_dec_unicode.setText(OutAgentOjbect.getString("resCode"));
						timeValueOut.setText(OutAgentOjbect.getString("resTime"));
						dateValueOut.setText(OutAgentOjbect.getString("resDate"));
					}catch(JSONException e){
						e.printStackTrace();
					}

					// local contact name, address and number
					localAddressValue.setText((prevIntent.getStringExtra("l_name")) + "\n" + prevIntent.getStringExtra("l_add") + "\n" + prevIntent.getStringExtra("l_num"));

				} else {
					posdeclaration.setVisibility(View.GONE);
					posdectxt.setVisibility(View.GONE);

					agent_out_dec_unicode.setVisibility(View.GONE);
					unicodeTextOut.setVisibility(View.GONE);
					timeTextOut.setVisibility(View.GONE);
					timeValueOut.setVisibility(View.GONE);
					dateTextOut.setVisibility(View.GONE);
					dateValueOut.setVisibility(View.GONE);

					// With the local address block and the outstation code, date and time fields
					// hidden, consent and meta sections are re-anchored so no gaps remain.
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
				localAddressTitle.setVisibility(View.GONE);
				localAddressValue.setVisibility(View.GONE);
				consentCheckLay.setLayoutParams(params);

			}

			// Calling the method where all values collected stored and to
			// populate in Screen.
			getCefForm(prevIntent);

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no numbers the spinner gets no adapter, so onItemSelected never fires and the fields
	 * keep the values getCefForm set.
	 */
	private void setNumSpinnerValue() {
		if (!reverifyIds.isEmpty()){
			adapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, reverifyIds);
			adapter.setDropDownViewResource(R.layout.spinner_layout);
			numSpinner.setAdapter(adapter);
		}
	}


	/**
	 * Each call appends to the shared reverifyIds list, so calling it twice would list every
	 * number twice. Missing keys are skipped, and the order stays num1 to num9 regardless of gaps.
	 */
	private List<String> getMobileNumbers(Intent intent) {
		if(prevIntent.hasExtra("num1")){
			reverifyIds.add(prevIntent.getExtras().getString("num1"));
		}
		if(prevIntent.hasExtra("num2")){
			reverifyIds.add(prevIntent.getExtras().getString("num2"));
		}
		if(prevIntent.hasExtra("num3")){
			reverifyIds.add(prevIntent.getExtras().getString("num3"));
		}
		if(prevIntent.hasExtra("num4")){
			reverifyIds.add(prevIntent.getExtras().getString("num4"));
		}
		if(prevIntent.hasExtra("num5")){
			reverifyIds.add(prevIntent.getExtras().getString("num5"));
		}
		if(prevIntent.hasExtra("num6")){
			reverifyIds.add(prevIntent.getExtras().getString("num6"));
		}
		if(prevIntent.hasExtra("num7")){
			reverifyIds.add(prevIntent.getExtras().getString("num7"));
		}
		if(prevIntent.hasExtra("num8")){
			reverifyIds.add(prevIntent.getExtras().getString("num8"));
		}
		if(prevIntent.hasExtra("num9")){
			reverifyIds.add(prevIntent.getExtras().getString("num9"));
		}

		return reverifyIds;
	}


	private LinearLayout llPOS;

	/**
	 * Each present number is followed by ", ", except num9, which is followed by a single space;
	 * only num1 gets a leading space. For example, num1 "111", num3 "333" and num9 "999" give "
	 * 111, 333, 999 ". With no numbers the result is "".
	 */
	private String getAllReverifedNum(Intent intent) {
		String numbers = "";
		if(prevIntent.hasExtra("num1")){
			numbers = numbers + " " + prevIntent.getExtras().getString("num1")+
					", ";
		}
		if(prevIntent.hasExtra("num2")){
			numbers = numbers + prevIntent.getExtras().getString("num2")+
					", ";
		}
		if(prevIntent.hasExtra("num3")){
			numbers = numbers + prevIntent.getExtras().getString("num3")+
					", ";
		}
		if(prevIntent.hasExtra("num4")){
			numbers = numbers + prevIntent.getExtras().getString("num4")+
					", ";

		}
		if(prevIntent.hasExtra("num5")){
			numbers = numbers + prevIntent.getExtras().getString("num5")+
					", ";
		}
		if(prevIntent.hasExtra("num6")){
			numbers = numbers + prevIntent.getExtras().getString("num6")+
					", ";
		}
		if(prevIntent.hasExtra("num7")){
			numbers = numbers + prevIntent.getExtras().getString("num7")+
					", ";

		}
		if(prevIntent.hasExtra("num8")){
			numbers = numbers + prevIntent.getExtras().getString("num8") +
					", ";
		}
		if(prevIntent.hasExtra("num9")){
			numbers = numbers + prevIntent.getExtras().getString("num9")+
					" ";
		}

		return numbers;
	}

	/**
	 * Inflates R.menu.service into the action bar; the drawer toggle hooks into its home item in
	 * onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.service, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Everything here runs in one try block in a fixed order. The first missing JSON key, absent
	 * extra or decode failure stops the remaining fields from being filled, and shows the common
	 * error toast; fields already set keep their values.
	 */
	private void getCefForm(Intent prevIntent) {

		try {
			// cust_res, cust_res2 and agent_res must all be JSON strings; a missing extra makes
			// the JSONObject constructor throw before any field is set.
			JSONObject custIntentJSON = new JSONObject(prevIntent.getExtras().getString("cust_res"));

			JSONObject cust2IntentJSON = new JSONObject(prevIntent.getExtras().getString("cust_res2"));

			JSONObject agentIntentJSON = new JSONObject(prevIntent.getExtras().getString("agent_res"));

			JSONObject Cust_transaction;
			// Each of the three responses has a nested "transaction" object whose resCode, resDate
			// and resTime fill that party's code, date and time fields.
			Cust_transaction = custIntentJSON.getJSONObject("transaction");
			Cust1uniqueval.setText(Cust_transaction.getString("resCode"));
			Cust1dateVal.setText(Cust_transaction.getString("resDate"));
			Cust1timeVal.setText(Cust_transaction.getString("resTime"));

			JSONObject Agent_transaction;
			Agent_transaction = agentIntentJSON.getJSONObject("transaction");
			Agentuniqueval.setText(Agent_transaction.getString("resCode"));
			AgentdateVal.setText(Agent_transaction.getString("resDate"));
			AgenttimeVal.setText(Agent_transaction.getString("resTime"));

			JSONObject Cust_transaction2;
			Cust_transaction2 = cust2IntentJSON.getJSONObject("transaction");
			Cust2uniqueval.setText(Cust_transaction2.getString("resCode"));
			Cust2dateVal.setText(Cust_transaction2.getString("resDate"));
			Cust2timeVal.setText(Cust_transaction2.getString("resTime"));

			// The field shows whatever Utils.replaceLastEightDigit returns for the cust_uidai
			// extra with arguments 0, 8 and eight X characters, not the raw extra.
			adhar_num.setText(Utils.replaceLastEightDigit(prevIntent.getExtras().getString("cust_uidai"),0,8,"XXXXXXXX"));
			sub_name.setText(custIntentJSON.getString("name"));
			fname.setText(prevIntent.getExtras().getString("fatherName"));
			date_of_birth.setText(custIntentJSON.getString("dob"));

			// Setting the image to the Image VIEW
			byte[] imageAsBytes = Base64.decode(custIntentJSON.getString("pht").getBytes(), Base64.DEFAULT);
			userPicture.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));

			// The residential fields come from the customer JSON's address object, while the
			// permanent address below comes from separate intent extras.
			JSONObject custAdd = custIntentJSON.getJSONObject("address");
			cef_co.setText(custAdd.getString("co"));
			house_number.setText(custAdd.getString("addline_1"));
			address.setText(custAdd.getString("addline_2"));
			locality.setText(custAdd.getString("addline_3"));
			city.setText(custAdd.getString("vtc"));
			state.setText(custAdd.getString("state"));
			pincode.setText(custAdd.getString("pin"));

			// getting from intent the permanent address values
			pHouseNo.setText(prevIntent.getExtras().getString("pHouseNo"));
			pStreet.setText(prevIntent.getExtras().getString("pStreet"));
			pLocality.setText(prevIntent.getExtras().getString("pLocality"));
			pCity.setText(prevIntent.getExtras().getString("pDistrict"));
			pState.setText(prevIntent.getExtras().getString("pState"));
			pPin.setText(prevIntent.getExtras().getString("pPinCode"));

			// if same address is true
			if(prevIntent.hasExtra("pSameAddress") && prevIntent.getExtras().getBoolean("pSameAddress")){
				sameAdress.setChecked(true);
			}
			else{
				sameAdress.setChecked(false);
			}

			// In reverification mode the number is left for updateValues to set from the spinner
			// choice instead of the mobileNo extra.
			if(!is_reverified){

				mobilenumber.setText(prevIntent.getExtras().getString("mobileNo"));

			}

			// Only "M", "F" or "T" check a box; any other value leaves all three gender boxes
			// unchecked.
			String gender = custIntentJSON.getString("gender");

			// set checkbox of male, female and transgender

			if (gender.equals("M")) {
				mGender.setChecked(true);
			} else if (gender.equals("F")) {
				fGender.setChecked(true);
			} else if (gender.equals("T")) {
				tGender.setChecked(true);
			}

			// Check MnpCase
			if (prevIntent.getExtras().getString("mnp").equals("true")) {

				cefmnp.setEnabled(false);
				upc.setText(prevIntent.getExtras().getString("upc"));
				previous_ser_provider.setText(prevIntent.getExtras().getString("donor_opr"));
			} else {

				cefmnp.setEnabled(false);
				cefmnp.setChecked(false);
				upc.setVisibility(View.GONE);
				previous_ser_provider.setVisibility(View.GONE);
				license_service_details.setVisibility(View.GONE);
				// hidding the text as per MNPCase false
				upc_text.setVisibility(View.GONE);
				ser_provider_text.setVisibility(View.GONE);
				license_detail_text.setVisibility(View.GONE);
			}

			// Bundle.getBoolean returns false when data_check is absent, so the switch shows off
			// in that case.
			datacheck.setChecked(prevIntent.getExtras().getBoolean("data_check"));
			// 14Point Form:
			imsiNum.setText(prevIntent.getExtras().getString("imsi"));
			subStatus.setText(prevIntent.getExtras().getString("subscriberStatus"));
			nationality.setText(prevIntent.getExtras().getString("nationality"));
			connectioncount.setText(prevIntent.getExtras().getString("noOfCon"));
			tariffPlan.setText(prevIntent.getExtras().getString("tariffPlan"));
			valservice.setText(prevIntent.getExtras().getString("valservice"));
			emailadd.setText(prevIntent.getExtras().getString("email"));
			home_num.setText(prevIntent.getExtras().getString("alHomeNo"));
			business_num.setText(prevIntent.getExtras().getString("alBusinessNo"));
			alternate_mobile_num.setText(prevIntent.getExtras().getString("alMobileNo"));
			profession.setText(prevIntent.getExtras().getString("profession"));
			pan_num.setText(prevIntent.getExtras().getString("panNo"));

			// Postpaid details only for a postpaid retailer
			if (registerDBHelper.isRetailerExist()
					&& registerDBHelper.getUser().getConnType().equals("Postpaid")) {
				payment_mode.setText(prevIntent.getExtras().getString("pay_mode"));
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

			cefNo.setText(prevIntent.getExtras().getString("eCef"));

			// retailerReg stays null when no retailer exists, and the POS lines below are then
			// left blank.
			if (registerDBHelper.isRetailerExist()) {
				retailerReg = registerDBHelper.getUser();
			}

			//POS DETAILS for listing
			if (retailerReg != null) {
				posCode.setText(retailerReg.getPosCode());
				posName.setText(retailerReg.getPosName());
			}

			//POS AGENT DETIALS:
			posAgentName.setText(agentIntentJSON.getString("name"));
			posAgentAdhar.setText(Utils.replaceLastEightDigit(prevIntent.getExtras().getString("agent_uidai"),0,8,"XXXXXXXX"));

			if (retailerReg != null) {
				posAdd1.setText(retailerReg.getPosAdd1());
				posAdd2.setText(retailerReg.getPosAdd2());
				posAdd3.setText(retailerReg.getPosAdd3());
				VTC.setText(retailerReg.getVtc());
				State.setText(retailerReg.getState());
				Pin.setText(retailerReg.getPin());
			}

			// call the method to change the button name
			changeButtonText();

		} catch (Exception ex) {

			ex.printStackTrace();
			Toast.makeText(appContext,
					getString(R.string.CommonException), Toast.LENGTH_LONG).show();

		}
	}

	// handles the continue, change product and reverification buttons
	@Override
	public void onClick(View v) {
		try {
			// Continue opens the launcher screen on top and does not finish this one, so this
			// screen stays on the back stack.
			if (v.getId() == R.id.continuePro) {

				Intent intent = new Intent(ServiceProviderActivity.this,
						LauncherOptionsActivity.class);
				startActivity(intent);

			} else if (v.getId() == R.id.changeProductType) {

				// Switching product deletes the stored retailer record and sends the user to log
				// in again. With no stored record, the tap does nothing.
				if (registerDBHelper.isRetailerExist()) {
					registerDBHelper.deleteRecord();
					Intent intent = new Intent(ServiceProviderActivity.this,
							LoginActivity.class);
					startActivity(intent);

				}

			} else if(v.getId() == R.id.contReverButton){
				// The full incoming bundle is forwarded, with typVal copied in again from the
				// original extras.
				Intent intent = new Intent(this, ReverificationActivity.class);

				prevBundle.putString("typVal", prevIntent.getExtras().getString("typVal"));

				intent.putExtras(prevBundle);
				// The reverified flag is reset before the next screen starts, and this activity
				// finishes so it cannot be returned to.
				reverificationHelper.resetReverified();
				startActivity(intent);
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The button offers the opposite product type: a Prepaid retailer sees the continuePost label
	 * and a Postpaid one sees continue_Pre. Other types, or no retailer, leave the label
	 * unchanged.
	 */
	public void changeButtonText() {

		try {
			// changing of product name
			if (registerDBHelper.isRetailerExist()) {

				if (registerDBHelper.getUser().getConnType()
						.equals("Prepaid")) {

					changeProduct.setText(getString(R.string.continuePost));

				} else if (registerDBHelper.getUser().getConnType()
						.equals("Postpaid")) {

					changeProduct.setText(getString(R.string.continue_Pre));

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Forwards the tapped row position unchanged to selectItem, which maps rows 1 to 3 to actions.
	 */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
								long id) {

			selectItem(position);
		}
	}

	/** Handles a navigation drawer selection */
	private void selectItem(int position) {

		try {

			switch (position) {
				case 1:
					callGohome();
					break;

				case 2:
					// Unreserve opens only outside reverification and for a stored retailer whose
					// type is not Postpaid; otherwise row 2 only highlights and closes the drawer.
					if (!reverificationHelper.getValueIsReverified()){
						if (registerDBHelper.isRetailerExist()
								&& !registerDBHelper.getUser().getConnType()
								.equals("Postpaid")) {
							callUnreserveActivity();
						}

					}

					break;

				case 3:
					callLogout();
					break;

			}

			Bundle args = new Bundle();

			// Highlight the selected item, update the title, and close the
			// drawer
			mDrawerList.setItemChecked(position, true);
			setTitle(mPlanetTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Back is swallowed: without the super call the activity never finishes on Back, so it is left
	 * only through the drawer or the buttons.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Clears the stored retailer, then notification records and the saved refresh value, then the
	 * SR table, then the preferences helper and the session, and only then opens login. This
	 * activity itself is not finished.
	 */
	private void callLogout() {
		if (registerDBHelper.isRetailerExist()) {
			registerDBHelper.deleteRecord();

		}

		// delete record of notification in DB for previous session
		if (registerDBHelper.isNotiifcationAvailable()) {
			registerDBHelper.deleteNotificationRecord();
			SaveLastRefreshNotification("");

		}

		if (srDBHelper.isDBexist()) {
			srDBHelper.deleteTable();
		}
		// The preferences are cleared after the database steps, so a failure in those steps leaves
		// the preferences and session in place and no login screen is opened.
		new PrefsHelper(ServiceProviderActivity.this).clearAllPref();

		new SessionManager(this).clearPreferencesSession();

		Intent intent = new Intent(ServiceProviderActivity.this,
				LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens LauncherOptionsActivity on top of this screen without finishing it.
	 */
	private void callGohome() {

		if (reverificationHelper.getValueIsReverified()) {
			Intent launcherScreen = new Intent(ServiceProviderActivity.this,
					LauncherOptionsActivity.class);
			startActivity(launcherScreen);
		} else {
			Intent intent = new Intent(ServiceProviderActivity.this,
					LauncherOptionsActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Started with the application context and no extras.
	 */
	private void callUnreserveActivity() {

		Intent unreserveIntent = new Intent(appContext,
				UnReserveActivity.class);
		startActivity(unreserveIntent);
	}

	/**
	 * Writes into the LAST_NOTIFICATIONREFRESH preferences file under the LastNtfRefresh field as
	 * key. commit() writes synchronously; callLogout passes "" here.
	 */
	public void SaveLastRefreshNotification(String currentRefresh) {

		try {
			SharedPreferences sharedPref = getSharedPreferences(
					LAST_NOTIFICATIONREFRESH, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();

			editor.putString(LastNtfRefresh, currentRefresh);

			editor.commit();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
		// The selected spinner item's text is the number as stored in reverifyIds and is matched
		// against reverifyList in updateValues.
		String msisdn = parent.getItemAtPosition(position).toString();
		updateValues(msisdn);
	}

	/**
	 * Each entry's msisdn loses its first two characters before comparison. For example, a stored
	 * "919876543210" becomes "9876543210" and matches that spinner item. Every matching entry
	 * rewrites the fields, so with duplicates the last match wins, and with no match nothing
	 * changes.
	 */
	private void updateValues(String msisdn) {
		for(int i=0;i<myList.size();i++){
			if(myList.get(i).getMsisdn().substring(2).equalsIgnoreCase(msisdn)){
				cefNo.setText(myList.get(i).getEcef());
				imsiNum.setText(myList.get(i).getImsi());
				mobilenumber.setText(myList.get(i).getMsisdn().substring(2));
				// Any type other than "Prepaid", compared case-insensitively, is shown as
				// postpaid.
				if(myList.get(i).getType().equalsIgnoreCase("Prepaid")){
					checkPre.setChecked(true);
					checkPost.setChecked(false);
				}else{
					checkPre.setChecked(false);
					checkPost.setChecked(true);
				}
			}
		}
	}

	/**
	 * Leaves the fields as they are when the spinner loses its selection.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
