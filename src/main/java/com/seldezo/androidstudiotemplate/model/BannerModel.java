package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

/**
 * Free-contents banner images for the top screen.
 */
public class BannerModel extends BaseCacheModel {
	/**
	 * Null until set; the banners are in data.images.
	 */
	private BannerData data;

	public BannerData getData() {
		return data;
	}
	public void setData(BannerData data) {
		this.data = data;
	}

	/**
	 * Adds nothing to ContentData; the banners are in images.
	 */
	public static class BannerData extends ContentData {
	}
}
