/*
 * Removes the stored retailer registration, so the app no longer finds a registered retailer.
 */
package com.draravex.oneact.common;

import android.content.Context;

import com.draravex.oneact.helper.RegisterDbHelper;

public class LogoutApp {
	RegisterDbHelper registerDBHelper;
	
	/**
	 * Each delete runs only after isRetailerExist reports a record, so calling this with nothing
	 * stored deletes nothing.
	 */
	public void logout(Context appContext){
		registerDBHelper=new RegisterDbHelper(appContext);
		if(registerDBHelper.isRetailerExist()){
			registerDBHelper.deleteRecord();
			}
		if(registerDBHelper.isRetailerExist()){
			registerDBHelper.deleteRecord();
			}

	}
	
	
}
