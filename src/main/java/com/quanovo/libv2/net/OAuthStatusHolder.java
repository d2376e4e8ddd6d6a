/*
 * Holds OAuth token fields as public strings, plus an absolute expiry time in epoch milliseconds
 * that the expiry check compares against the clock.
 */
package com.quanovo.libv2.net;

public class OAuthStatusHolder {
	/**
	 * Ten minutes, 600,000 ms.
	 */
	public static final long EXPIRE_MARGIN_IN_MILLIS = 1000 * 60 * 10;
	public String access_token = "";
	public String token_type = "";
	public String expires_in = "";
	public long expires_in_utc = 0;
	public String refresh_token = "";
	public String uuid = "";
	public String auth_status = "";
	
	@Override
	public String toString() {
		return "OAuthStatusHolder [access_token="
				+ access_token + ", token_type=" + token_type
				+ ", expires_in=" + expires_in + ", refresh_token="
				+ refresh_token + ", uuid=" + uuid + ", auth_status="
				+ auth_status + ", expires_in_utc=" + expires_in_utc + "]";
	}
	
	/**
	 * True from EXPIRE_MARGIN_IN_MILLIS before expires_in_utc on; a token with no known expiry
	 * (expires_in_utc 0) counts as unexpired.
	 */
	public boolean isExpiredAccessToken() {
		return expires_in_utc != 0 && System.currentTimeMillis() + EXPIRE_MARGIN_IN_MILLIS >= expires_in_utc;
	}
	
	public boolean isCompletedProfile() {
		// Only this exact status value counts; the empty default gives false.
		return "pref_auth_status_logined".equals(auth_status);
	}
}
