package com.draravex.oneact.encryption.helper;

import java.security.MessageDigest;

/**
 * SHA-256 digests for the PID HMAC.
 */
public class HashGenerator {

	public byte[] generateSha256Hash(byte[] message) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(message);
	}
}
