/*
 * Collects a postpaid subscriber's billing details (payment mode, bank details, security deposit,
 * one-time and vanity charges, credit limit, product/service) on a form that also hosts a
 * navigation drawer. On creation it fills the form from the extras of the launching intent. On
 * Next or Back it writes the form back into a bundle taken from those extras and starts either a
 * declaration screen or SubscriberDetailsActivity with it, so every screen in the flow passes the
 * same growing set of keys along. The drawer can go home, open the unreserve screen, or log out,
 * which wipes local databases and preferences.
 */
package com.draravex.oneact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.PrefsHelper;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.SRDbHelper;
import com.draravex.oneact.helper.Validation;

import java.util.Properties;

public class SubscriberDetailsActivityPostpaid extends Activity implements View.OnClickListener,
		AsyncTaskCompleteListener<Object>, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener
{
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	/**
	 * Drawer labels loaded from R.array.navigation_items; entry 0 is overwritten in onCreate, and
	 * selectItem indexes this array by drawer position.
	 */
	private String[] mPlanetTitles;
	ImageView subNext, subBack;
	private EditText bankNameEdit;
	private EditText branchAccEdit;
	private EditText branchAddressEdit;
	private EditText securityDepositEdit;
	private RadioGroup radioGroup;
	private EditText oneTimeChargesEdit;
	private EditText vanityChargesEdit;
	private EditText creditLimitEdit;
	private RadioButton radio0;
	private RadioButton radio1;
	private RadioButton radio2;
	/**
	 * Spinner position, kept by onItemSelected, saved under "pUserChoice" and restored from that
	 * extra in previousFilledDetails.
	 */
	private int pUserChoice;
	/**
	 * Set only from the "is_vanity" extra; when true, Next also requires a valid vanity charge.
	 * When the extra is absent it stays false.
	 */
	private boolean is_vanity;
	Validation validation;
	private PrefsHelper prefsHelper;
	AssetsPropertyReader assetsPropertyReader;
	Properties properties;
	Context appContext;
	RegisterDbHelper registerDBHelper;
	SRDbHelper srDBHelper=null;
	Intent prevIntent;
	/**
	 * Extras of the launching intent, refilled with the form values before being handed to the
	 * next screen.
	 */
	private Bundle prevBundle;
	private Spinner spinner2;
	private TextView ValidityCharges;
	private TextView bankName_text, branchAcc_text, branchAddress_text;
	RetailerRegister retailerReg;

	/**
	 * Name of the private SharedPreferences file that SaveLastRefreshNotification writes to.
	 */
	public static final String LAST_NOTIFICATIONREFRESH="Last_NotRefresh";
	String LastNtfRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscriber_details_activity_postpaid);
		appContext= getApplicationContext();
		validation=new Validation(this);
		assetsPropertyReader=new AssetsPropertyReader(appContext);
		properties = assetsPropertyReader.getProperties("profile.properties");
		registerDBHelper=new RegisterDbHelper(appContext);
		srDBHelper  = new SRDbHelper(appContext);
		//Side Drawer Creation
		mTitle="";
		mPlanetTitles = getResources().getStringArray(R.array.navigation_items);
		// Replaces the first resource label, which is also the title shown when selectItem(0) runs
		// on a fresh start.
		mPlanetTitles[0]="Welcome ";
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		subNext = (ImageView) findViewById(R.id.subNext);
		subBack = (ImageView) findViewById(R.id.subBack);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		bankNameEdit= (EditText) findViewById(R.id.BankNameEdit);
		branchAddressEdit = (EditText) findViewById(R.id.BranchAddressEdit);
		securityDepositEdit =(EditText) findViewById(R.id.SecurityDepositEdit);
		oneTimeChargesEdit = (EditText) findViewById(R.id.OneTimeChargesEdit);
		vanityChargesEdit = (EditText) findViewById(R.id.ValidityChargesEdit);
		ValidityCharges = (TextView) findViewById(R.id.ValidityCharges);
		branchAccEdit= (EditText) findViewById(R.id.BranchAccEdit);
		creditLimitEdit = (EditText) findViewById(R.id.CreditLimitEdit);
		spinner2 = (Spinner) findViewById(R.id.spinner2);
		spinner2.setOnItemSelectedListener(this);
		subNext.setOnClickListener(this);

		subBack.setOnClickListener(this);

		// credit limit follows the security deposit amount
		securityDepositEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Keeps the credit limit tied to the deposit: 250 or more gives "500" (e.g. 250 →
			// 500), less gives "300" (e.g. 249 → 300). Empty text leaves the credit limit as it
			// was. The text must parse as an int.
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0)
				{
					int securityDeposit = Integer.valueOf(s.toString().trim());
					if(securityDeposit >=250)
						creditLimitEdit.setText("500");
					else
						creditLimitEdit.setText("300");
				}

			}
		});



		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// The case is chosen by the button's position among the group's children, not by
				// its id, so the cases follow the layout order of radioGroup1.
				View radioButton = radioGroup.findViewById(i);
				int index = radioGroup.indexOfChild(radioButton);

				// Positions 0 and 2 fill the bank fields with "NA" and lock them with the
				// read-only border. Position 1 clears them for typing. Any other index changes
				// nothing.
				switch(index){
				case 0 : branchAccEdit.setText("NA");
				bankNameEdit.setText("NA");
				branchAddressEdit.setText("NA");
				branchAccEdit.setEnabled(false);
				bankNameEdit.setEnabled(false);
				branchAddressEdit.setEnabled(false);
				branchAccEdit.setBackground(getResources().getDrawable(R.drawable.textview_border));
				bankNameEdit.setBackground(getResources().getDrawable(R.drawable.textview_border));
				branchAddressEdit.setBackground(getResources().getDrawable(R.drawable.textview_border));
				break;
				case 1: branchAccEdit.setText("");
				bankNameEdit.setText("");
				branchAddressEdit.setText("");
				branchAccEdit.setEnabled(true);
				bankNameEdit.setEnabled(true);
				branchAddressEdit.setEnabled(true);
				branchAccEdit.setBackground(getResources().getDrawable(R.drawable.editview_border));
				bankNameEdit.setBackground(getResources().getDrawable(R.drawable.editview_border));
				branchAddressEdit.setBackground(getResources().getDrawable(R.drawable.editview_border));
				break;
				case 2: 
					branchAccEdit.setText("NA");
					bankNameEdit.setText("NA");
					branchAddressEdit.setText("NA");
					branchAccEdit.setEnabled(false);
					bankNameEdit.setEnabled(false);
					branchAddressEdit.setEnabled(false);
					branchAccEdit.setBackground(getResources().getDrawable(R.drawable.textview_border));
					bankNameEdit.setBackground(getResources().getDrawable(R.drawable.textview_border));
					branchAddressEdit.setBackground(getResources().getDrawable(R.drawable.textview_border));
					break;
				}
			}
		});

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		// set up the drawer's list view with items and click listener
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, mPlanetTitles));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// enable ActionBar app icon to behave as action to toggle nav drawer
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setDisplayShowHomeEnabled(false); 
		getActionBar().setCustomView(R.layout.actionbar_custom_view);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		prefsHelper= new PrefsHelper(this);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(
				this,                  /* host Activity */
				mDrawerLayout,         /* DrawerLayout object */
				R.drawable.menu,  /* nav drawer image to replace 'Up' caret */
				R.string.drawer_open,  /* "open drawer" description for accessibility */
				R.string.drawer_close  /* "close drawer" description for accessibility */
				) {
			@Override
			public void onDrawerClosed(View view) {
				SubscriberDetailsActivityPostpaid.this.invalidateOptionsMenu();// creates call to
				//onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				SubscriberDetailsActivityPostpaid.this.invalidateOptionsMenu();// creates call to
				// onPrepareOptionsMenu()
			}
		};
		// Lets the toggle track drawer slides so the icon state and the
		// onDrawerOpened/onDrawerClosed menu refresh above fire.
		mDrawerLayout.setDrawerListener(mDrawerToggle); 

		// Only on a fresh start. Position 0 matches no navigation case in selectItem, so this just
		// checks the first item, sets its title and closes the drawer.
		if (savedInstanceState == null) {
			selectItem(0);
		}
		prevIntent=  getIntent();

		// Runs after all listeners are attached, so the restored values also trigger the radio and
		// security-deposit listeners.
		previousFilledDetails(prevIntent);

	}
	/**
	 * Copies the current form state into the extras bundle under the keys previousFilledDetails
	 * reads back. Returns null if any step throws, for example when the intent has no extras, the
	 * spinner has no selection, or the selected entry has no "|".
	 */
	private Bundle fillValueToPreviousIntent()
	{
		try
		{
			prevBundle= prevIntent.getExtras();
			prevBundle.putBoolean("radio0", radio0.isChecked());
			prevBundle.putBoolean("radio1", radio1.isChecked());
			prevBundle.putBoolean("radio2", radio2.isChecked());
			// "pay_mode" takes the label of the first checked button. If none is checked, the key
			// is left as it was in the bundle.
			if(radio0.isChecked())
			{
				prevBundle.putString("pay_mode", radio0.getText().toString().trim());
			}
			else if (radio1.isChecked())
			{
				prevBundle.putString("pay_mode", radio1.getText().toString().trim());
			}
			else if (radio2.isChecked())
			{
				prevBundle.putString("pay_mode", radio2.getText().toString().trim());
			}

			prevBundle.putString("bankname", bankNameEdit.getText().toString().trim());
			prevBundle.putString("bankacc", branchAccEdit.getText().toString().trim());
			prevBundle.putString("bankadd", branchAddressEdit.getText().toString().trim());
			prevBundle.putString("secdep", securityDepositEdit.getText().toString().trim());
			prevBundle.putString("otcharge", oneTimeChargesEdit.getText().toString().trim());
			prevBundle.putString("vcharge", vanityChargesEdit.getText().toString().trim());
			prevBundle.putString("climit", creditLimitEdit.getText().toString().trim());
			prevBundle.putInt("pUserChoice", pUserChoice);
			// The spinner entry is split into product and service, e.g. "A|B" gives product_type
			// "A" and service_type "B".
			String prodServ = spinner2.getSelectedItem().toString().trim();
			String [] pServ = getProServ(prodServ);
			prevBundle.putString("product_type", pServ[0].toString().trim());
			prevBundle.putString("service_type", pServ[1].toString().trim());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return prevBundle;
	}
	/**
	 * Restores each field only when its key is present, so a first visit without extras leaves the
	 * layout defaults. Any exception is printed and the remaining fields are skipped.
	 */
	private void previousFilledDetails(Intent prevIntent)
	{
		try
		{
			// Radio buttons are restored before the bank fields on purpose: checking a button
			// fires the group listener, which overwrites the bank texts with "NA" or "", and the
			// saved texts below must land after that.
			if (prevIntent.hasExtra("radio0")) {
				radio0.setChecked(prevIntent.getBooleanExtra("radio0", false));
			}
			if (prevIntent.hasExtra("radio1")) {
				radio1.setChecked(prevIntent.getBooleanExtra("radio1", false));
			}
			if (prevIntent.hasExtra("radio2")) {
				radio2.setChecked(prevIntent.getBooleanExtra("radio2", false));
			}
			if (prevIntent.hasExtra("bankname")) {
				bankNameEdit.setText(prevIntent.getExtras().getString("bankname"));
			}
			if (prevIntent.hasExtra("bankacc")) {
				branchAccEdit.setText(prevIntent.getExtras().getString("bankacc"));
			}

			if (prevIntent.hasExtra("bankadd")) {
				branchAddressEdit.setText(prevIntent.getExtras().getString("bankadd"));
			}			

			// Setting the deposit fires its watcher, which rewrites the credit limit. The saved
			// "climit" is restored afterwards so it wins.
			if (prevIntent.hasExtra("secdep")) {
				securityDepositEdit.setText(prevIntent.getExtras().getString("secdep"));
			}

			if (prevIntent.hasExtra("otcharge")) {
				oneTimeChargesEdit.setText(prevIntent.getExtras().getString("otcharge"));
			}
			if (prevIntent.hasExtra("vcharge")) {
				vanityChargesEdit.setText(prevIntent.getExtras().getString("vcharge"));
			}

			if (prevIntent.hasExtra("climit")) {
				creditLimitEdit.setText(prevIntent.getExtras().getString("climit"));
			}

			// -1 marks a missing "pUserChoice", in which case the spinner keeps its default
			// selection.
			int spinner = -1;
			spinner = prevIntent.getIntExtra("pUserChoice", -1); 
			if(spinner!=-1){spinner2.setSelection(spinner);}

			if(prevIntent.hasExtra("is_vanity")){
				is_vanity = prevIntent.getExtras().getBoolean("is_vanity");
				// Without vanity the charge is cleared and locked, and the label loses its
				// asterisk. With vanity the field stays editable and the asterisk marks it as
				// required.
				if(!is_vanity){

					vanityChargesEdit.setText("");
					vanityChargesEdit.setEnabled(false);
					vanityChargesEdit.setBackground(getResources().getDrawable(R.drawable.textview_border));
					ValidityCharges.setText("Vanity Charges");} else {
						ValidityCharges.setText("Vanity Charges*");
					}
			} 

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.subscriber_details_activity_postpaid, menu);
		return super.onCreateOptionsMenu(menu); 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Pass the event to ActionBarDrawerToggle, if it returns true, the click was for toggle. 
		if (mDrawerToggle.onOptionsItemSelected(item))
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{

		super.onPostCreate(savedInstanceState);
		// Syncs the drawer icon with the drawer's restored open or closed state once the
		// activity's own state has been restored.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{

		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onTaskComplete(Object result) {

	}

	@Override
	public void onClick(View v) {

		// The target intent is built and filled before validation, so the bundle is refreshed on
		// every tap even when validation stops navigation.
		if(v.getId()== R.id.subNext)
		{
			prevBundle= prevIntent.getExtras();
			prevBundle.putBoolean("isReturn", true);
			prevBundle = fillValueToPreviousIntent();
			Intent decAuthentication;
			// The "is_for_rd_service" preference, false by default, picks the RD variant of the
			// declaration screen.
			if(prefsHelper.getPref("is_for_rd_service", false))
				decAuthentication = new Intent(this, DeclarationSubscriberActivityRD.class);
			else
				decAuthentication = new Intent(this, DeclarationSubscriberActivity.class);

			decAuthentication.putExtras(prevBundle);

			// Deposit, one-time charges and bank name must pass first. Then a vanity subscriber
			// also needs a valid vanity charge, while a non-vanity subscriber proceeds directly.
			// If any check fails, no activity starts.
			if(validation.isValidvalue(securityDepositEdit)&&validation.isValidvalue(oneTimeChargesEdit) &&validation.isValidBankName(bankNameEdit)){

				if(is_vanity&&validation.isValidVanityvalue(vanityChargesEdit, true)){
					startActivity(decAuthentication);}
				else
				if(!is_vanity){
					startActivity(decAuthentication);}
			}

		}

		// The only way back to SubscriberDetailsActivity, because onBackPressed is empty. The
		// filled bundle goes along so that screen receives the current values. Failures show the
		// common error toast instead of navigating.
		if(v.getId() == R.id.subBack){
			
			try{
				prevBundle= prevIntent.getExtras();
				prevBundle.putBoolean("isReturn", true);
				prevBundle = fillValueToPreviousIntent();
				Intent subscriberDetails = new Intent(this, SubscriberDetailsActivity.class);
				subscriberDetails.putExtras(prevBundle);
				startActivity(subscriberDetails);
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
			}
		}
		
	}
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}
	/** Handles a navigation drawer selection */
	private void selectItem(int position) {

		try
		{
			if(position==1)
			{
				callGohome();
			}
			if(position==2 )
			{
				// the unreserve option is not offered to postpaid users
				if(registerDBHelper.isRetailerExist() && 
						!registerDBHelper.getUser().getConnType().equals("Postpaid") )
					callUnreserve();
			}
			if(position==3)
			{
				callLogout();
			}
			Bundle args = new Bundle();
			mDrawerList.setItemChecked(position, true);
			setTitle(mPlanetTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);
		}
		catch(Exception excep)
		{
			excep.printStackTrace();
		}

	}

	/**
	 * Deliberately empty: the system back key does nothing on this screen, so the form is left
	 * only through subBack, subNext or the drawer.
	 */
	@Override
	public void onBackPressed()
	{

	}
	/**
	 * Clears local state in order: retailer record, notifications together with the stored refresh
	 * value, the SR table, then all preferences, before starting LoginActivity. This activity is
	 * not finished here.
	 */
	private void callLogout() {
		if(registerDBHelper.isRetailerExist())
			registerDBHelper.deleteRecord();
		
		if(registerDBHelper.isNotiifcationAvailable()){
			registerDBHelper.deleteNotificationRecord();
			SaveLastRefreshNotification("");}
		
		if(srDBHelper.isDBexist())
		{
			srDBHelper.deleteTable();
		}

		new PrefsHelper(this).clearAllPref();
		Intent intent=new Intent(this, LoginActivity.class);
		startActivity(intent);

	}

	private void callGohome() {
		Intent intent=new Intent(this, LauncherOptionsActivity.class);
		startActivity(intent);
	}
	private void callUnreserve() {
		Intent unreserveIntent = new Intent(appContext, UnReserveActivity.class);
		startActivity(unreserveIntent);
	}
	/**
	 * Stores the given value in the private LAST_NOTIFICATIONREFRESH preferences file. commit()
	 * writes synchronously, and its result is ignored. Errors are only printed.
	 */
	public  void SaveLastRefreshNotification(String currentRefresh)
	{
		try
		{
			SharedPreferences sharedPref;
			SharedPreferences.Editor editor;
			sharedPref=SubscriberDetailsActivityPostpaid.this.getSharedPreferences(LAST_NOTIFICATIONREFRESH,Context.MODE_PRIVATE);
			editor = sharedPref.edit();
			editor.putString(LastNtfRefresh,currentRefresh);
			editor.commit();
		}
		catch(Exception excep)
		{
			excep.printStackTrace();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,int position,
			long id)
	{
		// Reads the position back from spinner2 rather than from the argument. The two match
		// because spinner2 is the only view using this listener.
		pUserChoice =spinner2.getSelectedItemPosition();
	}
	/** Splits a "product|service" spinner entry into its parts */
	private String [] getProServ(String prodServ)
	{
		String [] parts = prodServ.split("\\|");
		return parts;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
