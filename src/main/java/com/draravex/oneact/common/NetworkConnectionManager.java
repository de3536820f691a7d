/*
 * Runs a JSON POST off the UI thread and passes the reply text to a listener. It also offers a
 * separate connectivity check. An instance built with only a context serves that check. An
 * instance built with an activity and a listener is started with execute(url, jsonString).
 * doInBackground sends the request through callService and HttpClient, while onPreExecute and
 * onPostExecute show and dismiss a progress dialog around it.
 */
package com.draravex.oneact.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

public class NetworkConnectionManager extends AsyncTask<Object,Void,Object> {

	private Context context;
	private AsyncTaskCompleteListener<Object> callback;

	// Normal java constructor
	public NetworkConnectionManager(Activity context,
			AsyncTaskCompleteListener<Object> callback) {

		this.context = context;
		this.callback = callback;

	}
	
	/**
	 * Leaves callback null, so if this instance is executed, onPostExecute skips the listener
	 * call.
	 */
	public NetworkConnectionManager(Context context) {
		this.context = context;
	}
	/** The progress bar*/
	ProgressDialog dialog=null;

	/**
	 * Check the connectivity in the system
	 */
	public boolean checkInternetConenction() {
		// Returns true as soon as any network reports it is connected. It returns false when none
		// is, when the system service is missing, or when any exception occurs.
		try {
			Log.d("debug","inside network connection test");
			/** check Internet connection availability **/
			ConnectivityManager connec = null;
			connec = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connec != null) {
				NetworkInfo[] info = connec.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].isConnected())
							return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public String callService(String urlPattern, String jsonDataStr) throws Exception{
		String response=null;
		try {		
			Log.d("debug","inside url  test"+ urlPattern);
			// HttpClient catches its own errors and returns null or "Server Error", so the
			// wrapping catch below is reached only by errors outside that call.
			response= HttpClient.callHttpService(urlPattern, jsonDataStr);
			Log.d("debug","response string data  "+response);
			return response;
		} catch (Exception e) {
			Log.e("error", e.getMessage());
			e.printStackTrace();
			throw new Exception("Server error");
		}
	}
	


	@Override
	protected void onPreExecute() {
		try {
			checkInternetConenction();
			Log.d("debug","After checkInternetConenction");
			// The context must be an activity for the dialog to show. With a plain application
			// context, show throws and the exception is only printed.
			dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT); 
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			dialog.setIndeterminate(false);
			dialog.show();
			Log.d("debug","Display Progress Dialog");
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
				String.valueOf(result);
				callback.onTaskComplete(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		String data=null;
		try {
			// params[0] is the URL and params[1] the JSON body. Non-string arguments throw
			// ClassCastException, and the catch then returns null.
			data=callService((String) params[0], (String) params[1]);
			Log.d("debug","data in doinbackend"+data);
			return data;
		} catch (Exception ex) {
			Log.e("error", ex.getLocalizedMessage());
			ex.printStackTrace();
			return data;
		} 
	}

}
