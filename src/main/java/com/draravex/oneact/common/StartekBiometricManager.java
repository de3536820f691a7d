/*
 * Runs one fingerprint capture as an AsyncTask: onPreExecute shows a non-cancellable "Capturing"
 * dialog on the UI thread, doInBackground calls StartCapture off the UI thread and returns
 * dataEncodedString, and onPostExecute dismisses the dialog and wraps that value in a JSONObject
 * for the listener. The fields and flow match ValdaTorBiometricManager, so both can back the same
 * listener.
 */
package com.draravex.oneact.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same task shape as the ValdaTor manager, but StartCapture is empty, so the callback always gets
 * "iso_temp" with a null value.
 */
public class StartekBiometricManager extends AsyncTask<Object, Void, Object> {

	
	private int rtn;
	
	/**
	 * Value handed from doInBackground to onPostExecute; only the catch in doInBackground assigns
	 * it, writing an error text.
	 */
	String dataEncodedString = null;
    final int U_CAPTURE_OK = 0;
	final int MSG_SUCCESS = 1;
	final int MSG_FAILURE = 2;
	final int SHOW_PIC = 3;
    private byte[] minu_code = new byte[512];
	private int TimeOut_Counter = 0;
	
	final int CAPTURE_PLEASE_PRESS = 5;
	

	Context context;
	private  AsyncTaskCompleteListener<Object> callback;
  
    ProgressDialog dialog = null;

    

	/**
	 * Creates a capture task for a Startek reader.
	 * 
	 * @param context
	 *            the context
	 * @param callback
	 *            receives the captured template
	 */
	public StartekBiometricManager(Activity context,
			AsyncTaskCompleteListener<Object> callback,TextView txtMessage) {
		this.context = context;
		this.callback = callback;
		this.theMessage = txtMessage;
		
	}
	
	/**
	 * The callback stays null here, so onPostExecute only closes the dialog and never notifies
	 * anyone.
	 */
	public StartekBiometricManager(Context context) {
		this.context = context;
		
	}

	TextView theMessage;

	@Override
	protected void onPreExecute() {
		try {
			// If show throws, dialog is already assigned but is not showing, so onPostExecute
			// skips the dismiss.
			dialog = new ProgressDialog(context,ProgressDialog.THEME_HOLO_LIGHT);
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
			Log.d("debug", "Inside onPostExecute");
			if (dialog != null && dialog.isShowing()) {
				Log.d("debug", "Inside onPostExecute-->dialog is not null");
				dialog.dismiss();
			}
			if (this.callback != null) {
				JSONObject json = null;
				try {
					json = new JSONObject();
					json.put("iso_temp", result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The listener gets json even when put failed, because json was created before put
				// ran.
				this.callback.onTaskComplete(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			StartCapture();
			
		} catch (Exception e) {
			Log.e("error", e.getLocalizedMessage());
			dataEncodedString = "Exception doinbackground";
			e.printStackTrace();
		}
		return dataEncodedString;
	}

	private void StartCapture() {
		
		
	}

	
}
