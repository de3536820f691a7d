package com.acpl.access_computech_fm220_sdk;

/** Stand-in for the Startek FM220 SDK's capture result (see acpl_FM220_SDK). */
public class fm220_Capture_Result {

	private final boolean result;
	private final byte[] isoTemplate;

	fm220_Capture_Result(boolean result, byte[] isoTemplate) {
		this.result = result;
		this.isoTemplate = isoTemplate;
	}

	public boolean getResult() {
		return result;
	}

	public byte[] getISO_Template() {
		return isoTemplate;
	}
}
