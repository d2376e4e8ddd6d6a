/*
 * Holds the shop detail response as a single ShopData, the same shop type that ShopAdapter binds
 * on the list.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

/**
 * Shop detail response model.
 */
public class ShopDetailModel extends BaseCacheModel {
	private ShopListModel.ShopData data;

	public ShopListModel.ShopData getData() {
		return data;
	}
	public void setData(ShopListModel.ShopData data) {
		this.data = data;
	}
}
