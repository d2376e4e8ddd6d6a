package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.ArrayList;

/**
 * Reply of the zipcloud address search: message is set when nothing matched or the request
 * was refused, results holds one Address per match.
 */
public class ZipcodeAddressModel extends BaseCacheModel {
	private String message;
	private ArrayList<Address> results;

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public ArrayList<Address> getResults() {
		return results;
	}
	public void setResults(ArrayList<Address> results) {
		this.results = results;
	}

	/**
	 * address1 is the prefecture, address2 the city, address3 the town; prefcode is the
	 * prefecture number as a string ("13").
	 */
	public static class Address {
		private String zipcode;
		/**
		 * Has a setter but no getter; getPrefcodeNo is the only read of it.
		 */
		private String prefcode;
		private String address1;
		private String address2;
		private String address3;

		/**
		 * The prefecture number, 1 to 47.
		 */
		public int getPrefcodeNo() {
			// parseInt throws NumberFormatException when prefcode is null, empty or not a plain
			// integer. "13" gives 13, and "07" gives 7.
			return Integer.parseInt(prefcode);
		}

		public String getZipcode() {
			return zipcode;
		}
		public void setZipcode(String zipcode) {
			this.zipcode = zipcode;
		}
		public void setPrefcode(String prefcode) {
			this.prefcode = prefcode;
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
		public String getAddress3() {
			return address3;
		}
		public void setAddress3(String address3) {
			this.address3 = address3;
		}
	}
}
