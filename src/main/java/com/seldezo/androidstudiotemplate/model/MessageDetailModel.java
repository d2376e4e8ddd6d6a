/*
 * Holds the message detail response: a single MessageData in data, read and written through a
 * plain getter and setter.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

/**
 * Message detail response model.
 */
public class MessageDetailModel extends BaseCacheModel {
	private MessageData data;

	public MessageData getData() {
		return data;
	}
	public void setData(MessageData data) {
		this.data = data;
	}
}
