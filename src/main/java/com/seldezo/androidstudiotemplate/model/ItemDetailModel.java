/*
 * Cached response holding a single ItemData; toString checks for null data before printing it
 * verbosely with the paging and status fields from BaseCacheModel.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

/**
 * Cached model for one item's detail.
 */
public class ItemDetailModel extends BaseCacheModel {

	private ItemListModel.ItemData data;

	@Override
	public String toString() {
		return "ItemListModel [data=" + (data == null ? null : data.toVerboseString()) + ", lifelimit="
				+ lifelimit + ", size=" + size + ", offset=" + offset
				+ ", status=" + status + ", statuscode=" + statuscode + "]";
	}
	public ItemListModel.ItemData getData() {
		return data;
	}
	public void setData(ItemListModel.ItemData data) {
		this.data = data;
	}

}
