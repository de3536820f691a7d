/*
 * Builds a PID XML document that holds a biometric value and a timestamp, then encrypts it for
 * sending. Each call makes a new session key and encrypts the XML with it, encrypts the key with
 * Encrypter's public key, and encrypts a SHA-256 hash of the plain XML with the same session key.
 * The pieces, the certificate identifier and the timestamp are returned together in a
 * DeviceEncryptData. Any failure surfaces as a RuntimeException rather than a partial result.
 */
package com.draravex.oneact.encryption.helper;

import android.util.Log;

import java.io.StringWriter;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PidCreator {

	private static final String RANDOM_ALGORITH_NAME = "SHA1PRNG";
	private static final int AES_256_KEY_SIZE = 32;
	private HashGenerator hashGenerator;
	private Encrypter encrypter;
	private SecureRandom secureSeedGenerator;

	public PidCreator(Encrypter encrypter) {

		hashGenerator = new HashGenerator();
		this.encrypter = encrypter;
		try {
			// If the algorithm is unavailable, the exception is printed and the field stays null.
			secureSeedGenerator = SecureRandom.getInstance(RANDOM_ALGORITH_NAME);
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}

	public DeviceEncryptData generateEncryptPid(String bio) {
		DeviceEncryptData dev_data;
		try {
			Date myDate = new Date();
			// The pattern has no zone or milliseconds, so the device's default time zone is used.
			DateFormat dateform = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            String formDate =dateform.format(myDate);
            // getBytes() uses the platform default charset, which is UTF-8 on Android and matches
            // the XML declaration.
            byte[] rawPid = createPidXML(bio,formDate).getBytes();
            
			byte[] pidXmlBytes = rawPid;
			byte[] sessionKey = encrypter.generateSessionKey();
			byte[] encryptedSessionKey = encrypter
					.encryptUsingPublicKey(sessionKey);
			byte[] encXMLPIDData = encrypter.encryptUsingSessionKey(sessionKey,
					pidXmlBytes);
			// The hash covers the plain XML bytes, not the cipher text, and is then encrypted with
			// the same session key.
			byte[] hmac = hashGenerator.generateSha256Hash(pidXmlBytes);
			byte[] encryptedHmacBytes = encrypter.encryptUsingSessionKey(
					sessionKey, hmac);
			String certificateIdentifier = encrypter
					.getCertificateIdentifier();
			// formDate is passed as ts so that getTs returns exactly the value written into the
			// XML.
			dev_data = new DeviceEncryptData(encXMLPIDData,
					encryptedHmacBytes, encryptedSessionKey,
					certificateIdentifier,formDate);			
			return dev_data;
		} catch (Exception e) {
			e.printStackTrace();
			// The wrapper keeps the cause, and callers never receive a partly built
			// DeviceEncryptData.
			throw new RuntimeException(e);
		}

	}

	private String createPidXML(String bio, String ts) {
		try {
			StringWriter pidXML = new StringWriter();
			System.out.println("ts: " + ts);
			Log.d("DEBUG", "ts: " + ts);
			pidXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
			// bio is placed into the element text exactly as given, so it must contain no < or &
			// characters. The Base64 text from capValdaTor uses only letters, digits, +, / and =.
			pidXML.append("<ns2:Pid ts=\"" + ts + "\""
					+ " xmlns:ns2=\"http://www.uidai.gov.in/authentication/uid-auth-request-data/1.0\">"
					+ "<Bios>" + "<Bio type=\"FMR\" posh=\"UNKNOWN\">" + bio
					+ "</Bio></Bios></ns2:Pid>");
			
			return pidXML.toString();
		} catch (Exception e) {
			e.printStackTrace();
			
			// An empty string here would make generateEncryptPid encrypt zero bytes.
			return "";
			
			
		
		}
	}

	

}
