/*
 * Holds the current user's profile as one UserData in data. UserData is a flat bean of getters and
 * setters. Its follow lists reuse ShopData and BrandData, so followed shops and brands carry the
 * same fields that the list screens use.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.ArrayList;
import java.util.Date;

/**
 * The current user's profile (users/_current).
 */
public class UserModel extends BaseCacheModel {
	private UserData data;

	public UserData getData() {
		return data;
	}
	public void setData(UserData data) {
		this.data = data;
	}

	/**
	 * Profile fields as the registration form sends them; region is a prefecture id and
	 * shop_follow and brand_follow list what the user follows.
	 */
	public static class UserData {
		private String username;
		private String first_name;
		private String last_name;
		private String phonetic_first_name;
		private String phonetic_last_name;
		/**
		 * This is a primitive int, so a profile whose gender was never set reads as 0 rather than
		 * null.
		 */
		private int gender;
		/**
		 * Unlike the other scalar fields this is a Date rather than a String. It stays null until
		 * set.
		 */
		private Date birthday;
		/**
		 * Kept as a String even though it holds a prefecture id, unlike the int that
		 * ZipcodeAddressModel.Address.getPrefcodeNo returns.
		 */
		private String region;
		private String zipcode;
		private String address1;
		private String address2;
		private String tel;
		/**
		 * Uses the same ShopData type as the shop list, so ShopAdapter can bind these entries as
		 * they are. The field stays null when no list is set.
		 */
		private ArrayList<ShopListModel.ShopData> shop_follow;
		/**
		 * Holds BrandData elements. getImageData on an element returns null for an index outside
		 * its images instead of throwing.
		 */
		private ArrayList<BrandData> brand_follow;

		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public String getFirst_name() {
			return first_name;
		}
		public void setFirst_name(String first_name) {
			this.first_name = first_name;
		}
		public String getLast_name() {
			return last_name;
		}
		public void setLast_name(String last_name) {
			this.last_name = last_name;
		}
		public String getPhonetic_first_name() {
			return phonetic_first_name;
		}
		public void setPhonetic_first_name(String phonetic_first_name) {
			this.phonetic_first_name = phonetic_first_name;
		}
		public String getPhonetic_last_name() {
			return phonetic_last_name;
		}
		public void setPhonetic_last_name(String phonetic_last_name) {
			this.phonetic_last_name = phonetic_last_name;
		}
		public int getGender() {
			return gender;
		}
		public void setGender(int gender) {
			this.gender = gender;
		}
		public Date getBirthday() {
			return birthday;
		}
		public void setBirthday(Date birthday) {
			this.birthday = birthday;
		}
		public String getRegion() {
			return region;
		}
		public void setRegion(String region) {
			this.region = region;
		}
		public String getZipcode() {
			return zipcode;
		}
		public void setZipcode(String zipcode) {
			this.zipcode = zipcode;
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
		public ArrayList<ShopListModel.ShopData> getShop_follow() {
			return shop_follow;
		}
		public void setShop_follow(ArrayList<ShopListModel.ShopData> shop_follow) {
			this.shop_follow = shop_follow;
		}
		public ArrayList<BrandData> getBrand_follow() {
			return brand_follow;
		}
		public void setBrand_follow(ArrayList<BrandData> brand_follow) {
			this.brand_follow = brand_follow;
		}
	}
}
