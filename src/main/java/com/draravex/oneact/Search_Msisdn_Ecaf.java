/*
 * Looks up a CAF status either by subscriber MSISDN or by CAF number. A radio group switches which
 * input is shown and sets the SubMsISDNEcaf flag. Submit validates the visible input and builds a
 * JSON request with one of the two keys filled and the other empty. It sends the request to the
 * ecafstatus path. onTaskComplete then shows the searched value and the returned status, and it
 * clears both inputs.
 */
package com.draravex.oneact;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.helper.Validation;

import java.util.Properties;

import org.json.JSONObject;

public class Search_Msisdn_Ecaf extends Activity implements OnClickListener, AsyncTaskCompleteListener<Object>{

	Context appContext;
	AssetsPropertyReader	assetsPropertyReader;
	Properties				properties; 
	Button SubmitSearch,goHome;
	private RadioGroup radioGroup;
	private RadioButton SubMsiddn,ECAFno;
	Validation validation;
	EditText Search_value,Search_value2;
	/**
	 * True means MSISDN mode (Search_value); false means CAF mode (Search_value2).
	 */
	boolean SubMsISDNEcaf;
	TextView SelectedRadio,Status;
	String LastsearchNumber;
	String Lastselected;
	JSONObject json,jsonResult;
	/**
	 * These hold the last value and label built by searchEcafstatus, so that onTaskComplete can
	 * show them next to the status.
	 */
	String Input,SearchType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search__msisdn__ecaf);

		appContext = getApplicationContext();
		assetsPropertyReader = new AssetsPropertyReader(appContext);
		properties = assetsPropertyReader.getProperties("profile.properties");

		SubmitSearch = (Button)findViewById(R.id.SubmitSearch);
		goHome = (Button)findViewById(R.id.goHome);

		SubmitSearch.setOnClickListener(this);
		goHome.setOnClickListener(this);


		SubMsiddn = (RadioButton) findViewById(R.id.SubMsiddn);
		ECAFno = (RadioButton) findViewById(R.id.ECAFno);

		// The flag is set by hand because the radio listener is registered later and is not
		// notified of this setChecked.
		SubMsiddn.setChecked(true);
		SubMsISDNEcaf=true;

		Search_value = (EditText) findViewById(R.id.Search_value);
		Search_value2= (EditText) findViewById(R.id.Search_value2);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked button other than SubMsiddn counts as CAF mode.
				if(SubMsiddn.isChecked()==true) {
					Search_value.setVisibility(View.VISIBLE);
					Search_value2.setVisibility(View.GONE);
					SubMsISDNEcaf=true;
				}
				else {
					Search_value.setVisibility(View.GONE);
					Search_value2.setVisibility(View.VISIBLE);
					SubMsISDNEcaf=false;
				} 
			}
		});

		
		validation=new Validation(this);
		SelectedRadio=(TextView)findViewById(R.id.SelectedRadio);
		Status=(TextView)findViewById(R.id.Status);
		/************************************Custom Action Bar layout****************************************/	
		
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
        actionBar.setBackgroundDrawable(colorDrawable);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setCustomView(R.layout.actionbar_custom_view);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);


	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.SubmitSearch)
		{
			searchEcafstatus();
		}
		else if(v.getId() == R.id.radioGroup1)
		{

		}
		else if(v.getId() == R.id.goHome)
		{
			callGoHome();
		}

	}

	public void searchEcafstatus() {


		try
		{
			String pattern = "ekyc/rest/ecafstatus";
			json = new JSONObject();
			json.put("service_id", "ecafstatus");  

			if (SubMsISDNEcaf==true ) {

				Input=Search_value.getText().toString().trim();		
				SearchType="Subscriber MSISDN";
				if ((validation.isValidAlphaNumeric(Search_value))) {

					// The literal "91" is prefixed to the typed number, so "9876543210" is sent as
					// "919876543210"; a CAF number is sent as typed.
					json.put("sub_msisdn", "91"+Input);
					json.put("sub_ecafno", "");

				}
				else
					return;

			} else {

				Input=Search_value2.getText().toString().trim();
				SearchType="CAF Number";
				if((validation.isValidAlphaNumeric(Search_value2))) {

					json.put("sub_msisdn", "");
					json.put("sub_ecafno", Input);
				}
				else
					return;

			}


			// When offline, only the connection error toast is shown and no request is made.
			if (new NetworkConnectionManager(appContext).checkInternetConenction())
			{
				new  NetworkConnectionManager(Search_Msisdn_Ecaf.this, Search_Msisdn_Ecaf.this).execute(properties.getProperty("urlhttp")+ pattern,json.toString());			
			} 
			else
			{
				Toast.makeText(appContext, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Because super is not called, the back key does nothing, and goHome is the exit from this
	 * screen.
	 */
	@Override
	public void onBackPressed()
	{

	}

	@Override
	public void onTaskComplete(Object result) {
		try
		{
			String resStr = String.valueOf(result);
			Log.d("DEBUG", "RESTR::"+resStr);
			// A null result becomes the string "null" here, so both it and "Server Error" lead to
			// the error toast.
			if (!"null".equals(resStr) && !"Server Error".equals(resStr)&& !resStr.equals(null)) 
			{
				jsonResult= new JSONObject(resStr);
				String calledService = jsonResult.getString("service_id");
				// getBoolean throws if "success" is missing or is not a boolean, which sends the
				// reply to the catch and its toast.
				jsonResult.getBoolean("success");
				
				if ("ecafstatus".equals(calledService)) {
					
					String status = new JSONObject(resStr).getString("ecafstatus");
					SelectedRadio.setText(SearchType+" :: "+Input);
					Status.setText("Status :: "+status);
					// Both inputs are cleared whatever the mode, while the label still shows the
					// value that was searched.
					Search_value.setText("");
					Search_value2.setText("");	
					
				}
			}	
			else 
			{
				Toast.makeText(appContext, "Server Error Please try after sometime", Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}

	}

	private void callGoHome()
	{
		// No flags are set and finish() is not called, so this activity stays on the back stack
		// under the launcher screen.
		Intent posIntent = new Intent(appContext,LauncherOptionsActivity.class);
		startActivity(posIntent);
	}

}
