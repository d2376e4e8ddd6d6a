package com.seldezo.androidstudiotemplate.model;

/**
 * One message; the common content fields come from ContentData. is_read stays null when the
 * server does not send it.
 */
public class MessageData extends ContentData {
	/**
	 * Boolean, not boolean, so a missing flag stays null. Unboxing it would throw, so compare with
	 * Boolean.TRUE.
	 */
	private Boolean is_read;
	private String mimetype;

	public Boolean getIs_read() {
		return is_read;
	}
	public void setIs_read(Boolean is_read) {
		this.is_read = is_read;
	}
	public String getMimetype() {
		return mimetype;
	}
	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}
}
