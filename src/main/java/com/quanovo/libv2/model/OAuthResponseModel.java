package com.quanovo.libv2.model;

import com.quanovo.libv2.net.OAuthStatusHolder;

/**
 * Token reply of the register, login and profile-update calls: the OAuth 2.0 token fields next
 * to the usual envelope.
 */
public class OAuthResponseModel extends BaseCacheModel {

	/**
	 * The fields are named as the keys of an OAuth 2.0 token reply. Each one stays null until its
	 * setter is called.
	 */
	private String access_token;
	private String token_type;
	/**
	 * expires_in is held as a String and copied to the holder as it is. Nothing here turns it into
	 * a number or a time.
	 */
	private String expires_in;
	private String refresh_token;

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public void setToken_type(String token_type) {
		this.token_type = token_type;
	}
	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}
	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	/**
	 * Copies the issued token into holder; the caller sets auth_status and saves it.
	 */
	public void updateOAuthStatusHolder(OAuthStatusHolder holder) {
		// Every field is copied even when it is null, so a reply without refresh_token clears the
		// holder's refresh_token.
		holder.access_token = access_token;
		holder.token_type = token_type;
		holder.expires_in = expires_in;
		holder.refresh_token = refresh_token;
	}
}
