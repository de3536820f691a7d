/*
 * Menu shown after OTP validation, offering delete, add and home actions. onCreate routes all
 * three buttons to onClick and creates prefsHelper. onClick reads the is_for_rd_service preference
 * on every Add press to pick AddAgentActivityRD or AddAgentActivity. Delete opens Agent_Deletion
 * and Home opens LauncherOptionsActivity, and because back is ignored these buttons are the only
 * way to leave.
 */
package com.draravex.oneact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.PrefsHelper;
import com.draravex.oneact.helper.RegisterDbHelper;

public class Agent_Del_Add extends Activity implements View.OnClickListener{
	
	Button Button_Add;
	Button Button_Delete;
	Button Button_Home;
	Context appContext;
	RetailerRegister retailerRegister;
	RegisterDbHelper registerDBHelper;
	private PrefsHelper prefsHelper;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_del_add);
		registerDBHelper = new RegisterDbHelper(getApplicationContext());
		appContext = getApplicationContext();
		
		Button_Add = (Button)findViewById(R.id.Add);
		Button_Delete = (Button)findViewById(R.id.Delete);
		Button_Home = (Button)findViewById(R.id.goHome);
		
		Button_Home.setOnClickListener(this);
		Button_Add.setOnClickListener(this);
		Button_Delete.setOnClickListener(this);
		
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setCustomView(R.layout.actionbar_custom_view);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);

		// prefsHelper is read on every Add press, so the choice of add screen follows the
		// preference's current value rather than its value when this screen opened.
		prefsHelper = new PrefsHelper(this);

	 }

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen.
	}

	@Override
	public void onClick(View v){
		
		// This is an else-if chain, so only the first matching id is handled, and clicks from any
		// other view do nothing.
		if(v.getId() == R.id.Delete){
			Intent DeleteIntent = new Intent(appContext,Agent_Deletion.class);
			startActivity(DeleteIntent);
		}
		else if(v.getId() == R.id.Add){

			Intent intent = null;

			// Use the RD-service agent addition screen when the RD service preference is set.
			if (prefsHelper.getPref("is_for_rd_service", false)) {
				intent = new Intent(Agent_Del_Add.this, AddAgentActivityRD.class);
			} else {
				intent = new Intent(Agent_Del_Add.this, AddAgentActivity.class);
			}

			startActivity(intent);
		}else if(v.getId() == R.id.goHome){
			Intent posIntent = new Intent(appContext,LauncherOptionsActivity.class);
			startActivity(posIntent);
		}
	}

}
