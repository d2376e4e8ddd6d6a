package com.quanovo.libv2.model;

import java.util.HashMap;

/**
 * One pending request of RequestPoolManager, stored as JSON until it has been sent. id and
 * follow are set for follow requests only.
 */
public class RequestPoolData {
	private String url;
	private String requestMode;
	/**
	 * getParams hands out this map itself, not a copy, so a caller's changes to it change the
	 * stored request.
	 */
	private HashMap<String, String> params;
	private String tag;
	private String id;
	/**
	 * This is a Boolean, so it is null when never set, and unboxing it then throws
	 * NullPointerException.
	 */
	private Boolean follow;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getRequestMode() {
		return requestMode;
	}
	public void setRequestMode(String requestMode) {
		this.requestMode = requestMode;
	}
	public HashMap<String, String> getParams() {
		return params;
	}
	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Boolean getFollow() {
		return follow;
	}
	public void setFollow(Boolean follow) {
		this.follow = follow;
	}
}
