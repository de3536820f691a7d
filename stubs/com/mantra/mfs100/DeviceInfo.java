package com.mantra.mfs100;

/** Stand-in for the Mantra MFS100 SDK's device details (see MFS100). */
public class DeviceInfo {

	private final String serialNo;

	DeviceInfo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String SerialNo() {
		return serialNo;
	}
}
