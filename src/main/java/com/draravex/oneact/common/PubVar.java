/*
 * Shared static holder for a SharedPreferences handle and the key "DEVICE_MODE" used with it.
 */
package com.draravex.oneact.common;

import android.content.SharedPreferences;

public class PubVar {
	public static SharedPreferences sharedPrefernceDeviceMode;
	
	public static String strSpDeviceKey="DEVICE_MODE";
}
