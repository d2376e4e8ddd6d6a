/*
 * Holds the id and payload of a type 4 record (13 bytes as parsed, like type 3) and sends them
 * under version tag n4.
 */
package jp.co.zaltelio.sst.data;

import jp.co.zaltelio.http.ParamEncoder;

public class MatchingDataN4 implements MatchingData {
	int id;
	byte[] payload;

	public MatchingDataN4(int id, byte[] payload) {
		this.id = id;
		this.payload = payload;
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public String toQueryString(long timestamp) {
		// x carries the plain payload; y carries the 16-byte MatchingEncryptor block, whose random
		// salt makes it vary from call to call.
		byte[] encrypted = MatchingEncryptor.encrypt(getPayload(), timestamp);
		return "v=n4&x=" + ParamEncoder.encode(getPayload()) + "&y=" + ParamEncoder.encode(encrypted);
	}

	@Override
	public int getId() {
		return id;
	}

	public byte[] getPayload() {
		return payload;
	}
}
