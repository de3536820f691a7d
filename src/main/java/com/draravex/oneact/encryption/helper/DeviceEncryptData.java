/*
 * Holds the outputs of one PidCreator run: the encrypted PID XML, its encrypted hash, the
 * encrypted session key, the certificate identifier and the timestamp written into the XML. Byte
 * getters return the stored arrays, and the Base64 getters encode them as single-line text.
 */
package com.draravex.oneact.encryption.helper;

import android.util.Base64;
import android.util.Log;

public class DeviceEncryptData {

	byte[] encryptedPid;
	byte[] encrytpedHmac;
	byte[] encryptedSessionKey;
	/**
	 * Comes from Encrypter.getCertificateIdentifier in PidCreator.
	 */
	String certificateIdentifier;
	/**
	 * The same string as the ts attribute of the PID XML, formatted as yyyy-MM-dd'T'HH:mm:ss.
	 */
	String ts;
	
	public DeviceEncryptData(byte[] encryptedPid, byte[] encrytpedHmac,
			byte[] encryptedSessionKey, String certificateIdentifier,String ts) {
		super();
		this.encryptedPid = encryptedPid;
		this.encrytpedHmac = encrytpedHmac;
		this.encryptedSessionKey = encryptedSessionKey;
		this.certificateIdentifier = certificateIdentifier;
		this.ts=ts;
	}

	public byte[] getEncryptedPid() {
		return encryptedPid;
	}

	public void setEncryptedPid(byte[] encryptedPid) {
		this.encryptedPid = encryptedPid;
	}

	public byte[] getEncrytpedHmac() {
		return encrytpedHmac;
	}

	public void setEncrytpedHmac(byte[] encrytpedHmac) {
		this.encrytpedHmac = encrytpedHmac;
	}

	public byte[] getEncryptedSessionKey() {
		return encryptedSessionKey;
	}

	
	public void setEncryptedSessionKey(byte[] encryptedSessionKey) {
		this.encryptedSessionKey = encryptedSessionKey;
	}

	public String getCertificateIdentifier() {
		return certificateIdentifier;
	}

	public void setCertificateIdentifier(String certificateIdentifier) {
		this.certificateIdentifier = certificateIdentifier;
	}
	
	public String getBase64pid ()
	{
		
		// The result is an empty string when encryptedPid is null, since convertToBase64 swallows
		// the exception.
		return new String(convertToBase64(encryptedPid));
		
	}
	
	public String getBase64skey()
	{
		return new String(convertToBase64(encryptedSessionKey));
	}
	
	public String getBase64hmac()
	{
		return new String(convertToBase64(encrytpedHmac));
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}	
	
	/**
	 * Encodes with NO_WRAP, so 3 input bytes give 4 characters and there are no line breaks. Any
	 * exception, including the one a null array causes at data.toString(), leaves the result as
	 * "".
	 */
	private String convertToBase64(byte[] data){
        String base64uid = "";
        try {
            // Logs the array's identity string, not its contents.
            Log.d("DEBUG","DATA::"+data.toString());
            base64uid = Base64.encodeToString(data, Base64.NO_WRAP);
            Log.d("DEBUG","base64uid::"+base64uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64uid;
    }



	
	}
