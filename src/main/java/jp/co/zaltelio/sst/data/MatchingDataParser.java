/*
 * Decodes a binary record into a MatchingData object. parse reads a 1-byte type and a 3-byte
 * little-endian id, then a body of fixed or length-prefixed size chosen by type. The helpers all
 * read from one ByteArrayInputStream, and any short read raises DataException. Types 0 to 5 map to
 * concrete classes, and any other type yields UnsupportedMatchingData with just the id. Bytes past
 * the expected body are left unread and ignored.
 */
package jp.co.zaltelio.sst.data;

import java.io.ByteArrayInputStream;

public class MatchingDataParser {
	public static class DataException extends Exception {
		public DataException(String msg) {
			super(msg);
		}

		public DataException() {
		}
	}

	/**
	 * Fails when fewer than byteLen bytes remain, including at end of stream where read returns
	 * -1. Callers pass 1, 2 or 3, so the result is never negative.
	 */
	private static int readIntFromStream(ByteArrayInputStream is, int byteLen) throws DataException {
		byte[] value = new byte[byteLen];
		int read = is.read(value, 0, byteLen);
		if(read != byteLen) {
			throw new DataException("data length error");
		}
		return bytesToInt(value, byteLen);
	}

	private static int bytesToInt(byte[] bytes, int byteLen) {
		return bytesToIntAt(bytes, 0, byteLen);
	}

	// little-endian
	private static int bytesToIntAt(byte[] bytes, int index, int byteLen) {
		int ret = 0;
		for(int i = 0; i < byteLen; i++) {
			// Masking with 0xff stops a negative byte from sign-extending. For example, bytes 34
			// 12 00 (hex) give 0x1234 = 4660.
			ret |= ((0xff & (int)bytes[index+i]) << (i * 8));
		}
		return ret;
	}

	public static MatchingData parse(byte[] data) throws DataException {
		ByteArrayInputStream is = new ByteArrayInputStream(data);
		// Empty input already fails here.
		int type = readIntFromStream(is, 1);
		switch(type) {
			case 0: {
				// Layout 0 is the type, a 3-byte id and 9 payload bytes, 13 bytes in all.
				int id = readIntFromStream(is, 3);
				byte[] plain = new byte[9];
				int read = is.read(plain, 0, 9);
				if(read != 9) {
					throw new DataException("data length error");
				}
				return new MatchingDataN2(id, plain);
			}
			// Layout 1 is the type, the id, an 8-byte nonce and a 7-byte payload, 19 bytes in all.
			case 1: {
				int id = readIntFromStream(is, 3);

				byte[] nonce = new byte[8];
				byte[] payload = new byte[7];

				int read = is.read(nonce, 0, 8);
				if(read != 8) {
					throw new DataException("data length error");
				}
				read = is.read(payload, 0, 7);
				if(read != 7) {
					throw new DataException("data length error");
				}
				// The flag is the top bit of the first payload byte: 0x85 gives true and 0x05
				// gives false.
				boolean flagged = (payload[0] & (byte)0x80) != 0;
				return new SstMatchingData(type, id, nonce, payload, flagged);
			}
			case 2: {
				int id = readIntFromStream(is, 3);
				// The label length is a 2-byte little-endian count from 0 to 65535; a count of 0
				// gives an empty label.
				int labelSize = readIntFromStream(is, 2);
				String label = readStringFromStream(is, labelSize);
				return new MatchingDataPlain(id, label);
			}
			// Types 3 and 4 share a 13-byte body and differ only in the class built.
			case 3: {
				int id = readIntFromStream(is, 3);
				byte[] value = new byte[13];
				int read = is.read(value, 0, 13);
				if(read != 13) {
					throw new DataException("data length error");
				}
				return new MatchingDataN3(id, value);
			}
			case 4: {
				int id = readIntFromStream(is, 3);
				byte[] value = new byte[13];
				int read = is.read(value, 0, 13);
				if(read != 13) {
					throw new DataException("data length error");
				}
				return new MatchingDataN4(id, value);
			}
			// Type 5 has the same 9-byte body length as type 0.
			case 5: {
				int id = readIntFromStream(is, 3);
				byte[] value = new byte[9];
				int read = is.read(value, 0, 9);
				if(read != 9) {
					throw new DataException("data length error");
				}
				return new MatchingDataN5(id, value);
			}
		}
		// Unknown types still need three id bytes after the type, or DataException is thrown.
		int id = readIntFromStream(is, 3);
		return new UnsupportedMatchingData(type, id);
	}

	private static String readStringFromStream(ByteArrayInputStream is, int byteLen) throws DataException {
		byte[] value = new byte[byteLen];
		int read = is.read(value, 0, byteLen);
		if(read != byteLen) {
			throw new DataException("data length error");
		}
		return bytesToString(value);
	}

	private static String bytesToString(byte[] bytes) {
		return bytesToStringAt(bytes, 0, bytes.length);
	}

	private static String bytesToStringAt(byte[] bytes, int index, int byteLen) {
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < byteLen; i++) {
			byte b = bytes[index + i];
			// Each byte becomes one char directly. Bytes 0x00 to 0x7F map to ASCII, and higher
			// bytes sign-extend to chars U+FF80 to U+FFFF.
			sb.append(String.valueOf((char)b));
		}
		return sb.toString();
	}
}
