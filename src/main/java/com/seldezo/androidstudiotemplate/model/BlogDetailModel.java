/*
 * Cache model holding one ContentData. Its toString prints that item's verbose form together with
 * the cache fields inherited from BaseCacheModel.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

public class BlogDetailModel extends BaseCacheModel {
	private ContentData data;
	

	public ContentData getData() {
		return data;
	}
	
	public void setData(ContentData data) {
		this.data = data;
	}
	
	@Override
	public String toString() {
		// Prints null when data is absent.
		return "BlogDetailModel [data=" + (data == null ? "null" : data.toVerboseString()) + ", lifelimit="
				+ lifelimit + ", size=" + size + ", offset=" + offset
				+ ", status=" + status + ", statuscode=" + statuscode + "]";
	}
}
