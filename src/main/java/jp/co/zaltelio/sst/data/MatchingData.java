/*
 * Common contract for parsed records: type code, id and query string.
 */
package jp.co.zaltelio.sst.data;

public interface MatchingData {
	public int getType();
	public String toQueryString(long timestamp);
	public int getId();
}
