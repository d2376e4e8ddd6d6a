/*
 * Carries the values of a push notification as strings: id, sound, action, uri, badge and alert.
 * setFromIntent copies each one from the intent's string extras, using the PUSH_INTENT_KEY_
 * constants, into a message the caller supplies. Any extra that is absent overwrites the field
 * with null. isMessageOnly reports a push that carries neither an action nor a uri.
 */
package com.quanovo.libv2.model;

import android.content.Intent;

/**
 * プッシュ通知を受け取ったときのbundleから値を取り出すクラス<br>
 *
 */
public class BasePushMessage {
	
	/**
	 * Extra keys read by setFromIntent, each mapped to the field of the same name.
	 */
	public static final String PUSH_INTENT_KEY_PUSH_ID = "pushid";
	public static final String PUSH_INTENT_KEY_SOUND = "sound";
	public static final String PUSH_INTENT_KEY_ACTION = "action";
	public static final String PUSH_INTENT_KEY_URI = "uri";
	public static final String PUSH_INTENT_KEY_BADGE = "badge";
	public static final String PUSH_INTENT_KEY_ALERT = "alert";
	
	protected String pushid;
	protected String sound = null;
	protected String action = null;
	protected String uri = null;
	protected String badge;
	protected String alert;
	
	/**
	 * Static so it can fill a subclass instance the caller creates. A null intent or message
	 * throws NullPointerException.
	 */
	public static void setFromIntent(Intent intent, BasePushMessage message)
	{
		message.setAlert(intent.getStringExtra(PUSH_INTENT_KEY_ALERT));
		message.setBadge(intent.getStringExtra(PUSH_INTENT_KEY_BADGE));
		message.setSound(intent.getStringExtra(PUSH_INTENT_KEY_SOUND));
		message.setAction(intent.getStringExtra(PUSH_INTENT_KEY_ACTION));
		message.setUri(intent.getStringExtra(PUSH_INTENT_KEY_URI));
		message.setPushid(intent.getStringExtra(PUSH_INTENT_KEY_PUSH_ID));
	}
	
	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getBadge() {
		return badge;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public boolean isMessageOnly()
	{
		// True only when both are null, so an empty string counts as present.
		return action == null && uri == null;
	}
	
	public String getPushid() {
		return pushid;
	}

	public void setPushid(String pushid) {
		this.pushid = pushid;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	@Override
	public String toString() {
		return "BasePushMessage [pushid=" + pushid + ", sound=" + sound + ", action=" + action + ", uri=" + uri
				+ ", badge=" + badge + ", alert=" + alert + "]";
	}
}
