package jp.co.zaltelio.sst.data;

/**
 * A frame whose type has no decoder; it carries only its type and ID.
 */
public class UnsupportedMatchingData implements MatchingData {
	int type;
	int id;

	public UnsupportedMatchingData(int type, int id) {
		this.type = type;
		this.id = id;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public String toQueryString(long timestamp) {
		// A frame with no decoder has no query string: null, not "".
		return null;
	}

	@Override
	public int getId() {
		return id;
	}
}
