/*
 * Background task that captures one fingerprint through a MorphoDevice and passes the Base64 text
 * of its template to a listener under the JSON key iso_temp. morphoCapture asks for an ISO FMR
 * template from one acquisition, with a 4 second timeout, no compression and no latent detection.
 * It encodes only the first template returned. A progress dialog that cannot be cancelled is shown
 * in onPreExecute and dismissed in onPostExecute, just before the listener is called on the UI
 * thread. Capture errors are caught and printed at each level, so a failure usually reaches the
 * listener as an empty JSON object.
 */
package com.draravex.oneact.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;

import com.morpho.morphosmart.sdk.Coder;
import com.morpho.morphosmart.sdk.CompressionAlgorithm;
import com.morpho.morphosmart.sdk.EnrollmentType;
import com.morpho.morphosmart.sdk.LatentDetection;
import com.morpho.morphosmart.sdk.MorphoDevice;
import com.morpho.morphosmart.sdk.Template;
import com.morpho.morphosmart.sdk.TemplateFVPType;
import com.morpho.morphosmart.sdk.TemplateList;
import com.morpho.morphosmart.sdk.TemplateType;

import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class MorphoBiometricManager extends AsyncTask<Object,Void,Object>{
	
	private AsyncTaskCompleteListener<Object> callback;

	/** The progress bar*/
	ProgressDialog dialog=null;
	
	// Message indicating the situation
	TextView theMessage;
	
	/**
	 * This field has the same name as its type. Java resolves MorphoDevice.capture in
	 * morphoCapture to this field, not to a static call.
	 */
	MorphoDevice MorphoDevice=null;

	// Constructor obtain call-back
	public MorphoBiometricManager(Activity context,
			AsyncTaskCompleteListener<Object> callback,TextView theMessage,MorphoDevice MorphoDevice) {

		this.context = context;
		this.callback = callback;
		this.theMessage=theMessage;
		this.MorphoDevice=MorphoDevice;

	}

	final int U_CAPTURE_OK = 0;
	final int MSG_SUCCESS = 1;
	final int MSG_FAILURE = 2;
	final int SHOW_PIC = 3;
	/**
	 * Remains null when the capture fails or yields no template. JSONObject.put then leaves
	 * iso_temp out of the object sent to the listener.
	 */
	String dataEncodedString=null;
	final int CAPTURE_PLEASE_PRESS = 5;
	
	
	
	
	

	Context context = null;

	@Override
	protected void onPreExecute() {
		try {
		
			// Needs the activity passed to the constructor, because a ProgressDialog must be
			// attached to an activity window.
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
					// A null result removes the key instead of storing null, so the listener
					// receives an empty object.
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
			// StartSyncCapture and morphoCapture catch their own exceptions, so this normally
			// returns the encoded template or null, not the marker string below.
			StartSyncCapture();
			return dataEncodedString;
		} catch (Exception ex) {
			Log.e("error", ex.getLocalizedMessage());
			ex.printStackTrace();
			dataEncodedString ="Exception doinbackground";
			 return dataEncodedString;
		} 
	}

	private void StartSyncCapture() {
		try {
			morphoCapture();
		} catch (Exception ex) {
			ex.printStackTrace();
			
		}
	}
	
//	this is morpho capture function

	public void morphoCapture(){

		try{
		int timeout = 4000; //4 seconds
		int acquisitionThreshold = 0; 
		int advancedSecurityLevelsRequired =0;
		int fingerNumber = 1;
		TemplateType templateType = TemplateType.MORPHO_PK_ISO_FMR;
		TemplateFVPType templateFVPType = TemplateFVPType.MORPHO_PK_FVP_MATCH;
		// Upper size limit passed to the device for the template it produces.
		int maxSizeTemplate = 255;
		EnrollmentType enrollType = EnrollmentType.ONE_ACQUISITIONS;
		LatentDetection latentDetection = LatentDetection.LATENT_DETECT_DISABLE;
		Coder coderChoice = Coder.MORPHO_DEFAULT_CODER;
		int detectModeChoice=1;
		CompressionAlgorithm compressAlgo = CompressionAlgorithm.MORPHO_NO_COMPRESS;
		int compressRate = 0;
		TemplateList templateList = new TemplateList();
		int callbackCmd = 0;
		Observer callback = null;
		String decoded="";

			int ret;
			// Blocks this background thread until the device returns or the timeout passes. The
			// template is written into templateList.
			ret = MorphoDevice.capture(timeout, acquisitionThreshold, advancedSecurityLevelsRequired, 
					fingerNumber, templateType, templateFVPType, maxSizeTemplate, 
					enrollType, latentDetection, coderChoice, detectModeChoice, 
					compressAlgo, compressRate, templateList, callbackCmd, callback);
			//Check if capture was OK
			if (ret==0)
			{
				int NbTemplateFVP = templateList.getNbFVPTemplate();
				// Encoding happens only when the device reports at least one FVP template.
				if (NbTemplateFVP>0)
				{
					// The bound of 1 means only the template at index 0 is encoded, which matches
					// the single finger requested by fingerNumber.
					for (int i=0; i<1;i++){
						Template t = templateList.getTemplate(i);
						decoded+= "Finger #" +(i+1) +" - Quality Score: " + t.getTemplateQuality() + "\n" ;
						byte[] data = t.getData();
						// The encoded bytes replace any earlier value, so the last successful
						// capture is what doInBackground returns.
						dataEncodedString=Base64.encodeToString(data,Base64.DEFAULT);	
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			
		}
	}
	

}
