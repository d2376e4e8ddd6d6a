/*
 * Holds the id and payload of a type 5 record (9 bytes as parsed) and sends them under version tag
 * n5.
 */
package jp.co.zaltelio.sst.data;

import jp.co.zaltelio.http.ParamEncoder;

public class MatchingDataN5 implements MatchingData {
	int id;
	byte[] payload;

	public MatchingDataN5(int id, byte[] payload) {
		this.id = id;
		this.payload = payload;
	}

	@Override
	public int getType() {
		return 5;
	}

	@Override
	public String toQueryString(long timestamp) {
		// The payload feeds both parts: x encodes it as is, while y holds the randomly salted
		// 16-byte block derived from it and the timestamp.
		byte[] encrypted = MatchingEncryptor.encrypt(getPayload(), timestamp);
		return "v=n5&x=" + ParamEncoder.encode(getPayload()) + "&y=" + ParamEncoder.encode(encrypted);
	}

	@Override
	public int getId() {
		return id;
	}

	public byte[] getPayload() {
		return payload;
	}
}
