/*
 * Extends the cache model with an RSS version, a channel element and a list of item elements.
 * getData and setData are aliases that read and replace the same items field as getItems and
 * setItems.
 */
package com.quanovo.libv2.model;

import java.util.ArrayList;

/**
 * RSSのチャンネルと項目を保持するモデル。基本的にはこれのサブクラスが想定されています。<br>
 * getData/setDataはitemsを扱います。<br>
 * 
 */
public class BaseRSSModel extends BaseCacheModel {
	
	private String version;
	private RSSElementModel channel;
	private ArrayList<RSSElementModel> items;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public RSSElementModel getChannel() {
		return channel;
	}

	public void setChannel(RSSElementModel channel) {
		this.channel = channel;
	}

	public ArrayList<RSSElementModel> getItems() {
		return items;
	}

	public void setItems(ArrayList<RSSElementModel> items) {
		this.items = items;
	}
	
	/**
	 * Returns the same list object as getItems.
	 */
	public ArrayList<RSSElementModel> getData(){
		return items;
	}
	
	public void setData(ArrayList<RSSElementModel> data){
		items = data;
	}
}
