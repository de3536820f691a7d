package com.acpl.access_computech_fm220_sdk;

/** Stand-in for the Startek FM220 SDK's initialisation result (see acpl_FM220_SDK). */
public class fm220_Init_Result {

	private final boolean result;
	private final String serialNo;

	fm220_Init_Result(boolean result, String serialNo) {
		this.result = result;
		this.serialNo = serialNo;
	}

	public boolean getResult() {
		return result;
	}

	public String getSerialNo() {
		return serialNo;
	}
}
