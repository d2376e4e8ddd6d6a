package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.ArrayList;

/**
 * Snap (styling) list response model.
 */
public class SnapListModel extends BaseCacheModel {
	/**
	 * The getter returns this list itself, not a copy, so changes to it change this model.
	 */
	private ArrayList<SnapData> data;

	public ArrayList<SnapData> getData() {
		return data;
	}
	public void setData(ArrayList<SnapData> data) {
		this.data = data;
	}

	/**
	 * One snap; the common content fields come from ContentData. using_to lists the products
	 * worn in the snap.
	 */
	public static class SnapData extends ContentData {
		private String author_name;
		/**
		 * The getter returns this list itself, and the setter keeps the caller's list, not a copy.
		 */
		private ArrayList<ProductForSnap> using_to;

		public String getAuthor_name() {
			return author_name;
		}
		public void setAuthor_name(String author_name) {
			this.author_name = author_name;
		}
		public ArrayList<ProductForSnap> getUsing_to() {
			return using_to;
		}
		public void setUsing_to(ArrayList<ProductForSnap> using_to) {
			this.using_to = using_to;
		}

		/**
		 * A product worn in the snap.
		 */
		public static class ProductForSnap extends ProductData {
		}
	}
}
