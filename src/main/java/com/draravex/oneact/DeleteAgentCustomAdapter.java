/*
 * Shows the agent list as "name-number" strings, each with its name, a masked number and a delete
 * button. A click sends a delete request to the prepaid or postpaid endpoint, chosen by the stored
 * retailer's connection type. Each sent entry joins pendingDeletes, and onTaskComplete polls that
 * queue in send order. On a success reply it removes the entry, redraws the list and writes the
 * remaining agents back to the local database as one comma-joined string.
 */
package com.draravex.oneact;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.Utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONObject;

/**
 * The adapter is also the listener for its own network requests, so every delete reply comes back
 * to onTaskComplete.
 */
public class DeleteAgentCustomAdapter extends BaseAdapter implements ListAdapter,
		AsyncTaskCompleteListener<Object> {

	private ArrayList<String> list = new ArrayList<String>();
	private Context context;
	private Activity activity;
	RegisterDbHelper registerDBHelper;
	RetailerRegister retailerRegister;
	AssetsPropertyReader assetsPropertyReader;
	Properties properties;
	/**
	 * Holds the entries whose delete requests are in flight, in send order; onTaskComplete takes
	 * the head, so each reply is matched to requests in the order they were sent.
	 */
	private ArrayDeque<String> pendingDeletes = new ArrayDeque<String>();

	public DeleteAgentCustomAdapter(ArrayList<String> list, Context context,
			Activity activity) {
		this.list = list;
		this.context = context;
		this.activity = activity;
		registerDBHelper = new RegisterDbHelper(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0; rows are told apart only by position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given and inflates the layout only for a new row.
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.delete_agent_item, null);
		}
		TextView listItemText = (TextView) view
				.findViewById(R.id.list_item_string);
		TextView agentName = (TextView) view.findViewById(R.id.name);
		Button deleteBtn = (Button) view.findViewById(R.id.delete_btn);
		// The part before the first hyphen is the name and the next part is the number, so
		// "name-123456789012" shows "name" and "123456789012" before masking; an entry needs at
		// least one hyphen.
		String[] splitString = list.get(position).split("-");
		agentName.setText(splitString[0]);
		listItemText
				.setText(Utils.replaceLastEightDigit(splitString[1], 0, 8, "XXXXXXXX"));
		// The click handler is attached only while more than one agent is listed.
		if (list.size() > 1) {
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The connection type picks the endpoint; a value other than "Prepaid" or
				// "Postpaid" sends nothing.
				if (registerDBHelper.isRetailerExist()) {
					if (registerDBHelper.getUser().getConnType()
							.equals("Prepaid"))
						callDeleteAgent(list.get(position));
					else if (registerDBHelper.getUser().getConnType()
							.equals("Postpaid"))
						callDeletePostAgent(list.get(position));
				}
			}
		});
	} else {
		// The last remaining agent cannot be deleted
		deleteBtn.setEnabled(false);
		deleteBtn.setBackgroundColor(context.getResources().getColor(R.color.buttonDisable));
	}
		return view;
	}

	protected void callDeletePostAgent(String name_Adhaar) {
		try {
			assetsPropertyReader = new AssetsPropertyReader(context);
			properties = assetsPropertyReader.getProperties("profile.properties");
			// The Aadhaar number is the last 12 characters of the entry
			String adhaar = name_Adhaar.substring(name_Adhaar.length() - 12);
			String pattern = "/ekyc/rest/postpaidagent/del";
			// If no retailer is stored, retailerNo stays null, and org.json's put with a null
			// value leaves the "r_msisdn" key out of the request.
			String retailerNo = null;
			if (registerDBHelper.isRetailerExist()) {
				RetailerRegister retailerReg = registerDBHelper.getUser();
				retailerNo = retailerReg.getRetailerNum();
			}
			JSONObject json = new JSONObject();
			json.put("service_id", "delAgent");
			json.put("r_msisdn", retailerNo);
			json.put("agent_aadhar", adhaar);
			if (new NetworkConnectionManager(context)
					.checkInternetConenction()) {
				// The entry is queued only when the request is really sent, so the queue stays in
				// step with replies; when offline nothing is queued and no message is shown.
				pendingDeletes.add(name_Adhaar);
				new NetworkConnectionManager(activity, this).execute(
						properties.getProperty("urlhttp")
								+ pattern, json.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
			
	public void callDeleteAgent(String name_Adhaar) {
		try {
			assetsPropertyReader = new AssetsPropertyReader(context);
			properties = assetsPropertyReader
					.getProperties("profile.properties");
			registerDBHelper = new RegisterDbHelper(context);
			// The Aadhaar number is the last 12 characters of the entry
			String adhaar = name_Adhaar.substring(name_Adhaar.length() - 12);
			String pattern = "/ekyc/rest/deleteagent";
			String retailerNo = null;
			if (registerDBHelper.isRetailerExist()) {
				RetailerRegister retailerReg = registerDBHelper.getUser();
				retailerNo = retailerReg.getRetailerNum();
			}
			JSONObject json = new JSONObject();
			// This "DELAGENT" and the postpaid "delAgent" are the two values onTaskComplete
			// compares the reply's service_id against.
			json.put("service_id", "DELAGENT");
			json.put("r_msisdn", retailerNo);
			json.put("agent_aadhar", adhaar);
			if (new NetworkConnectionManager(context)
					.checkInternetConenction()) {
				pendingDeletes.add(name_Adhaar);
				new NetworkConnectionManager(activity, this).execute(
						properties.getProperty("urlhttp")
								+ pattern, json.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onTaskComplete(Object result) {
		// Polling before parsing means every reply, even an error, uses up its queued entry; on an
		// empty queue this is null, and list.remove(null) changes nothing.
		String deletedEntry = pendingDeletes.poll();
		try {
			// A null result becomes the string "null", which the check below treats like "Server
			// Error".
			String resStr = String.valueOf(result);
			if (!"null".equals(resStr)
					&& !"Server Error".equals(resStr)
					&& !resStr.equals(null)) {
				JSONObject jsonResult = new JSONObject(resStr);
				String calledService = jsonResult.getString("service_id");
				// A reply without "service_id" or "success" throws JSONException, which falls to
				// the generic error toast.
				boolean isSuccess = jsonResult.getBoolean("success");
				if ("DELAGENT".equals(calledService)) {
					if (isSuccess == true) {
						// Removal uses the entry queued when its request was sent, so each reply
						// removes the entry it belongs to.
						list.remove(deletedEntry);
						// The list is redrawn first and then saved, so the screen updates even if
						// the database write fails.
						notifyDataSetChanged();
						updateAgentListData(list);
					}
				} 
				else if ("delAgent".equals(calledService)) {
					if (isSuccess == true) {
						list.remove(deletedEntry);
						notifyDataSetChanged();
						updateAgentListData(list);
					}	
				}
			} else {
				Toast.makeText(context, "Server Error Please try after sometime",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, context.getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Joins the entries after a fixed first item: ["A-1", "B-2"] becomes "Choose POS
	 * Agent,A-1,B-2". Returns the helper's reply, or the exception's message on failure.
	 */
	public String updateAgentListData(ArrayList<String> itemList) {
		String responseFromDB = "";
		try {
			String uidai = "Choose POS Agent";
			for (int i = 0; i < itemList.size(); i++) {
				uidai += "," + itemList.get(i);
			}
			Log.d("DEBUG", "Uidai agent List latest size: " + itemList.size());
			responseFromDB = registerDBHelper.updateAgentList(uidai);
			Log.d("DEBUG", "response update updateAgentListData::"
					+ responseFromDB);
		} catch (Exception e) {
			responseFromDB = e.getLocalizedMessage();
			e.printStackTrace();
		}
		return responseFromDB;
	}

}
