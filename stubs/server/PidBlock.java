package server;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the back-end replacement: opens a PID block that the app or an RD service encrypted
 * for the test authentication certificate (src/main/assets/auth_certificate.pem). The private
 * key lives only here, in auth.p12. The session key is decrypted with it, then the PID XML and
 * its SHA-256 HMAC; a block is refused when the certificate identifier is not this
 * certificate's, when it does not decrypt, or when the HMAC does not match.
 */
public class PidBlock {

	private static PrivateKey privateKey;
	private static String certificateIdentifier;

	/** Thrown with the message that the back end answers for a refused block. */
	public static class Refused extends Exception {
		Refused(String message) {
			super(message);
		}
	}

	private static synchronized void load() throws Exception {
		if (privateKey == null) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			char[] password = "oneact-test".toCharArray();
			FileInputStream in = new FileInputStream(BackEnd.DATA + "auth.p12");
			try {
				store.load(in, password);
			} finally {
				in.close();
			}
			privateKey = (PrivateKey) store.getKey("auth", password);
			certificateIdentifier = new SimpleDateFormat("yyyyMMdd")
					.format(((X509Certificate) store.getCertificate("auth")).getNotAfter());
		}
	}

	/** The PID XML of the block; all values but the identifier are Base64. */
	public static String open(String ci, String skey, String pid, String hmac) throws Exception {
		load();
		if (!certificateIdentifier.equals(ci)) {
			throw new Refused("Invalid certificate identifier");
		}
		byte[] pidXml, digest;
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, privateKey);
			SecretKeySpec sessionKey = new SecretKeySpec(rsa.doFinal(decode(skey)), "AES");
			Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
			aes.init(Cipher.DECRYPT_MODE, sessionKey);
			pidXml = aes.doFinal(decode(pid));
			digest = aes.doFinal(decode(hmac));
		} catch (Exception e) {
			throw new Refused("PID block could not be decrypted");
		}
		if (!MessageDigest.isEqual(digest, MessageDigest.getInstance("SHA-256").digest(pidXml))) {
			throw new Refused("PID block HMAC mismatch");
		}
		return new String(pidXml, "UTF-8");
	}

	private static byte[] decode(String base64) {
		return Base64.getMimeDecoder().decode(base64);
	}
}
