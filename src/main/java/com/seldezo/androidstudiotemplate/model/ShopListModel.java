/*
 * Holds a shop list response: data is a list of ShopData, the element type that ShopAdapter binds
 * to rows and that ShopDetailModel and UserModel reuse. ShopData adds address, contact and
 * location fields to ContentData. ShopAdapter joins the address parts, formats distance and reads
 * the first product's stock.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.ArrayList;

/**
 * Shop list response model.
 */
public class ShopListModel extends BaseCacheModel {
	private ArrayList<ShopData> data;

	public ArrayList<ShopData> getData() {
		return data;
	}
	public void setData(ArrayList<ShopData> data) {
		this.data = data;
	}

	/**
	 * One shop; id, name, brands, tags and the follow flags come from ContentData. Coordinates
	 * stay strings as delivered; distance (metres) is only sent by the location search.
	 */
	public static class ShopData extends ContentData {
		private String english_name;
		private String zipcode;
		/**
		 * ShopAdapter joins region_name, address1 and address2 in that order with no separator,
		 * skips any that is null, and leaves zipcode out of the row.
		 */
		private String region_name;
		private String address1;
		private String address2;
		private String tel;
		private String open_hours;
		private String freetext1;
		private String latitude;
		private String longitude;
		/**
		 * This is a Double, so a missing value stays null. ShopAdapter passes it unchanged to
		 * DistanceUtil.format, and callers clear it when there is no location.
		 */
		private Double distance;
		/**
		 * ShopAdapter reads only the first entry. A stock_quantity of zero or less shows the
		 * out-of-stock mark; any other value, or an empty or null list, hides it.
		 */
		private ArrayList<ProductData> products;

		public ArrayList<ProductData> getProducts() {
			return products;
		}
		public void setProducts(ArrayList<ProductData> products) {
			this.products = products;
		}
		public String getEnglish_name() {
			return english_name;
		}
		public void setEnglish_name(String english_name) {
			this.english_name = english_name;
		}
		public String getZipcode() {
			return zipcode;
		}
		public void setZipcode(String zipcode) {
			this.zipcode = zipcode;
		}
		public String getRegion_name() {
			return region_name;
		}
		public void setRegion_name(String region_name) {
			this.region_name = region_name;
		}
		public String getAddress1() {
			return address1;
		}
		public void setAddress1(String address1) {
			this.address1 = address1;
		}
		public String getAddress2() {
			return address2;
		}
		public void setAddress2(String address2) {
			this.address2 = address2;
		}
		public String getTel() {
			return tel;
		}
		public void setTel(String tel) {
			this.tel = tel;
		}
		public String getOpen_hours() {
			return open_hours;
		}
		public void setOpen_hours(String open_hours) {
			this.open_hours = open_hours;
		}
		public String getFreetext1() {
			return freetext1;
		}
		public void setFreetext1(String freetext1) {
			this.freetext1 = freetext1;
		}
		public String getLatitude() {
			return latitude;
		}
		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}
		public String getLongitude() {
			return longitude;
		}
		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}
		public Double getDistance() {
			return distance;
		}
		public void setDistance(Double distance) {
			this.distance = distance;
		}
	}
}
