package com.draravex.oneact.encryption.helper;

import android.content.Context;

import java.io.InputStream;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a PID block: a fresh AES-256 session key encrypts the PID and its hash, and the
 * public key of the authentication certificate in the assets encrypts the session key. The
 * certificate identifier is the certificate's expiry date, yyyyMMdd.
 */
public class Encrypter {

	public static final String CERTIFICATE_ASSET = "auth_certificate.pem";
	private static final int AES_256_KEY_SIZE = 32;

	private PublicKey publicKey;
	private String certificateIdentifier;

	public Encrypter(Context context) throws Exception {
		InputStream in = context.getAssets().open(CERTIFICATE_ASSET);
		try {
			X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(in);
			publicKey = certificate.getPublicKey();
			certificateIdentifier = new SimpleDateFormat("yyyyMMdd").format(certificate.getNotAfter());
		} finally {
			in.close();
		}
	}

	public byte[] generateSessionKey() {
		byte[] key = new byte[AES_256_KEY_SIZE];
		new SecureRandom().nextBytes(key);
		return key;
	}

	public byte[] encryptUsingPublicKey(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(data);
	}

	public byte[] encryptUsingSessionKey(byte[] sessionKey, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"));
		return cipher.doFinal(data);
	}

	public String getCertificateIdentifier() {
		return certificateIdentifier;
	}
}
