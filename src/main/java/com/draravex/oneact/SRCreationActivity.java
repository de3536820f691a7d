/*
 * Raises a service request: the user enters a customer number and a description, then picks a
 * type, subtype and sub-subtype from three linked spinners filled from the local SRDbHelper table.
 * Choosing a type reloads both lower spinners filtered by that type. Choosing a subtype narrows
 * the sub-subtype list by both type and subtype. Create validates the inputs and posts them as
 * JSON to the createsr path on the urlhttp base from profile.properties. The reply comes back
 * through onTaskComplete, which shows the server's message, while goHome opens
 * LauncherOptionsActivity.
 */
package com.draravex.oneact;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.SRDbHelper;
import com.draravex.oneact.helper.Validation;

import java.util.Properties;

import org.json.JSONObject;

/**
 * One instance handles clicks for both buttons, the network completion callback and selections on
 * all three spinners, so each handler branches on a view id or on the reply's service_id.
 */
public class SRCreationActivity extends Activity implements OnClickListener, AsyncTaskCompleteListener<Object>, OnItemSelectedListener
{
	Context appContext;
	AssetsPropertyReader	assetsPropertyReader;
	Properties				properties; 
	Button Create,goHome;
	RegisterDbHelper registerDBHelper;
	Validation validation;
	EditText CusNumbr,SRDesc;

	/**
	 * Each constant is used both as the single column requested from getSR and as getSR's last
	 * argument.
	 */
	private static final String TYPE="type";
	private static final String SUB_TYPE="subtype";
	private static final String SUB_SUB_TYPE = "subsubtype";
	ArrayAdapter<String> adapter,adapter1,adapter2;
	Spinner spinnertype, SRSubtypeSpinner,SubsubtypeSpinner;
	JSONObject json;
	SRDbHelper srDBHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_srcreation);

		appContext = getApplicationContext();
		assetsPropertyReader = new AssetsPropertyReader(appContext);
		// The urlhttp property read from here is the base that each request path is appended to.
		properties = assetsPropertyReader.getProperties("profile.properties");
	
		registerDBHelper = new RegisterDbHelper(appContext);
		validation = new Validation(appContext);
		srDBHelper = new SRDbHelper(appContext);
		
		String[] columnstype = {TYPE};
	    // The type list is read with null selection and arguments, so it is unfiltered, and it is
	    // loaded only once, here.
	    String [] typearr=srDBHelper.getSR(columnstype, null, null, TYPE);
	    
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
        
		Create = (Button)findViewById(R.id.Create);
		Create.setOnClickListener(this);

		goHome = (Button)findViewById(R.id.goHome);
		goHome.setOnClickListener(this);

		CusNumbr = (EditText)findViewById(R.id.CustomerNumberEdit); 
		SRDesc = (EditText)findViewById(R.id.SRedit); 
		
		spinnertype=(Spinner)findViewById(R.id.SpinnerType);
		// The selection listener is attached before the adapter, so when Android reports the
		// spinner's first selected item, the subtype lists are filled for that first type without
		// user action.
		spinnertype.setSelection(0,false);
		spinnertype.setOnItemSelectedListener(this);		
		adapter =new ArrayAdapter<String>(this, R.layout.spinner_layout, typearr);
		adapter.setDropDownViewResource(R.layout.spinner_layout);
		adapter.setNotifyOnChange(true);
        spinnertype.setAdapter(adapter);


		
	    
        SRSubtypeSpinner = (Spinner)findViewById(R.id.SRSubtypeSpinner);
        SRSubtypeSpinner.setSelection(0,false);
        SRSubtypeSpinner.setOnItemSelectedListener(this);
 	    
 	    
        SubsubtypeSpinner = (Spinner)findViewById(R.id.SubsubtypeSpinner);
        SubsubtypeSpinner.setOnItemSelectedListener(this);
      
	  }
		
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.Create)
		{			
			// The && stops after a failed phone check, so the description is validated only when
			// the number passes.
			if(validation.isValidPhoneNumber(CusNumbr, true)&&validation.isValidSRDetails(SRDesc))
			{
				// A selected type whose text equals the literal "SelectType" counts as no choice
				// and blocks the request.
				if (!spinnertype.getSelectedItem().toString().equals("SelectType"))
				{
					SRcreationsupport();
				}
				else
					Toast.makeText(appContext, "Please select Type", Toast.LENGTH_LONG).show();
			}
		}
		else if(v.getId() == R.id.goHome)
		{

			Intent posIntent = new Intent(appContext,LauncherOptionsActivity.class);
			startActivity(posIntent);
		}
	}

	private void SRcreationsupport()
	{
		try
		{
			// The request URL is urlhttp followed directly by this path, so the base has to end
			// with a separator.
			String pattern = "ekyc/rest/createsr";
			JSONObject json = new JSONObject();
			// onTaskComplete only acts on replies whose service_id is "srCreation".
			json.put("service_id", "srCreation");  
			json.put("c_msisdn", CusNumbr.getText().toString().trim());
			json.put("sr_type", spinnertype.getSelectedItem().toString()); 
			// If a lower spinner has no entries, getSelectedItem returns null and toString throws,
			// and the catch below turns that into the CommonException toast.
			json.put("sr_stype", SRSubtypeSpinner.getSelectedItem().toString()); 
			json.put("sr_sstype", SubsubtypeSpinner.getSelectedItem().toString()); 
			json.put("sr_desc", SRDesc.getText().toString().trim()); 
									
			// Connectivity is checked first; when offline, only the error toast appears and no
			// request is sent.
			if (new NetworkConnectionManager(appContext).checkInternetConenction())
			{
				// This activity is passed as the listener, and the reply is handled in
				// onTaskComplete.
				new NetworkConnectionManager(SRCreationActivity.this, SRCreationActivity.this).execute(properties.getProperty("urlhttp")+ pattern,json.toString());			
			} 
			else
			{
				Toast.makeText(appContext, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onTaskComplete(Object result) {
		try
		{
			String resStr = String.valueOf(result);
			// String.valueOf turns a null result into "null", so a null result and the literal
			// "Server Error" both lead to the error toast.
			if (!"null".equals(resStr) && !"Server Error".equals(resStr)&& !resStr.equals(null)) 
			{
				JSONObject jsonResult= new JSONObject(resStr);
				String calledService = jsonResult.getString("service_id");
				// A reply with any other service_id is ignored and shows nothing.
				if ("srCreation".equals(calledService)) 
				{
					String message = jsonResult.getString("message");
					Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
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

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		// All three spinners share this handler; SubsubtypeSpinner matches neither branch, so
		// picking a sub-subtype changes nothing.
		Spinner spinner = (Spinner) parent;
		if(spinner.getId() == R.id.SpinnerType)
		{
		
			String[] subcolumns = {SUB_TYPE};
			// The same type filter is reused below for the sub-subtype query.
			String where1 ="TYPE=? ";
			String[] args1={spinnertype.getSelectedItem().toString()};

			String [] subtypearr=srDBHelper.getSR(subcolumns, where1, args1, SUB_TYPE);
			adapter1 =new ArrayAdapter<String>(SRCreationActivity.this, R.layout.spinner_layout,subtypearr);
			adapter1.setDropDownViewResource(R.layout.spinner_layout);
			adapter1.setNotifyOnChange(true);
			SRSubtypeSpinner.setAdapter(adapter1);
			
		
				String[] subtypecolumns = {SUB_SUB_TYPE};
				
				// At this point the sub-subtype list is filtered by type alone; once the new
				// subtype adapter reports its first item, the branch below narrows it to that
				// subtype.
				String [] subsubtypearr=srDBHelper.getSR(subtypecolumns, where1, args1, SUB_SUB_TYPE);
				adapter2 =new ArrayAdapter<String>(SRCreationActivity.this, R.layout.spinner_layout, subsubtypearr);
				adapter2.setDropDownViewResource(R.layout.spinner_layout);
				adapter2.setNotifyOnChange(true);
				SubsubtypeSpinner.setAdapter(adapter2);
		
			
	
			
		}
		else if(spinner.getId() == R.id.SRSubtypeSpinner)
		{

			String[] columns = {SUB_SUB_TYPE};
			// For example, type "A" with subtype "B" keeps only the rows whose type is A and whose
			// subtype is B.
			String where=" type=? AND subtype=?";
			String[] args = { spinnertype.getSelectedItem().toString(),SRSubtypeSpinner.getSelectedItem().toString()};
			String [] typearr=srDBHelper.getSR(columns, where, args, SUB_SUB_TYPE);
			adapter=new ArrayAdapter<String>(SRCreationActivity.this, R.layout.spinner_layout, typearr);
			adapter.setDropDownViewResource(R.layout.spinner_layout);
			SubsubtypeSpinner.setAdapter(adapter);
				
		}

		}
		

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	
	}

}
