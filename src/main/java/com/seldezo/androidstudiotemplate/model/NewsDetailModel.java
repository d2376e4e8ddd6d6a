package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

public class NewsDetailModel extends BaseCacheModel {
	private ContentData data;

	public ContentData getData() {
		return data;
	}
	public void setData(ContentData data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Calls data.toVerboseString() when data is set, and prints null while
		// data is unset.
		return "NewsDetailModel [data=" + (data == null ? null : data.toVerboseString()) + ", lifelimit="
				+ lifelimit + ", size=" + size + ", offset=" + offset
				+ ", status=" + status + ", statuscode=" + statuscode + "]";
	}
}
