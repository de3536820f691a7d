package com.morpho.android.usb;

import android.content.Context;

/**
 * Stand-in for the Morpho SDK's USB helper: it only keeps the context through which MorphoDevice
 * finds the attached reader.
 */
public class USBManager {

	private static final USBManager INSTANCE = new USBManager();

	public Context context;

	public static USBManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context, String action) {
		this.context = context.getApplicationContext();
	}
}
