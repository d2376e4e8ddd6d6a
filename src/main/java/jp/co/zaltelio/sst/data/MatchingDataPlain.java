/*
 * Holds a type 2 record's id and text label; toQueryString returns null, so it yields no query
 * form.
 */
package jp.co.zaltelio.sst.data;

public class MatchingDataPlain implements MatchingData {
	int id;
	private String label;

	public MatchingDataPlain(int id, String label) {
		this.id = id;
		this.label = label;
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public String toQueryString(long timestamp) {
		return null;
	}

	@Override
	public int getId() {
		return id;
	}
}
