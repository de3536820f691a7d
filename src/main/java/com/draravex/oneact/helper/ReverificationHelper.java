/*
 * Stores two boolean flags in one private shared-preferences file: a local verified flag that can
 * be set to true or reset to false, and a second flag set to whatever value the caller passes.
 * Both read as false until they are first written. Every write uses commit, so the value is saved
 * before the method returns.
 */
package com.draravex.oneact.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class ReverificationHelper {

	private Context context;
	private SharedPreferences sharedPref;
	public static final String IS_REVERIFIED="is_reverified";
	public static final String RE_VERIFICATION="re_verification";
	public static Bundle reVerificationIntent=null;
			
	public ReverificationHelper(Context context) {
		this.context = context;
		// The preference file takes its name from the same string that is used as the local flag's
		// key.
		sharedPref = context.getSharedPreferences(
				IS_REVERIFIED, Context.MODE_PRIVATE);
	}
	
	
	public boolean getValueIsReverified(){
		boolean isverify= sharedPref.getBoolean(IS_REVERIFIED, false);
		return isverify;
	}
	
	public void setTrueReverified(){
		try {			
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean(IS_REVERIFIED, true);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setReverifiedServerTag(boolean flg){
		try {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean(RE_VERIFICATION, flg);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public boolean getReverifiedServerTag(){
		boolean isverify= sharedPref.getBoolean(RE_VERIFICATION, false);
		return isverify;
	}
	
	public void resetReverified(){
		try {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean(IS_REVERIFIED, false);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
