package com.mantra.mfs100;

/** Stand-in for the Mantra MFS100 SDK's capture result (see MFS100). */
public class FingerData {

	byte[] isoTemplate;
	int quality;

	public byte[] ISOTemplate() {
		return isoTemplate;
	}

	public int Quality() {
		return quality;
	}
}
