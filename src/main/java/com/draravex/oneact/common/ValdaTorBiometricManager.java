/*
 * Captures one fingerprint from a ValdaTor reader and returns its template as Base64 text.
 * onPreExecute shows a "Capturing" dialog, doInBackground calls StartSyncCapture, which stores the
 * result of capValdaTor in dataEncodedString, and onPostExecute dismisses the dialog and passes
 * the value to the listener under "iso_temp". The reader library, the template buffer and the
 * image size all come from the caller. The image buffer is sized from width and height, so they
 * must match the image the reader returns. The caller's template array is shared and is
 * overwritten on each successful capture.
 */
package com.draravex.oneact.common;

import ValdaTor.FDxSDKPro.JSGFPLib;
import ValdaTor.FDxSDKPro.SGFingerInfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;

import com.mantra.mfs100.MFS100;

import org.json.JSONException;
import org.json.JSONObject;

public class ValdaTorBiometricManager extends AsyncTask<Object, Void, Object> {

	String dataEncodedString = null;
    MFS100 mfs100;
    final int U_CAPTURE_OK = 0;
	final int MSG_SUCCESS = 1;
	final int MSG_FAILURE = 2;
	final int SHOW_PIC = 3;
	
	final int CAPTURE_PLEASE_PRESS = 5;
	

	Context context;
    int minQuality = 60;
	int timeout = 10000;
	private  AsyncTaskCompleteListener<Object> callback;
    String Key = "";
    
    
    
    
	TextView theMessage;
	JSGFPLib msgfplib;
    private int mImageWidth;
    private int mImageHeight;
    private byte[] mEKYCmRegisterTemplate;
    ProgressDialog dialog = null;

    

	/**
	 * Creates a capture task for a ValdaTor reader.
	 * 
	 * @param context
	 *            the context
	 * @param callback
	 *            receives the captured template
	 */
	public ValdaTorBiometricManager(Activity context,
			AsyncTaskCompleteListener<Object> callback,TextView txtMessage ,byte[] mEKYCmRegisterTemplate,JSGFPLib msgfplib,int nImageWidth,int nImageHieght) {
		this.context = context;
		this.callback = callback;
		this.theMessage = txtMessage;
		// Only the reference is stored, so the caller's own array receives the new template bytes.
		this.mEKYCmRegisterTemplate=mEKYCmRegisterTemplate;
		this.msgfplib=msgfplib;
		this.mImageWidth=nImageWidth;
		this.mImageHeight=nImageHieght;
	}

	@Override
	protected void onPreExecute() {
		try {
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
				this.callback.onTaskComplete(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			StartSyncCapture();
			
		} catch (Exception e) {
			Log.e("error", e.getLocalizedMessage());
			dataEncodedString = "Exception doinbackground";
			e.printStackTrace();
		}
		return dataEncodedString;
	}

	
	private void StartSyncCapture() {
		try {
			// Gets null when capture or template creation fails, because capValdaTor catches its
			// own exceptions and returns null.
			dataEncodedString = this.capValdaTor(); 
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	public String capValdaTor() {
	
		try{
		
		// Uses one byte per pixel, so 260 by 300 gives a 78000-byte buffer.
		byte [] EKYCmRegisterImage = new byte[mImageWidth * mImageHeight];

		 
		 // Any status other than SGFDX_ERROR_NONE skips template creation and ends in the null
		 // return below.
		 if (msgfplib.GetImageEx(EKYCmRegisterImage, 15000 ,40 ) == JSGFPLib.SGFDX_ERROR_NONE)
		 {
			 Bitmap b = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
			 b.setHasAlpha(false);
			 int[] intbuffer = new int[mImageWidth * mImageHeight];
				
				for(int i=0;i<intbuffer.length;i++)
				{
					intbuffer[i]=(int)EKYCmRegisterImage[i];
				}
				
				b.setPixels(intbuffer, 0, mImageWidth, 0, 0, mImageWidth, mImageHeight);

			 // ISO 19794 template format
			 msgfplib.SetTemplateFormat((short) 768);
			 // A fresh SGFingerInfo is passed with its default field values.
			 SGFingerInfo fpInfo = new SGFingerInfo();

		
			 // Zeroing first means bytes past the new template's length never keep data from an
			 // earlier capture.
			 for (int i=0; i<mEKYCmRegisterTemplate.length; ++i) mEKYCmRegisterTemplate[i] = 0;
				msgfplib.CreateTemplate(fpInfo, EKYCmRegisterImage, mEKYCmRegisterTemplate);
				
				int[] len = new int[1];
				// GetTemplateSize writes the real template length into len[0]. Only that many
				// bytes are encoded, so the unused tail of the fixed buffer is left out. For
				// example, a 250-byte template becomes 336 Base64 characters, because 250 bytes
				// need 84 groups of 3 and each group gives 4 characters. NO_WRAP keeps it on one
				// line.
				msgfplib.GetTemplateSize(mEKYCmRegisterTemplate,len);
				
				String base64string= Base64.encodeToString(mEKYCmRegisterTemplate,0,len[0], Base64.NO_WRAP);
				return base64string;
		 }
	
		 return null;
		
		}
		catch(Exception e)
		{ 
		
			e.printStackTrace();
		}
		
		return null;
	}




}
