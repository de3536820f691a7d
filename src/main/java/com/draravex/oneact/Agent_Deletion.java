/*
 * Lists the stored agent entries so they can be deleted. onCreate reads the stored retailer's
 * comma-separated uidai string only when a retailer exists, drops its first element, and gives the
 * rest to DeleteAgentCustomAdapter together with this activity. The activity itself handles only
 * the home button, and back is ignored.
 */
package com.draravex.oneact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.RegisterDbHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class Agent_Deletion extends Activity implements View.OnClickListener
{

	Context appContext;
	String agent_uidai[];
	RetailerRegister retailerRegister;
	RegisterDbHelper registerDBHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent__deletion);

		Button home = (Button)findViewById(R.id.home);
		home.setOnClickListener(this);

		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setCustomView(R.layout.actionbar_custom_view);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		appContext = getApplicationContext();
		registerDBHelper = new RegisterDbHelper(appContext);
		// isRetailerExist is called twice, once for this log line and again for the check below.
		Log.d("DEBUG","is Retailer Exist::"+registerDBHelper.isRetailerExist());
		if(registerDBHelper.isRetailerExist()) {
			retailerRegister = registerDBHelper.getUser();
			// If no retailer exists, agent_uidai stays null and the list below is left
			// empty.
			agent_uidai = retailerRegister.getUidai().split(",");
		}

		// Skip the first entry, which is the list placeholder text.
		String AgentArray[] = agent_uidai == null ? new String[0]
				: Arrays.copyOfRange(agent_uidai, 1, agent_uidai.length);

		// For example, a stored "X,111,222" splits into three parts and copyOfRange(1, 3) keeps
		// ["111","222"]; a string with no comma, including an empty one, leaves an empty list.
		ArrayList<String> list = new ArrayList<>();
		for(int i = 0; i < AgentArray.length; i++) {
            list.add(AgentArray[i]);
        }

		// The adapter gets the list plus this activity in both remaining arguments; the row
		// behaviour is defined in the adapter.
		DeleteAgentCustomAdapter adapter = new DeleteAgentCustomAdapter(list, this, this);
		ListView lView = (ListView)findViewById(R.id.list);
		lView.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen.
	}

	@Override
	public void onClick(View v) {
		// Only the home button is handled here.
		if(v.getId() == R.id.home){
			Intent intent = new Intent(getApplicationContext() , LauncherOptionsActivity.class );
			startActivity(intent);
		}
	}


}
