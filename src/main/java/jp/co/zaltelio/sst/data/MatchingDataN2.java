/*
 * Holds the id and payload of a type 0 record (9 bytes as parsed) and sends them under version tag
 * n2, though getType reports 0.
 */
package jp.co.zaltelio.sst.data;

import jp.co.zaltelio.http.ParamEncoder;

public class MatchingDataN2 implements MatchingData {
	int id;
	byte[] payload;

	public MatchingDataN2(int id, byte[] payload) {
		this.id = id;
		this.payload = payload;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public String toQueryString(long timestamp) {
		// Each call draws a new random salt, so two calls with the same timestamp can give
		// different y while x stays the raw payload.
		byte[] encrypted = MatchingEncryptor.encrypt(getPayload(), timestamp);
		return "v=n2&x=" + ParamEncoder.encode(getPayload()) + "&y=" + ParamEncoder.encode(encrypted);
	}

	@Override
	public int getId() {
		return id;
	}

	public byte[] getPayload() {
		return payload;
	}
}
