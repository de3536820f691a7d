/*
 * Background task that captures one fingerprint from an MFS100 device and Base64-encodes its ISO
 * template. It hands the result to a listener inside a JSON object under the key iso_temp.
 * onPreExecute shows a progress dialog that cannot be cancelled on the given activity,
 * doInBackground runs the blocking capture, and onPostExecute dismisses the dialog before calling
 * the listener on the UI thread. The device object comes from the caller and is used as is.
 */
package com.draravex.oneact.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;

import com.mantra.mfs100.FingerData;
import com.mantra.mfs100.MFS100;

import org.json.JSONException;
import org.json.JSONObject;

public class MantraBiometricManager extends AsyncTask<Object,Void,Object>{

	private AsyncTaskCompleteListener<Object> callback;

	/** The progress bar*/
	ProgressDialog dialog=null;
	
	// Message indicating the situation
	TextView theMessage;
	
	MFS100 mfs100;

	// Constructor obtain call-back
	public MantraBiometricManager(Activity context,
			AsyncTaskCompleteListener<Object> callback,TextView theMessage,MFS100 mfs100) {

		this.context = context;
		this.callback = callback;
		this.theMessage=theMessage;
		this.mfs100=mfs100;

	}

	final int U_CAPTURE_OK = 0;
	final int MSG_SUCCESS = 1;
	final int MSG_FAILURE = 2;
	final int SHOW_PIC = 3;
	/**
	 * Stays null unless AutoCapture returns 0. A null result makes JSONObject.put drop the key, so
	 * the listener then receives an empty JSON object.
	 */
	String dataEncodedString=null;
	final int CAPTURE_PLEASE_PRESS = 5;
	int minQuality=60;
	/**
	 * Passed straight to AutoCapture as its timeout argument.
	 */
	int timeout=50000;
	String Key="";

	Context context = null;

	@Override
	protected void onPreExecute() {
		try {
		
			// Uses the activity given to the constructor, because a ProgressDialog needs an
			// activity window to show in.
			dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT); 
			dialog.setMessage("Capturing");
			dialog.setCancelable(false);
			dialog.setIndeterminate(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	protected void onPostExecute(Object result) {
		try {
			Log.d("debug","Inside onPostExecute");
			if (dialog != null && dialog.isShowing()) {
				Log.d("debug","Inside onPostExecute-->dialog is not null");
				dialog.dismiss();
				
			}
			// Call back the main activity and send the result
			
			Log.d("debug","Inside onPostExecute-->result--> "+result);
			if (callback != null) {
				JSONObject json =null;
				try{
					json= new JSONObject();
					// The listener still receives the object if put fails, but it may then lack
					// iso_temp.
					json.put("iso_temp", result);
				}catch(JSONException e){
					e.printStackTrace();
				}
				callback.onTaskComplete(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		try {
			StartSyncCapture();
			return dataEncodedString;
		} catch (Exception ex) {
			Log.e("error", ex.getLocalizedMessage());
			ex.printStackTrace();
			 // A marker string the listener gets in place of a template when the capture path
			 // throws.
			 dataEncodedString ="Exception doinbackground";
			 return dataEncodedString;
		} 
	}
	
	private void StartSyncCapture() {
		try {
		FingerData fingerData = new FingerData();
		int iRet=mfs100.AutoCapture(fingerData,timeout,false);
		// Only a return code of 0 counts as a capture. Any other code leaves dataEncodedString as
		// it was.
		if(iRet==0){
			dataEncodedString=Base64.encodeToString(fingerData.ISOTemplate(),Base64.DEFAULT);
		}
		} catch (Exception ex) {
			ex.printStackTrace();
			
		}
	}

}
