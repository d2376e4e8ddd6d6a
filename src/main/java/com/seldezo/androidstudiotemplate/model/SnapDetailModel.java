/*
 * Holds the snap detail response as one SnapData, the same type that each element of the snap list
 * carries.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

/**
 * Snap detail response model.
 */
public class SnapDetailModel extends BaseCacheModel {
	private SnapListModel.SnapData data;

	public SnapListModel.SnapData getData() {
		return data;
	}
	public void setData(SnapListModel.SnapData data) {
		this.data = data;
	}
}
