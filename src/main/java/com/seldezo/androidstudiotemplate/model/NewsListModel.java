package com.seldezo.androidstudiotemplate.model;

/**
 * The data list and dataToVerboseString come from BaseContentListModel; only the label differs.
 */
public class NewsListModel extends BaseContentListModel {
	@Override
	public String toString() {
		return "NewsListModel [data=" + dataToVerboseString() + ", lifelimit=" + lifelimit
				+ ", size=" + size + ", offset=" + offset + ", status="
				+ status + ", statuscode=" + statuscode + "]";
	}
}
