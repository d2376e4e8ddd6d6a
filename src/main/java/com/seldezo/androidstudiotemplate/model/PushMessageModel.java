/*
 * Push notification payload that extends BasePushMessage with a resource_id field. Three sources
 * can fill it: an Intent's extras, a Bundle and a String map. Each is read with the same seven
 * keys by its setFrom method. Each from factory creates a fresh model and delegates to the
 * matching setFrom method. A key that is absent sets its field to null.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Intent;
import android.os.Bundle;

import com.quanovo.libv2.model.BasePushMessage;

import java.util.Map;

public class PushMessageModel extends BasePushMessage {
	/**
	 * This key is shared by all three readers, so every payload source must use "resource_id" for
	 * the value to arrive.
	 */
	public static final String PUSH_INTENT_KEY_RESOURCE_ID = "resource_id";
	
	protected String resource_id;

	/**
	 * Every field is overwritten, including with null when an extra is missing or is not stored as
	 * a String, so calling this on a filled model replaces all seven values.
	 */
	public static void setFromIntent(Intent intent, PushMessageModel model) {
		model.setAlert(intent.getStringExtra("alert"));
		model.setBadge(intent.getStringExtra("badge"));
		model.setSound(intent.getStringExtra("sound"));
		model.setAction(intent.getStringExtra("action"));
		model.setUri(intent.getStringExtra("uri"));
		model.setPushid(intent.getStringExtra("pushid"));
		model.setResource_id(intent.getStringExtra(PushMessageModel.PUSH_INTENT_KEY_RESOURCE_ID));
	}
	public static void setFromBundle(Bundle bundle, PushMessageModel model) {
		model.setAlert(bundle.getString("alert"));
		model.setBadge(bundle.getString("badge"));
		model.setSound(bundle.getString("sound"));
		model.setAction(bundle.getString("action"));
		model.setUri(bundle.getString("uri"));
		model.setPushid(bundle.getString("pushid"));
		model.setResource_id(bundle.getString(PushMessageModel.PUSH_INTENT_KEY_RESOURCE_ID));
	}
	/**
	 * Map.get returns null for an absent key, so a sparse map leaves the matching fields null.
	 */
	public static void setFromMap(Map<String, String> map, PushMessageModel model) {
		model.setAlert(map.get("alert"));
		model.setBadge(map.get("badge"));
		model.setSound(map.get("sound"));
		model.setAction(map.get("action"));
		model.setUri(map.get("uri"));
		model.setPushid(map.get("pushid"));
		model.setResource_id(map.get(PushMessageModel.PUSH_INTENT_KEY_RESOURCE_ID));
	}
	
	public String getResource_id() {
		return resource_id;
	}
	public void setResource_id(String resource_id) {
		this.resource_id = resource_id;
	}
	
	@Override
    public String toString() {
        return "BasePushMessage [pushid=" + pushid + ", sound=" + sound
                + ", action=" + action + ", uri=" + uri + ", badge=" + badge
                + ", alert=" + alert + ", resource_id=" + resource_id + "]";
    }
	
	/**
	 * Each from overload returns a new instance and never shares state with the source object.
	 */
	public static PushMessageModel from(Intent intent) {
		PushMessageModel model = new PushMessageModel();
		setFromIntent(intent, model);
		return model;
	}
	public static PushMessageModel from(Bundle bundle) {
		PushMessageModel model = new PushMessageModel();
		setFromBundle(bundle, model);
		return model;
	}
	public static PushMessageModel from(Map<String, String> map) {
		PushMessageModel model = new PushMessageModel();
		setFromMap(map, model);
		return model;
	}
}
