/*
 * Builds the y query value: 16 bytes of salt, encoded timestamp and checksum, run through an
 * Rc4Cipher keyed from the payload. encrypt supplies a random 4-byte salt, while encryptWithSalt
 * takes the salt as an argument, so a fixed salt gives repeatable output.
 */
package jp.co.zaltelio.sst.data;

import java.security.MessageDigest;
import java.util.Random;

import jp.co.zaltelio.crypto.Rc4Cipher;
import jp.co.zaltelio.sst.HeaderEncoder;

public class MatchingEncryptor {
	public static byte[] encrypt(byte[] data, long timestamp) {
		Random r = new Random();
		byte[] randomBytes = new byte[4];
		r.nextBytes(randomBytes);
		return encryptWithSalt(data, randomBytes, timestamp);
	}
	// 16-byte block: 4 salt bytes, 10 encoded time bytes, 2-byte sum; encrypted with the MD5 of the data as key
	public static byte[] encryptWithSalt(byte[] data, byte[] salt, long timestamp) {
		byte[] serializeBytes = new byte[16];
		// salt needs at least 4 bytes and HeaderEncoder.encode at least 10, or arraycopy throws.
		System.arraycopy(salt, 0, serializeBytes, 0, 4);
		byte[] timeBytes = HeaderEncoder.encode(timestamp);
		System.arraycopy(timeBytes, 0, serializeBytes, 4, 10);
		int seed = 0;
		// Sums bytes 0 to 13, at most 14 * 255 = 3570, which fits the two big-endian bytes below;
		// a sum of 300 stores 0x01, 0x2C.
		for(int i = 0; i < 14; i++) {
			int d = 0xff & (int)serializeBytes[i];
			seed += d;
		}
		serializeBytes[14] = (byte)(seed >> 8);
		serializeBytes[15] = (byte)seed;
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
		digest.update(data);
		byte[] key = digest.digest();
		byte[] ret = new byte[16];
		Rc4Cipher rc4 = new Rc4Cipher(key);
		rc4.process(serializeBytes, 0, ret, 0, 16);
		return ret;
	}
}
