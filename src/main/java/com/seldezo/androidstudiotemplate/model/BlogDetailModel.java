package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

/**
 * Detail response for a single content item.
 */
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
		// Throws if data is null.
		return "BlogDetailModel [data=" + data.toVerboseString() + ", lifelimit="
				+ lifelimit + ", size=" + size + ", offset=" + offset
				+ ", status=" + status + ", statuscode=" + statuscode + "]";
	}
}
